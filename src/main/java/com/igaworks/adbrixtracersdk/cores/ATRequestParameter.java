/*
 * Values given through the setters live only in this object, while counters and keys go to
 * preferences, so those survive restarts; common merges both into every payload. One shared
 * instance is kept and handed out by getATRequestParameter, so the setters need to have run on
 * that instance before a payload is built. Unset in-memory values are simply left out of the
 * payload.
 */
package com.igaworks.adbrixtracersdk.cores;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.igaworks.adpopcorn.org.openudid.OpenUDID_manager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the ADBrix payloads (JSON, before encryption) and keeps what the device must remember in
 * the preferences "adbrix_parameter": the launch count, the referral key, the conversion keys and
 * the ADBrix user number with the time it was given.
 */
public class ATRequestParameter {
	private static ATRequestParameter instance;
	private final Context context;
	private final SharedPreferences prefs;
	private String appKey;
	private String mc;
	private String activityName;
	private String marketPlace;
	private boolean securityEnable;
	private String hashkey;

	public ATRequestParameter(Context context) {
		this.context = context.getApplicationContext();
		this.prefs = this.context.getSharedPreferences("adbrix_parameter", Context.MODE_PRIVATE);
	}

	public static synchronized ATRequestParameter getATRequestParameter(Context context) {
		// Contexts are compared by identity. Passing a different application context builds a
		// fresh instance, and the values set on the old one are lost.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new ATRequestParameter(context);
		}
		return instance;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppkey() {
		return appKey;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public void setMarketPlace(String marketPlace) {
		this.marketPlace = marketPlace;
	}

	public void setSecurity_enable(boolean securityEnable) {
		this.securityEnable = securityEnable;
	}

	public void setHashkey(String hashkey) {
		this.hashkey = hashkey;
	}

	public String getHashkey() {
		return hashkey;
	}

	public void increaseAppLaunchCount() {
		// Stores the count plus one, so the first launch stores 1. commit writes synchronously
		// before returning.
		prefs.edit().putInt("app_launch_count", prefs.getInt("app_launch_count", 0) + 1).commit();
	}

	/** "unknown" until the referral answer has given one. */
	public String getReferralKey() {
		return prefs.getString("referral_key", "unknown");
	}

	public void setConversionCache(String key) {
		try {
			// An absent cache starts as an empty array.
			JSONArray keys = new JSONArray(prefs.getString("conversion_cache", "[]"));
			// The duplicate test looks for the quoted key in the array's text. With ["a1"] stored,
			// "a1" is found and nothing is written, while "b2" stores ["a1","b2"].
			if (!keys.toString().contains(JSONObject.quote(key))) {
				prefs.edit().putString("conversion_cache", keys.put(key).toString()).commit();
			}
		} catch (JSONException e) {
			// If the stored text is not a JSON array, it is replaced by a one-element array and
			// the earlier keys are dropped.
			prefs.edit().putString("conversion_cache", new JSONArray().put(key).toString()).commit();
		}
	}

	public void setADBrixUserInfo_ReferralKey(String key) {
		prefs.edit().putString("referral_key", key).commit();
	}

	public void setADBrixUserInfo(String userNo, long time) {
		prefs.edit().putString("user_no", userNo).putLong("user_no_time", time).commit();
	}

	/** What every payload carries: the app, the device and what it remembers. */
	private JSONObject common() throws JSONException {
		// With org.json, put with a null value removes the key, so a missing appkey, mc, market,
		// activity name or user number is left out of the payload. A corrupt conversion cache
		// throws JSONException to the caller.
		return new JSONObject().put("appkey", appKey).put("mc", mc).put("market", marketPlace).put("activity_name", activityName)
				.put("high_security", securityEnable).put("openudid", OpenUDID_manager.getOpenUDID())
				.put("app_launch_count", prefs.getInt("app_launch_count", 0)).put("referral_key", getReferralKey())
				.put("user_no", prefs.getString("user_no", null)).put("conversion_cache", new JSONArray(prefs.getString("conversion_cache", "[]")))
				.put("sdk_version", ATUpdateLog.VERSION).put("os", "a_" + Build.VERSION.RELEASE).put("model", Build.MODEL)
				.put("language", Locale.getDefault().getLanguage()).put("country", Locale.getDefault().getCountry());
	}

	/** The queued activities are JSON members without braces; each becomes an object. */
	private String withActivities(ArrayList<String> activities) throws JSONException {
		JSONArray list = new JSONArray();
		for (String activity : activities != null ? activities : new ArrayList<String>()) {
			// Each queued string is wrapped in braces; for example "\"group\":\"a\"" becomes
			// {"group":"a"}. A null list gives an empty array, and a string that is not valid
			// members throws JSONException.
			list.put(new JSONObject("{" + activity + "}"));
		}
		return common().put("activity_info", list).toString();
	}

	public String getTrackingParameterForADBrix(ArrayList<String> activities) throws JSONException {
		return withActivities(activities);
	}

	public String getReferrerTrackingParameter(ArrayList<String> activities) throws JSONException {
		return withActivities(activities);
	}

	public String getCompleteParameterForADBrix(ArrayList<String> activities) throws JSONException {
		return withActivities(activities);
	}

	/** The demographics that wait in "demoForTracking". */
	public String getDemographicParameter() throws JSONException {
		JSONArray demographics = new JSONArray();
		// Every value in that file must be a String holding a JSON object, or the cast or parse
		// fails. The map's values come in no set order.
		for (Object demo : context.getSharedPreferences("demoForTracking", Context.MODE_PRIVATE).getAll().values()) {
			demographics.put(new JSONObject((String) demo));
		}
		return common().put("demographics", demographics).toString();
	}
}
