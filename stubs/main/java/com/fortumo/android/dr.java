/*
 * Stand-in for the Fortumo in-app payment SDK (billing that cannot be had here), with only the
 * members that the project calls; the short names are the SDK's own. See Fortumo.
 */
package com.fortumo.android;

import android.content.SharedPreferences;

/** Commits a preferences edit. */
public class dr {
    public static void a(SharedPreferences.Editor editor) {
        editor.commit();
    }
}
