/*
 * Receives the alarm scheduled by NotificationUtilities and rebroadcasts its payload and title
 * extras as RECEVIVE_MESSAGE_ACTION. NotificationGenerator and the foreground receiver pick that
 * broadcast up.
 */
package org.cocos2dx.localnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
    public void onReceive(Context context, Intent intent) {
		try {
			String payloadData = intent.getStringExtra(NotificationUtilities.MSG_PAYLOAD);
			String title = intent.getStringExtra(NotificationUtilities.MSG_TITLE);
			
			Log.d("cocos java", "received re-boardcast");

			Intent generatorIntent = new Intent(NotificationUtilities.RECEVIVE_MESSAGE_ACTION);
            // setPackage keeps the rebroadcast inside this app, matching the not-exported
            // receivers registered in NotificationUtilities.onCreate.
            generatorIntent.setPackage(context.getPackageName());
            generatorIntent.putExtra(NotificationUtilities.MSG_PAYLOAD, payloadData);
            generatorIntent.putExtra(NotificationUtilities.MSG_TITLE, title);
            generatorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.sendBroadcast(generatorIntent);
		} catch (Exception e) {
			// Any failure is only printed, so the alarm is dropped without a rebroadcast.
			e.printStackTrace();
		}		
    }
	
}
