package plugin.fortumo;

import android.content.Intent;
import android.content.SharedPreferences;

import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.fortumo.android.PaymentResponse;

/**
 * When the payment screen finishes (its UI finish key turns true), the payment is over: its result,
 * or "not sent" when none came, goes to Lua, and a new payment may start.
 */
public class PreferencesChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    static final String UI_STATE = "plugin.fortumo.UI_STATE_CHANGE";
    private final LuaLoader loader;
    private final CoronaRuntimeTaskDispatcher dispatcher;

    public PreferencesChangeListener(LuaLoader loader, CoronaRuntimeTaskDispatcher dispatcher) {
        this.loader = loader;
        this.dispatcher = dispatcher;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // All three must hold; a key reset to false, or a finish with no payment in progress, does
        // nothing.
        if (UI_STATE.equals(key) && preferences.getBoolean(key, false) && loader.paymentInProgress) {
            PaymentResult result = loader.pendingResult != null ? loader.pendingResult : new PaymentResult(new PaymentResponse(new Intent()));
            // Cleared before dispatch, so a later finish cannot deliver this result again.
            loader.pendingResult = null;
            loader.paymentInProgress = false;
            // The receiver is unregistered only when there is no status callback, since that
            // callback takes later changes.
            loader.dispatchPaymentResult(dispatcher, result, loader.paymentStatusCallbackRef == CoronaLua.REFNIL);
        }
    }
}
