package com.igaworks.adbrixtracersdk.cores;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * The ADBrix tracer core: the app's keys and context, the current activity, and the campaign
 * progress popup, which waits for an activity when the context is none.
 */
public class AdPOPcornTracer2 {
	protected final String appKey;
	protected final String hashKey;
	protected final String marketInfo;
	protected final boolean highSecurity;
	protected final boolean useTestServer;
	protected Context context;
	protected String activityId;
	/**
	 * Only the latest popup waits; a newer one replaces one not yet shown.
	 */
	private String pendingPopup;

	public AdPOPcornTracer2(String appKey, String hashKey, String marketInfo, boolean highSecurity, boolean useTestServer, Context context) {
		this.appKey = appKey;
		this.hashKey = hashKey;
		this.marketInfo = marketInfo;
		this.highSecurity = highSecurity;
		this.useTestServer = useTestServer;
		this.context = context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	/** Shows, on the activity that starts, a campaign popup that came while there was none. */
	public void initCustomIcon() {
		// The popup waits while the context is not an Activity. It shows on the next call after
		// setContext has given one.
		if (pendingPopup != null && context instanceof Activity) {
			Toast.makeText(context, pendingPopup, Toast.LENGTH_LONG).show();
			pendingPopup = null;
		}
	}

	/** A multi-step campaign's progress, such as "Welcome: level up (2/3)". */
	public void makeToastPopup(boolean isPopup, String title, String message, int maxStep, int currentStep) {
		// Without isPopup, nothing changes and a popup already waiting keeps waiting.
		if (!isPopup) {
			return;
		}
		pendingPopup = title + ": " + message + " (" + currentStep + "/" + maxStep + ")";
		initCustomIcon();
	}
}
