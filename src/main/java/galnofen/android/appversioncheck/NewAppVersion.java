/*
 * Reads a newer version's details from JSON; a missing critical flag reads as false and a missing
 * appStoreUrl as null.
 */
package galnofen.android.appversioncheck;

import org.json.JSONObject;

/** A newer version of the app: {critical, appStoreUrl}. */
public class NewAppVersion {
    private final boolean critical;
    private final String appStoreUrl;

    public NewAppVersion(JSONObject json) {
        this.critical = json.optBoolean("critical");
        this.appStoreUrl = json.optString("appStoreUrl", null);
    }

    public boolean isCriticalUpdate() {
        return critical;
    }
}
