/*
 * Stand-in for the Fortumo in-app payment SDK (billing that cannot be had here), with only the
 * members that the project calls; the short names are the SDK's own. See Fortumo.
 */
package com.fortumo.android;

/** A product name as the SDK keeps it: trimmed; null stays null. */
public class dv {
    public static String a(String value) {
        return value != null ? value.trim() : null;
    }
}
