/*
 * Thrown when no download entry exists under the given file name, null included.
 */
package galnofen.android.downloadmanager.exception;

public class DownloadEntryNotFoundException extends DownloadManagerException {
    public DownloadEntryNotFoundException(String fileName) {
        super("Download entry not found: " + fileName);
    }
}
