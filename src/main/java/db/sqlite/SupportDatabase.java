/*
 * Declares a closable database interface for executing SQL with or without bind arguments,
 * compiling statements, controlling transactions and listing attached databases. It also runs
 * cursor queries, either from an SqlQuery (optionally with an Android CancellationSignal) or from
 * a raw SQL string.
 */
package db.sqlite;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

/**
 * A database abstraction which is easy to mock and delegate.
 */
public interface SupportDatabase extends Closeable
{

    boolean isOpen();

    void execSql(String sql);

    void execSqlWithArgs(String sql, Object[] bindArgs);

    SqlStatement compileStatement(String sql);

    String getPath();

    List<Pair<String, String>> getAttachedDbs();

    void setTransactionSuccessful();

    void beginTransaction();

    void endTransaction();

    boolean inTransaction();

    Cursor query(SqlQuery query);

    Cursor queryWithSignal(SqlQuery query, CancellationSignal cancellationSignal);

    Cursor rawQuery(String sql);

}
