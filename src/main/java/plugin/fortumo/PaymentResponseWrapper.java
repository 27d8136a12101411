/*
 * Holds one Fortumo payment response, with the loader alongside it, and exposes the response's
 * fields through getters. Each getter delegates straight to the response.
 */
package plugin.fortumo;

import com.fortumo.android.PaymentResponse;

/** A payment response that the native side reads with payment_response_* calls. */
public class PaymentResponseWrapper {
    private final S3ELoader loader;
    private final PaymentResponse response;

    /**
     * response must be non-null, because every getter dereferences it.
     */
    public PaymentResponseWrapper(S3ELoader loader, PaymentResponse response) {
        this.loader = loader;
        this.response = response;
    }

    public int getBillingStatus() {
        return response.getBillingStatus();
    }

    public String getCreditAmount() {
        return response.getCreditAmount();
    }

    public String getCreditName() {
        return response.getCreditName();
    }

    /**
     * The response holds the message id as a long; it is handed out as its decimal string, for
     * example 12345 becomes "12345".
     */
    public String getMessageIdString() {
        return Long.toString(response.getMessageId());
    }

    public String getPaymentCode() {
        return response.getPaymentCode();
    }

    public String getPriceAmount() {
        return response.getPriceAmount();
    }

    public String getPriceCurrency() {
        return response.getPriceCurrency();
    }

    public String getProductName() {
        return response.getProductName();
    }

    public String getServiceId() {
        return response.getServiceId();
    }

    public String getSku() {
        return response.getSku();
    }

    public String getUserId() {
        return response.getUserId();
    }
}
