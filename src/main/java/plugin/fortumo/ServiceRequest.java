package plugin.fortumo;

import com.fortumo.android.es;

/** A service request that the native side builds with service_request_* calls. */
public class ServiceRequest extends es {
    /**
     * Set once in the constructor and never reassigned.
     */
    private final S3ELoader loader;

    /**
     * Keeps the loader passed in, which may be null; nothing here checks it.
     */
    public ServiceRequest(S3ELoader loader) {
        this.loader = loader;
    }
}
