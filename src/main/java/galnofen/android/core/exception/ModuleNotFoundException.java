/*
 * Error for a module that cannot be found, built from either a message or a cause.
 */
package galnofen.android.core.exception;

import galnofen.android.GalnofenException;

public class ModuleNotFoundException extends GalnofenException {
    public ModuleNotFoundException(String message) {
        super(message);
    }

    public ModuleNotFoundException(Throwable cause) {
        super(cause);
    }
}
