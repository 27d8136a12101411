package galnofen.android.core.task;

/** Due every given number of ticks (seconds), for ever; a paused countdown does not move. */
public class RecurringCountdown extends Countdown {
    private final int interval;
    private int remaining;

    public RecurringCountdown(int interval) {
        this.interval = interval;
        this.remaining = interval;
    }

    @Override
    public synchronized void update() {
        // Stops at 0, so a due countdown stays due through later ticks until shouldFire is asked.
        if (!isPaused() && remaining > 0) {
            remaining--;
        }
    }

    @Override
    public synchronized boolean shouldFire() {
        // A paused countdown never fires, even when due. Firing refills it, so an interval of 3
        // fires on every third tick.
        if (isPaused() || remaining > 0) {
            return false;
        }
        remaining = interval;
        return true;
    }
}
