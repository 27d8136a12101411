/*
 * A test plugin, marked for preloading, that appends a short line for each SDK call it receives.
 * These cover init, activity resume and pause, envars loaded and updated, purchase request,
 * complete, cancel and fail, and restore request, complete and fail. Tests read events to see
 * which calls arrived and in what order.
 */
package galnofen.android.plugins;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;

/** A configured plugin that records what the SDK hands it, as a tracking plugin would. */
@Plugin(preload = true, version = "1.0")
public class ProbePlugin extends BasePlugin implements ActivityLifecycleCallback, EnvarsLifecycleCallback, TrackIapCallback {
    /**
     * Copy-on-write, so a test can read the list while other threads append to it.
     */
    public final List<String> events = new CopyOnWriteArrayList<String>();

    @Override
    public void init() {
        events.add("init");
    }

    @Override
    public void onResume(Activity activity) {
        events.add("resume");
    }

    @Override
    public void onPause(Activity activity) {
        events.add("pause");
    }

    @Override
    public void onEnvarsLoaded() {
        // Records the envars as they stand when they are reported loaded.
        events.add("envarsLoaded " + getEnvars());
    }

    @Override
    public void onEnvarsUpdate() {
        events.add("envarsUpdate");
    }

    public void onPurchaseEventRequest(TrackIapInfo info) {
        events.add("purchaseRequest " + info.getAppStoreSku());
    }

    public void onPurchaseEventComplete(TrackIapInfo info) {
        // A completed purchase is recorded as its sku, price and currency, separated by spaces.
        events.add("purchaseComplete " + info.getAppStoreSku() + " " + info.getPrice() + " " + info.getCurrency());
    }

    public void onPurchaseEventCancel(TrackIapInfo info) {
        events.add("purchaseCancel " + info.getAppStoreSku());
    }

    public void onPurchaseEventFail(TrackIapInfo info, HashMap<String, String> data) {
        events.add("purchaseFail " + info.getAppStoreSku());
    }

    public void onRestoreEventRequest() {
        events.add("restoreRequest");
    }

    public void onRestoreEventComplete(HashMap<String, String> data) {
        // Only the "packages" entry of the restore data is recorded.
        events.add("restoreComplete " + data.get("packages"));
    }

    public void onRestoreEventFail(HashMap<String, String> data) {
        events.add("restoreFail");
    }
}
