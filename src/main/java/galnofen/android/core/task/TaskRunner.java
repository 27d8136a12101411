/*
 * Drives scheduled tasks from a once-a-second tick over a shared task list. Each tick refreshes
 * every entry, drops the finished ones and hands the rest to their pool when their countdown is
 * due. Tasks are added through run, which fires the task once at once and then lists it for later
 * ticks.
 */
package galnofen.android.core.task;

import java.util.Iterator;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.core.concurrent.TaskThreadpoolExecutor;
import galnofen.android.util.Logger;

public class TaskRunner {
    private static final Logger log = Logger.getLogger(TaskRunner.class, "Task");
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick that finds the running flag already set does nothing, so two passes over the
            // list never interleave.
            if (TaskRunner.this.running.get() == false) {
                TaskRunner.this.running.set(true);
                Iterator<TaskExecution> iter = TaskRunner.this.tasklist.iterator();
                while (iter.hasNext()) {
                    TaskExecution next = iter.next();
                    // A task that throws is skipped for this tick; the others and later ticks run.
                    try {
                        next.update();
                        if (next.isFinished()) {
                            log.d("task finished removing task %s", next.getName());
                            // This name is logged as an error when its task is removed, but it is
                            // still removed.
                            if (next.getName().equals("api:noptimer")) {
                                log.e("Why is this nop removed");
                            }
                            // Continuing here skips execute, so a finished task is never submitted
                            // on the tick that removes it.
                            TaskRunner.this.tasklist.remove(next);
                            continue;
                        }
                        next.execute();
                    } catch (RuntimeException e) {
                        log.e(e);
                    }
                }
                TaskRunner.this.running.set(false);
            }
        }
    };

    private final Tasklist tasklist;
    private final TaskThreadpoolExecutor threadpool;

    private final ScheduledExecutorService timer;

    /**
     * Instantiates a new task runner.
     *
     * @param tasklist
     *            the tasklist
     * @param threadpool
     *            the threadpool
     * @param timer
     *            the timer
     */
    public TaskRunner(Tasklist tasklist, TaskThreadpoolExecutor threadpool, ScheduledExecutorService timer) {
        this.tasklist = tasklist;
        this.threadpool = threadpool;
        this.timer = timer;
        // Ticks start without delay and repeat every second for as long as the timer runs.
        this.timer.scheduleAtFixedRate(this.tick, 0, 1, TimeUnit.SECONDS);
    }

    public TaskThreadpoolExecutor getThreadpoolExecutor() {
        return this.threadpool;
    }

    /**
     * Returns null without touching the list when no entry has this id.
     */
    public Task remove(String id) {
        TaskExecution execution = this.tasklist.get(id);
        return execution != null ? this.tasklist.remove(id) : null;
    }

    public Task remove(Task task) {
        return this.tasklist.remove(task.getName());
    }

    /**
     * @param task
     *            the task
     * @throws TaskException
     *             if the task has no countdown
     */
    public void run(Task task) throws TaskException {
        // Without a countdown, execute could not decide when to fire, so such a task is refused
        // before it is listed.
        if (task.getCountdown() == null)
            throw new TaskException("Countdown missing");
        TaskExecution execution = new TaskExecution(this.threadpool, task);
        // Firing before listing lets a due task start now instead of waiting up to a second for
        // the next tick.
        execution.execute();
        this.tasklist.add(execution);
    }

    public void run(Task task, TaskThreadpoolExecutor threadpool) throws TaskException {
        // Unlike the other run, a missing countdown or pool makes this one return silently instead
        // of throwing.
        if (task.getCountdown() == null || threadpool == null)
            return;
        TaskExecution execution = new TaskExecution(threadpool, task);
        execution.execute();
        this.tasklist.add(execution);
    }
}
