/*
 * Adds two execution methods to SqlProgram's bind calls, one returning an int and one returning a
 * long.
 */
package db.sqlite;

public interface SqlStatement extends SqlProgram
{

    int executeUpdateDelete();

    long simpleQueryForLong();
}
