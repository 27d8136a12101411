/*
 * Receives a NewAppVersion describing a newer version of the app.
 */
package galnofen.android.appversioncheck;

import galnofen.android.core.callback.GalnofenCallback;

public interface AppVersionCallback extends GalnofenCallback {
    void onNewAppVersionAvailable(NewAppVersion version);
}
