/*
 * Builds a device identifier from the telephony device id, falling back to the Wi-Fi MAC address.
 * getAESPuid returns the identifier encrypted through PopCodeAESGetPuid, and getPUID returns it as
 * an MD5 hex digest. getAESPuid and getPUID store the Context in a field that getAnotherPUID
 * reads, so one of them must run first. getAESPuid turns a missing id or an encryption failure
 * into an empty string.
 */
package com.igaworks.adpopcorn.cores.popcode;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PopCodePUID {

	/**
	 * getAnotherPUID dereferences this field, so it throws NullPointerException if called before
	 * getAESPuid or getPUID.
	 */
	private Context context;

	public String getAESPuid(Context context) {

		this.context = context;

		String puid = "";

		TelephonyManager tManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		try {
			deviceId = tManager.getDeviceId();
		} catch (SecurityException e) {
			// without the phone-state permission, and on recent Android versions, there is no device id
		}

		if (deviceId == null) {

			puid = getAnotherPUID();

			if (puid == null)
				puid = "";
			else {

				// getAnotherPUID already returns an encrypted value, so this encrypts it a second
				// time; an empty fallback is passed to encrypt as well.
				try {
					// encrypt runs twice here, once for the log line and once for the result.
					Log.d("[POPCODE]", PopCodeAESGetPuid.encrypt(puid));
					puid = PopCodeAESGetPuid.encrypt(puid);
				} catch (Exception e) {
					Log.d("[POPCODE]", "get AES puid ERROR");
					e.printStackTrace();
					puid = "";
				}
				
			}
		} else {

			try {
				
				Log.d("[POPCODE]", PopCodeAESGetPuid.encrypt(deviceId));
				puid = PopCodeAESGetPuid.encrypt(deviceId);
				
			} catch (Exception e) {
				Log.d("[POPCODE]", "get AES puid ERROR");
				e.printStackTrace();
				puid = "";
			}

		}

		return puid;
	}

	public String getAnotherPUID() {

		String puid = "";

		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiMgr.getConnectionInfo();

		// A null MAC address yields an empty string, not null.
		if (info.getMacAddress() == null) {

			puid = "";

		} else {

			try {
				Log.d("[POPCODE]", PopCodeAESGetPuid.encrypt(info.getMacAddress()));
				puid = PopCodeAESGetPuid.encrypt(info.getMacAddress());
			} catch (Exception e) {
				Log.d("[POPCODE]", "get AES puid ERROR");
				e.printStackTrace();
				puid = "";
			}

		}

		return puid;
	}

	public String getMd5Value(String device_id) {

		MessageDigest md;
		try {

			md = MessageDigest.getInstance("MD5");

			byte[] digest = md.digest(device_id.getBytes());

			// BigInteger drops leading zeros, so padding restores the fixed 32 hex digits; a
			// digest whose first byte is 0x0a prints 31 digits and is padded to start with "0a".
			device_id = new BigInteger(1, digest).toString(16);

			while (device_id.length() < 32) {
				device_id = "0" + device_id;
			}

		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable, the method returns null instead of a digest.
			device_id = null;
			e.printStackTrace();
		}

		return device_id;
	}

	public String getPUID(Context context) {

		this.context = context;

		String puid;

		TelephonyManager tManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);

		// getDeviceId is called twice, and here it is not guarded, so a SecurityException leaves
		// getPUID, unlike in getAESPuid.
		if (tManager.getDeviceId() == null) {

			puid = getAnotherPUID();

			if (puid == null)
				puid = "";
			else
				Log.d("[POPCODE]", puid);

		} else {

			// Returns the lowercase MD5 hex of the device id, not an encrypted value.
			puid = getMd5Value(tManager.getDeviceId());
			Log.d("[POPCODE]", puid);

		}

		return puid;
	}

}
