/*
 * Adds persistence to a download snapshot. save writes every field as JSON into the
 * SharedPreferences under the file name, and load rebuilds an Entry from that JSON. delete marks
 * the entry CANCELED and removes it both from the preferences and from the entries map shared with
 * its creator. It also keeps the content length and the HTTP response headers, which isResumable
 * reads to decide whether a partial file can be continued.
 */
package galnofen.android.downloadmanager;

import android.content.SharedPreferences;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** The record of one download, kept across restarts, that its DownloadTask updates. */
public class Entry extends DownloadEntry {
    private final SharedPreferences store;
    private final Map<String, Entry> entries;
    private volatile long contentLength;
    private volatile JSONObject httpResponseHeader = new JSONObject();

    Entry(SharedPreferences store, Map<String, Entry> entries, File dir, String fileName, String url, String checksum, JSONObject cargo) {
        // The download file always lies directly inside dir, named after the entry's file name.
        super(fileName, url, checksum, cargo, new File(dir, fileName));
        this.store = store;
        this.entries = entries;
    }

    /** The record that save() wrote. */
    static Entry load(SharedPreferences store, Map<String, Entry> entries, File dir, JSONObject json) throws JSONException {
        // fileName, url and status are required, and getString throws JSONException when one is
        // missing; the optional fields fall back to null or zero.
        Entry entry = new Entry(store, entries, dir, json.getString("fileName"), json.getString("url"), json.optString("checksum", null),
                json.optJSONObject("cargo"));
        // An unknown status name makes valueOf throw IllegalArgumentException.
        entry.status = STATUS.valueOf(json.getString("status"));
        entry.contentType = json.optString("contentType", null);
        entry.expiry = json.optLong("expiry");
        entry.contentLength = json.optLong("contentLength");
        // Absent headers come back as null; isResumable treats null as having no headers.
        entry.httpResponseHeader = json.optJSONObject("httpResponseHeader");
        return entry;
    }

    public void save() {
        try {
            // putOpt leaves out null values, so a missing checksum, content type or header map is
            // simply absent, and load reads it back as null.
            JSONObject json = new JSONObject().put("fileName", fileName).put("url", url).putOpt("checksum", checksum).put("cargo", cargo)
                    .put("status", status.name()).putOpt("contentType", contentType).put("expiry", expiry).put("contentLength", contentLength)
                    .putOpt("httpResponseHeader", httpResponseHeader);
            // commit writes synchronously, so the record is on disk when save returns.
            store.edit().putString(fileName, json.toString()).commit();
        } catch (JSONException e) {
            // A JSON failure here is rethrown unchecked, so callers of save need not handle it.
            throw new IllegalStateException(e);
        }
    }

    /** Drops the record (the entry is then CANCELED), and the file when asked. */
    public void delete(boolean deleteFile) {
        // Status is set first, so any snapshot taken from this entry afterwards shows CANCELED.
        status = STATUS.CANCELED;
        // Two-argument remove drops the map entry only if it still holds this instance; a newer
        // Entry under the same name stays.
        entries.remove(fileName, this);
        store.edit().remove(fileName).commit();
        if (deleteFile) {
            file.delete();
        }
    }

    public File getDownloadFile() {
        return file;
    }

    /** A part of the file is on disk and the server takes byte ranges. */
    public boolean isResumable() {
        Iterator<String> names = httpResponseHeader != null ? httpResponseHeader.keys() : Collections.<String>emptyIterator();
        while (names.hasNext()) {
            String name = names.next();
            // Header names are matched case-insensitively. The value must be a JSON array, and its
            // text is searched for "bytes": ["bytes"] passes, ["none"] does not.
            if (name.equalsIgnoreCase("Accept-Ranges") && httpResponseHeader.optJSONArray(name).toString().contains("bytes")) {
                // Returns on the first matching header; the result is true only when part of the
                // file already exists on disk.
                return file.exists();
            }
        }
        return false;
    }

    public void setStatus(STATUS status) {
        this.status = status;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setHttpResponseHeader(JSONObject httpResponseHeader) {
        this.httpResponseHeader = httpResponseHeader;
    }
}
