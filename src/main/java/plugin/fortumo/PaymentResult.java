package plugin.fortumo;

import com.fortumo.android.PaymentResponse;

/** A payment's outcome for Lua, as Fortumo reported it. */
public class PaymentResult {
    /**
     * Package-private, so PaymentResultTask reads the response directly.
     */
    final PaymentResponse response;

    public PaymentResult(PaymentResponse response) {
        this.response = response;
    }
}
