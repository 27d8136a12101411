package plugin.fortumo;

import com.fortumo.android.PaymentRequestBuilder;

/** A payment request that the native side builds with payment_request_* calls. */
public class PaymentRequestWrapper extends PaymentRequestBuilder {
    private final S3ELoader loader;

    /**
     * All request settings belong to the inherited builder; this constructor only records the
     * loader.
     */
    public PaymentRequestWrapper(S3ELoader loader) {
        this.loader = loader;
    }
}
