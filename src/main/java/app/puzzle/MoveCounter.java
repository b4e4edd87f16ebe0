package app.puzzle;

/**
 * Counts the moves made in one jigsaw.
 */
public class MoveCounter {
    private int moves;

    void increment() {
        // Package-private, so only PuzzleView counts moves.
        moves++;
    }

    public int count() {
        return moves;
    }
}
