/*
 * Robolectric tests for local notifications: before each test the game activity is set up and two
 * notifications are scheduled through NotificationUtilities, as native code would do, and then the
 * second is cancelled. fireAlarm fires the remaining alarm and waits for both the main looper and
 * the GL thread. A test then checks whether the payload went to the running game's
 * receivedNotifications or to a status bar notification.
 */
package org.cocos2dx.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	private ActivityController<Cocos2dxActivity> controller;
	private Cocos2dxActivity activity;
	private ShadowAlarmManager alarms;

	@Before
	public void startGame() throws Exception {
		// receivedNotifications is static, so without clearing it its count would carry over from
		// earlier tests.
		Cocos2dxActivity.receivedNotifications.clear();
		controller = Robolectric.buildActivity(Cocos2dxActivity.class).setup();
		activity = controller.get();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// the native game, through JNI
		call("submitLocalNotification", 1, 60, "Energy full", "{\"kind\":\"energy\"}");
		call("submitLocalNotification", 2, 120, "Come back", "{\"kind\":\"return\"}");
		// Cancelling id 2 leaves only the 60-second alarm for id 1, which fireAlarm expects to be
		// the single scheduled alarm.
		call("cancelLocalNotification", 2);
	}

	/**
	 * Invokes each declared method of NotificationUtilities with that name, private ones included,
	 * with a null receiver, so such a method must be static; invoke unboxes the int arguments
	 * again.
	 */
	private static void call(String name, Object... args) throws Exception {
		for (Method m : NotificationUtilities.class.getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				m.invoke(null, args);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void fireAlarm() throws Exception {
		assertEquals(1, alarms.getScheduledAlarms().size());
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		// The GL thread runs queued events in order, so once this latch counts down, the work the
		// alarm queued there has run; the wait is bounded at five seconds.
		CountDownLatch glDone = new CountDownLatch(1);
		activity.getGLView().queueEvent(glDone::countDown);
		assertTrue(glDone.await(5, TimeUnit.SECONDS));
	}

	private NotificationManager notifications() {
		return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void alarmReachesRunningGameOrStatusBarWhenPaused() throws Exception {
		fireAlarm();
		assertEquals(1, Cocos2dxActivity.receivedNotifications.size());
		assertEquals("{\"kind\":\"energy\"}", Cocos2dxActivity.receivedNotifications.get(0));
		assertEquals(0, shadowOf(notifications()).getAllNotifications().size());

		// With the game paused, id 1 is submitted again so that fireAlarm has one alarm to fire.
		controller.pause();
		call("submitLocalNotification", 1, 60, "Energy full", "{\"kind\":\"energy\"}");
		fireAlarm();
		assertEquals(1, Cocos2dxActivity.receivedNotifications.size());
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Energy full", n.extras.getString(Notification.EXTRA_TEXT));
		// The notification's content intent opens the named return activity and carries the
		// payload under MSG_PAYLOAD.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("cocos2dx.galnofen.GalnofenCocosActivity", open.getComponent().getClassName());
		assertEquals("{\"kind\":\"energy\"}", open.getStringExtra(NotificationUtilities.MSG_PAYLOAD));
		assertEquals("{\"kind\":\"energy\"}", Cocos2dxActivity.s_notificationPayload);
	}

	@Test
	public void otherAppsCannotSendTheGameItsNotifications() {
		int receivers = 0;
		for (ShadowApplication.Wrapper receiver : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
			if (receiver.intentFilter.hasAction(NotificationUtilities.RECEVIVE_MESSAGE_ACTION)) {
				// Each receiver for the message action must be registered with the
				// RECEIVER_NOT_EXPORTED bit set, and exactly two such registrations are expected.
				assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
				receivers++;
			}
		}
		assertEquals(2, receivers);
	}

	@Test
	public void missingReturnActivityPostsNoNotification() throws Exception {
		NotificationUtilities.RETURN_ACTIVIITY = "org.cocos2dx.NoSuchActivity";
		controller.pause();
		fireAlarm();
		assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
		assertEquals(0, Cocos2dxActivity.receivedNotifications.size());
	}
}
