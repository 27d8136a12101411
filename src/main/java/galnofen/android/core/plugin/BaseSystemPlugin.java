/*
 * Extends BasePlugin with per-plugin SharedPreferences storage, access to the callback center, and
 * task submission that logs failures.
 */
package galnofen.android.core.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.plugin.interfaces.SystemPlugin;
import galnofen.android.core.task.Task;
import galnofen.android.core.task.TaskException;
import galnofen.android.util.Logger;

/** A plugin of the SDK's own features: adds storage that survives relaunches, and tasks. */
public abstract class BaseSystemPlugin extends BasePlugin implements SystemPlugin {
    private static final Logger log = new Logger(BaseSystemPlugin.class);

    private SharedPreferences getStorage() {
        // One preferences file per plugin name, so plugins with different names do not share keys;
        // this needs attach to have set the name.
        return getGalnofenContext().getContext().getSharedPreferences("galnofen.plugin." + getName(), Context.MODE_PRIVATE);
    }

    public Object get(String key) {
        // Any stored type is returned, and an absent key gives null.
        return getStorage().getAll().get(key);
    }

    public void save(String key, String value) {
        getStorage().edit().putString(key, value).commit();
    }

    public void remove(String key) {
        getStorage().edit().remove(key).commit();
    }

    public CallbackCenter getCallbackCenter() {
        return getGalnofenServices().getCallbackCenter();
    }

    public void runTask(Task task) {
        try {
            getGalnofenServices().getTaskrunner().run(task);
        } catch (TaskException e) {
            // Failures are only logged, so the caller cannot tell that the task did not run.
            log.e(e);
        }
    }
}
