/*
 * Routes Google Cloud Messaging broadcasts to PushNotification: a REGISTRATION broadcast is acted
 * on only when it carries "unregistered", and any other action is read as a push.
 */
package galnofen.android.pushnotification.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import galnofen.android.pushnotification.PushNotification;

/** Google Cloud Messaging's pushes and registration changes, for the running SDK. */
public class GooglePushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            // Other registration broadcasts are ignored here, because the token comes from the
            // register call made at boot.
            if (intent.hasExtra("unregistered")) {
                PushNotification.unregistered();
            }
        } else {
            PushNotification.receive(intent);
        }
    }
}
