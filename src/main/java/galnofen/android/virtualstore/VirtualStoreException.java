/*
 * Error type for virtual store failures, made from a message only.
 */
package galnofen.android.virtualstore;

import galnofen.android.GalnofenException;

public class VirtualStoreException extends GalnofenException {
    public VirtualStoreException(String message) {
        super(message);
    }
}
