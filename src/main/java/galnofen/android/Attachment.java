package galnofen.android;

import org.json.JSONObject;

/** A file that comes with a message: {fileName, url, checksum, cargo}, for the DownloadManager. */
public class Attachment {
    private final JSONObject json;

    public Attachment(JSONObject json) {
        this.json = json;
    }

    public JSONObject getCargo() {
        // Absent cargo gives a new empty object on each call, so changes to it are not kept.
        return json.optJSONObject("cargo") != null ? json.optJSONObject("cargo") : new JSONObject();
    }

    public String getChecksum() {
        // Absent fields give null.
        return json.optString("checksum", null);
    }

    public String getFileName() {
        return json.optString("fileName", null);
    }

    public String getUrl() {
        return json.optString("url", null);
    }
}
