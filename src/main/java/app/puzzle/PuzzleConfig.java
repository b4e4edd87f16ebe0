package app.puzzle;

import android.graphics.Bitmap;

/**
 * The picture of a jigsaw and the counter its moves go to.
 */
public class PuzzleConfig {
    /**
     * Read by PuzzleView.setPuzzle.
     */
    final Bitmap bitmap;
    final MoveCounter moveCounter;

    public PuzzleConfig(Bitmap bitmap, MoveCounter moveCounter) {
        this.bitmap = bitmap;
        this.moveCounter = moveCounter;
    }
}
