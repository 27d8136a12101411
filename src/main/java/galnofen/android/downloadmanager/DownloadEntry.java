/*
 * Holds one download's file name, source url, checksum, cargo, target file, status, content type
 * and expiry. The public constructor copies these field values from an Entry, so later status
 * changes to that Entry do not show in the copy. The cargo object itself is shared with the Entry,
 * not copied.
 */
package galnofen.android.downloadmanager;

import java.io.File;

import org.json.JSONObject;

/** A download as it stood when this snapshot was taken. */
public class DownloadEntry {
    public static enum STATUS {
        INIT, DOWNLOADING, PAUSED, DOWNLOADED, CANCELED
    }

    protected final String fileName;
    protected final String url;
    protected final String checksum;
    protected final JSONObject cargo;
    protected final File file;
    /**
     * The volatile fields can be read by one thread while another writes them; each read sees the
     * latest write.
     */
    protected volatile STATUS status;
    protected volatile String contentType;
    protected volatile long expiry;

    protected DownloadEntry(String fileName, String url, String checksum, JSONObject cargo, File file) {
        this.fileName = fileName;
        this.url = url;
        this.checksum = checksum;
        // A missing cargo becomes an empty JSONObject, so getCargo never returns null.
        this.cargo = cargo != null ? cargo : new JSONObject();
        this.file = file;
        // Every new download starts as INIT; the copying constructor then overwrites this with the
        // source entry's status.
        this.status = STATUS.INIT;
    }

    public DownloadEntry(Entry entry) {
        this(entry.fileName, entry.url, entry.checksum, entry.cargo, entry.file);
        this.status = entry.status;
        this.contentType = entry.contentType;
        this.expiry = entry.expiry;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getChecksum() {
        return checksum;
    }

    public JSONObject getCargo() {
        return cargo;
    }

    public File getFile() {
        return file;
    }

    public STATUS getStatus() {
        return status;
    }

    public String getContentType() {
        return contentType;
    }

    /** Past the expiry that the server gave; never, when it gave none. */
    public boolean isExpired() {
        // Expiry is in epoch milliseconds and compared with the current clock; zero means none.
        // For example, expiry 0 is never expired, and an expiry one second in the past is.
        return expiry > 0 && expiry < System.currentTimeMillis();
    }
}
