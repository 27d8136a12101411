package galnofen.android.core.plugin.callbacks;

import galnofen.android.core.callback.GalnofenCallback;

/** Told of each callback added to or removed from the callback center. */
public interface CallbackChangeCallback extends GalnofenCallback {
    /**
     * Called with each callback as it is added; removals come through onCallbackRemove.
     */
    void onCallbackAdd(GalnofenCallback callback);

    void onCallbackRemove(GalnofenCallback callback);
}
