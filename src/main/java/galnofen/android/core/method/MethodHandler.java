package galnofen.android.core.method;

import org.json.JSONObject;

/** A named method that the backend, a push, a web page (HMI link), an app event or the app invokes. */
public interface MethodHandler {
    String getMethod();

    void handleEventInvoke(String event, JSONObject params);

    void handleInvoke(JSONObject params);

    void handlePushInvoke(JSONObject params);

    void handleServerInvoke(JSONObject params);

    /**
     * hostProvider is the link's host, as passed by MethodRouter.routeHmi.
     */
    void handleWebInvoke(JSONObject params, String hostProvider);
}
