package galnofen.android.optout;

import galnofen.android.core.callback.GalnofenCallback;

/** Told when the user's opt-out setting changes. */
public interface OptOutChangeCallback extends GalnofenCallback {
    /**
     * Carries no value; the listener reads the setting again.
     */
    void onChanged();
}
