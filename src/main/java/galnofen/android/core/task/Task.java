package galnofen.android.core.task;

/** Work that the task runner runs on its pool whenever its countdown is due. */
public abstract class Task implements Runnable {
    private final Countdown countdown;

    public Task(Countdown countdown) {
        this.countdown = countdown;
    }

    protected abstract void execute();

    @Override
    public void run() {
        // Runs execute() on the calling thread; the countdown is neither checked nor advanced
        // here.
        execute();
    }

    public String getName() {
        return getClass().getName();
    }

    public Countdown getCountdown() {
        return countdown;
    }

    public boolean isFinished() {
        return countdown.isFinished();
    }

    public void update() {
        countdown.update();
    }
}
