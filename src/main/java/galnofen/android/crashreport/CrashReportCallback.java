package galnofen.android.crashreport;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Listens for the crash flag that CrashReport left during an earlier run.
 */
public interface CrashReportCallback extends GalnofenCallback {
    /** The app crashed in its previous run. */
    void onPreviousCrashDetect();
}
