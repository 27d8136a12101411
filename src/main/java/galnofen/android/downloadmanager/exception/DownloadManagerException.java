/*
 * Exception type for the download manager, carrying only a message.
 */
package galnofen.android.downloadmanager.exception;

import galnofen.android.GalnofenException;

public class DownloadManagerException extends GalnofenException {

    public DownloadManagerException(String message) {
        super(message);
    }

}
