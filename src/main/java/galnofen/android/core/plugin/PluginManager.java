/*
 * Instantiates plugins by reflection from the configuration, keeps them by name in configuration
 * order, and layers their envars. load must run first. getPlugin runs a plugin's init lazily and
 * at most once, while preloaded plugins are initialized at the end of load.
 */
package galnofen.android.core.plugin;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.Galnofen;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.interfaces.SystemPlugin;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the plugins that the configuration names: "tinyid" is galnofen.android.plugins.TinyidPlugin.
 * Each plugin joins the system channel, so the lifecycle, envars and event callbacks that it
 * implements reach it. Its envars are its defaults, then the configuration's, then the backend's.
 */
public class PluginManager {
    private static final Logger log = new Logger(PluginManager.class);
    private final Galnofen galnofen;
    /** In the configuration's order: the first store plugin configured is the store. */
    private final Map<String, BasePlugin> plugins = Collections.synchronizedMap(new LinkedHashMap<String, BasePlugin>());
    /**
     * The configuration object of each plugin, used as the middle envars layer.
     */
    private final Map<String, JSONObject> configured = new ConcurrentHashMap<String, JSONObject>();
    /**
     * Names whose init has started; this guards against a second init.
     */
    private final Map<String, Boolean> initialized = new ConcurrentHashMap<String, Boolean>();

    public PluginManager(Galnofen galnofen) {
        this.galnofen = galnofen;
    }

    /** Creates each configured plugin and runs init() on those marked preload. */
    public void load(JSONObject pluginsConfig) {
        Iterator<String> names = pluginsConfig.keys();
        while (names.hasNext()) {
            String name = names.next();
            // Only the first letter is upper-cased, using Locale.US so the device locale cannot
            // change it; an empty name throws here and is logged below.
            String className = "galnofen.android.plugins." + name.substring(0, 1).toUpperCase(Locale.US) + name.substring(1) + "Plugin";
            try {
                // Needs a public no-argument constructor; a class that is not a BasePlugin fails
                // the cast and is skipped.
                BasePlugin plugin = (BasePlugin) Class.forName(className).newInstance();
                plugin.attach(galnofen, name);
                // Stored before mergeEnvars, which reads it; an entry that is not an object counts
                // as empty.
                configured.put(name, pluginsConfig.optJSONObject(name) != null ? pluginsConfig.optJSONObject(name) : new JSONObject());
                plugin.setEnvars(mergeEnvars(plugin, null));
                plugins.put(name, plugin);
                galnofen.getGalnofenServices().getCallbackCenter().addCallbackToSystemChannel(plugin);
            } catch (Exception e) {
                log.e("plugin %s (%s) could not be loaded", name, className, e);
            }
        }
        // Runs after every plugin is in the map, so a preloaded init can find the other plugins.
        for (BasePlugin plugin : plugins.values()) {
            Plugin annotation = plugin.getClass().getAnnotation(Plugin.class);
            if (annotation != null && annotation.preload()) {
                init(plugin);
            }
        }
    }

    private void init(BasePlugin plugin) {
        // put returns the previous value, which is null only the first time, so concurrent callers
        // cannot both run init.
        if (initialized.put(plugin.getName(), true) == null) {
            plugin.init();
        }
    }

    /** Takes the backend's envars (by plugin name) into every plugin. */
    public void updateEnvars(JSONObject backendEnvars) {
        for (BasePlugin plugin : plugins.values()) {
            try {
                // Rebuilt from all layers, so a plugin missing from backendEnvars loses its
                // earlier backend values.
                plugin.setEnvars(mergeEnvars(plugin, backendEnvars.optJSONObject(plugin.getName())));
            } catch (JSONException e) {
                log.e(e);
            }
        }
    }

    private JSONObject mergeEnvars(BasePlugin plugin, JSONObject backend) throws JSONException {
        JSONObject envars = new JSONObject();
        JSONObject defaults = plugin instanceof SystemPlugin ? ((SystemPlugin) plugin).getDefaultEnvars() : null;
        // Later layers win per top-level key: defaults {a:1,b:2}, configured {b:3} and backend
        // {a:4} give {a:4,b:3}; nested objects are replaced whole.
        for (JSONObject layer : new JSONObject[] { defaults, configured.get(plugin.getName()), backend }) {
            Iterator<String> keys = layer != null ? layer.keys() : null;
            while (keys != null && keys.hasNext()) {
                String key = keys.next();
                envars.put(key, layer.get(key));
            }
        }
        return envars;
    }

    /** The loaded plugins. */
    public Collection<BasePlugin> getPlugins() {
        return plugins.values();
    }

    public BasePlugin getPlugin(String name) throws PluginException {
        BasePlugin plugin = plugins.get(name);
        if (plugin == null) {
            throw new PluginException("Plugin not found: " + name);
        }
        init(plugin);
        return plugin;
    }
}
