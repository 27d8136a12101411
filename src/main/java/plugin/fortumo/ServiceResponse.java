package plugin.fortumo;

import java.util.List;

/** A service's answer for the native side: b the service id, c its status, d its payments. */
public class ServiceResponse {
    public final String b;
    public final int c;
    @SuppressWarnings("rawtypes")
    public final List d;

    @SuppressWarnings("rawtypes")
    public ServiceResponse(String serviceId, int serviceStatus, List payments) {
        this.b = serviceId;
        this.c = serviceStatus;
        this.d = payments;
    }
}
