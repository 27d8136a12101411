/*
 * Bridges app events, install referrals and completed purchases to the Partytrack SDK's Track
 * class, with all settings read from the plugin's envars. init must succeed first: it throws a
 * RuntimeException when appId or appKey is missing, then sets debug mode and a client_id parameter
 * and starts tracking. onEvent maps each event name to a code through the "ppa" envar. A purchase
 * is reported only when trackIap is on, and every other purchase or restore callback does nothing.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import it.partytrack.sdk.ReferrerReceiver;
import it.partytrack.sdk.Track;

import java.util.HashMap;
import java.util.Map;

import galnofen.android.appevent.AppEventCallback;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.util.Logger;

import org.json.JSONObject;

@Plugin(preload = true, version = "1.1")
public class PartytrackPlugin extends BasePlugin implements
        galnofen.android.core.plugin.interfaces.Plugin, AppEventCallback, TrackIapCallback,
        InstallReferralPlugin {

    private static final String KEY_APPKEY = "appKey";
    private static final String KEY_APPID = "appId";
    private static final String KEY_IAPTRACKING = "trackIap";
    private static final String KEY_DEBUG = "debug";
    private Logger log = new Logger(PartytrackPlugin.class);

    private Object getPpaCodes(String eventName) {
        Object ppaCode = null;
        try {
            // The "_" fallback is read first and a non-null mapping overrides it. Example: ppa
            // {"_":5,"mappings":{"login":"abc"}} gives "abc" for login and 5 for logout. If "ppa"
            // is missing, null is returned; if only "mappings" is missing, the fallback survives.
            ppaCode = getEnvars().getJSONObject("ppa").opt("_");
            JSONObject mappings = getEnvars().getJSONObject("ppa").getJSONObject("mappings");
            if (!mappings.isNull(eventName)) {
                ppaCode = mappings.get(eventName);
            }
        } catch (Exception ignored) {

        }
        return ppaCode;
    }

    @Override
    public void init() {
        if (!getEnvars().has(KEY_APPID)) {
            throw new RuntimeException(KEY_APPID + " not found");
        }
        if (!getEnvars().has(KEY_APPKEY)) {
            throw new RuntimeException(KEY_APPKEY + " not found");
        }

        // optInt yields 0 for a present but non-numeric appId.
        int APP_ID = getEnvars().optInt(KEY_APPID);
        String APP_KEY = getEnvars().optString(KEY_APPKEY);

        Track.setDebugMode(getEnvars().optBoolean(KEY_DEBUG));
        // client_id carries the device's install id and is set before Track.start runs.
        Track.setOptionalparam("client_id", getGalnofenContext().getDeviceId().getInstallId());
        Track.start(getGalnofenContext().getContext(), APP_ID, APP_KEY);
    }

    //
    // AppEventCallback
    //
    @Override
    public void onEvent(String eventName, Map<String, String> params, Activity activity) {
        Object ppaCode = getPpaCodes(eventName);
        if (ppaCode != null) {

            log.d("Partytrack reportEvent %s.", ppaCode);
            // Integer codes use the SDK's numeric event overload; any other value is passed on as
            // a string.
            if (ppaCode instanceof Integer) {
                Track.event((Integer) ppaCode);
            } else {
                Track.event((String) ppaCode);
            }
        } else {
            log.w("Partytrack reportEvent key: %s mapping not found.", eventName);
        }
    }

    //
    // InstallReferralPlugin
    //
    @Override
    public void onInstall(final Context context, final Intent intent) {
        // The referral intent is handed to the SDK's own receiver by calling its onReceive
        // directly.
        new ReferrerReceiver().onReceive(context, intent);
        log.d("PartyTrack Install sent");
    }

    @Override
    public void onPurchaseEventCancel(TrackIapInfo info) {
    }

    @Override
    public void onPurchaseEventComplete(TrackIapInfo info) {
        // Off by default, so payments are sent only when trackIap is explicitly true; the price is
        // narrowed to float for the SDK call.
        if (getEnvars().optBoolean(KEY_IAPTRACKING, false)) {
            Track.payment(info.getAppStoreProductTitle(), (float) info.getPrice(),
                    info.getCurrency(), info.getQuantity());
            log.d("PartyTrack payment sent");
        }
    }

    @Override
    public void onPurchaseEventFail(TrackIapInfo info, HashMap<String, String> errorInfo) {
    }

    @Override
    public void onPurchaseEventRequest(TrackIapInfo info) {
    }

    @Override
    public void onRestoreEventComplete(HashMap<String, String> purchased) {
    }

    @Override
    public void onRestoreEventFail(HashMap<String, String> errorInfo) {
    }

    @Override
    public void onRestoreEventRequest() {
    }

}
