/*
 * Dispatches method invocations by name to the handlers in a MethodHandlerRegistry, taking them
 * either from an HMI link or from a backend array.
 */
package galnofen.android.core.method;

import android.net.Uri;

import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Hands an invocation to the handler of its method. */
public class MethodRouter {
    private static final Logger log = new Logger(MethodRouter.class);

    /**
     * A link "galnofen+hmi://host/method?params={json}" from a web page (a takeover's); true when a
     * handler took it.
     */
    public static boolean routeHmi(String takeoverId, Uri uri, MethodHandlerRegistry registry) {
        MethodHandler handler = registry.getMethodHandler(uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0));
        if (handler == null) {
            log.w("no method handler for %s (takeover %s)", uri, takeoverId);
            return false;
        }
        try {
            String params = uri.getQueryParameter("params");
            // Missing params become an empty object; the link's host is passed as the provider.
            handler.handleWebInvoke(params != null ? new JSONObject(params) : new JSONObject(), uri.getHost());
            return true;
        } catch (JSONException e) {
            log.e("invalid params in %s", uri, e);
            return false;
        }
    }

    /** The backend's invocations: [{method, params}]. */
    public static void routeServer(JSONArray invocations, MethodHandlerRegistry registry) {
        for (int i = 0; invocations != null && i < invocations.length(); i++) {
            JSONObject invocation = invocations.optJSONObject(i);
            // Non-object entries and unknown names are skipped silently; a missing method name
            // reads as an empty string.
            MethodHandler handler = invocation != null ? registry.getMethodHandler(invocation.optString("method")) : null;
            if (handler != null) {
                // params may be null when the invocation carries none.
                handler.handleServerInvoke(invocation.optJSONObject("params"));
            }
        }
    }
}
