/*
 * Postpones handing a WorkSpec to the GreedyScheduler until that work's next run time, using the
 * RunnableScheduler to wait. schedule wraps the scheduler call in a Runnable, records it in
 * scheduledRunnables under the work id and posts it with a delay. unschedule removes and cancels
 * the recorded Runnable. Because schedule cancels any earlier Runnable for the same id before
 * recording the new one, each work id has at most one recorded Runnable.
 */
package app.scheduler;

import java.util.HashMap;
import java.util.Map;

import androidx.work.Logger;
import androidx.work.RunnableScheduler;
import androidx.work.impl.background.greedy.GreedyScheduler;

import androidx.work.impl.model.WorkSpec;

/**
 * 延迟工作跟踪器
 */

public class DelayedWorkTracker {

    static final String TAG = Logger.tagWithPrefix("DelayedWorkTracker");
    final GreedyScheduler scheduler;
    private final RunnableScheduler runner;
    /**
     * Maps a work id to its recorded Runnable so that a later schedule or unschedule call for that
     * id can find and cancel it.
     */
    private final Map<String, Runnable> scheduledRunnables;

    public DelayedWorkTracker(GreedyScheduler scheduler, RunnableScheduler runner) {
        this.scheduler = scheduler;
        this.runner = runner;
        scheduledRunnables = new HashMap<>();
    }

    public void schedule(final WorkSpec work) {
        // Rescheduling replaces the earlier Runnable, so the same work is not handed to the
        // scheduler twice.
        Runnable runnable = scheduledRunnables.remove(work.id);
        if (runnable != null) {
            runner.cancel(runnable);
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                Logger.get().debug(TAG,
                    String.format("Scheduling work %s", work.id));
                scheduler.schedule(work);
            }
        };

        scheduledRunnables.put(work.id, r);

        long now = System.currentTimeMillis();
		// The delay is the absolute next run time minus the current time, so a run time 5000 ms
		// ahead gives 5000. A run time already past gives a negative value, which is passed on
		// unchanged.
		long delay = work.calculateNextRunTime() - now;
		runner.scheduleWithDelay(delay, r);
    }

    public void unschedule(String id) {
        Runnable runnable = scheduledRunnables.remove(id);
        if (runnable != null) {
            runner.cancel(runnable);
        }
    }
}
