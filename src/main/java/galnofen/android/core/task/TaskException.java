/*
 * A GalnofenException that carries only the given message.
 */
package galnofen.android.core.task;

import galnofen.android.GalnofenException;

public class TaskException extends GalnofenException {
    public TaskException(String message) {
        super(message);
    }
}
