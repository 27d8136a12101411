/*
 * Stand-in for the Fortumo in-app payment SDK (billing that cannot be had here), with only the
 * members that the project calls. See Fortumo.
 */
package com.fortumo.android;

import android.content.Intent;

import java.util.Date;

public class PaymentResponse {
    public static final int MESSAGE_STATUS_NOT_SENT = 0;
    public static final int MESSAGE_STATUS_PENDING = 1;
    public static final int MESSAGE_STATUS_BILLED = 2;
    public static final int MESSAGE_STATUS_FAILED = 3;
    private static final String EXTRA = PaymentRequest.EXTRA;
    private final Intent intent;

    /** Reads a payment's result or status broadcast. */
    public PaymentResponse(Intent intent) {
        this.intent = intent;
    }

    public int getBillingStatus() {
        return intent.getIntExtra(EXTRA + "BILLING_STATUS", MESSAGE_STATUS_NOT_SENT);
    }

    private String get(String name) {
        return intent.getStringExtra(EXTRA + name);
    }

    public String getCreditAmount() {
        return get("CREDIT_AMOUNT");
    }

    public String getCreditName() {
        return get("CREDIT_NAME");
    }

    public Date getDate() {
        return new Date(intent.getLongExtra(EXTRA + "DATE", 0));
    }

    public long getMessageId() {
        return intent.getLongExtra(EXTRA + "MESSAGE_ID", 0);
    }

    public String getPaymentCode() {
        return get("PAYMENT_CODE");
    }

    public String getPriceAmount() {
        return get("PRICE_AMOUNT");
    }

    public String getPriceCurrency() {
        return get("PRICE_CURRENCY");
    }

    public String getProductName() {
        return get("PRODUCT_NAME");
    }

    public String getServiceId() {
        return get("SERVICE_ID");
    }

    public String getSku() {
        return get("SKU");
    }

    public String getUserId() {
        return get("USER_ID");
    }
}
