/*
 * Error reported by executeApi for a missing login, missing permissions or a failed request.
 */
package galnofen.android.facebook;

import galnofen.android.GalnofenException;

public class FacebookApiException extends GalnofenException {
    public FacebookApiException(String message) {
        super(message);
    }
}
