/*
 * Error type for API failures, carrying only a message.
 */
package galnofen.android.core.api.exception;

import galnofen.android.GalnofenException;

public class ApiException extends GalnofenException {
    public ApiException(String message) {
        super(message);
    }
}
