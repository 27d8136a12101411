package galnofen.android.core.plugin.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

/** A plugin of the SDK's own features, with envars of its own before the backend's arrive. */
public interface SystemPlugin extends Plugin {
    /**
     * The envars it uses until the backend's arrive; JSONException where they cannot be built.
     */
    JSONObject getDefaultEnvars() throws JSONException;
}
