/*
 * Handles the rebroadcast message by posting a status-bar notification, but only while
 * s_isAppPause is true. When it is false, the receiver inside NotificationUtilities acts on the
 * message instead.
 */
package org.cocos2dx.localnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NotificationGenerator extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
        // generate notification at top bar
        if(NotificationUtilities.s_isAppPause){
            Log.d("cocos java", "generate notification to top bar");
            if(context != null) {
                String packageName = context.getPackageName();
                Log.d("cocos java", "packagename:" + packageName);
                Log.d("cocos java", "RETURN_ACTIVIITY_CLASS:" + NotificationUtilities.RETURN_ACTIVIITY_CLASS);
                // RETURN_ACTIVIITY_CLASS holds the package name stored by
                // NotificationUtilities.onCreate. Until onCreate has run it does not match, and no
                // notification is posted.
                if(packageName != null && packageName.equals(NotificationUtilities.RETURN_ACTIVIITY_CLASS)){
                    String payloadData = intent.getStringExtra(NotificationUtilities.MSG_PAYLOAD);
                    String title = intent.getStringExtra(NotificationUtilities.MSG_TITLE);
                    // The payload is also kept on Cocos2dxActivity.s_notificationPayload next to
                    // the posted notification.
                    Cocos2dxActivity.s_notificationPayload = payloadData;
                    NotificationUtilities.generateNotification(context, title, payloadData);
                }
            }
        }
    }
}
