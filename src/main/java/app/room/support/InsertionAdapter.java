package app.room.support;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Binds an entity to a shared statement and runs it as an insert.
 *
 * @param <T> The entity type
 */
public abstract class InsertionAdapter<T> extends SharedStatement {

  public InsertionAdapter(RoomDatabase database) {
    super(database);
  }

  protected abstract void bind(SupportSQLiteStatement statement, T entity);

  public final void insert(T entity) {
    // The row id from executeInsert is dropped. The statement is released in finally even if
    // binding or execution throws.
    final SupportSQLiteStatement stmt = acquire();
    try {
      bind(stmt, entity);
      stmt.executeInsert();
    } finally {
      release(stmt);
    }
  }

}
