package galnofen.android.appstate;

import java.util.Date;

import org.json.JSONObject;

/**
 * The backend's copy of an owner's state, which changed while the device's changed too.
 * restore() keeps the backend's data on the device; replace() saves the device's over it.
 */
public class AppStateConflict {
    private final String owner;
    private final JSONObject state;

    AppStateConflict(String owner, JSONObject state) {
        this.owner = owner;
        this.state = state;
    }

    public JSONObject getData() {
        JSONObject data = state.optJSONObject("data");
        return data != null ? data : new JSONObject();
    }

    public String getDeviceName() {
        // Null, not empty, when the backend named no device.
        return state.optString("deviceName", null);
    }

    public Date getLastModified() {
        // A missing time gives the epoch, 0 milliseconds.
        return new Date(state.optLong("lastModified"));
    }

    public boolean hasData() {
        return getData().length() > 0;
    }

    public void restore() {
        AppState.restored(owner, state);
    }

    public void replace() {
        // Saves over the backend's state at this conflict's version; failures are only logged.
        AppState.replace(owner, state.optLong("version"));
    }
}
