/*
 * Wraps the exception thrown by GCM registration so it reaches onGooglePushRegistrationFail as a
 * GalnofenException.
 */
package galnofen.android.pushnotification.google;

import galnofen.android.GalnofenException;

public class GooglePushRegistrationException extends GalnofenException {
    public GooglePushRegistrationException(Throwable cause) {
        super(cause);
    }
}
