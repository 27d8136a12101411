/*
 * Connects the framework's takeover, app event and purchase-tracking hooks to the AppDriver SDK,
 * configured from envars. init and onEnvarsUpdate both read the site id and key, and call
 * requestAppDriver only when the site id differs from currentSiteId. Offerwall takeovers build a
 * promotion view and report it loaded. When the built-in view should be shown, they also start the
 * SDK's promotion activity and remember the request in takeovers. The next onResume reports each
 * remembered takeover as dismissed, event names are mapped through the ppa envars to action codes,
 * and completed purchases are reported when IAP tracking is on.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.GalnofenException;
import galnofen.android.appevent.AppEventCallback;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.Logger;
import galnofen.android.util.Mappings;

import net.adways.appdriver.sdk.AppDriverFactory;
import net.adways.appdriver.sdk.AppDriverPromotionLayout;
import net.adways.appdriver.sdk.AppDriverTracker;

@Plugin(version = "2.1", preload = true)
public class AppdriverPlugin extends BasePlugin implements EnvarsLifecycleCallback,
        TakeoverPlugin, galnofen.android.core.plugin.interfaces.Plugin, ActivityLifecycleCallback, AppEventCallback, TrackIapCallback {

    private Logger logger = new Logger(AppdriverPlugin.class);
    /**
     * Takeovers whose promotion activity was started. Drained and cleared by the next onResume
     * call.
     */
    private AtomicReference<ArrayList<TakeoverRequest>> takeovers = new AtomicReference<ArrayList<TakeoverRequest>>(
            new ArrayList<TakeoverRequest>());
    private static final String KEY_MEDIAID = "mediaId";
    private static final String KEY_SITEID = "siteId";
    private static final String KEY_SITEKEY = "siteKey";
    private static final String KEY_REFRESHURL = "refreshUrl";
    private static final String KEY_REFRESHTIME = "refreshTime";
    private static final String KEY_DEBUG = "debug";
    private static final String KEY_MODE = "mode";
    private static final String KEY_IAPTRACKING = "trackIap";
    private static final String KEY_PROMOTIONID = "promotion_id";
    /**
     * Site id last passed to requestAppDriver. It starts at 0, which both init and onEnvarsUpdate
     * reject, so the first valid site id always triggers a request.
     */
    private int currentSiteId;

    private String getPpaCodes(String event) {
        // Maps an event name through the ppa envars object. A null result means no mapping, which
        // onEvent only logs.
        final Mappings mappings = new Mappings(getEnvars().optJSONObject("ppa"));
        return mappings.map(event);
    }
    
    private boolean shouldShowTakeover(TakeoverRequest request) {
        // True when the response asks for the built-in view, which loadTakeover answers by
        // launching the SDK promotion activity.
        return request.getTakeoverResponse().isShowBuiltInView();
    }

    @Override
    public void init() {
        int siteId = getEnvars().optInt(KEY_SITEID, 0);
        String siteKey = getEnvars().optString(KEY_SITEKEY, null);
        // A missing site id (read as 0) or a missing site key makes init fail with a
        // RuntimeException, while onEnvarsUpdate just returns.
        if (siteId == 0 || siteKey == null) {
            throw new RuntimeException("Appdriver Envars error");
        }
        // mode defaults to -1. Any negative value selects the requestAppDriver form without mode
        // and install id.
        int mode = getEnvars().optInt(KEY_MODE, -1);

        int time = getEnvars().optInt(KEY_REFRESHTIME, 0);
        String url = getEnvars().optString(KEY_REFRESHURL, null);
        // Refresh is set only when both a non-zero time and a url are present; otherwise it is
        // skipped.
        if (time != 0 && url != null) {
            AppDriverTracker.setRefresh(time, url);
        }
        
        if (currentSiteId != siteId) {
        	currentSiteId = siteId;
            // debug turns on both test and verbose mode; without it, both are explicitly turned
            // off.
            if (getEnvars().optBoolean(KEY_DEBUG, false)) {
                AppDriverTracker.setTestMode(true);
                AppDriverTracker.setVerboseMode(true);
            } else {
                AppDriverTracker.setTestMode(false);
                AppDriverTracker.setVerboseMode(false);
            }
            if (mode < 0) {
                AppDriverTracker.requestAppDriver(getGalnofenContext().getContext(), siteId,
                        siteKey);
            } else {
                AppDriverTracker.requestAppDriver(getGalnofenContext().getContext(), siteId,
                        siteKey, mode, getGalnofenContext().getDeviceId().getInstallId());
            }
        }
    }

	@Override
	public boolean isAvailable(TakeoverRequest request) {
		// Available only for the offerwall feature with a non-zero mediaId, and only while the
		// device is online.
		return request.getFeature().equals("offerwall") && getEnvars().optInt(KEY_MEDIAID, 0) != 0 && getGalnofenContext().isOnline();
    }

    @Override
    public void loadTakeover(TakeoverRequest request) {
        int mediaId = getEnvars().optInt(KEY_MEDIAID, 0);
        // optInt without a default gives 0 when the key is missing, so the promotion id is applied
        // only when it is positive.
        int promotion_id = getEnvars().optInt(KEY_PROMOTIONID);
        try {
            if (request.getFeature().equals("offerwall")) {
                if (mediaId != 0) {
                    AppDriverPromotionLayout promotionLayout = new AppDriverPromotionLayout(request
                            .getTakeoverEvent().getActivity());
                    if (promotion_id > 0) {
                        promotionLayout.setPromotionId(promotion_id);
                    }
                    promotionLayout.showPromotionView(mediaId, getGalnofenContext().getDeviceId()
                            .getInstallId());
                    // The custom view is attached and onTakeoverLoad called before any activity
                    // launch, so the caller gets the loaded response whether or not the activity
                    // starts.
                    request.getTakeoverResponse().setCustomView(promotionLayout);
                    request.getCallback().onTakeoverLoad(request.getTakeoverEvent(), request.getTakeoverResponse());
                    if (shouldShowTakeover(request)) {
                    	final Intent intent = new Intent(request.getTakeoverEvent().getActivity(),
                                AppDriverFactory.getPromotionClass(request.getTakeoverEvent().getActivity()));
                        // The activity receives the same media id, install id and optional
                        // promotion id as the promotion view.
                        intent.putExtra("MEDIA_ID", mediaId);
                        intent.putExtra("IDENTIFIER", this.getGalnofenContext().getDeviceId().getInstallId());
                        if (promotion_id > 0) {
                            intent.putExtra("PROMOTION_ID", promotion_id);
                        }
                    	request.getTakeoverEvent().getActivity().startActivity(intent);
                    	// Recorded only after startActivity returns, so a launch that throws goes
                    	// to the catch block and is never reported dismissed.
                    	takeovers.get().add(request);
                    }
                } else {
                    GalnofenException e = new GalnofenException("mediaId is 0");
                    request.getTakeoverEvent().addException(e);
                    request.getCallback().onTakeoverFail(request.getTakeoverEvent(), e);
                }
            } else {
                GalnofenException e = new GalnofenException("feature is not offerwall");
                request.getTakeoverEvent().addException(e);
                request.getCallback().onTakeoverFail(request.getTakeoverEvent(), e);
            }
        } catch (Exception e) {
            // Any exception in the block is added to the event and reported as a failure wrapped
            // in GalnofenException.
            logger.d(e);
            request.getTakeoverEvent().addException(e);
            request.getCallback().onTakeoverFail(request.getTakeoverEvent(),
                    new GalnofenException(e));
        }
    }

    @Override
    public void onEnvarsLoaded() {
        // Do nothing
    }

    @Override
    public void onEnvarsUpdate() {
        int siteId = getEnvars().optInt(KEY_SITEID, 0);
        String siteKey = getEnvars().optString(KEY_SITEKEY, null);
        // Invalid site settings are ignored here and the current configuration stays in place.
        if (siteId == 0 || siteKey == null){
            return;
        } else {
            int mode = getEnvars().optInt(KEY_MODE, -1);
            if (currentSiteId != siteId) {
                currentSiteId = siteId;
                // Unlike init, this applies only test mode from the debug flag and leaves verbose
                // mode as it was.
                AppDriverTracker.setTestMode(getEnvars().optBoolean(KEY_DEBUG, false));
                if (mode < 0) {
                    AppDriverTracker.requestAppDriver(getGalnofenContext().getContext(), siteId,
                            siteKey);
                } else {
                    AppDriverTracker.requestAppDriver(getGalnofenContext().getContext(), siteId,
                            siteKey, mode, getGalnofenContext().getDeviceId().getInstallId());
                }
            }
            // Refresh settings are reapplied on every update whenever both values are present,
            // whether or not the site changed.
            int time = getEnvars().optInt(KEY_REFRESHTIME, 0);
            String url = getEnvars().optString(KEY_REFRESHURL, null);
            if (time != 0 && url != null) {
                AppDriverTracker.setRefresh(time, url);
            }
        }
    }

    @Override
    public void onEvent(final String eventName, final Map<String, String> parameters, final Activity activity) {
        final String appdriverCode = getPpaCodes(eventName);
        if (appdriverCode != null) {
            logger.d("appdriver actionComplete %s.", appdriverCode);
            // actionComplete is posted to the services handler, so it runs there and not on the
            // caller's thread.
            getGalnofenServices().getHandler().post(new Runnable() {  
                public void run() {
                    AppDriverTracker.actionComplete(activity, appdriverCode);  
                }
            });           
        } else {
            logger.w("appdriver reportEvent key: %s mapping not found.", eventName);
        }
    }

    @Override
    public void onPurchaseEventCancel(TrackIapInfo iapInfo) {
    }

    @Override
    public void onPurchaseEventComplete(TrackIapInfo iapInfo) {
        // Purchases are reported only when trackIap is true. The price is narrowed to float for
        // the SDK call.
        if (getEnvars().optBoolean(KEY_IAPTRACKING, false)) {
            AppDriverTracker.paymentComplete(iapInfo.getTransactionId(),
                    iapInfo.getAppStoreSku(),
                    (float) iapInfo.getPrice(),
                    iapInfo.getQuantity(),
                    iapInfo.getCurrency());
            logger.d("appdriver paymentComplete sent");
        }
    }

    @Override
    public void onPurchaseEventFail(TrackIapInfo iapInfo, HashMap<String, String> data) {
    }

    @Override
    public void onPurchaseEventRequest(TrackIapInfo iapInfo) {
        // do nothing
    }

    @Override
    public void onRestoreEventComplete(HashMap<String, String> data) {
        // do nothing
    }

    @Override
    public void onRestoreEventFail(HashMap<String, String> data) {
        // do nothing
    }

    @Override
    public void onRestoreEventRequest() {
        // do nothing
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // Each takeover launched since the last resume is reported dismissed. The list is then
        // cleared so none is reported twice.
        for (TakeoverRequest request: takeovers.get()) {
            request.getCallback().onTakeoverDismiss(request.getTakeoverEvent());
        }
        takeovers.get().clear();
    }
    
    @Override
    public TakeoverRequest setDefaultValues(TakeoverRequest request) {
        if (request.getFeature() == null) {
            // Requests without a feature default to offerwall, the only feature this plugin
            // serves.
            request.setFeature("offerwall");
        }
        return request;
    }

}
