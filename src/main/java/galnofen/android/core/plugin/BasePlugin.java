/*
 * Holds a plugin's name, its envars and its link to the Galnofen instance, and gives no-op
 * implementations of the activity lifecycle methods. PluginManager calls attach and then setEnvars
 * before the plugin is used.
 */
package galnofen.android.core.plugin;

import android.app.Activity;
import android.content.Intent;

import galnofen.android.Galnofen;
import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.callback.GalnofenCallback;

import org.json.JSONObject;

/**
 * The base of every plugin: its envars and the SDK's context and services. The lifecycle methods
 * do nothing; a plugin that implements ActivityLifecycleCallback overrides those it needs.
 */
public abstract class BasePlugin implements galnofen.android.core.plugin.interfaces.Plugin, GalnofenCallback {
    /**
     * Null until attach runs; both service getters dereference it, so they need attach first.
     */
    private Galnofen galnofen;
    private String name;
    /**
     * Empty until PluginManager replaces it with the merged envars.
     */
    private JSONObject envars = new JSONObject();

    /**
     * Package-private, so only this package can bind a plugin.
     */
    void attach(Galnofen galnofen, String name) {
        this.galnofen = galnofen;
        this.name = name;
    }

    /**
     * Replaces the whole object; earlier values are not merged here.
     */
    void setEnvars(JSONObject envars) {
        this.envars = envars;
    }

    public String getName() {
        return name;
    }

    public JSONObject getEnvars() {
        return envars;
    }

    public GalnofenContext getGalnofenContext() {
        return galnofen.getGalnofenContext();
    }

    public GalnofenServices getGalnofenServices() {
        return galnofen.getGalnofenServices();
    }

    public void onCreate(Activity activity) {}

    public void onStart(Activity activity) {}

    public void onRestart(Activity activity) {}

    public void onResume(Activity activity) {}

    public void onPause(Activity activity) {}

    public void onStop(Activity activity) {}

    public void onDestroy(Activity activity) {}

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}
}
