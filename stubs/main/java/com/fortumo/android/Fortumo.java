/*
 * Stand-in for the Fortumo in-app payment SDK (billing that cannot be had here), with only the
 * members that the project calls. A payment is FortumoPaymentActivity, started for a result: it
 * answers cancelled (unpaid) unless a test's own call (payNext, failNext) says otherwise. Billed
 * payments are kept in memory as the purchase history of their service.
 */
package com.fortumo.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Fortumo {
    public static final String ACTION_PAYMENT_STATUS_CHANGED = "com.fortumo.android.PAYMENT_STATUS_CHANGED";
    static final List<PaymentResponse> history = new CopyOnWriteArrayList<PaymentResponse>();
    static volatile String broadcastPermission;
    static volatile boolean logging;
    /** The services of this app at Fortumo: app secret by service id. */
    static final Map<String, String> services = new ConcurrentHashMap<String, String>();

    public static void addService(String serviceId, String appSecret) {
        services.put(serviceId, appSecret);
    }

    public static void enablePaymentBroadcast(Context context, String permission) {
        broadcastPermission = permission;
    }

    public static void setLoggingEnabled(boolean enabled) {
        logging = enabled;
    }

    /** The billed payments of the service, for the app secret that it was added with; none for another. */
    public static List<PaymentResponse> getPurchaseHistory(Context context, String serviceId, String appSecret, int timeout) {
        List<PaymentResponse> payments = new ArrayList<PaymentResponse>();
        boolean known = appSecret != null && appSecret.equals(services.get(serviceId));
        for (PaymentResponse payment : history) {
            if (known && payment.getServiceId().equals(serviceId)) {
                payments.add(payment);
            }
        }
        return payments;
    }

    /** 2 (billed) when the non-consumable product was bought, else 0 (not sent). */
    public static int getNonConsumablePaymentStatus(Context context, String serviceId, String appSecret, String productName) {
        for (PaymentResponse payment : getPurchaseHistory(context, serviceId, appSecret, 0)) {
            if (productName != null && productName.equals(payment.getProductName())) {
                return PaymentResponse.MESSAGE_STATUS_BILLED;
            }
        }
        return PaymentResponse.MESSAGE_STATUS_NOT_SENT;
    }

    public static void reset() {
        history.clear();
        services.clear();
        FortumoPaymentActivity.nextStatus = -1;
    }
}
