/*
 * Receives a NetworkStatus snapshot when notified of a network change.
 */
package galnofen.android.network;

import galnofen.android.core.callback.GalnofenCallback;

public interface NetworkStatusChangeCallback extends GalnofenCallback {
    void onNetworkStatusChange(NetworkStatus status);
}
