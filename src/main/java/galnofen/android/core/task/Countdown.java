package galnofen.android.core.task;

/** Decides on which ticks of the task runner a task is due. */
public abstract class Countdown {
    private volatile boolean paused = false;

    /** One tick of the task runner. */
    public abstract void update();

    /** Whether the task is due now; answering true starts the next round. */
    public abstract boolean shouldFire();

    /**
     * Never finished by default; a countdown that ends overrides this.
     */
    public boolean isFinished() {
        return false;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }
}
