package galnofen.android.membership;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A member of the game's backend, as the backend gave it (its id and its "identities"). The expiry
 * is this device's session, not part of the member's JSON.
 */
public class Member implements Serializable {
    private final String id;
    private final String json;
    /**
     * Long.MAX_VALUE means it never expires until setExpiry is called. The value is in epoch
     * milliseconds.
     */
    private long expiry = Long.MAX_VALUE;

    public Member(JSONObject json) throws JSONException {
        this.id = json.getString("id");
        // Kept as text because JSONObject is not Serializable; toJson parses a fresh copy each
        // time.
        this.json = json.toString();
    }

    public String getId() {
        return id;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public boolean isExpired() {
        // An expiry equal to the current time is not yet expired.
        return System.currentTimeMillis() > expiry;
    }

    public JSONObject toJson() {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
