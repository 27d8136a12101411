/*
 * A plugin that InstallReferrerReceiver tells of install-referrer broadcasts.
 */
package galnofen.android.core.plugin.interfaces;

import android.content.Context;
import android.content.Intent;

public interface InstallReferralPlugin extends Plugin {
    void onInstall(Context context, Intent intent);
}
