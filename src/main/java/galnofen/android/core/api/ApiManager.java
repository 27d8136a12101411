package galnofen.android.core.api;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.method.MethodHandlerRegistry;
import galnofen.android.core.method.MethodRouter;
import galnofen.android.message.Messages;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * Sends API calls to the backend, one at a time in order, as a JSON POST carrying the app's API
 * key, the device's install id, the method and its params. Each answer is handed, on the main
 * thread, to the handler registered for its method.
 */
public class ApiManager {
    private static final Logger log = new Logger(ApiManager.class);
    /**
     * One thread sends every request, so requests go out one at a time, in the order execute was
     * called.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final String apiUrl;
    private final String apiKey;
    private final String installId;
    private final JSONObject extraParams;
    private final ApiHandlerRegistry registry;
    private final MethodHandlerRegistry methods;
    private final CallbackCenter callbackCenter;
    private final Handler handler;

    public ApiManager(String apiUrl, String apiKey, String installId, JSONObject extraParams, ApiHandlerRegistry registry,
            MethodHandlerRegistry methods, CallbackCenter callbackCenter, Handler handler) {
        this.apiUrl = apiUrl;
        this.apiKey = apiKey;
        this.installId = installId;
        this.extraParams = extraParams;
        this.registry = registry;
        this.methods = methods;
        this.callbackCenter = callbackCenter;
        this.handler = handler;
    }

    public void execute(String apiMethod, JSONObject params) throws ApiException {
        // A null or empty method fails before anything is queued.
        if (apiMethod == null || apiMethod.length() == 0) {
            throw new ApiException("No API method");
        }
        final Api api = new Api(apiMethod, params);
        final JSONObject request = new JSONObject();
        try {
            // Extra params go in first, so apiKey, installId, method and params override any extra
            // field of the same name. For example, an extra {"method":"x"} is replaced by the real
            // method.
            Iterator<String> keys = extraParams != null ? extraParams.keys() : null;
            while (keys != null && keys.hasNext()) {
                String key = keys.next();
                request.put(key, extraParams.get(key));
            }
            // A null params is sent as {}, so the backend always sees an object.
            request.put("apiKey", apiKey).put("installId", installId).put("method", apiMethod)
                    .put("params", params != null ? params : new JSONObject());
        } catch (Exception e) {
            throw new ApiException("Invalid API params: " + e.getMessage());
        }
        // Once shutdown has run, this throws RejectedExecutionException.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                // send turns every failure into an error answer, so each call reaches its
                // handler's failure path.
                final ApiPayload payload = new ApiPayload(send(request));
                // The network work stays on the sender thread; only delivery moves to the main
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(api, payload);
                    }
                });
            }
        });
    }

    private JSONObject send(JSONObject request) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl).openConnection();
            // The connect timeout is 10 s and the read timeout 30 s, so a dead backend ties up the
            // single sender for at most about 40 s per call.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // Enabling output makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(request.toString().getBytes("UTF-8"));
            out.close();
            // Status 400 and above is read from the error stream, so the backend's error body is
            // still parsed.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                body.write(buffer, 0, n);
            }
            in.close();
            // A body that is not JSON throws here and becomes a NETWORK_ERROR answer.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            log.e("API %s failed", request.optString("method"), e);
            try {
                // This builds {"error":{"code":"NETWORK_ERROR","message":...}}, so isSuccess is
                // false. A null exception message becomes the string "null".
                return new JSONObject().put("error", new JSONObject().put("code", "NETWORK_ERROR").put("message", String.valueOf(e.getMessage())));
            } catch (Exception never) {
                // put fails only on a null name or a non-finite number, and neither occurs here.
                throw new IllegalStateException(never);
            }
        }
    }

    /**
     * An answer may also carry the backend's method invocations ("invoke") and messages for the
     * game ("messages"), which go first. Answers that come after shutdown are dropped.
     */
    private void deliver(Api api, ApiPayload payload) {
        if (sender.isShutdown()) {
            return; // the SDK has ended: its modules are no longer told
        }
        // getApiParams never holds null params, so an answer without params routes nothing here.
        MethodRouter.routeServer(payload.getApiParams().getParams().optJSONArray("invoke"), methods);
        Messages.deliver(payload.getApiParams().getParams().optJSONArray("messages"), callbackCenter);
        ApiHandler apiHandler = registry.getApiHandler(api.getMethod());
        if (apiHandler == null) {
            log.d("no handler for %s, answer dropped", api.getMethod());
        } else if (payload.isSuccess()) {
            apiHandler.handleResponse(api, payload);
        } else {
            apiHandler.handleFailure(api, payload);
        }
    }

    public void shutdown() {
        // This does not interrupt: a request already queued is still sent.
        sender.shutdown();
    }
}
