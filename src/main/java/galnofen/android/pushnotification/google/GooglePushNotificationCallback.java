/*
 * Told of the token after GCM registration, of a failed registration, and of the token given up
 * when GCM drops it.
 */
package galnofen.android.pushnotification.google;

import galnofen.android.core.callback.GalnofenCallback;

public interface GooglePushNotificationCallback extends GalnofenCallback {
    void onGooglePushRegister(String deviceToken);

    void onGooglePushRegistrationFail(GooglePushRegistrationException e);

    void onGooglePushUnregister(String deviceToken);
}
