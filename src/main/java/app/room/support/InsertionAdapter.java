package app.room.support;

import androidx.room.RoomDatabase;

import db.sqlite.SqlStatement;

/**
 * Binds an entity to a shared statement and runs it as an insert.
 *
 * @param <T> The entity type
 */
public abstract class InsertionAdapter<T> extends SharedStatement {

  public InsertionAdapter(RoomDatabase database) {
    super(database);
  }

  protected abstract void bind(SqlStatement statement, T entity);

  public final void insert(T entity) {
    // The value from simpleQueryForLong is dropped. The statement is released in finally even if
    // binding or execution throws.
    final SqlStatement stmt = acquire();
    try {
      bind(stmt, entity);
      stmt.simpleQueryForLong();
    } finally {
      release(stmt);
    }
  }

}
