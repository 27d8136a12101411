package plugin.fortumo;

import android.content.Intent;

import com.fortumo.android.PaymentResponse;
import com.ideaworks3d.marmalade.LoaderActivity;

/**
 * Looks up a non-consumable product's payment (Fortumo blocks, so on this thread) and hands it to
 * the native side with its user value; "not sent" when there is none.
 */
public class S3EFindPaymentThread extends Thread {
    private final S3ELoader loader;
    private final String serviceId;
    private final String appSecret;
    private final String productName;
    private final int user;

    public S3EFindPaymentThread(S3ELoader loader, String serviceId, String appSecret, String productName, int user) {
        this.loader = loader;
        this.serviceId = serviceId;
        this.appSecret = appSecret;
        this.productName = productName;
        this.user = user;
    }

    @Override
    public void run() {
        // Unlike FindPaymentThread, no non-consumable status call is made; only the history is
        // searched.
        PaymentResponse payment = FindPaymentThread.find(LoaderActivity.m_Activity, serviceId, appSecret, productName);
        // A missing payment becomes a response built from an empty Intent, so the native side
        // always gets a wrapper, never null; the user value is passed back unchanged.
        loader.OnStatusChangeCallback(new PaymentResponseWrapper(loader, payment != null ? payment : new PaymentResponse(new Intent())), user);
    }
}
