/*
 * Receives a download's lifecycle events. Each event carries a DownloadEntry snapshot; progress
 * comes as an int, and a failure also brings the exception.
 */
package galnofen.android.downloadmanager.callback;

import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.downloadmanager.DownloadEntry;

public interface DownloadManagerCallback extends GalnofenCallback {
    void onDownloadStart(DownloadEntry entry);

    void onDownloadProgressChange(DownloadEntry entry, int progress);

    void onDownloadPause(DownloadEntry entry);

    void onDownloadComplete(DownloadEntry entry);

    void onDownloadCancel(DownloadEntry entry);

    void onDownloadFail(DownloadEntry entry, Exception e);
}
