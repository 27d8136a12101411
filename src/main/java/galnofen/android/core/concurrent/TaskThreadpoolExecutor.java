package galnofen.android.core.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import galnofen.android.core.task.Task;
import galnofen.android.util.Logger;

/**
 * Thread pool that runs Task objects and is its own rejection handler: a rejected Task is parked
 * in a queue and handed back to the pool on the next execute(Task) call.
 */
public class TaskThreadpoolExecutor extends ThreadPoolExecutor implements RejectedExecutionHandler {
    
    /** The logger. */
    private static final Logger        log          = Logger.getLogger(TaskThreadpoolExecutor.class, "Taskthreadpool");
    
    /** The rejected task queue. */
    private final LinkedBlockingQueue<Task> rejectedTask = new LinkedBlockingQueue<Task>();
    
    /**
     * Instantiates a new task threadpool executor.
     *
     * @param corePoolSize the core pool size
     * @param maximumPoolSize the maximum pool size
     * @param keepAliveTime the keep alive time
     * @param unit the unit
     */
    public TaskThreadpoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit) {
        // The work queue holds at most 10 runnables; once it is full and all maximumPoolSize
        // threads are busy, new submissions go to rejectedExecution.
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, new LinkedBlockingQueue<Runnable>(10));
        // Must run before any submission so that overflow goes to the parking queue instead of the
        // default handler, which throws RejectedExecutionException.
        this.setRejectedExecutionHandler(this);
        int created = this.prestartAllCoreThreads();
        log.d("prestarted threads %d", created);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
    }
    
    /**
     * Resubmits previously rejected tasks, then executes the given task.
     *
     * @param task the task
     */
    public void execute(Task task) {
        // Drains the tasks parked so far first, so they are resubmitted ahead of the new one; a task
        // rejected again here is re-parked and waits for the next call.
        for (int parked = this.rejectedTask.size(); parked > 0; parked--) {
            Task rtask = this.rejectedTask.poll();
            if (rtask != null) {
                super.execute(rtask);
            }
        }
        super.execute(task);
    }
    
    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        // Only Task instances are kept; any other rejected Runnable, such as submit()'s future, is
        // refused as the default handler would.
        if (!(r instanceof Task)) {
            throw new RejectedExecutionException("Task " + r + " rejected from " + executor);
        }
        try {
            this.rejectedTask.add((Task) r);
        } catch (Exception e) {
            log.e(e);
        }
    }
}
