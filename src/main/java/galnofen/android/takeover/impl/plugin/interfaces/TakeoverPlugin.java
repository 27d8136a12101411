package galnofen.android.takeover.impl.plugin.interfaces;

import galnofen.android.takeover.impl.TakeoverRequest;

/** A plugin that loads takeovers of some feature (such as "offerwall"). */
public interface TakeoverPlugin {
    /**
     * Its result is what isAvailable is asked about.
     */
    TakeoverRequest setDefaultValues(TakeoverRequest request);

    boolean isAvailable(TakeoverRequest request);

    /**
     * Called only after isAvailable returned true.
     */
    void loadTakeover(TakeoverRequest request);
}
