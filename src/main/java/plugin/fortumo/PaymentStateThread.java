package plugin.fortumo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Follows a payment: once its screen has finished (or after half an hour at most), the plugin takes
 * payments again, even where the preferences listener is gone.
 */
public class PaymentStateThread extends Thread {
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, half an hour; the loop stops at this deadline even if the key
     * never turns true.
     */
    static final long LIMIT = 30 * 60 * 1000;
    private final LuaLoader loader;

    public PaymentStateThread(LuaLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        final SharedPreferences preferences = loader.activity.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
        try {
            // Polls every 250 ms, so at most about 7,200 times before the deadline; it exits early
            // once paymentInProgress is cleared elsewhere.
            for (long end = System.currentTimeMillis() + LIMIT; loader.paymentInProgress && System.currentTimeMillis() < end;) {
                Thread.sleep(250);
                if (preferences.getBoolean(PreferencesChangeListener.UI_STATE, false)) {
                    // Its listener is told on the main thread after the key reads true: the payment
                    // ends there, after it, unless a new one has reset the key.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if (preferences.getBoolean(PreferencesChangeListener.UI_STATE, false)) {
                                loader.paymentInProgress = false;
                            }
                        }
                    });
                    // Returning skips the reset below; the posted task decides whether to clear
                    // the flag.
                    return;
                }
            }
        } catch (InterruptedException e) {
            // the payment is given up
        }
        // Reached on timeout, on interruption, or with the flag already cleared: the flag is
        // forced false so new payments are accepted.
        loader.paymentInProgress = false;
    }
}
