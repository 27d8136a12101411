/*
 * Outcomes of AppState's backup and restore requests, and conflicts between device and backend
 * state; a failed save has no callback here.
 */
package galnofen.android.appstate;

import galnofen.android.core.callback.GalnofenCallback;

public interface AppStateCallback extends GalnofenCallback {
    void onAppStateBackupComplete(String owner);

    void onAppStateBackupFail(String owner, AppStateException e);

    void onAppStateConflict(String owner, AppStateConflict conflict);

    void onAppStateRestoreComplete(String owner);

    void onAppStateRestoreFail(String owner, AppStateException e);
}
