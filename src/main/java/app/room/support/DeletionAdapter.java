package app.room.support;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Binds an entity to a shared statement and runs it as an update or delete.
 *
 * @param <T> The entity type
 */
public abstract class DeletionAdapter<T> extends SharedStatement {

  public DeletionAdapter(RoomDatabase database) {
    super(database);
  }

  protected abstract void bind(SupportSQLiteStatement statement, T entity);

  /** @return The number of rows affected. */
  public final int handle(T entity) {
    final SupportSQLiteStatement stmt = acquire();
    try {
      bind(stmt, entity);
      return stmt.executeUpdateDelete();
    } finally {
      release(stmt);
    }
  }
}
