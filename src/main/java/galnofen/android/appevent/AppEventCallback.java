package galnofen.android.appevent;

import android.app.Activity;

import java.util.Map;

import galnofen.android.core.callback.GalnofenCallback;

/** An app event, as the tracking plugins take it. */
public interface AppEventCallback extends GalnofenCallback {
    /**
     * When sent by AppEvents.report, params is never null, only empty.
     */
    void onEvent(String eventName, Map<String, String> params, Activity activity);
}
