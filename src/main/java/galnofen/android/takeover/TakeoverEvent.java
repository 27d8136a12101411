/*
 * Carries the name, cargo and activity of one takeover request, plus the exceptions recorded
 * against it, and is handed to every TakeoverCallback stage.
 */
package galnofen.android.takeover;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/** One request for a takeover, as its callbacks see it. */
public class TakeoverEvent {
    private final String name;
    private final JSONObject cargo;
    private final Activity activity;
    /**
     * A copy-on-write list, so failures can be added without external locking.
     */
    private final List<Exception> exceptions = new CopyOnWriteArrayList<Exception>();

    public TakeoverEvent(String name, JSONObject cargo, Activity activity) {
        this.name = name;
        // A null cargo becomes an empty object, so getCargo never returns null.
        this.cargo = cargo != null ? cargo : new JSONObject();
        this.activity = activity;
    }

    public String getName() {
        return name;
    }

    public JSONObject getCargo() {
        return cargo;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addException(Exception e) {
        exceptions.add(e);
    }
}
