/*
 * Draws a square jigsaw and runs its moves. setPuzzle cuts the bitmap into size*size pieces,
 * shuffles cells and clears the selection. onTouchEvent maps a lifted finger to a cell and passes
 * it to tap, which selects, deselects or swaps, counts each swap on the shared MoveCounter and
 * reports to the PuzzleCallback. onDraw paints each cell's current piece, with an optional 1-based
 * number and a yellow frame on the selected cell. Touches are ignored before setPuzzle has run and
 * after the jigsaw is solved.
 */
package app.puzzle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/**
 * A jigsaw of size x size square cells: the picture is cut into pieces that are shuffled; tapping
 * one piece and then another swaps them (with freeSwap any two, else only neighbours), each swap
 * being one move.
 */
@SuppressLint("ViewConstructor")
public class PuzzleView extends View {
    private final int size;
    private final boolean freeSwap;
    private final boolean showNumbers;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect cellRect = new Rect();
    private Bitmap[] pieces;
    /** cells[i] is the piece now in cell i; the jigsaw is solved when cells[i] == i for all i. */
    int[] cells;
    private int selected = -1;
    private boolean solved;
    private MoveCounter moveCounter;
    private PuzzleCallback callback;

    public PuzzleView(Context context, int size, boolean freeSwap, boolean showNumbers) {
        super(context);
        this.size = size;
        this.freeSwap = freeSwap;
        this.showNumbers = showNumbers;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Cuts the config's picture into pieces and shuffles them. */
    public void setPuzzle(PuzzleConfig config) {
        moveCounter = config.moveCounter;
        Bitmap bitmap = config.bitmap;
        // Integer division drops the remainder; for example, a picture 1000 px wide with size 3
        // gives 333 px pieces and leaves its last pixel column out.
        int w = bitmap.getWidth() / size, h = bitmap.getHeight() / size;
        pieces = new Bitmap[size * size];
        cells = new int[size * size];
        for (int i = 0; i < pieces.length; i++) {
            pieces[i] = Bitmap.createBitmap(bitmap, (i % size) * w, (i / size) * h, w, h);
            cells[i] = i;
        }
        Random random = new Random();
        // A Fisher-Yates shuffle, repeated while it happens to give the solved order so the game
        // never starts finished; with one cell the loop stops after a single pass.
        do {
            for (int i = cells.length - 1; i > 0; i--) {
                int j = random.nextInt(i + 1), t = cells[i];
                cells[i] = cells[j];
                cells[j] = t;
            }
        } while (cells.length > 1 && isSolved());
        selected = -1;
        solved = false;
        invalidate();
    }

    public void setPuzzleCompleted(PuzzleCallback callback) {
        this.callback = callback;
    }

    private boolean isSolved() {
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] != i) return false;
        }
        return true;
    }

    private boolean adjacent(int a, int b) {
        // Cells are neighbours when they differ by one row or by one column but not both; for
        // example, with size 3, cell 4 touches 1, 3, 5 and 7 but not 0.
        int dr = Math.abs(a / size - b / size), dc = Math.abs(a % size - b % size);
        return dr + dc == 1;
    }

    private void tap(int cell) {
        // With nothing selected a tap selects the cell, and tapping the selected cell again clears
        // the selection.
        if (selected < 0 || selected == cell) {
            selected = selected == cell ? -1 : cell;
        } else if (freeSwap || adjacent(selected, cell)) {
            int t = cells[cell];
            cells[cell] = cells[selected];
            cells[selected] = t;
            selected = -1;
            moveCounter.increment();
            solved = isSolved();
            if (callback != null) {
                // cells[cell] now holds the piece that came from the selected cell, so this
                // reports whether the moved piece landed in its own place.
                callback.onStateChanged(cells[cell] == cell);
                callback.onMove();
                if (solved) callback.onComplete();
            }
        } else {
            // A tap on a cell that is not a neighbour moves the selection there instead of
            // swapping.
            selected = cell;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
        // An unspecified side takes the other side's size, and the view is then made square at the
        // smaller of the two.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) h = w;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) w = h;
        int side = Math.min(w, h);
        setMeasuredDimension(side, side);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pieces == null || solved) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int cellSize = Math.min(getWidth(), getHeight()) / size;
            // Math.max avoids dividing by zero when the view is smaller than size pixels. The
            // bounds check drops taps past the last whole cell; for example, width 999 and size 2
            // give 499 px cells, and x = 998 gives column 2.
            int col = (int) event.getX() / Math.max(cellSize, 1), row = (int) event.getY() / Math.max(cellSize, 1);
            if (col < size && row < size) tap(row * size + col);
        }
        // Returning true claims the gesture, which its ACTION_UP needs in order to reach this
        // view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pieces == null) return;
        int cellSize = Math.min(getWidth(), getHeight()) / size;
        paint.setTextSize(cellSize / 3f);
        for (int i = 0; i < cells.length; i++) {
            int left = (i % size) * cellSize, top = (i / size) * cellSize;
            // The 1 px inset on each side leaves a 2 px seam between pieces.
            cellRect.set(left + 1, top + 1, left + cellSize - 1, top + cellSize - 1);
            canvas.drawBitmap(pieces[cells[i]], null, cellRect, paint);
            if (showNumbers) {
                paint.setColor(Color.WHITE);
                canvas.drawText(String.valueOf(cells[i] + 1), cellRect.centerX(), cellRect.centerY(), paint);
            }
            if (i == selected) {
                paint.setColor(Color.YELLOW);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4);
                canvas.drawRect(cellRect, paint);
                paint.setStyle(Paint.Style.FILL);
            }
        }
    }
}
