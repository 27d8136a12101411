/*
 * Keeps one random 64-bit id per app install in private preferences and caches it in memory. sync
 * must run before getOpenUDID; until then the getter returns null and isInitialized returns false.
 */
package com.igaworks.adpopcorn.org.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.SecureRandom;

/** The device's open UDID: made once, at random, and kept in the app's preferences. */
public class OpenUDID_manager {
	private static volatile String openUDID;

	public static void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
		String kept = prefs.getString("openudid", null);
		if (kept == null) {
			// "%016x" zero-pads, so the id is always 16 lowercase hex digits, since a 64-bit value
			// never needs more.
			kept = String.format("%016x", new BigInteger(64, new SecureRandom()));
			prefs.edit().putString("openudid", kept).commit();
		}
		openUDID = kept;
	}

	public static boolean isInitialized() {
		return openUDID != null;
	}

	public static String getOpenUDID() {
		return openUDID;
	}
}
