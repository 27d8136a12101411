/*
 * Stand-in for the Cocos2d-x engine's (customised) Cocos2dxActivity. The real engine renders the
 * native game in a GL view; this one holds an empty GL view in m_mainLayout and does the host's
 * part for local notifications. A payload handed to the native game is recorded in
 * receivedNotifications instead.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.localnotification.NotificationUtilities;

public class Cocos2dxActivity extends Activity {
	public static WeakReference<Cocos2dxActivity> s_instance = new WeakReference<Cocos2dxActivity>(null);
	public static String s_notificationPayload;
	public static final List<String> receivedNotifications = new CopyOnWriteArrayList<String>();

	protected RelativeLayout m_mainLayout;
	private Cocos2dxGLSurfaceView mGLView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_instance = new WeakReference<Cocos2dxActivity>(this);
		m_mainLayout = new RelativeLayout(this);
		mGLView = new Cocos2dxGLSurfaceView(this);
		m_mainLayout.addView(mGLView);
		setContentView(m_mainLayout);
		NotificationUtilities.onCreate(this);
	}

	/**
	 * Unlike the engine's, these never pause or resume the GL view; they only set the flag.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		NotificationUtilities.s_isAppPause = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		NotificationUtilities.s_isAppPause = true;
	}

	public Cocos2dxGLSurfaceView getGLView() {
		return mGLView;
	}

	public static void debugLog(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void nativeLocalNotificationReceive(String payload) {
		receivedNotifications.add(payload);
	}
}
