/*
 * Checks that PooledQuery records bound arguments and replays them by index into another
 * SupportSQLiteProgram. It also checks that a released instance comes back from acquire with the
 * new SQL and argument count. Recorder turns each bind into a string with a type suffix, so the
 * replay can be compared as one list.
 */
package app.room.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import androidx.sqlite.db.SupportSQLiteProgram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PooledQueryTest {

    /** Records the bind calls a query makes. */
    static class Recorder implements SupportSQLiteProgram {
        final List<String> calls = new ArrayList<>();
        public void bindNull(int i) { calls.add(i + ":null"); }
        public void bindLong(int i, long v) { calls.add(i + ":" + v + "L"); }
        public void bindDouble(int i, double v) { calls.add(i + ":" + v + "D"); }
        public void bindString(int i, String v) { calls.add(i + ":" + v); }
        public void bindBlob(int i, byte[] v) { calls.add(i + ":" + Arrays.toString(v)); }
        public void clearBindings() { }
        public void close() { }
    }

    @Test
    public void bindsRecordedArgumentsAndIsReusedFromThePool() {
        // Seven slots are reserved, but only five are bound below.
        PooledQuery q = PooledQuery.acquire("select ?", 7);
        q.bindString(1, "x");
        q.bindLong(2, 5);
        q.bindDouble(3, 1.5);
        q.bindNull(4);
        q.bindBlob(5, new byte[] {1, 2});
        Recorder r = new Recorder();
        q.bindTo(r);
        // Slots 6 and 7 were never bound and are skipped.
        assertEquals(List.of("1:x", "2:5L", "3:1.5D", "4:null", "5:[1, 2]"), r.calls);

        q.release();
        // After release, acquire returns the same instance, reset to the new SQL and argument
        // count.
        PooledQuery again = PooledQuery.acquire("select ?, ?", 6);
        assertSame(q, again);
        assertEquals("select ?, ?", again.getSql());
        assertEquals(6, again.getArgCount());
        // again was not released, so this acquire gets a different instance.
        assertNotSame(again, PooledQuery.acquire("x", 8));
    }
}
