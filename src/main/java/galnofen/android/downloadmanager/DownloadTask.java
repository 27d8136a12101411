/*
 * Downloads one entry's URL into its file on disk, saving the entry's status and response metadata
 * and reporting start, progress, pause, cancel, completion and failure through a
 * DownloadManagerCallback. The constructor registers the task on the system callback channel. When
 * an online network status arrives, the task hands its runnable to the executor and unregisters
 * itself. The runnable holds the shared lock for the whole of doDownload, and the task stays in
 * taskMap under its file name while that runs. Other threads stop a download through the pause and
 * cancel flags, which the copy loop checks once per chunk read.
 */
package galnofen.android.downloadmanager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import galnofen.android.GalnofenException;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.downloadmanager.callback.DownloadManagerCallback;
import galnofen.android.network.NetworkStatus;
import galnofen.android.network.NetworkStatusChangeCallback;
import galnofen.android.util.Conversion;
import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTask implements NetworkStatusChangeCallback {

    private static final Logger LOGGER = new Logger(DownloadTask.class);

    /**
     * Bytes read from the response and written to the file in each loop iteration.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Progress, in percentage points, must rise by more than this before another progress callback
     * is sent, e.g. after a report of 20 the next comes at 31 or above.
     */
    private static final int PROGRESS_REPORT_INTERVAL = 10;

    /**
     * Set from other threads through setShouldPause and read before each chunk is written; atomic
     * so the downloading thread sees the change.
     */
    private AtomicBoolean shouldPause = new AtomicBoolean(false);

    private AtomicBoolean shouldCancel = new AtomicBoolean(false);

    /**
     * Whether a resume was requested; doDownload narrows it to false when the entry is not
     * resumable.
     */
    private boolean isResume = false;

    /**
     * Held by the runnable for the whole download, so tasks given the same lock instance download
     * one at a time.
     */
    private ReentrantLock lock;

    public static enum MODE {
        START, RESUME;
    }

    private Entry entry;

    private CallbackCenter callbackCenter;

    private Runnable runnable;

    /**
     * Shared map of running tasks keyed by file name; this task is in it only while doDownload
     * runs.
     */
    private ConcurrentHashMap<String, DownloadTask> taskMap;

    private ThreadPoolExecutor threadPoolExecutor;

    public DownloadTask(final ReentrantLock lock, final Entry entry, CallbackCenter callbackCenter,
            ConcurrentHashMap<String, DownloadTask> taskMap, boolean isResume,
            ThreadPoolExecutor threadPoolExecutor) {
        this.lock = lock;
        this.entry = entry;
        this.callbackCenter = callbackCenter;
        this.taskMap = taskMap;
        this.isResume = isResume;
        this.threadPoolExecutor = threadPoolExecutor;

        runnable = new Runnable() {

            @Override
            public void run() {

                // The lock is released in the finally block whether the download returns or
                // throws, and anything escaping doDownload is reported as a failure.
                lock.lock();
                try {
                    doDownload(entry);
                } catch (Exception ex) {
                    getCallback().onDownloadFail(new DownloadEntry(entry), ex);
                    return;
                } finally {
                    lock.unlock();
                }
            }
        };

        // Within this class the runnable is submitted only from onNetworkStatusChange, once an
        // online status arrives.
        this.callbackCenter.addCallbackToSystemChannel(this);
    }

    private void doDownload(Entry entry) {

        LOGGER.d("start download, filename:" + entry.getFileName());
        taskMap.put(entry.getFileName(), this);
        try {

            entry.setStatus(Entry.STATUS.DOWNLOADING);
            getCallback().onDownloadStart(new DownloadEntry(entry));

            // The DOWNLOADING status is saved before any network work, so it persists even if
            // connecting fails.
            entry.save();

            URL url = new URL(entry.getUrl());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // A resume only goes ahead for a resumable entry; otherwise the whole file is
            // requested from the start.
            isResume = isResume && entry.isResumable();
            if (isResume) {
                // Asks for the bytes after those already on disk, e.g. a 500-byte partial file
                // gives bytes=500-.
                final String range = "bytes=" + Long.toString(entry.getDownloadFile().length()) + "-";
                connection.setRequestProperty("Range", range);
                getCallback().onDownloadProgressChange(new DownloadEntry(entry), getProgress(entry));
            }
            // Requests no content encoding so the byte counts from the server match the bytes
            // written to the file.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.connect();
            // On a 206 response the length is that of the remaining part only, so the bytes already
            // on disk are added to give the whole file's length that progress is computed against.
            entry.setContentLength(connection.getContentLength()
                    + (isResume && connection.getResponseCode() == 206 ? entry.getDownloadFile().length() : 0));
            entry.setContentType(connection.getContentType());
            entry.setExpiry(connection.getExpiration());
            // Response headers are stored as a JSON object of string arrays, see mapListToJson.
            entry.setHttpResponseHeader(mapListToJson(connection.getHeaderFields()));

            entry.save();
            final int responseCode = connection.getResponseCode();

            boolean append = false;

            // 200 on a fresh start and 206 on a resume are accepted. On a resume, 200 overwrites the
            // file instead of appending to it, and 416 keeps it: it already holds every byte. Any
            // other code fails the download.
            if (!isResume && responseCode == 200) {
                append = false;
            } else if (isResume && responseCode == 206) {
                append = true;
            } else if (isResume && responseCode == 200) {
                append = false;
            } else if (isResume && responseCode == 416) {
                append = true;
            } else {
                throw new IOException("response code:" + responseCode);
            }

            // A 416 response has no body to copy, so an empty stream ends the loop at once and the
            // existing file goes straight to the checksum check.
            InputStream inputStream = new BufferedInputStream(responseCode == 416 ? new ByteArrayInputStream(new byte[0])
                    : connection.getInputStream());
            OutputStream outputStream = new FileOutputStream(entry.getDownloadFile(), append);
            try {
                byte[] buf = new byte[BUFFER_SIZE];
                int len;
                // Starts from the progress of bytes already on disk, so only growth past the
                // resumed point triggers a report.
                int lastProgress = getProgress(entry);
                while ((len = inputStream.read(buf)) != -1) {
                    // The flags are checked after a chunk is read but before it is written, so on
                    // pause or cancel that chunk is not stored.
                    if (shouldCancel.get()) {
                        LOGGER.d("%s cancel", entry.getFileName());
                        // Cancel removes the entry with delete(true) before notifying.
                        entry.delete(true);
                        getCallback().onDownloadCancel(new DownloadEntry(entry));
                        return;
                    } else if (shouldPause.get()) {
                        LOGGER.d("%s paused", entry.getFileName());
                        getCallback().onDownloadPause(new DownloadEntry(entry));
                        // Pause leaves the partial file and the DOWNLOADING status; the finally
                        // block still saves the entry.
                        return;
                    } else if (getProgress(entry) - lastProgress > PROGRESS_REPORT_INTERVAL) {
                        lastProgress = getProgress(entry);
                        getCallback().onDownloadProgressChange(new DownloadEntry(entry), lastProgress);
                    }
                    outputStream.write(buf, 0, len);
                }
                // Reached only when the stream ended, not on pause, cancel or an exception.
                entry.setStatus(Entry.STATUS.DOWNLOADED);
            } finally {
                // Runs on every exit from the loop, including pause, cancel and read or write
                // errors, so the connection and file are closed and the entry is saved.
                connection.disconnect();
                inputStream.close();
                outputStream.flush();
                outputStream.close();
                entry.save();
            }
            // Skipped after pause or cancel, whose status is not DOWNLOADED.
            if (entry.getStatus() == Entry.STATUS.DOWNLOADED) {
                LOGGER.d("download complete, filename:" + entry.getFileName());
                getCallback().onDownloadProgressChange(new DownloadEntry(entry), 100);
                boolean checksumPass = false;
                // An entry without a checksum is accepted as is.
                if (entry.getChecksum() == null) {
                    checksumPass = true;
                } else {
                    String md5 = Conversion.hash(entry.getDownloadFile(), "MD5");

                    // Compared with String.equals, so the stored checksum must match the exact
                    // text Conversion.hash returns.
                    if (entry.getChecksum().equals(md5)) {
                        checksumPass = true;
                    }
                }

                if (checksumPass) {
                    getCallback().onDownloadComplete(new DownloadEntry(entry));
                } else {
                    // A file whose checksum does not match is deleted so it is not kept as a
                    // finished download.
                    entry.delete(true);
                    getCallback().onDownloadFail(new DownloadEntry(entry),
                            new GalnofenException("checksum not match"));
                }
            }
        } catch (Exception ex) {
            getCallback().onDownloadFail(new DownloadEntry(entry), ex);
            // A resumable entry keeps its partial file so a later resume can send a Range for the
            // remaining bytes.
            if (!entry.isResumable()) {
                entry.delete(true);
            }
        } finally {
            // Removed on every exit: pause, cancel, completion and failure.
            taskMap.remove(entry.getFileName());
        }
    }

    /**
     * Looks up the callback from the default and system channels of the callback center.
     */
    private DownloadManagerCallback getCallback() {
        return callbackCenter.getCallback(DownloadManagerCallback.class, callbackCenter
                .getChannelManager().getDefaultChannel(), callbackCenter.getChannelManager().getSystemChannel());
    }

    private int getProgress(Entry entry) {
        final File downloadFile = entry.getDownloadFile();
        // Without a positive content length or an existing file, progress is 0.
        if (entry.getContentLength() > 0 && downloadFile.exists()) {
            // capped at 99; 100 is only reported once the download has completed
            int progress = (int) ((99 * downloadFile.length()) / entry.getContentLength());
            if (progress > 99) {
                progress = 99;
            }
            return progress;
        } else {
            return 0;
        }
    }

    private JSONObject mapListToJson(Map<String, List<String>> map) {
        JSONObject obj = new JSONObject();
        try {
            for (String key : map.keySet()) {
                // HttpURLConnection lists the status line under a null key, which a JSON object
                // cannot hold, so it is skipped.
                if (key != null) {
                    obj.put(key, new JSONArray(map.get(key)));
                }
            }
        } catch (JSONException e) {
            // On a JSON error the headers added so far are still returned.
            LOGGER.d(e);
        }
        return obj;
    }

    public Entry getEntry() {
        return entry;
    }

    @Override
    public void onNetworkStatusChange(NetworkStatus networkStatus) {
        // Offline notices are ignored. The first online one submits the download and unregisters
        // the task, so later changes do not submit it again.
        if (networkStatus.isOnline()) {
            threadPoolExecutor.execute(runnable);
            callbackCenter.removeCallbackOnSystemChannel(this);
        }
    }

    /**
     * Read by the download loop before the next chunk is written, so it only acts while the loop
     * is running.
     */
    public void setShouldCancel(boolean b) {
        this.shouldCancel.set(b);
    }

    public void setShouldPause(boolean b) {
        this.shouldPause.set(b);
    }
}
