package db.sqlite;

/**
 * A simple query interface to be used by {@link SupportDatabase#query(SqlQuery)}.
 * <p>
 */
public interface SqlQuery
{

    /**
     * Returns the SQL query string to be executed.
     *
     * @return The SQL query to be executed.
     */
    String getSql();

    /**
     * Called before the query is executed in order to bind arguments to the query statement.
     *
     * @param statement The sql program to bind arguments to.
     */
    void bindTo(SqlProgram statement);
}
