/*
 * Stand-in for the Facebook SDK's session (sign-in and the Graph API, which cannot be had here):
 * local, no network. A login grants the permissions that it asks for, unless a test calls
 * cancelNext(), which makes the user cancel the next login or dialog. Graph calls are answered from
 * the request: "me" is the signed-in user; a POST or DELETE needs "publish_actions"; any other
 * path answers its own path, method and params. A dialog completes with its parameters and an id.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Session {
    public interface StatusCallback {
        void call(Session session, Exception error);
    }

    private static volatile Session active;
    private static volatile boolean cancelNext;
    private final Set<String> permissions;
    private volatile boolean opened = true;

    private Session(Set<String> permissions) {
        this.permissions = permissions;
    }

    public static void cancelNext() {
        cancelNext = true;
    }

    private static boolean cancelled() {
        boolean cancel = cancelNext;
        cancelNext = false;
        return cancel;
    }

    public static Session getActiveSession() {
        return active;
    }

    /** Signs in (the user's answer comes on the main thread), adding the permissions asked for. */
    public static void openActiveSession(Activity activity, final List<String> permissions, final StatusCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (cancelled()) {
                    callback.call(null, new FacebookOperationCanceledException());
                    return;
                }
                Set<String> granted = new LinkedHashSet<String>(active != null && active.opened ? active.permissions : new LinkedHashSet<String>());
                granted.addAll(permissions);
                active = new Session(granted);
                callback.call(active, null);
            }
        });
    }

    public boolean isOpened() {
        return opened;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    public void closeAndClearTokenInformation() {
        opened = false;
        active = null;
    }

    public Map<String, Object> request(String path, Bundle params, String httpMethod) {
        if (!opened) {
            throw new FacebookException("session closed");
        }
        if (!httpMethod.equals("GET") && !permissions.contains("publish_actions")) {
            throw new FacebookException("(#200) " + httpMethod + " " + path + " needs publish_actions");
        }
        Map<String, Object> answer = new HashMap<String, Object>();
        if (path.equals("me")) {
            // This id comes from this Session object, so it can change with each login, unlike a
            // real user id.
            answer.put("id", "fb-" + Integer.toHexString(System.identityHashCode(this)));
            answer.put("name", "Player");
        } else {
            answer.put("path", path);
            answer.put("method", httpMethod);
            for (String key : params != null ? params.keySet() : new LinkedHashSet<String>()) {
                answer.put(key, params.get(key));
            }
            if (!httpMethod.equals("GET")) {
                answer.put("id", UUID.randomUUID().toString());
            }
        }
        return answer;
    }

    public Bundle dialog(String feature, Bundle params) {
        if (cancelled()) {
            throw new FacebookOperationCanceledException();
        }
        Bundle result = new Bundle(params != null ? params : new Bundle());
        result.putString(feature.equals("apprequests") ? "request" : "post_id", UUID.randomUUID().toString());
        return result;
    }
}
