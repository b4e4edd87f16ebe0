/*
 * Builds a PuzzleView over a blank 90 by 90 bitmap, measures it to 300 pixels wide, and plays it
 * by dispatching down/up touch pairs at cell centres. A shared MoveCounter and a callback that
 * logs state, move and complete events record what each tap does. One test solves a shuffled 3 by
 * 3 board in free-swap mode and checks the move count and the event log. The other checks that in
 * 4 by 4 neighbour mode, taps on distant cells change nothing.
 */
package app.puzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PuzzleViewTest {
    private final List<String> events = new ArrayList<>();
    private final MoveCounter counter = new MoveCounter();

    /**
     * The width is capped at 300 and the height is unspecified; the first test checks that the
     * height also comes out at 300, a square board.
     */
    private PuzzleView puzzle(int size, boolean freeSwap) {
        PuzzleView view = new PuzzleView(RuntimeEnvironment.getApplication(), size, freeSwap, false);
        view.setPuzzle(new PuzzleConfig(Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888), counter));
        view.setPuzzleCompleted(new PuzzleCallback() {
            @Override public void onStateChanged(boolean inPlace) { events.add("state"); }
            @Override public void onMove() { events.add("move" + counter.count()); }
            @Override public void onComplete() { events.add("complete"); }
        });
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    private static void tap(PuzzleView view, int size, int cell) {
        // Taps land at the centre of a cell: for size 3 the step is 100, so cell 5 is column 2,
        // row 1, giving x 250, y 150.
        float step = 300f / size, x = (cell % size + 0.5f) * step, y = (cell / size + 0.5f) * step;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void shuffledPiecesSolvedBySwapsReportCompletion() {
        PuzzleView view = puzzle(3, true);
        assertEquals(300, view.getMeasuredHeight());
        // Sorting a copy proves that cells holds a permutation of 0 to 8, while comparing with the
        // unsorted original proves it was shuffled.
        int[] sorted = view.cells.clone();
        Arrays.sort(sorted);
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8}, sorted);
        assertFalse(Arrays.equals(sorted, view.cells));

        int swaps = 0;
        // Each cell not holding its own index is solved by finding the piece that belongs there
        // and swapping the two with two taps, so each pass costs exactly one move.
        for (int cell = 0; cell < 9; cell++) {
            if (view.cells[cell] == cell) continue;
            int from = 0;
            while (view.cells[from] != cell) from++;
            tap(view, 3, from);
            tap(view, 3, cell);
            swaps++;
            assertEquals(cell, view.cells[cell]);
        }
        assertEquals(swaps, counter.count());
        // Each swap adds two events, and the second logged event is a move with the counter
        // already at 1; completion adds one more at the end, hence 2 * swaps + 1.
        assertEquals("move1", events.get(1));
        assertEquals("complete", events.get(events.size() - 1));
        assertEquals(2 * swaps + 1, events.size());
        // A solved jigsaw takes no more moves.
        tap(view, 3, 0);
        tap(view, 3, 1);
        assertEquals(swaps, counter.count());
    }

    @Test
    public void neighbourModeSwapsOnlyAdjacentPieces() {
        PuzzleView view = puzzle(4, false);
        int[] before = view.cells.clone();
        tap(view, 4, 0);
        tap(view, 4, 15);
        // Cells 0 and 15 are not adjacent, so nothing changes and no move is counted.
        assertArrayEquals(before, view.cells);
        assertEquals(0, counter.count());
        // The far tap moved the selection, so a neighbour of cell 15 now swaps with it.
        tap(view, 4, 11);
        assertEquals(1, counter.count());
        // Cell 11 sits directly above 15 on a 4-wide board (11 + 4 = 15), so their pieces trade
        // places.
        assertEquals(before[15], view.cells[11]);
        assertEquals(before[11], view.cells[15]);
    }
}
