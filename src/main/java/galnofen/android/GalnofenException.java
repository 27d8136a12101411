package galnofen.android;

import galnofen.android.core.api.ApiPayload;

/** The base of every exception of the SDK. */
public class GalnofenException extends Exception {

    public GalnofenException(String message) {
        super(message);
    }

    public GalnofenException(String message, Throwable cause) {
        super(message, cause);
    }

    public GalnofenException(Throwable cause) {
        super(cause);
    }

    /** The error that a failed API call carries, or the given default code when it has none. */
    public static GalnofenException transformFrom(ApiPayload payload, String defaultCode) {
        // The code falls back to the default only when the payload has none. Example: no code,
        // default "APPSTATE_ERROR" and message "timeout" give "APPSTATE_ERROR: timeout".
        String code = payload.getErrorCode() != null ? payload.getErrorCode() : defaultCode;
        String message = payload.getErrorMessage();
        return new GalnofenException(message != null ? code + ": " + message : code);
    }
}
