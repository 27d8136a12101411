package galnofen.android.core.plugin.callbacks;

import galnofen.android.core.callback.GalnofenCallback;

/** Told when the backend's envars first arrive and when they are refreshed. */
public interface EnvarsLifecycleCallback extends GalnofenCallback {
    /**
     * Called on the first arrival; each later refresh comes through onEnvarsUpdate instead.
     */
    void onEnvarsLoaded();

    void onEnvarsUpdate();
}
