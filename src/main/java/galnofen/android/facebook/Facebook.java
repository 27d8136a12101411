/*
 * Wraps the Facebook SDK's active Session for sign-in, Graph API requests and dialogs, and reports
 * each outcome through callback interfaces looked up in the CallbackCenter instead of through
 * return values. Every public action first passes the shared ready() gate. Graph requests run on a
 * worker thread and their answer is posted back through the Galnofen handler. Login answers arrive
 * in the Session's status callback, while logout and dialog answers are delivered before the call
 * returns.
 */
package galnofen.android.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import galnofen.android.Galnofen;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * Facebook sign-in, Graph API calls and dialogs; answers come to the app's Facebook callbacks.
 * Calls before Galnofen is ready or while the app is unauthorized are dropped.
 */
public class Facebook {
    private static final Logger log = new Logger(Facebook.class);

    /**
     * executeApi passes name() straight to Session.request as the HTTP method string, so POST is
     * sent as "POST".
     */
    public enum HttpMethod {
        GET, POST, DELETE
    }

    /**
     * isApplicationAuthorized is asked only when isReady() is true, because && stops at the first
     * false.
     */
    private static boolean ready() {
        boolean ready = Galnofen.isReady() && Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized();
        if (!ready) {
            log.e("Application is not Authorized or Galnofen is not ready.");
        }
        return ready;
    }

    /**
     * Looks the callback up on the default and system channels at delivery time, so the
     * implementation registered when the answer arrives is the one used.
     */
    private static <T> T callback(Class<T> type) {
        CallbackCenter center = Galnofen.getInstance().getGalnofenServices().getCallbackCenter();
        return center.getCallback(type, center.getChannelManager().getDefaultChannel(), center.getChannelManager().getSystemChannel());
    }

    /**
     * Defaults to the single "public_profile" permission.
     */
    public static void loginForRead(Activity activity) {
        loginForRead(activity, Arrays.asList("public_profile"));
    }

    public static void loginForRead(Activity activity, List<String> permissions) {
        login(activity, permissions);
    }

    /**
     * Takes the same path as loginForRead; only the permission list given decides what is asked
     * for.
     */
    public static void loginForPublish(Activity activity, List<String> permissions) {
        login(activity, permissions);
    }

    /**
     * The StatusCallback sorts the result: no error is a login, a
     * FacebookOperationCanceledException is a cancel, and any other error is a session failure.
     */
    private static void login(Activity activity, List<String> permissions) {
        if (!ready()) {
            return;
        }
        Session.openActiveSession(activity, permissions, new Session.StatusCallback() {
            public void call(Session session, Exception error) {
                if (error == null) {
                    callback(FacebookSessionCallback.class).onFacebookLogin();
                } else if (error instanceof FacebookOperationCanceledException) {
                    callback(FacebookSessionCallback.class).onFacebookCancelLogin();
                } else {
                    callback(FacebookSessionCallback.class).onFacebookSessionFail(error);
                }
            }
        });
    }

    public static void logout() {
        // With no open session, logout does nothing and sends no callback; otherwise the token is
        // cleared before onFacebookLogout fires.
        if (ready() && isLoggedIn()) {
            Session.getActiveSession().closeAndClearTokenInformation();
            callback(FacebookSessionCallback.class).onFacebookLogout();
        }
    }

    public static boolean isLoggedIn() {
        return Session.getActiveSession() != null && Session.getActiveSession().isOpened();
    }

    /** A Graph API call, which needs a login with the given permissions. */
    public static void executeApi(Activity activity, final String path, final Bundle params, List<String> permissions, final HttpMethod method,
            final JSONObject cargo) {
        if (!ready()) {
            return;
        }
        final Session session = Session.getActiveSession();
        // Because && binds tighter than ||, the permission check runs only for a non-null list:
        // null accepts any open session, while ["user_friends"] fails unless the session holds
        // that permission.
        if (session == null || !session.isOpened() || permissions != null && !session.getPermissions().containsAll(permissions)) {
            // This failure is reported synchronously, before executeApi returns, and its message
            // includes the requested list.
            callback(FacebookApiCallback.class).onFacebookApiFail(new FacebookApiException("Not logged in with " + permissions), cargo);
            return;
        }
        // The request runs on its own "facebook-graph" thread, so the caller is not held while it
        // waits.
        new Thread(new Runnable() {
            public void run() {
                Runnable answer;
                // Either branch builds exactly one Runnable, so each call delivers one response or
                // one failure; only RuntimeExceptions are caught.
                try {
                    final Map<String, Object> response = session.request(path, params, method.name());
                    answer = new Runnable() {
                        public void run() {
                            callback(FacebookApiCallback.class).onFacebookApiResponse(response, cargo);
                        }
                    };
                } catch (final RuntimeException e) {
                    answer = new Runnable() {
                        public void run() {
                            callback(FacebookApiCallback.class).onFacebookApiFail(new FacebookApiException(e.getMessage()), cargo);
                        }
                    };
                }
                // Posting to the Galnofen handler delivers the callback on that handler's thread
                // rather than on the worker thread.
                Galnofen.getInstance().getGalnofenServices().getHandler().post(answer);
            }
        }, "facebook-graph").start();
    }

    public static void showDialog(Activity activity, String feature, Bundle params, JSONObject cargo) {
        if (!ready()) {
            return;
        }
        // Not being logged in is reported as a dialog failure, not silently dropped.
        if (!isLoggedIn()) {
            callback(FacebookDialogCallback.class).onFacebookDialogFail(new FacebookApiException("Not logged in"), cargo);
            return;
        }
        try {
            callback(FacebookDialogCallback.class).onFacebookDialogResponse(Session.getActiveSession().dialog(feature, params), cargo);
        } catch (FacebookOperationCanceledException e) {
            callback(FacebookDialogCallback.class).onFacebookDialogCancel(cargo);
        } catch (RuntimeException e) {
            callback(FacebookDialogCallback.class).onFacebookDialogFail(e, cargo);
        }
    }
}
