/*
 * Registration runs on a background thread at boot, and its outcome is posted to the Galnofen
 * handler, which stores the token, tells the backend and informs the game. registrationId is the
 * shared state: it is written on the handler after registration and cleared by unregistered(),
 * which also reports the dropped token to the backend. receive() turns an incoming push intent
 * into a PushMessage callback and method-handler invocations.
 */
package galnofen.android.pushnotification;

import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import galnofen.android.Galnofen;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.method.MethodHandler;
import galnofen.android.core.module.Module;
import galnofen.android.pushnotification.google.GooglePushNotificationCallback;
import galnofen.android.pushnotification.google.GooglePushRegistrationException;
import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Push notifications through Google Cloud Messaging: at start the device registers with the
 * sender id of the configuration ("googlePush": {"senderId"}) and the backend gets its token
 * ("pushRegister"). A push's "message" (JSON) reaches the game; its "invoke" ([{method, params}])
 * reaches the method handlers.
 */
public class PushNotification implements Module {
    private static final Logger log = new Logger(PushNotification.class);
    /**
     * volatile because it is written inside handler posts and read through getRegistrationId from
     * any thread; it is null until registration succeeds and again after it is dropped.
     */
    private static volatile String registrationId;

    public static String getRegistrationId() {
        return registrationId;
    }

    private static GooglePushNotificationCallback callback() {
        CallbackCenter center = Galnofen.getInstance().getGalnofenServices().getCallbackCenter();
        return center.getCallback(GooglePushNotificationCallback.class);
    }

    @Override
    public void boot(final Galnofen galnofen) {
        JSONObject push = galnofen.getBundleConfiguration().optJSONObject("googlePush");
        final String senderId = push != null ? push.optString("senderId", null) : null;
        // Without a googlePush object or its senderId, nothing registers and no callback fires.
        if (senderId == null) {
            return;
        }
        // GCM's register call blocks on the network, so it runs on a "push-registration" thread,
        // and both of its outcomes are posted back to the handler.
        new Thread(new Runnable() {
            public void run() {
                try {
                    final String token = GoogleCloudMessaging.getInstance(galnofen.getGalnofenContext().getContext()).register(senderId);
                    galnofen.getGalnofenServices().getHandler().post(new Runnable() {
                        public void run() {
                            // The token is stored before the backend call and the callback, so
                            // anything they trigger already sees it through getRegistrationId.
                            registrationId = token;
                            Galnofen.executeApi("pushRegister", params("token", token));
                            callback().onGooglePushRegister(token);
                        }
                    });
                } catch (final Exception e) {
                    galnofen.getGalnofenServices().getHandler().post(new Runnable() {
                        public void run() {
                            callback().onGooglePushRegistrationFail(new GooglePushRegistrationException(e));
                        }
                    });
                }
            }
        }, "push-registration").start();
    }

    /**
     * Builds a one-entry params object such as {"token": "<token>"} for the push API calls.
     */
    private static JSONObject params(String key, String value) {
        try {
            return new JSONObject().put(key, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Google Cloud Messaging dropped the registration. */
    public static void unregistered() {
        // Reading and clearing first means a second call finds null and reports nothing. The token
        // is cleared even when Galnofen has no instance, though the backend is not told in that
        // case.
        String token = registrationId;
        registrationId = null;
        if (Galnofen.getInstance() != null && token != null) {
            Galnofen.executeApi("pushUnregister", params("token", token));
            callback().onGooglePushUnregister(token);
        }
    }

    public static void receive(Intent intent) {
        Galnofen galnofen = Galnofen.getInstance();
        if (galnofen == null) {
            return;
        }
        try {
            // The message and the invoke list are read independently: a push may carry either one,
            // both or neither.
            String message = intent.getStringExtra("message");
            if (message != null) {
                galnofen.getGalnofenServices().getCallbackCenter().getCallback(PushMessageCallback.class)
                        .onPushMessageReceive(new PushMessage(new JSONObject(message)));
            }
            // For example, invoke [{"method":"m","params":{"a":1}}] looks up the handler for "m"
            // and calls handlePushInvoke with {"a":1}; a method with no handler is skipped, and an
            // entry without params passes null.
            JSONArray invoke = intent.getStringExtra("invoke") != null ? new JSONArray(intent.getStringExtra("invoke")) : new JSONArray();
            for (int i = 0; i < invoke.length(); i++) {
                MethodHandler handler = galnofen.getGalnofenServices().getMethodHandlerRegistry()
                        .getMethodHandler(invoke.getJSONObject(i).optString("method"));
                if (handler != null) {
                    handler.handlePushInvoke(invoke.getJSONObject(i).optJSONObject("params"));
                }
            }
        } catch (Exception e) {
            // Bad JSON in either extra, or an invoke entry that is not an object, stops the rest
            // of the push at that point, so an unparseable message means no invocations run.
            log.e("push not read", e);
        }
    }
}
