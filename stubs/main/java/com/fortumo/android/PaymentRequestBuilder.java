/*
 * Stand-in for the Fortumo in-app payment SDK (billing that cannot be had here), with only the
 * members that the project calls. See Fortumo.
 */
package com.fortumo.android;

public class PaymentRequestBuilder {
    final PaymentRequest request = new PaymentRequest();

    public PaymentRequestBuilder setService(String serviceId, String appSecret) {
        request.serviceId = serviceId;
        request.appSecret = appSecret;
        return this;
    }

    public PaymentRequestBuilder setDisplayString(String displayString) {
        request.displayString = displayString;
        return this;
    }

    public PaymentRequestBuilder setCreditsMultiplier(double creditsMultiplier) {
        request.creditsMultiplier = creditsMultiplier;
        return this;
    }

    public PaymentRequestBuilder setProductName(String productName) {
        request.productName = productName;
        return this;
    }

    public PaymentRequestBuilder setPriceAmount(String priceAmount) {
        request.priceAmount = priceAmount;
        return this;
    }

    public PaymentRequestBuilder setPriceCurrency(String priceCurrency) {
        request.priceCurrency = priceCurrency;
        return this;
    }

    public PaymentRequestBuilder setConsumable(boolean consumable) {
        request.consumable = consumable;
        return this;
    }

    public PaymentRequestBuilder setIcon(int icon) {
        request.icon = icon;
        return this;
    }

    public PaymentRequest build() {
        try {
            return request.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
