package plugin.fortumo;

import com.fortumo.android.PaymentResponse;
import com.fortumo.android.ServiceListener;

import java.util.List;

/** Hands a service look-up's answer to the native side, with its user value. */
public class S3EFindServiceListener implements ServiceListener {
    private final S3ELoader loader;
    private final int user;

    public S3EFindServiceListener(S3ELoader loader, int user) {
        this.loader = loader;
        this.user = user;
    }

    @Override
    public void onServiceResponse(String serviceId, int serviceStatus, List<PaymentResponse> payments) {
        // Called directly on the thread Fortumo calls back on, with no dispatcher; the user value
        // is passed back as given.
        loader.OnStatusChangeCallback(new ServiceResponse(serviceId, serviceStatus, payments), user);
    }
}
