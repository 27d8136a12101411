/*
 * Pairs one task with the pool that runs it, so the runner's tick can refresh, fire and retire the
 * task through one object.
 */
package galnofen.android.core.task;

import java.util.concurrent.ExecutorService;

import galnofen.android.core.concurrent.TaskThreadpoolExecutor;

public class TaskExecution {
    private final TaskThreadpoolExecutor executor;
    private final Task task;

    public TaskExecution(TaskThreadpoolExecutor threadpool, Task task) {
        this.executor = threadpool;
        this.task = task;
    }

    /**
     * Submits only when the task's countdown says it is due; otherwise this call does nothing.
     */
    public void execute() {
        if (this.task.getCountdown().shouldFire()) {
            this.executor.execute(this.task);
        }
    }

    public ExecutorService getExecutor() {
        return this.executor;
    }

    public String getName() {
        return this.task.getName();
    }

    public Task getTask() {
        return this.task;
    }

    public boolean isFinished() {
        return this.task.isFinished();
    }

    public void update() {
        this.task.update();
    }
}
