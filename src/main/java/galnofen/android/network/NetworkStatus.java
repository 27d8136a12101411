/*
 * Reads the active network from ConnectivityManager once, in the constructor, and keeps three
 * flags; seeing a later connectivity change needs a new instance.
 */
package galnofen.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The device's network as it was when read. */
public class NetworkStatus {
    private final boolean online;
    private final boolean wifi;
    private final boolean wwan;

    public NetworkStatus(Context context) {
        // getActiveNetworkInfo returns null when no network is active, so online is then false and
        // the type is never read.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        online = info != null && info.isConnected();
        // Both type flags require online, and the type is a single value, so at most one of wifi
        // and wwan is true; other types such as ethernet leave both false.
        wifi = online && info.getType() == ConnectivityManager.TYPE_WIFI;
        wwan = online && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isWifiAvailable() {
        return wifi;
    }

    public boolean isWWANAvailable() {
        return wwan;
    }

    @Override
    public String toString() {
        return "NetworkStatus[online=" + online + ", wifi=" + wifi + ", wwan=" + wwan + "]";
    }
}
