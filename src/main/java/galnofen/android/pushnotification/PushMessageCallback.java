/*
 * Receives the PushMessage parsed from a push's "message" extra by PushNotification.receive.
 */
package galnofen.android.pushnotification;

import galnofen.android.core.callback.GalnofenCallback;

public interface PushMessageCallback extends GalnofenCallback {
    void onPushMessageReceive(PushMessage message);
}
