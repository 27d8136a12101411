/*
 * Exposes tiny-id creation and lookup as named calls through the framework's API manager; it has
 * empty default envars and does no init work.
 */
package galnofen.android.plugins;

import java.util.HashMap;

import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.plugin.BaseSystemPlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.interfaces.SystemPlugin;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin(preload = true, version = "1.0")
public class TinyidPlugin extends BaseSystemPlugin implements SystemPlugin, galnofen.android.core.plugin.interfaces.Plugin {

    /**
     * Runs the tinyIdCreate call with no parameters and returns nothing; any ApiException
     * propagates.
     */
    public void create() throws ApiException {
        getGalnofenServices().getApiManager().execute("tinyIdCreate", null);
    }

    public void find(final String tinyId) throws ApiException {
        // Sends the id as a one-key JSON object {"tinyId": tinyId}, built from a double-brace
        // anonymous HashMap.
        getGalnofenServices().getApiManager().execute("tinyIdFind", new JSONObject(new HashMap<String, String>() {{
            put("tinyId", tinyId);
        }}));
    }

    @Override
    public JSONObject getDefaultEnvars() throws JSONException {
        return new JSONObject();
    }

    @Override
    public void init() {}

}
