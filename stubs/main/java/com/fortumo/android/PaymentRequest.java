/*
 * Stand-in for the Fortumo in-app payment SDK (billing that cannot be had here), with only the
 * members that the project calls. See Fortumo.
 */
package com.fortumo.android;

import android.content.Context;
import android.content.Intent;

public class PaymentRequest implements Cloneable {
    public static final String EXTRA = "com.fortumo.android.extra.";
    String serviceId;
    String appSecret;
    String displayString;
    double creditsMultiplier = 1;
    String productName;
    String priceAmount;
    String priceCurrency;
    boolean consumable = true;
    int icon;

    @Override
    protected PaymentRequest clone() throws CloneNotSupportedException {
        return (PaymentRequest) super.clone();
    }

    /** The payment activity, with the request as extras (PRODUCT_TYPE 1 is non-consumable). */
    public Intent toIntent(Context context) {
        return new Intent(context, FortumoPaymentActivity.class).putExtra(EXTRA + "SERVICE_ID", serviceId)
                .putExtra(EXTRA + "APP_SECRET", appSecret).putExtra(EXTRA + "PRODUCT_NAME", productName)
                .putExtra(EXTRA + "PRODUCT_TYPE", consumable ? 0 : 1).putExtra(EXTRA + "DISPLAY_STRING", displayString)
                .putExtra(EXTRA + "CREDITS_MULTIPLIER", creditsMultiplier).putExtra(EXTRA + "PRICE_AMOUNT", priceAmount)
                .putExtra(EXTRA + "PRICE_CURRENCY", priceCurrency);
    }
}
