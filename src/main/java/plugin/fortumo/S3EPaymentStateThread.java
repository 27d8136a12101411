package plugin.fortumo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ideaworks3d.marmalade.LoaderActivity;

/**
 * Follows a payment: once its screen has finished (or after half an hour at most), the extension
 * takes payments again, even where the preferences listener is gone.
 */
public class S3EPaymentStateThread extends Thread {
    private final S3ELoader loader;

    public S3EPaymentStateThread(S3ELoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        final SharedPreferences preferences = LoaderActivity.m_Activity.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
        try {
            // Shares PaymentStateThread.LIMIT of 1,800,000 ms and polls every 250 ms until the
            // flag clears, the key reads true, or the deadline passes.
            for (long end = System.currentTimeMillis() + PaymentStateThread.LIMIT; loader.paymentInProgress && System.currentTimeMillis() < end;) {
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
                    // Returns without the reset; the main-thread task clears the flag only if the
                    // key is still true.
                    return;
                }
            }
        } catch (InterruptedException e) {
            // the payment is given up
        }
        // Timeout, interruption, or a flag already cleared all end here, with payments allowed
        // again.
        loader.paymentInProgress = false;
    }
}
