package app.room.support;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Arrays;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A query that records its arguments and binds them later; instances are pooled for reuse.
 */
public class PooledQuery implements SupportSQLiteQuery, SupportSQLiteProgram {
    // Maximum number of queries we'll keep cached.
    static final int MAX_QUERY_CACHE_SIZE = 15;
    /**
     * Keyed by capacity, so at most one idle query per capacity is kept. Putting a second one with
     * the same capacity replaces the first.
     */
    static final TreeMap<Integer, PooledQuery> statementPool =
            new TreeMap<>();
    private static final int DESIRED_POOL_SIZE = 10;
    // Number of arguments in the query
    final int capacity;
    // the query that was passed into this query wrapper.
    private volatile String sql;

    // Binding type per index: 1 null, 2 long, 3 double, 4 string, 5 blob.
    private final int[] bindingTypes;
    final long[] longValues;
    final double[] doubleValues;
    final String[] stringValues;
    final byte[][] blobValues;

    int argCount;

    private PooledQuery(int capacity) {
        this.capacity = capacity;
        // because it may be used as a SQLite index (1-based) and also to simplify the Cursor index
        // we allocate 1 extra.
        int n = capacity + 1;
        bindingTypes = new int[n];
        longValues = new long[n];
        doubleValues = new double[n];
        stringValues = new String[n];
        blobValues = new byte[n][];
    }

    /**
     * Returns a pooled query that can hold at least the given number of arguments, or a new one.
     * Once created, arguments can be bound to it. It should be released after it is done.
     */
    public static PooledQuery acquire(String query, int argumentCount) {
        synchronized (statementPool) {
            // Takes the smallest pooled capacity that is at least argumentCount. With keys {2, 5,
            // 8}, a request for 3 gets the capacity-5 query and removes it from the pool.
            final Map.Entry<Integer, PooledQuery> entry =
                    statementPool.ceilingEntry(argumentCount);
            if (entry != null) {
                statementPool.remove(entry.getKey());
                final PooledQuery sqliteQuery = entry.getValue();
                sqliteQuery.init(query, argumentCount);
                return sqliteQuery;
            }
        }
        // Created outside the lock; it joins the pool only when release is called.
        final PooledQuery sqLiteQuery = new PooledQuery(argumentCount);
        sqLiteQuery.init(query, argumentCount);
        return sqLiteQuery;
    }

    /**
     * Once we have extra items in the pool, trim back
     * down to DESIRED_POOL_SIZE.
     */
    private static void trimToSize() {
        // Trims only past 15 entries and then cuts down to 10. With 16 entries, the 6 largest
        // capacities are removed, since iteration is descending.
        if (statementPool.size() > MAX_QUERY_CACHE_SIZE) {
            int toBeRemoved = statementPool.size() - DESIRED_POOL_SIZE;
            final Iterator<Integer> iterator = statementPool.descendingKeySet().iterator();
            while (toBeRemoved-- > 0) {
                iterator.next();
                iterator.remove();
            }
        }
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        bindingTypes[index] = 5;
        blobValues[index] = value;
    }

    @Override
    public void bindDouble(int index, double value) {
        bindingTypes[index] = 3;
        doubleValues[index] = value;
    }

    @Override
    public void bindLong(int index, long value) {
        bindingTypes[index] = 2;
        longValues[index] = value;
    }

    @Override
    public void bindNull(int index) {
        bindingTypes[index] = 1;
    }

    @Override
    public void bindString(int index, String value) {
        bindingTypes[index] = 4;
        stringValues[index] = value;
    }

    @Override
    public void bindTo(SupportSQLiteProgram statement) {
        // Type 0 (never bound) matches no case and is skipped. argCount may be below capacity, so
        // any higher slots are ignored.
        for (int index = 1; index <= argCount; index++) {
            switch (bindingTypes[index]) {
                case 1:
                    statement.bindNull(index);
                    break;
                case 2:
                    statement.bindLong(index, longValues[index]);
                    break;
                case 3:
                    statement.bindDouble(index, doubleValues[index]);
                    break;
                case 4:
                    statement.bindString(index, stringValues[index]);
                    break;
                case 5:
                    statement.bindBlob(index, blobValues[index]);
                    break;
            }
        }
    }

    @Override
    public void clearBindings() {
        Arrays.fill(bindingTypes, 0);
    }

    @Override
    public int getArgCount() {
        return argCount;
    }

    @Override
    public void close() {
        // no-op. since we hold on to this, we cannot release them.
    }

    @Override
    public String getSql() {
        return sql;
    }

    public void release() {
        synchronized (statementPool) {
            // Caller must hold no further reference. The next acquire may hand this same object to
            // another thread.
            statementPool.put(capacity, this);
            trimToSize();
        }
    }

    void init(String query, int argumentCount) {
        sql = query;
        this.argCount = argumentCount;
    }
}
