package galnofen.android.plugins;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;

/** A configured plugin that records what the SDK hands it. */
@Plugin(preload = true, version = "1.0")
public class ProbePlugin extends BasePlugin implements ActivityLifecycleCallback, EnvarsLifecycleCallback {
    public final List<String> events = new CopyOnWriteArrayList<String>();

    @Override
    public void init() {
        events.add("init");
    }

    @Override
    public void onResume(Activity activity) {
        events.add("resume");
    }

    @Override
    public void onPause(Activity activity) {
        events.add("pause");
    }

    @Override
    public void onEnvarsLoaded() {
        events.add("envarsLoaded " + getEnvars());
    }

    @Override
    public void onEnvarsUpdate() {
        events.add("envarsUpdate");
    }
}
