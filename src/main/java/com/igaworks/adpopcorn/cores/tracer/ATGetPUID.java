/*
 * Derives a device identifier string, signs messages with HMAC-MD5 and checks network state.
 * getAESPuid prefers the telephony device id and falls back to getAnotherPUID, which reads the
 * Wi-Fi MAC address. Both paths encrypt through APAESGetPuid, and an encryption failure is logged
 * and leaves an empty string. getHmacParam and getMd5Value turn 16-byte digests into 32 lowercase
 * hex characters, using byteToString or BigInteger.
 */
package com.igaworks.adpopcorn.cores.tracer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.igaworks.adpopcorn.cores.common.APAESGetPuid;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ATGetPUID {

	/**
	 * Writes each byte as two lowercase hex digits. Adding 256 maps -128..-1 to 128..255, and
	 * values below 16 get a leading zero: byte -1 becomes 255 and then "ff", and byte 10 becomes
	 * "0a".
	 */
	private static String byteToString(byte[] data) {
		int intValue = 0;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			intValue = (int) data[i];
			if (intValue < 0) {
                // negative(signed) to positive(unsigned)
                intValue = intValue + 256;
			}
			if (intValue < 16)
				sb.append("0");
			sb.append(Integer.toString(intValue, 16));
		}
		return sb.toString();
	}
	
	public static String getAESPuid(Context context) {
		
		String puid = "";
		TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		try {
			// A missing telephony service is treated the same as a missing device id.
			deviceId = telephony != null ? telephony.getDeviceId() : null;
		} catch (SecurityException e) {
			// without the phone-state permission, and on recent Android versions, there is no device id
		}
		if (deviceId == null) {
			puid = ATGetPUID.getAnotherPUID(context);
			// Guards the fallback result so this branch returns a non-null string.
			if (puid == null) {
				puid = "";
			}
		} else {
			try {
				// If encrypt throws, puid keeps its initial empty string.
				puid = APAESGetPuid.encrypt(deviceId);
			} catch (Exception e) {
				Log.d("[ADPOPCORN]", "get AES puid ERROR");
				e.printStackTrace();
			}
		}
		
		return puid;
	}
	
	/**
	 * Any exception, including a missing Wi-Fi service, is caught and returns an empty string, as
	 * does a null MAC address.
	 */
	public static String getAnotherPUID(Context context) {
		WifiManager wifiManager;
		String puid = "";
		
		try {
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifi = wifiManager.getConnectionInfo();
			if (wifi.getMacAddress() == null) {
				puid = "";
			} else {
				puid = APAESGetPuid.encrypt(wifi.getMacAddress());
			}
		} catch (Exception e) {
			Log.d("[ADPOPCORN]", "get AES puid ERROR");
			e.printStackTrace();
		}
		
		return puid;
	}
	
	/**
	 * Returns the MD5 hex of the device id instead of its encrypted form, and falls back to
	 * getAnotherPUID's encrypted MAC value when there is no device id.
	 */
	@Deprecated
	public String getPUID(Context context) {

		TelephonyManager telephony = 
			(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		String puid = "";   
		
		if(telephony.getDeviceId() == null){
			puid = getAnotherPUID(context);
			if(puid == null) {
				puid = null;
			}
			else {
				Log.d("ADPOPCORN PUID",puid);
			}
		
		}else {
			Log.d("ADPOPCORN PUID",telephony.getDeviceId());
			puid = ATGetPUID.getMd5Value(telephony.getDeviceId());
		}
		
		return puid;   
	}
	
	/**
	 * Keys HMAC-MD5 with the secret's bytes in the platform default charset and returns 32 hex
	 * characters through byteToString; the digest is also written to the error log.
	 */
	public static String getHmacParam(String secretKey, String message) throws Exception {
	
		SecretKeySpec sksSpec = new SecretKeySpec(secretKey.getBytes(), "HmacMD5");
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(sksSpec);
        String strHmac = byteToString(mac.doFinal(message.getBytes()));
        Log.e("TestHmacMD5", strHmac);

		return strHmac;
	}
	
	private static String getMd5Value(String value) {
		try {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] digestResult = md.digest(value.getBytes());
		// Signum 1 reads the digest as unsigned, but toString drops leading zeros, so the loop
		// pads back to 32. A digest starting with byte 0x0a gives 31 digits before padding.
		String hex = new BigInteger(1, digestResult).toString(16);
		while(hex.length() < 32) {
			hex = "0" + hex;
		}
		return hex;
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// Reached only when MD5 is unavailable.
		return null;
	}
	
	/**
	 * 네트워크 연결 상태 확인
	 * @param context
	 * @return true 접속됨 / false 접속안됨
	 */
	public static boolean getNetworkState(Context context) {
		// With no active network, info is null and isConnected throws; the catch turns that into
		// false.
		boolean isNetowrkOn = false;
		try {
		
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
      
		if(cm != null){
			NetworkInfo info = cm.getActiveNetworkInfo();
		
			if(cm != null && info.isConnected()){
				isNetowrkOn = true;
			}
		}
		}catch (Exception e) {
			isNetowrkOn = false;
		}
		return isNetowrkOn;
	}
}
