/*
 * Collects device and install identifiers for the SDK. Generated ids are stored on first read in a
 * private preferences file and read back on later calls. System-provided ids are fetched on each
 * call, and lookup failures are mapped to null. getJson gathers all of them, creating the stored
 * ids if needed.
 */
package galnofen.android.core.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ids of this device and install. The install id and the OpenUDID are made once and kept; an id
 * that the device does not give (or gives only with a permission the app lacks) is null.
 */
public class DeviceId {
    private final Context context;
    private final SharedPreferences prefs;

    public DeviceId(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("galnofen.deviceid", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two first calls cannot store different values; fresh is built even when
     * unused and is discarded if a value already exists.
     */
    private synchronized String kept(String key, String fresh) {
        if (!prefs.contains(key)) {
            prefs.edit().putString(key, fresh).commit();
        }
        return prefs.getString(key, null);
    }

    public String getInstallId() {
        return kept("installId", UUID.randomUUID().toString());
    }

    public String getOpenUdid() {
        // 64 random bits in hex without padding, so the result has fewer than 16 digits when the
        // leading bits are zero.
        return kept("openUdid", new BigInteger(64, new SecureRandom()).toString(16));
    }

    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** ODIN-1: the SHA-1 of the Android id, in lower-case hex. */
    public String getOdin1() {
        String androidId = getAndroidId();
        if (androidId == null) {
            return null;
        }
        try {
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(androidId.getBytes("ISO-8859-1"));
            // Signum 1 keeps the value positive and %040x pads it to 40 digits, so a digest that
            // starts with a zero byte still gives 40 characters.
            return String.format("%040x", new BigInteger(1, sha1));
        } catch (Exception e) {
            return null;
        }
    }

    public String getSerialNo() {
        return Build.SERIAL;
    }

    public String getMacAddress() {
        try {
            // A missing service, a SecurityException or null connection info all end as null.
            return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getTeleponyDeviceId() {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public JSONObject getJson() {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so missing ids are absent rather than
            // null.
            json.put("installId", getInstallId()).put("openUdid", getOpenUdid()).put("androidId", getAndroidId())
                    .put("odin1", getOdin1()).put("serialNo", getSerialNo()).put("macAddress", getMacAddress())
                    .put("telephonyDeviceId", getTeleponyDeviceId());
        } catch (JSONException e) {
            // the keys are plain strings
        }
        return json;
    }
}
