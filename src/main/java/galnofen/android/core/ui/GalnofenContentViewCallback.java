package galnofen.android.core.ui;

import galnofen.android.GalnofenException;
import galnofen.android.core.callback.GalnofenCallback;

/** Told, on the view's own channel, when a built-in view has its content or cannot get it. */
public interface GalnofenContentViewCallback extends GalnofenCallback {
    void onViewReady();

    /**
     * Carries why the content could not be had, such as no image fitting.
     */
    void onViewFail(GalnofenException e);
}
