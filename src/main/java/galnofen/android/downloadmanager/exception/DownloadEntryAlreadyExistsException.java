/*
 * Thrown when a download is requested under a file name already in use.
 */
package galnofen.android.downloadmanager.exception;

public class DownloadEntryAlreadyExistsException extends DownloadManagerException {
    public DownloadEntryAlreadyExistsException(String fileName) {
        super("Download entry already exists: " + fileName);
    }
}
