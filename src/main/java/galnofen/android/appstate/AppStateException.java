/*
 * Errors of the app state calls, built from a message or a wrapped cause.
 */
package galnofen.android.appstate;

import galnofen.android.GalnofenException;

public class AppStateException extends GalnofenException {
    public AppStateException(String message) {
        super(message);
    }

    public AppStateException(Throwable cause) {
        super(cause);
    }
}
