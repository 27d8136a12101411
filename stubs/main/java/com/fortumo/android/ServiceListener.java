/*
 * Stand-in for the Fortumo in-app payment SDK (billing that cannot be had here), with only the
 * members that the project calls. The project's code never names this listener type, so the
 * stand-in names it. See Fortumo.
 */
package com.fortumo.android;

import java.util.List;

/** Hears a service look-up: the service, its status (0 unknown, 1 available, 2 unavailable) and its payments. */
public interface ServiceListener {
    void onServiceResponse(String serviceId, int serviceStatus, List<PaymentResponse> payments);
}
