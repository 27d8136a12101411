/*
 * Exercises TaskThreadpoolExecutor and TaskRunner without starting the game. A shut pool must not
 * block the thread that hands it tasks, and a pool with its one thread busy and its queue full
 * must refuse a callable. A task whose update throws must not stop the runner's other tasks.
 * SdkTestBase.await serves only as a polling helper here.
 */
package galnofen.android.core.task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import galnofen.android.SdkTestBase;
import galnofen.android.core.concurrent.TaskThreadpoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's task pool and its once-a-second runner, which the API calls and plugins' timers rest on. */
@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {

    /**
     * Builds a task with a RecurringCountdown of 1 whose execute runs the given work, so each test
     * sets only the name and the body.
     */
    private static Task task(final String name, final Runnable work) {
        return new Task(new RecurringCountdown(1)) {
            protected void execute() {
                work.run();
            }

            public String getName() {
                return name;
            }
        };
    }

    @Test
    public void tasksHandedToAShutPoolReturnToTheCaller() throws Exception {
        final TaskThreadpoolExecutor pool = new TaskThreadpoolExecutor(1, 1, 30, TimeUnit.SECONDS);
        pool.shutdown();
        // The tasks go in from a daemon thread joined for five seconds. If execute blocked on the
        // shut pool, the test fails on isAlive instead of hanging the run.
        Thread caller = new Thread(new Runnable() {
            public void run() {
                pool.execute(task("a", () -> { }));
                pool.execute(task("b", () -> { }));
            }
        });
        caller.setDaemon(true);
        caller.start();
        caller.join(5000);
        assertFalse(caller.isAlive());
    }

    @Test
    public void aSaturatedPoolRefusesASubmittedCallable() throws Exception {
        TaskThreadpoolExecutor pool = new TaskThreadpoolExecutor(1, 1, 30, TimeUnit.SECONDS);
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch hold = new CountDownLatch(1);
        pool.submit(() -> {
            started.countDown();
            return hold.await(10, TimeUnit.SECONDS);
        });
        // Waiting for started ensures the first callable holds the pool's only thread, so the next
        // ten wait in the queue. The test expects the eleventh to be refused.
        started.await(5, TimeUnit.SECONDS);
        for (int i = 0; i < 10; i++) {
            pool.submit(() -> hold.await(10, TimeUnit.SECONDS));
        }
        try {
            pool.submit(() -> true);
            fail("a full pool took the callable");
        } catch (RejectedExecutionException expected) {
        } finally {
            // Releasing hold lets the running and queued callables finish at once, before
            // shutdown.
            hold.countDown();
            pool.shutdown();
        }
    }

    @Test
    public void aTaskThatThrowsLeavesTheOthersRunning() throws Exception {
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
        TaskRunner runner = new TaskRunner(new Tasklist(), new TaskThreadpoolExecutor(1, 1, 30, TimeUnit.SECONDS), timer);
        AtomicInteger runs = new AtomicInteger();
        // This task's update throws each time it is called. The counted task must still run at
        // least twice, so the runner has to keep scheduling after the failure.
        runner.run(new Task(new RecurringCountdown(1)) {
            protected void execute() {
            }

            public void update() {
                throw new IllegalStateException("broken");
            }
        });
        runner.run(task("counted", runs::incrementAndGet));
        try {
            SdkTestBase.await(() -> runs.get() >= 2);
        } finally {
            // The timer is stopped even on a timeout, so the runner does not keep ticking into
            // later tests.
            timer.shutdownNow();
        }
    }
}
