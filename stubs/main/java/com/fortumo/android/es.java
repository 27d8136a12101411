/*
 * Stand-in for the Fortumo in-app payment SDK (billing that cannot be had here), with only the
 * members that the project calls; the short names are the SDK's own. See Fortumo.
 */
package com.fortumo.android;

/** A service request: b the service id, c the app secret, d the timeout in milliseconds. */
public class es {
    public String b;
    public String c;
    public int d;

    public es() {
    }

    public es(String serviceId, String appSecret, int timeout) {
        this.b = serviceId;
        this.c = appSecret;
        this.d = timeout;
    }
}
