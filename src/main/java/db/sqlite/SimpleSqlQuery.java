/*
 * Wraps a SQL string and an optional argument array as an SqlQuery, and binds the arguments to an
 * SqlProgram when bindTo is called. bindAll walks the array in order. bindValue maps each
 * element's runtime type to one bind call: null to bindNull, byte[] to bindBlob, floating types to
 * bindDouble, integral types and Boolean to bindLong, and String to bindString.
 */
package db.sqlite;

/**
     * An easy-to-use extension of {@link SqlQuery} considering both binding null and not-null arguments.
     */
    public final class SimpleSqlQuery implements SqlQuery {
        private final String sql;
        /**
         * May be null, which bindAll treats as nothing to bind.
         */
        private final Object[] bindArgs;

        public SimpleSqlQuery(String query) {
            this(query, null);
        }

        public SimpleSqlQuery(String query, Object[] bindArgs) {
            this.sql = query;
            this.bindArgs = bindArgs;
        }

        @Override
        public String getSql() {
            return sql;
        }

        @Override
        public void bindTo(SqlProgram statement) {
            bindAll(statement, bindArgs);
        }

        private static void bindValue(SqlProgram statement, int index, Object arg) {
            if (arg == null) {
                statement.bindNull(index);
            } else if (arg instanceof byte[]) {
                statement.bindBlob(index, (byte[]) arg);
            } else if (arg instanceof Float) {
                statement.bindDouble(index, (Float) arg);
            } else if (arg instanceof Double) {
                statement.bindDouble(index, (Double) arg);
            } else if (arg instanceof Long) {
                statement.bindLong(index, (Long) arg);
            } else if (arg instanceof Integer) {
                statement.bindLong(index, (Integer) arg);
            } else if (arg instanceof Short) {
                statement.bindLong(index, (Short) arg);
            } else if (arg instanceof Byte) {
                statement.bindLong(index, (Byte) arg);
            } else if (arg instanceof String) {
                statement.bindString(index, (String) arg);
            } else if (arg instanceof Boolean) {
                // Booleans become integers: true binds 1, false binds 0.
                statement.bindLong(index, (Boolean) arg ? 1 : 0);
            } else {
                // Other types, such as Character or a List, are rejected here rather than
                // converted to text.
                throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index
                        + " Supported types: null, byte[], float, double, long, int, short, byte, string");
            }
        }

        public static void bindAll(SqlProgram statement, Object[] bindArgs) {
            if (bindArgs == null) {
                return;
            }
            for (int i = 0; i < bindArgs.length; i++) {
                // Parameters are 1-based, so array slot i binds at index i + 1; for {"a", 5}, "a"
                // binds at 1 and 5 binds as a long at 2.
                bindValue(statement, i + 1, bindArgs[i]);
            }
        }
    }
