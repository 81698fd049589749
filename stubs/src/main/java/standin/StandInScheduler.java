// Stand-in server program for running PlayerReports without a Minecraft server: the scheduler (ticks, main thread, async threads).
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class StandInScheduler implements BukkitScheduler {

    private static final long TIMEOUT_MS = 30_000;

    private final StandInServer server;
    private final Object lock = new Object();
    private final List<Task> pending = new ArrayList<>();
    private final Set<Object> running = new HashSet<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "standin-async");
        thread.setDaemon(true);
        return thread;
    });
    private int nextId = 1;
    /**
     * Moves only when advance is called, never by itself, whereas Bukkit's scheduler counts up
     * once per server tick.
     */
    private volatile long tick;

    StandInScheduler(StandInServer server) { this.server = server; }

    final class Task implements BukkitTask {

        private final int id;
        private final Plugin owner;
        private final Runnable runnable;
        private final boolean sync;
        private final long period;
        private long due;
        private volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, boolean sync, long due, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.due = due;
            this.period = period;
        }

        @Override public int getTaskId() { return id; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelTask(id); }

        void run() {
            try {
                runnable.run();
            } catch (Throwable e) {
                String fullName = StandInServer.fullName(owner);
                owner.getLogger().log(Level.WARNING, sync ? "Task #" + id + " for " + fullName + " generated an exception"
                        : "Plugin " + fullName + " generated an exception while executing task " + id, e);
            }
        }
    }

    long getTick() { return tick; }

    private Task schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        if (plugin == null || runnable == null) {
            throw new IllegalArgumentException("Plugin and task cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        }
        synchronized (lock) {
            Task task = new Task(nextId++, plugin, runnable, sync, delay <= 1 ? tick : tick + delay,
                    period == 0 ? 1 : period);
            pending.add(task);
            lock.notifyAll();
            return task;
        }
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, true, 0, -1); }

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
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, period);
    }

    @Override
    public void cancelTask(int taskId) {
        synchronized (lock) {
            pending.removeIf(task -> task.id == taskId && (task.cancelled = true));
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        synchronized (lock) {
            pending.removeIf(task -> task.owner == plugin && (task.cancelled = true));
        }
    }

    /** Runs work on a pool thread, counted as in flight until it ends. */
    void async(Runnable work) {
        Object job = new Object();
        synchronized (lock) {
            running.add(job);
        }
        pool.execute(() -> {
            try {
                work.run();
            } finally {
                synchronized (lock) {
                    running.remove(job);
                    lock.notifyAll();
                }
            }
        });
    }

    /** Takes the next due task (earliest due, then lowest id); a repeating one stays queued for its next run. */
    private Task pollDue() {
        synchronized (lock) {
            Task next = null;
            for (Task task : pending) {
                if (task.due <= tick && (next == null || task.due < next.due || task.due == next.due && task.id < next.id)) {
                    next = task;
                }
            }
            if (next != null) {
                if (next.period > 0) {
                    next.due = tick + next.period;
                } else {
                    pending.remove(next);
                }
            }
            return next;
        }
    }

    /** Runs due main-thread tasks and starts due async ones until none is due and no async work is in flight. */
    void settle() {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            Task task = pollDue();
            if (task != null) {
                if (task.sync) {
                    task.run();
                } else {
                    async(task::run);
                }
                deadline = System.currentTimeMillis() + TIMEOUT_MS;
                continue;
            }
            synchronized (lock) {
                if (pending.stream().anyMatch(t -> t.due <= tick)) {
                    continue;
                }
                if (running.isEmpty()) {
                    return;
                }
                long wait = deadline - System.currentTimeMillis();
                if (wait <= 0) {
                    running.clear();
                    server.print("[server] async task still running after 30s");
                    return;
                }
                try {
                    lock.wait(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** Advances the tick counter by n, stopping at each tick where a task is due. */
    void advance(long n) {
        long target = tick + n;
        while (tick < target) {
            long next;
            synchronized (lock) {
                next = pending.stream().mapToLong(t -> t.due).min().orElse(Long.MAX_VALUE);
            }
            tick = Math.min(Math.max(next, tick + 1), target);
            settle();
        }
    }

    void shutdown() {
        settle();
        pool.shutdown();
    }
}
