/*
 * A Message whose text comes from its "text" field, or the caller's fallback when that field is
 * absent.
 */
package galnofen.android.message;

import galnofen.android.TextSupport;

import org.json.JSONObject;

public class TextMessage extends Message implements TextSupport {
    public TextMessage(JSONObject json) {
        super(json);
    }

    @Override
    public String getText(String fallback) {
        return json.optString("text", fallback);
    }
}
