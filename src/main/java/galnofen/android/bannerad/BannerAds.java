/*
 * Runs one banner request from start to finish. loadBannerAd lets the app size the event, records
 * the event and activity under the request's params, and sends "bannerAdLoad". The registered
 * handler takes that record back out, builds the banner's image view at the chosen size, and
 * reports load, failure and later dismissal through BannerAdCallback.
 */
package galnofen.android.bannerad;

import android.app.Activity;
import android.view.View;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandlerRegistry;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.ui.BuiltInView;
import galnofen.android.core.ui.GalnofenContentViewCallback;
import galnofen.android.core.ui.GalnofenWebImageView;

import org.json.JSONObject;

/**
 * Banner ads by name: the app sets the size in onBannerAdInit, the backend gives the banner
 * ("bannerAdLoad": {bannerId, images, link}), and its image of that size is fetched into the
 * built-in image view, which onBannerAdLoad hands to the app.
 */
public class BannerAds {
    /**
     * Requests awaiting an answer, as {BannerAdEvent, Activity}; keys compare by identity, so a
     * handler finds its entry only when api.getParams() returns the very object that was sent.
     */
    private static final Map<JSONObject, Object[]> pending = Collections.synchronizedMap(new IdentityHashMap<JSONObject, Object[]>());

    private static BannerAdCallback callback() {
        CallbackCenter center = Galnofen.getInstance().getGalnofenServices().getCallbackCenter();
        return center.getCallback(BannerAdCallback.class, center.getChannelManager().getDefaultChannel(),
                center.getChannelManager().getSystemChannel());
    }

    public static void loadBannerAd(String name, JSONObject cargo, Activity activity) {
        // Without a ready, authorized SDK the call returns with no callback at all.
        if (!Galnofen.isReady() || !Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
            return;
        }
        BannerAdEvent event = new BannerAdEvent(name, cargo);
        // Runs before the params are built, so a size set here is already in the cargo the backend
        // receives.
        callback().onBannerAdInit(event);
        try {
            JSONObject params = new JSONObject().put("name", name).put("cargo", event.getCargo());
            // Recorded before execute, so the entry already exists when the handler looks for it.
            pending.put(params, new Object[] { event, activity });
            Galnofen.getInstance().getGalnofenServices().getApiManager().execute("bannerAdLoad", params);
        } catch (Exception e) {
            callback().onBannerAdFail(event, new GalnofenException(e));
        }
    }

    public static void registerApiHandlers(ApiHandlerRegistry registry) {
        registry.registerApiHandler(new BaseApiHandler() {
            public String getApiMethod() {
                return "bannerAdLoad";
            }

            public void handleFailure(Api api, ApiPayload payload) {
                // Removes the entry and reports the payload's error, using BANNERAD_ERROR as the
                // code when the payload carries none.
                callback().onBannerAdFail((BannerAdEvent) pending.remove(api.getParams())[0], GalnofenException.transformFrom(payload, "BANNERAD_ERROR"));
            }

            public void handleResponse(Api api, ApiPayload payload) {
                Object[] request = pending.remove(api.getParams());
                final BannerAdEvent event = (BannerAdEvent) request[0];
                JSONObject content = payload.getApiParams().getParams();
                // A one-slot array lets the callbacks below reach the view that create returns.
                final GalnofenWebImageView[] view = new GalnofenWebImageView[1];
                try {
                    // The banner id falls back to the event's name; width and height come from the
                    // event's size, which is 320x50 unless it was set in onBannerAdInit.
                    view[0] = BuiltInView.create((Activity) request[1], content.optString("bannerId", event.getName()), content,
                            event.getBannerSize().getWidth(), event.getBannerSize().getHeight(), new GalnofenContentViewCallback() {
                                public void onViewReady() {
                                    view[0].addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                                        public void onViewAttachedToWindow(View v) {
                                        }

                                        public void onViewDetachedFromWindow(View v) {
                                            // Fires each time the view leaves a window after the
                                            // app has placed it.
                                            callback().onBannerAdDismiss(event);
                                        }
                                    });
                                    callback().onBannerAdLoad(event, new BannerAdResponse(view[0]));
                                }

                                public void onViewFail(GalnofenException e) {
                                    callback().onBannerAdFail(event, e);
                                }
                            });
                    // view[0] is set from create's result before loadImage is called, which the
                    // callbacks need, since they read it.
                    view[0].loadImage();
                } catch (GalnofenException e) {
                    // A failure in create is reported the same way as a failed image.
                    callback().onBannerAdFail(event, e);
                }
            }
        });
    }
}
