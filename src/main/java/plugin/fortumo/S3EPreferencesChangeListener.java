package plugin.fortumo;

import android.content.Intent;
import android.content.SharedPreferences;

import com.fortumo.android.PaymentResponse;

/**
 * When the payment screen finishes, the payment is over: its response, or "not sent" when none
 * came, goes to the native side, and a new payment may start.
 */
public class S3EPreferencesChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final S3ELoader loader;

    public S3EPreferencesChangeListener(S3ELoader loader) {
        this.loader = loader;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Reuses the Lua side's key; a reset to false, or a finish outside a payment, is ignored.
        if (PreferencesChangeListener.UI_STATE.equals(key) && preferences.getBoolean(key, false) && loader.paymentInProgress) {
            PaymentResponseWrapper response = loader.pendingResponse != null ? loader.pendingResponse
                    : new PaymentResponseWrapper(loader, new PaymentResponse(new Intent()));
            // Cleared first, so a later finish cannot resend it; dropping the flag lets a new
            // payment start.
            loader.pendingResponse = null;
            loader.paymentInProgress = false;
            loader.OnStatusChangeCallback(response, response.getBillingStatus());
        }
    }
}
