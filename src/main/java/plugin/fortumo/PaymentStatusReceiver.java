package plugin.fortumo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.fortumo.android.PaymentResponse;

/**
 * Fortumo's payment status broadcasts. While the payment screen is up the result waits for it to
 * finish; a later change (a pending payment billed) goes to Lua at once.
 */
public class PaymentStatusReceiver extends BroadcastReceiver {
    private final LuaLoader loader;
    private final CoronaRuntimeTaskDispatcher dispatcher;

    public PaymentStatusReceiver(LuaLoader loader, CoronaRuntimeTaskDispatcher dispatcher) {
        this.loader = loader;
        this.dispatcher = dispatcher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PaymentResult result = new PaymentResult(new PaymentResponse(intent));
        // During a payment only the latest broadcast is kept, overwriting any earlier one;
        // PreferencesChangeListener delivers it when the screen finishes.
        if (loader.paymentInProgress) {
            loader.pendingResult = result;
        } else {
            // false keeps the receiver registered for later changes.
            loader.dispatchPaymentResult(dispatcher, result, false);
        }
    }
}
