package app.puzzle;

/**
 * Told of each move of a jigsaw and of its completion.
 */
public interface PuzzleCallback {
    /** After a move: whether the piece moved by the player now sits in its own place. */
    void onStateChanged(boolean inPlace);

    /** After a move, once the move counter has counted it. */
    void onMove();

    /** Once, when every piece sits in its own place. */
    void onComplete();
}
