/*
 * Local notification support built on shared static state. onCreate registers two receivers for
 * RECEVIVE_MESSAGE_ACTION and loads the return activity and icon from manifest meta-data.
 * submitLocalNotification sets an RTC_WAKEUP alarm that fires AlarmReceiver, which rebroadcasts
 * the message. While s_isAppPause is true, NotificationGenerator turns it into a status-bar
 * notification through generateNotification; otherwise mHandleMessageReceiver passes the payload
 * to native code on the GL thread. Alarms are keyed by notification id, and
 * cancelLocalNotification removes the alarm set with the same id.
 */
package org.cocos2dx.localnotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Common methods/constants
 *
 */
public final class NotificationUtilities {
	
	/**
	 * Action shared by the AlarmReceiver rebroadcast and both receivers registered in onCreate.
	 */
	public static final String RECEVIVE_MESSAGE_ACTION = "notification.RECEVIVE_MESSAGE";
	public static final String REGISTERED_ACTION = "notification.REGISTERED_ACTION";
	public static final String UNREGISTERED_ACTION = "notification.UNREGISTERED_ACTION";
	
	public static final String MSG_PAYLOAD = "payload";
	public static final String MSG_TITLE = "title";
	
	public static final String SENDER_ID = "YOUR_SENDER_ID";
	
	/**
	 * Set by onCreate: RETURN_ACTIVIITY is the activity class opened from a notification, and
	 * RETURN_ACTIVIITY_CLASS is the package name checked by NotificationGenerator.
	 */
	public static String RETURN_ACTIVIITY = "";
	public static String RETURN_ACTIVIITY_CLASS = "";
	/**
	 * Chooses which receiver acts on a message: true posts a notification, false calls native
	 * code.
	 */
	public static boolean s_isAppPause = false;
	public static int ICON_ID = 0;
	
	/**
	 * Not changed in this class, so every generated notification uses id 0 and replaces the
	 * previous one in the status bar.
	 */
	private static int notificationID = 0;
	
	/**
	 * Rebuilds a PendingIntent that matches the one from submitLocalNotification, with the same
	 * request code and AlarmReceiver target. Extras do not count when intents are matched, so
	 * AlarmManager.cancel removes that alarm.
	 */
	private static void cancelLocalNotification(final int _notificationID) {
		final Cocos2dxActivity startActivity = Cocos2dxActivity.s_instance.get();
		if (startActivity == null) {
			Log.e("cocos java", "no activity instance");
			return;
		}

		// The work runs on the UI thread of the activity held in s_instance; with no instance,
		// only an error is logged.
		startActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(startActivity.getApplicationContext(), AlarmReceiver.class);
	            PendingIntent pendingIntent = PendingIntent.getBroadcast(startActivity, _notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	            AlarmManager alarmManager = (AlarmManager)startActivity.getSystemService(Context.ALARM_SERVICE);
	            alarmManager.cancel(pendingIntent);
			}
		});
	}
	
	/**
	 * Posts a notification that opens RETURN_ACTIVIITY with the payload and title as extras when
	 * tapped. It returns without posting if that class cannot be loaded.
	 */
	public static void generateNotification(Context context, String title, String payloadData) {
        Log.d("cocos java", "generateNotification");

		long when = System.currentTimeMillis();
        NotificationManager notificationManager = 
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(ICON_ID, title, when);
        // The notification heading is the app_name string resource, looked up by name in this
        // package.
        String app_name = context.getString(context.getResources().getIdentifier("app_name", "string", context.getPackageName()));
        
        Class<?> clazzReturnActivity;
		try {
			clazzReturnActivity = Class.forName(RETURN_ACTIVIITY);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		
        Intent notificationIntent = new Intent(context, clazzReturnActivity);
        notificationIntent.putExtra(MSG_PAYLOAD, payloadData);
        notificationIntent.putExtra(MSG_TITLE, title);
        // CLEAR_TOP with SINGLE_TOP brings an existing return activity forward, closes the
        // activities above it, and hands it this intent instead of creating another instance.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP 
        		| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code, so a
        // tap carries this call's payload.
        PendingIntent intent = 
            PendingIntent.getActivity(context, notificationID, notificationIntent, 
                    PendingIntent.FLAG_CANCEL_CURRENT);
        notification.setLatestEventInfo(context, app_name, title, intent);
        // FLAG_AUTO_CANCEL removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationID, notification);
    }

	/**
	 * Must run before messages arrive, because it registers both receivers and fills
	 * RETURN_ACTIVIITY_CLASS, RETURN_ACTIVIITY and ICON_ID for the other methods.
	 */
	public static void onCreate(Cocos2dxActivity cocos2dxActivity) {
		// Both receivers are not exported, so only broadcasts from this app, such as the
		// AlarmReceiver one, reach them.
		cocos2dxActivity.registerReceiver(notifyGen, new IntentFilter(
        		NotificationUtilities.RECEVIVE_MESSAGE_ACTION), Context.RECEIVER_NOT_EXPORTED);
        cocos2dxActivity.registerReceiver(mHandleMessageReceiver, new IntentFilter(
        		NotificationUtilities.RECEVIVE_MESSAGE_ACTION), Context.RECEIVER_NOT_EXPORTED);

        RETURN_ACTIVIITY_CLASS = cocos2dxActivity.getPackageName();
        
        try {
            ApplicationInfo ai = cocos2dxActivity.getPackageManager().getApplicationInfo(
            		cocos2dxActivity.getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data, metaData is null and the NullPointerException is caught and
            // logged. A missing key leaves RETURN_ACTIVIITY null, and ICON_ID falls back to 0.
            Bundle aBundle = ai.metaData;
            RETURN_ACTIVIITY = aBundle.getString("localnotification.RETURN_ACTIVIITY");
            ICON_ID = aBundle.getInt("localnotification.icon");
            
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("cocos java", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e("cocos java", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }
    }
	
	/**
	 * Schedules an AlarmReceiver broadcast delayInSecond seconds from now with the title and
	 * payload. For example, delayInSecond 60 sets the trigger to the current wall-clock time plus
	 * 60 seconds.
	 */
	private static void submitLocalNotification(final int _notificationID, final int delayInSecond, final String title, final String payload) {
		Log.d("cocos java", "submitLocalNotification called second:" + String.valueOf(delayInSecond));
		final Cocos2dxActivity startActivity = Cocos2dxActivity.s_instance.get();
		if (startActivity == null) {
			Log.e("cocos java", "no activity instance");
			return;
		}

		startActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        Calendar calendar = Calendar.getInstance();
	            calendar.add(Calendar.SECOND, delayInSecond);
	            Intent intent = new Intent(startActivity.getApplicationContext(), AlarmReceiver.class);
	            intent.putExtra(MSG_PAYLOAD, payload);
	            intent.putExtra(MSG_TITLE, title);
	            // FLAG_UPDATE_CURRENT keeps one PendingIntent per id and writes this call's extras
	            // into it.
	            PendingIntent pendingIntent = PendingIntent.getBroadcast(startActivity, _notificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	            AlarmManager alarmManager = (AlarmManager) startActivity.getSystemService(Context.ALARM_SERVICE);
	            // Cancelling first clears any alarm already set for this id, so rescheduling an id
	            // moves its alarm and only one alarm per id remains.
	            alarmManager.cancel(pendingIntent);
	            // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
	            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
			}
		});
	}
	
	/**
	 * Single static receiver instances, shared by every onCreate registration.
	 */
	private static final NotificationGenerator notifyGen = new NotificationGenerator();
	
	/**
     * Receives the message - send by the AlarmReceiver.
     */
    private static final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Foreground path: the message is dropped if no activity is held or the app is paused,
            // since NotificationGenerator covers the paused case.
            final Cocos2dxActivity activity = Cocos2dxActivity.s_instance.get();
            if (activity == null) {
                Log.e("cocos java", "no activity instance");
                return;
            }

            if(NotificationUtilities.s_isAppPause)
            	return;
    		// The AlarmReceiver rebroadcast always puts a payload extra, even a null one, so its
    		// extras bundle exists.
    		final String payload = intent.getExtras().getString(MSG_PAYLOAD);
    		
    		// queueEvent runs nativeLocalNotificationReceive on the GL view's render thread rather
    		// than on this receiver's thread.
    		activity.getGLView().queueEvent(new Runnable() {
				
				@Override
				public void run() {
					Cocos2dxActivity.nativeLocalNotificationReceive(payload);
				}
			});
        }
    };
}
