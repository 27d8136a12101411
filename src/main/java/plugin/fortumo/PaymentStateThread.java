package plugin.fortumo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Follows a payment: once its screen has finished (or after half an hour at most), the plugin takes
 * payments again, even where the preferences listener is gone.
 */
public class PaymentStateThread extends Thread {
    static final long LIMIT = 30 * 60 * 1000;
    private final LuaLoader loader;

    public PaymentStateThread(LuaLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        SharedPreferences preferences = loader.activity.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
        try {
            for (long end = System.currentTimeMillis() + LIMIT; loader.paymentInProgress && System.currentTimeMillis() < end;) {
                Thread.sleep(250);
                if (preferences.getBoolean(PreferencesChangeListener.UI_STATE, false)) {
                    break;
                }
            }
        } catch (InterruptedException e) {
            // the payment is given up
        }
        loader.paymentInProgress = false;
    }
}
