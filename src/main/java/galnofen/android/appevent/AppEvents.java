/*
 * Passes an app event to the tracking plugins through the AppEventCallback found on the system
 * channel, but only once the SDK is ready and the application authorized; otherwise the event is
 * dropped without any notice.
 */
package galnofen.android.appevent;

import android.app.Activity;

import java.util.HashMap;

import galnofen.android.Galnofen;
import galnofen.android.core.callback.CallbackCenter;

/** Reports the app's events to the plugins that track them. */
public class AppEvents {

    public static void report(String event, HashMap<String, String> environment, Activity activity) {
        if (Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
            CallbackCenter center = Galnofen.getInstance().getGalnofenServices().getCallbackCenter();
            // A null environment reaches the plugins as an empty map.
            center.getCallback(AppEventCallback.class, center.getChannelManager().getSystemChannel()).onEvent(event,
                    environment != null ? environment : new HashMap<String, String>(), activity);
        }
    }
}
