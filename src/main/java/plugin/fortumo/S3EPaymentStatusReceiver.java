package plugin.fortumo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fortumo.android.PaymentResponse;

/**
 * Fortumo's payment status broadcasts. While the payment screen is up the response waits for it
 * to finish; a later change goes to the native side at once, with its billing status.
 */
public class S3EPaymentStatusReceiver extends BroadcastReceiver {
    private final S3ELoader loader;

    public S3EPaymentStatusReceiver(S3ELoader loader) {
        this.loader = loader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PaymentResponseWrapper response = new PaymentResponseWrapper(loader, new PaymentResponse(intent));
        // Only the latest response is held during a payment; S3EPreferencesChangeListener sends it
        // when the screen finishes.
        if (loader.paymentInProgress) {
            loader.pendingResponse = response;
        } else {
            // The billing status goes in the second argument, where the look-ups pass their user
            // value.
            loader.OnStatusChangeCallback(response, response.getBillingStatus());
        }
    }
}
