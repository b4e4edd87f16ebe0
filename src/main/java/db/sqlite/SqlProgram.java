/*
 * Declares index-based bind calls for long, double, blob, null and string values, and inherits
 * close from Closeable.
 */
package db.sqlite;

import java.io.Closeable;

public interface SqlProgram extends Closeable
{

    void bindLong(int index, long value);

    void bindDouble(int index, double value);

    void bindBlob(int index, byte[] value);

    void bindNull(int index);

    void bindString(int index, String value);
}
