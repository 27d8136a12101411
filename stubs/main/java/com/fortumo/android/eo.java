/*
 * Stand-in for the Fortumo in-app payment SDK (billing that cannot be had here), with only the
 * members that the project calls; the short names are the SDK's own. See Fortumo.
 */
package com.fortumo.android;

import android.content.Context;

/**
 * Service look-ups, answered on a thread of their own: a service is available when it was added
 * (Fortumo.addService) with that app secret, unavailable with another secret, unknown otherwise.
 */
public class eo {

    /** The payment history of the service. */
    public static void a(final Context context, final es request, final ServiceListener listener) {
        b(context, request, listener);
    }

    /** The service's status, with its payments. */
    public static void b(final Context context, final es request, final ServiceListener listener) {
        new Thread(new Runnable() {
            public void run() {
                String secret = Fortumo.services.get(request.b);
                int status = secret == null ? 0 : secret.equals(request.c) ? 1 : 2;
                listener.onServiceResponse(request.b, status, status == 1 ? Fortumo.getPurchaseHistory(context, request.b, request.c, request.d) : null);
            }
        }, "fortumo-service").start();
    }
}
