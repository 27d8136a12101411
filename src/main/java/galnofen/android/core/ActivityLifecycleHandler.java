/*
 * Tracks the current activity weakly and forwards activity results to lifecycle callbacks through
 * a CallbackCenter proxy that reaches only the system channel.
 */
package galnofen.android.core;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;

import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;

/** Keeps the game's current activity and hands its lifecycle to the plugins that take it. */
public class ActivityLifecycleHandler {
    private final CallbackCenter callbackCenter;
    /**
     * Weak so a finished activity can be collected; getCurrentActivity returns null before any
     * activity is set or after collection.
     */
    private WeakReference<Activity> current = new WeakReference<Activity>(null);

    public ActivityLifecycleHandler(CallbackCenter callbackCenter) {
        this.callbackCenter = callbackCenter;
    }

    public Activity getCurrentActivity() {
        return current.get();
    }

    public void setCurrentActivity(Activity activity) {
        current = new WeakReference<Activity>(activity);
    }

    /** The plugins' callback, on the system channel. */
    public ActivityLifecycleCallback dispatch() {
        // A fresh proxy is built on each call, and callbacks registered only on other channels are
        // not reached.
        return callbackCenter.getCallback(ActivityLifecycleCallback.class, callbackCenter.getChannelManager().getSystemChannel());
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        dispatch().onActivityResult(activity, requestCode, resultCode, data);
    }
}
