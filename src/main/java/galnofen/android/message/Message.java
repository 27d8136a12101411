package galnofen.android.message;

import galnofen.android.Attachment;

import org.json.JSONObject;

/** A message for the game from the backend or a push: {type, source, text, cargo, attachment}. */
public class Message {
    protected final JSONObject json;

    public Message(JSONObject json) {
        this.json = json;
    }

    public JSONObject getCargo() {
        // Never null: a missing or non-object "cargo" gives a new empty object.
        return json.optJSONObject("cargo") != null ? json.optJSONObject("cargo") : new JSONObject();
    }

    public String getSource() {
        // Null, not an empty string, when "source" is missing.
        return json.optString("source", null);
    }

    public Attachment getAttachment() {
        JSONObject attachment = json.optJSONObject("attachment");
        return attachment != null ? new Attachment(attachment) : null;
    }
}
