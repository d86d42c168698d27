// Stand-in server (no Paper server here): the scheduler, driven by StandInServer.tick(); async tasks run on daemon threads.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {
    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<>();
    private final List<Future<?>> running = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "StandIn async task");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;
    private int nextId = 1;

    StandInScheduler(StandInServer server) {
        this.server = server;
    }

    private final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable runnable;
        final boolean sync;
        final long period;
        long nextRun;
        volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, boolean sync, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelTask(id);
        }

        void run() {
            try {
                runnable.run();
            } catch (Throwable ex) {
                server.getLogger().log(Level.WARNING, "Task #" + id + " for " + owner.getDescription().getFullName()
                        + " generated an exception", ex);
            }
        }
    }

    /** As in Bukkit: a delay of 0 runs on the next tick; a period of 0 means 1, a negative one no repeat. */
    private synchronized Task schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        if (plugin == null || runnable == null) throw new IllegalArgumentException("Plugin and task cannot be null");
        // Bukkit's scheduler throws IllegalPluginAccessException here with the same message, but
        // this stub throws IllegalStateException, so a catch written for the Bukkit type will not
        // match.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task task = new Task(nextId++, plugin, runnable, sync, period == 0 ? 1 : period < 0 ? -1 : period);
        task.nextRun = currentTick + Math.max(0, delay);
        if (!sync && delay <= 0) {
            start(task);
            if (task.period < 0) return task;
            task.nextRun = currentTick + task.period;
        }
        tasks.add(task);
        return task;
    }

    private synchronized void start(Task task) {
        running.add(async.submit(task::run));
    }

    /** Waits (a few seconds at most) for started async tasks, then runs the sync tasks that are due. */
    void tick() {
        List<Future<?>> started;
        synchronized (this) {
            started = new ArrayList<>(running);
            running.clear();
        }
        for (Future<?> future : started) {
            try {
                // Bukkit never makes a tick wait for async tasks, but this stub blocks for up to
                // five seconds on each task started earlier and ignores a timeout or failure, so
                // async work normally finishes before the due sync tasks run.
                future.get(5, TimeUnit.SECONDS);
            } catch (Exception ignored) {
            }
        }
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.nextRun > currentTick) continue;
                due.add(task);
                if (task.period > 0) task.nextRun = currentTick + task.period;
                else tasks.remove(task);
            }
        }
        for (Task task : due) {
            if (task.cancelled) continue;
            if (task.sync) task.run();
            else start(task);
        }
    }

    void shutdown() {
        synchronized (this) {
            tasks.forEach(t -> t.cancelled = true);
            tasks.clear();
        }
        async.shutdownNow();
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, -1);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period);
    }

    @Override
    public synchronized void cancelTask(int taskId) {
        tasks.removeIf(t -> {
            if (t.id != taskId) return false;
            t.cancelled = true;
            return true;
        });
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        tasks.removeIf(t -> {
            if (t.owner != plugin) return false;
            t.cancelled = true;
            return true;
        });
    }
}
