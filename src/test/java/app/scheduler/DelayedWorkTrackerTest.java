/*
 * Checks DelayedWorkTracker through a RunnableScheduler that records each delay and keeps pending
 * runnables in a list. Scheduling the same work twice leaves one pending runnable, a new one, with
 * a delay no greater than the initial delay. Unscheduling an unknown id changes nothing, while
 * unscheduling the work's id removes the pending run.
 */
package app.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.RunnableScheduler;
import androidx.work.impl.model.WorkSpec;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DelayedWorkTrackerTest {

    @Test
    public void reschedulingReplacesThePendingRunAndUnscheduleCancelsIt() {
        List<Runnable> pending = new ArrayList<>();
        List<Long> delays = new ArrayList<>();
        DelayedWorkTracker tracker = new DelayedWorkTracker(null, new RunnableScheduler() {
            @Override
            public void scheduleWithDelay(long delayInMillis, Runnable runnable) {
                delays.add(delayInMillis);
                pending.add(runnable);
            }

            @Override
            public void cancel(Runnable runnable) {
                pending.remove(runnable);
            }
        });
        WorkSpec work = new WorkSpec("w1", "Worker");
        // With lastEnqueueTime at now and a 5000 ms initial delay, the run is due about 5000 ms
        // ahead.
        work.lastEnqueueTime = System.currentTimeMillis();
        work.initialDelay = 5000;

        tracker.schedule(work);
        Runnable first = pending.get(0);
        tracker.schedule(work);
        assertEquals(1, pending.size());
        // A different runnable in the single slot shows that the first was cancelled and replaced.
        assertTrue(pending.get(0) != first);
        // The second delay must lie above 4000 and at most 5000 ms, so it counts down from the
        // enqueue time rather than restarting the full delay.
        assertTrue(delays.get(1) > 4000 && delays.get(1) <= 5000);

        // "other" was never scheduled, so the pending run stays.
        tracker.unschedule("other");
        assertEquals(1, pending.size());
        tracker.unschedule("w1");
        assertTrue(pending.isEmpty());
    }
}
