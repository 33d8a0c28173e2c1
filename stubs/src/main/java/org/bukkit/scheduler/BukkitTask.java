// Part of the stand-in for the Paper server and API: one scheduled task, run by the server's ticks.
package org.bukkit.scheduler;

/**
 * Runs first on the tick given, then every period ticks when it repeats, until cancelled.
 */
public class BukkitTask {

    private final Runnable work;
    private final long period;
    private long nextTick;
    private boolean cancelled;

    BukkitTask(Runnable work, long firstTick, long period) {
        this.work = work;
        this.nextTick = firstTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Runs the task when it is due on this tick; true while it stays scheduled.
     */
    boolean runIfDue(long tick) {
        if (!cancelled && nextTick <= tick) {
            work.run();
            if (period > 0) {
                nextTick = tick + period;
            } else {
                cancelled = true;
            }
        }
        return !cancelled;
    }
}
