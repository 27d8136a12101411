/*
 * Stand-in for Google Cloud Messaging's registration (a push service that cannot be had here): it
 * gives each app and sender a token, made here, and fails as the service does when the device is
 * offline. Pushes themselves are the broadcasts "com.google.android.c2dm.intent.RECEIVE".
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        // The token is made locally; the real register() gets it from Google's servers.
        return "APA91-" + UUID.nameUUIDFromBytes((context.getPackageName() + String.join(",", senderIds)).getBytes("UTF-8"));
    }
}
