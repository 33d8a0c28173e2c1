// Part of the stand-in for the Paper server and API: the scheduler, whose tasks run only from the server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Delays and periods are in ticks. A delay of 0 runs on the next tick, as does a delay of 1.
 */
public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable work, long delay) {
        return schedule(work, delay, 0);
    }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable work, long delay, long period) {
        return schedule(work, delay, Math.max(1, period));
    }

    private BukkitTask schedule(Runnable work, long delay, long period) {
        BukkitTask task = new BukkitTask(work, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /**
     * Host-side: one tick. Tasks scheduled while it runs wait for a later tick.
     */
    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (!task.runIfDue(currentTick)) {
                tasks.remove(task);
            }
        }
    }
}
