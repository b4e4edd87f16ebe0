package app.room.support;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An SQLite statement that can be shared.
 */
public abstract class SharedStatement {

    private final RoomDatabase database;
    /**
     * True while the cached statement is handed out; one caller holds it at a time.
     */
    private final AtomicBoolean isLocked = new AtomicBoolean(false);
    private volatile SupportSQLiteStatement statement;

    public SharedStatement(RoomDatabase database) {
        this.database = database;
    }

    private SupportSQLiteStatement createNewStatement() {
        String query = createQuery();
        return database.compileStatement(query);
    }

    private SupportSQLiteStatement getStatement(boolean canUseCached) {
        final SupportSQLiteStatement stmt;
        if (canUseCached) {
            // Lazily created on the first uncontended acquire and kept for reuse.
            if (statement == null) {
                statement = createNewStatement();
            }
            stmt = statement;
        } else {
            // it is in use, create a one off statement
            stmt = createNewStatement();
        }
        return stmt;
    }

    /**
     * Must call this method to get the statement.
     * <p>
     * This method will acquire the statement and prevent others from using it until you call
     * {@link #release(SupportSQLiteStatement)}. If it is already acquired, it will create a one-off statement
     * instance.
     */
    public SupportSQLiteStatement acquire() {
        assertNotMainThread();
        // Only the caller that wins the compareAndSet gets the cached statement. Concurrent
        // callers each get a fresh statement instead of waiting.
        return getStatement(isLocked.compareAndSet(false, true));
    }

    /**
     * Checks that we are not on the main thread.
     */
    protected void assertNotMainThread() {
        database.assertNotMainThread();
    }

    /**
     * The SQL query.
     */
    protected abstract String createQuery();

    /**
     * Must call when your request is complete.
     */
    public void release(SupportSQLiteStatement statement) {
        // A one-off statement leaves the lock alone, so it cannot unlock the cached statement
        // while another caller holds it.
        if (statement == this.statement) {
            isLocked.set(false);
        }
    }
}
