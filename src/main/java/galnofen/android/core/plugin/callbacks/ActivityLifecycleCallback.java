/*
 * Declares the activity lifecycle events that the SDK fans out; ActivityLifecycleHandler.dispatch
 * returns a CallbackCenter proxy of this type, so each call reaches every implementer on the
 * system channel.
 */
package galnofen.android.core.plugin.callbacks;

import android.app.Activity;
import android.content.Intent;

import galnofen.android.core.callback.GalnofenCallback;

/** The game activity's lifecycle, as the activity hands it to Galnofen. */
public interface ActivityLifecycleCallback extends GalnofenCallback {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
