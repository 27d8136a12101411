/*
 * Two pieces of static state tie the flow together. names, filled by the "takeoverList" handler,
 * decides whether a request goes to the backend. pending maps each outgoing "takeoverLoad" params
 * object to its request until LoadApiHandler answers it. A backend answer builds a full-screen
 * Dialog around a web image view; the load is reported once the image is ready, and the dialog is
 * shown only when the app calls showBuiltInView on the response.
 */
package galnofen.android.takeover;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandlerRegistry;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.ui.BuiltInView;
import galnofen.android.core.ui.GalnofenContentViewCallback;
import galnofen.android.core.ui.GalnofenWebImageView;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.LinkHanlder;
import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takeovers: full-screen offers by name. The backend names its takeovers at start
 * ("takeoverList"); one of those is loaded from the backend ("takeoverLoad") and shown in the
 * built-in image view. Any other goes to the first TakeoverPlugin available for its feature (the
 * offerwall of AppdriverPlugin).
 */
public class Takeovers {
    private static final Logger log = new Logger(Takeovers.class);
    /**
     * Empty until the first "takeoverList" response arrives, and until then every name falls
     * through to the plugins.
     */
    private static final List<String> names = new CopyOnWriteArrayList<String>();

    public static void registerApiHandlers(ApiHandlerRegistry registry) {
        // Registering again starts from an empty list, so names left from an earlier registration
        // are dropped.
        names.clear();
        registry.registerApiHandler(new BaseApiHandler() {
            public String getApiMethod() {
                return "takeoverList";
            }

            public void handleFailure(Api api, ApiPayload payload) {
                log.e("no takeover list: %s", payload.getErrorMessage());
            }

            public void handleResponse(Api api, ApiPayload payload) {
                JSONArray list = payload.getApiParams().getParams().optJSONArray("names");
                // Each response replaces the whole list, and a missing "names" array leaves it
                // empty.
                names.clear();
                for (int i = 0; list != null && i < list.length(); i++) {
                    names.add(list.optString(i));
                }
            }
        });
        registry.registerApiHandler(new LoadApiHandler());
    }

    public static boolean hasTakeover(String name) {
        return names.contains(name);
    }

    private static TakeoverCallback callback() {
        CallbackCenter center = Galnofen.getInstance().getGalnofenServices().getCallbackCenter();
        return center.getCallback(TakeoverCallback.class, center.getChannelManager().getDefaultChannel(),
                center.getChannelManager().getSystemChannel());
    }

    /**
     * Only a request with no feature and a name the backend listed goes to the backend. For
     * example, ("bonus", null) with "bonus" in names sends takeoverLoad, while ("bonus",
     * "offerwall") or an unlisted name is offered to the plugins.
     */
    public static void loadTakeover(String name, String feature, JSONObject cargo, Activity activity) {
        // Dropped silently, with no start or end callback.
        if (!Galnofen.isReady() || !Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
            return;
        }
        TakeoverRequest request = new TakeoverRequest(new TakeoverEvent(name, cargo, activity), feature, callback());
        // Start is reported before either branch, so every failure below still ends with
        // onTakeoverFail and onTakeoverRequestEnd through fail().
        request.getCallback().onTakeoverRequestStart(request.getTakeoverEvent());
        if (feature == null && hasTakeover(name)) {
            try {
                JSONObject params = new JSONObject().put("name", name).putOpt("cargo", cargo);
                // The request is stored under this exact params object before execute, so the
                // handler can find it even if the answer comes back at once.
                pending.put(params, request);
                Galnofen.getInstance().getGalnofenServices().getApiManager().execute("takeoverLoad", params);
            } catch (Exception e) {
                fail(request, new GalnofenException(e));
            }
            return;
        }
        for (BasePlugin plugin : Galnofen.getInstance().getPluginManager().getPlugins()) {
            // The first plugin whose isAvailable accepts the request after setDefaultValues loads
            // it, and the request ends as soon as loadTakeover returns.
            if (plugin instanceof TakeoverPlugin && ((TakeoverPlugin) plugin).isAvailable(((TakeoverPlugin) plugin).setDefaultValues(request))) {
                ((TakeoverPlugin) plugin).loadTakeover(request);
                request.getCallback().onTakeoverRequestEnd(request.getTakeoverEvent());
                return;
            }
            // Sets the feature back to the caller's value before the next plugin is tried.
            request.setFeature(feature);
        }
        // Reached when no plugin accepts the request; name "bonus" with feature "offerwall" gives
        // "No takeover bonus for offerwall".
        fail(request, new GalnofenException("No takeover " + name + (feature != null ? " for " + feature : "")));
    }

    /**
     * Records the error on the event, then reports failure and end in that order; every failing
     * path ends here.
     */
    private static void fail(TakeoverRequest request, GalnofenException e) {
        request.getTakeoverEvent().addException(e);
        request.getCallback().onTakeoverFail(request.getTakeoverEvent(), e);
        request.getCallback().onTakeoverRequestEnd(request.getTakeoverEvent());
    }

    /** Requests waiting for the backend, by the params that were sent. */
    private static final Map<JSONObject, TakeoverRequest> pending = Collections.synchronizedMap(new IdentityHashMap<JSONObject, TakeoverRequest>());

    /**
     * IdentityHashMap matches by reference, so api.getParams() must be the very object that
     * loadTakeover passed to execute for the request to be found.
     */
    private static class LoadApiHandler extends BaseApiHandler {
        public String getApiMethod() {
            return "takeoverLoad";
        }

        public void handleFailure(Api api, ApiPayload payload) {
            // Removing the entry here, as in handleResponse, keeps answered requests out of
            // pending.
            fail(pending.remove(api.getParams()), GalnofenException.transformFrom(payload, "TAKEOVER_ERROR"));
        }

        /** The takeover: {takeoverId, images, link}. Its image is fetched before it loads. */
        public void handleResponse(Api api, ApiPayload payload) {
            final TakeoverRequest request = pending.remove(api.getParams());
            // The activity from the original call owns the dialog and supplies the screen size for
            // the view.
            final Activity activity = request.getTakeoverEvent().getActivity();
            final JSONObject content = payload.getApiParams().getParams();
            // The dialog uses a full-screen theme with no title bar; it is built now but shown
            // only through showBuiltInView.
            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            // Without "takeoverId" the takeover's name is used, and the same id names the callback
            // channel for its external links.
            String id = content.optString("takeoverId", request.getTakeoverEvent().getName());
            // onViewReady reports onTakeoverLoad with the response and then onTakeoverRequestEnd,
            // while an image failure goes through fail(); either way the request ends once.
            GalnofenContentViewCallback ready = new GalnofenContentViewCallback() {
                public void onViewReady() {
                    request.getCallback().onTakeoverLoad(request.getTakeoverEvent(), request.getTakeoverResponse());
                    request.getCallback().onTakeoverRequestEnd(request.getTakeoverEvent());
                }

                public void onViewFail(GalnofenException e) {
                    fail(request, e);
                }
            };
            try {
                // Sized to the activity's full display width and height in pixels; a failure to
                // create it is a GalnofenException caught below.
                final GalnofenWebImageView view = BuiltInView.create(activity, id, content,
                        activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels, ready);
                final CallbackCenter center = Galnofen.getInstance().getGalnofenServices().getCallbackCenter();
                final String channel = id;
                // Leaving through an external link dismisses the dialog, which also runs the
                // dismiss listener below.
                final LinkHanlder.ExternalLinkHandler.ExternalLinkHandlerCallback leave = new LinkHanlder.ExternalLinkHandler.ExternalLinkHandlerCallback() {
                    public void onExternalLinkHandle() {
                        dialog.dismiss();
                    }
                };
                // The view is also exposed as the custom view, so the app can place it itself
                // instead of using the dialog.
                request.getTakeoverResponse().setCustomView(view);
                // The dialog is wired and shown only when the app calls showBuiltInView.
                request.getTakeoverResponse().setBuiltInView(new Runnable() {
                    public void run() {
                        dialog.setContentView(view);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface d) {
                                // Dismissal removes the link callback from the takeover's channel
                                // and then reports onTakeoverDismiss.
                                center.removeCallback(leave, channel);
                                request.getCallback().onTakeoverDismiss(request.getTakeoverEvent());
                            }
                        });
                        // The link callback sits on the channel named by the takeover id only
                        // while the dialog is up.
                        center.addCallback(leave, center.getChannel(channel));
                        dialog.show();
                    }
                });
                // Starts fetching the image; the result arrives through the onViewReady or
                // onViewFail of ready.
                view.loadImage();
            } catch (GalnofenException e) {
                fail(request, e);
            }
        }
    }
}
