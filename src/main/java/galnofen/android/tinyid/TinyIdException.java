/*
 * Error type for tiny-id calls; transformFrom builds one from a failed API payload by passing that
 * payload and the TINYID_ERROR label to GalnofenException.transformFrom.
 */
package galnofen.android.tinyid;

import galnofen.android.GalnofenException;
import galnofen.android.core.api.ApiPayload;

public class TinyIdException extends GalnofenException {

	public TinyIdException(String error) {
		super(error);
	}
	
	public TinyIdException(Throwable cause){
		super(cause);
	}
	
	public static final TinyIdException transformFrom(ApiPayload payload) {
        return new TinyIdException(GalnofenException.transformFrom(payload, "TINYID_ERROR"));
    }
}
