/*
 * Wraps the application context, the device ids and the authorization flag, and turns connectivity
 * broadcasts into NetworkStatusChangeCallback calls across all channels of the CallbackCenter. The
 * constructor registers the broadcast receiver and then joins the system channel as a
 * CallbackChangeCallback, which is how a newly added network listener gets the current status.
 * shutdown unregisters the receiver.
 */
package galnofen.android.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.core.plugin.callbacks.CallbackChangeCallback;
import galnofen.android.core.services.DeviceId;
import galnofen.android.network.NetworkStatus;
import galnofen.android.network.NetworkStatusChangeCallback;

/**
 * The app's context, its device ids, its network and whether the backend accepted its API key.
 * Each network change reaches every NetworkStatusChangeCallback; one that is added is told the
 * current status at once.
 */
public class GalnofenContext implements CallbackChangeCallback {
    private final Context context;
    private final DeviceId deviceId;
    private final CallbackCenter callbackCenter;
    /**
     * Volatile so a value set on one thread is seen by readers on other threads.
     */
    private volatile boolean authorized = false;
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // getCallback with no channel reaches the network listeners of every channel, and the
            // status is read fresh for each broadcast.
            callbackCenter.getCallback(NetworkStatusChangeCallback.class).onNetworkStatusChange(new NetworkStatus(context));
        }
    };

    public GalnofenContext(Context context, CallbackCenter callbackCenter) {
        // The application context is kept, so the receiver and the stored context do not hold on
        // to an activity.
        this.context = context.getApplicationContext();
        this.deviceId = new DeviceId(this.context);
        this.callbackCenter = callbackCenter;
        this.context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Callbacks added before this point are not replayed to onCallbackAdd, so they never get
        // the initial status.
        callbackCenter.addCallbackToSystemChannel(this);
    }

    public Context getContext() {
        return context;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }

    public boolean isOnline() {
        return new NetworkStatus(context).isOnline();
    }

    public boolean isApplicationAuthorized() {
        return authorized;
    }

    public void setApplicationAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    @Override
    public void onCallbackAdd(GalnofenCallback callback) {
        if (callback instanceof NetworkStatusChangeCallback) {
            ((NetworkStatusChangeCallback) callback).onNetworkStatusChange(new NetworkStatus(context));
        }
    }

    @Override
    public void onCallbackRemove(GalnofenCallback callback) {
    }

    public void shutdown() {
        context.unregisterReceiver(networkReceiver);
    }
}
