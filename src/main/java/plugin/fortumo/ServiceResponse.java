package plugin.fortumo;

import com.fortumo.android.PaymentResponse;

import java.util.List;

/** A service's answer for the native side: the service id, its status and its payments. */
public class ServiceResponse {
    public final String serviceId;
    public final int serviceStatus;
    public final List<PaymentResponse> payments;

    /**
     * Stores the payments list as given without copying, so later changes to that list show here.
     */
    public ServiceResponse(String serviceId, int serviceStatus, List<PaymentResponse> payments) {
        this.serviceId = serviceId;
        this.serviceStatus = serviceStatus;
        this.payments = payments;
    }
}
