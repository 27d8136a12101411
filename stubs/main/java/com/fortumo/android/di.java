/*
 * Stand-in for the Fortumo in-app payment SDK (billing that cannot be had here), with only the
 * members that the project calls; the short names are the SDK's own. See Fortumo.
 */
package com.fortumo.android;

import android.util.Log;

/** The SDK's log: a is information, b a warning; only while logging is enabled. */
public class di {
    public static void a(String message) {
        if (Fortumo.logging) {
            Log.i("Fortumo", message);
        }
    }

    public static void b(String message) {
        if (Fortumo.logging) {
            Log.w("Fortumo", message);
        }
    }
}
