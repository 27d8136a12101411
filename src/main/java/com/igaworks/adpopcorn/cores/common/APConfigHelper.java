/*
 * Static helpers that read device and network state through Android system services and derive
 * identifiers and hex hashes from it. getAESPuid and the deprecated getPUID both prefer the
 * telephony device id and fall back to getAnotherPUID, which uses the Wi-Fi MAC address. Most
 * errors are caught, logged through one shared APLog, and turned into empty, null, zero or
 * "unKnown" results.
 */
package com.igaworks.adpopcorn.cores.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@SuppressWarnings("deprecation")
public class APConfigHelper {
	
	private static APLog aplog =new APLog();
	
	/**
	 * No null check here: a null context or a missing window service throws NullPointerException
	 * to the caller.
	 */
	public static Display GetDisplay(Context argApp){		 
		 WindowManager wm = (WindowManager) argApp.getSystemService(Context.WINDOW_SERVICE);	
		 return wm.getDefaultDisplay();		 
	}
	
	
	 private static String byteToString(byte[] input) {
        int readBytes = 0;
        StringBuffer sb = new StringBuffer();
 
        while(readBytes < input.length) {
            // Adds 256 to a negative byte to get its unsigned value, then pads values under 16
            // with a zero. Each byte therefore yields two hex digits: -1 gives "ff" and 10 gives
            // "0a".
            int num = (int)input[readBytes] + (input[readBytes] < 0 ? 256 : 0);
            if(num < 16) {
                sb.append("0");
            }
            sb.append(Integer.toString(num, 16));
            readBytes++;
        }
        return sb.toString();
    }
	 
	 /**
	  * A device id goes through APAESGetPuid.encrypt; with no id, getAnotherPUID is used and a
	  * null from it becomes "". If encrypt throws, the result stays "".
	  */
	 public static String getAESPuid(Context context) {
		String puid = "";

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		try {
			deviceId = tm != null ? tm.getDeviceId() : null;
		} catch (SecurityException e) {
			// without the phone-state permission, and on recent Android versions, there is no device id
		}

		if (deviceId == null) {
			puid = getAnotherPUID(context);

			if (puid == null) {
				puid = "";
			}

		} else {
			try {
				puid = APAESGetPuid.encrypt(deviceId);
			} catch (Exception e) {
				aplog.logging("[ADPOPCORN]", "Get AES Puid Error", 0);
				e.printStackTrace();
			}
		}

		return puid;
	}
	 
	 public static String getAndroidId(Context context){
	    String android_id = null;
	        
	    try{
	    	android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	    }catch(Exception e){
	    	android_id = null;
	    	e.printStackTrace();
	    }
	    
	    return android_id;
	}
	 
	 /**
	  * Returns "" when the MAC address is null or any step throws, for example when the Wi-Fi
	  * service is missing.
	  */
	 public static String getAnotherPUID(Context context) {
		String rtnStr = "";

		try {

			WifiInfo wi = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();

			if (wi.getMacAddress() == null) {
				return "";
			} else {
				rtnStr = APAESGetPuid.encrypt(wi.getMacAddress());
				return rtnStr;
			}
		} catch (Exception e) {
			aplog.logging("[ADPOPCORN]", "Get AES Puid Error", 0);
			e.printStackTrace();
			return rtnStr;
		}
	}
	
	/**
	 * Mobile is checked before Wi-Fi, so a device with both up reports "mobile". Failures return
	 * "unKnown", but no connected or connecting network returns "unknown"; callers comparing
	 * strings must handle both spellings.
	 */
	public static String getCustomNetworkInfo(Context context){
		
		if(context == null)
			return "unKnown";
		
		try {
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			if(cm == null)
				return "unKnown";
			
			NetworkInfo mobile  =  cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			if(mobile != null && (mobile.getState() == NetworkInfo.State.CONNECTED || mobile.getState() == NetworkInfo.State.CONNECTING)){
				return "mobile"; 
			}
			else if(wifi != null && (wifi.getState() == NetworkInfo.State.CONNECTED || wifi.getState() == NetworkInfo.State.CONNECTING)){
				return "wifi";
			}
			else{
				return "unknown";
			}
			
		} catch (Exception e) {
			
			aplog.logging("[ADPOPCORN]", "Get Custom Network Info Error", 0);
			e.printStackTrace();
			return "unKnown";
		}
	}
	
	/**
	 * The key bytes use the platform default charset. The 16-byte HmacMD5 output becomes 32 hex
	 * characters, and any failure is thrown to the caller.
	 */
	public static String getHmacParam(String key, String param) throws Exception{
		
		 SecretKeySpec sks = new SecretKeySpec(key.getBytes(),"HmacMD5");
	      Mac mac = Mac.getInstance("HmacMD5");
	     mac.init(sks);
		return byteToString(mac.doFinal(param.getBytes()));
	}
	 
	private static String getMd5Value(String value) {
		MessageDigest md5 = null;
		String rtnStr = null;
		
		try {
			md5 = MessageDigest.getInstance("MD5");
			md5.update(value.getBytes());
			// BigInteger.toString(16) drops leading zeros, so the loop pads the result back to 32
			// characters; a digest starting 0x0f keeps its "0f". If MD5 is unavailable, null is
			// returned.
			BigInteger bigInt = new BigInteger(1, md5.digest());
			rtnStr = bigInt.toString(16);
			
			while(rtnStr.length() < 32){
				rtnStr = "0" + rtnStr;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return rtnStr;
	}
	
		
	/**
	 * With no active network, info is null and isConnected throws; the catch turns that into
	 * false.
	 */
	public static boolean getNetworkState(Context context){
		boolean rtnValue = false;
		
		try{
			ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			if(conn != null){
				NetworkInfo info = conn.getActiveNetworkInfo();
				if(conn == null || !info.isConnected())
					rtnValue = false;
				else
					rtnValue = true;
			}				
		}catch(Exception e){
			rtnValue = false;
		}
	
		return rtnValue;
	}
	
	
	/**
	 * Returns the TelephonyManager network type, or 0 if the service is missing or the call
	 * throws.
	 */
	public static int getNonCustomNetworkInfo(Context context){
		int rtnInt = 0;
		
		try{
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			int tMobileType = telephonyManager.getNetworkType();
			
			rtnInt = tMobileType;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return rtnInt;
	}
	
	/**
	 * Uses the same fallback as getAESPuid, but hashes a present device id to 32-character MD5
	 * hex. Nothing here catches exceptions from getDeviceId, so they reach the caller.
	 */
	@Deprecated
	public static String getPUID(Context context){
		
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String puid = "";
		
		if(tm.getDeviceId() == null){
			
			puid = getAnotherPUID(context);
			
			if(puid == null){
				puid = "";
			}			
		}
		else{
			puid = APConfigHelper.getMd5Value(tm.getDeviceId());
		}
		
		return puid;
	}
}
