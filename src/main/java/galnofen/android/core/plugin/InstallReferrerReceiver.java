/*
 * Forwards an install-referrer broadcast to each loaded plugin that implements
 * InstallReferralPlugin.
 */
package galnofen.android.core.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import galnofen.android.Galnofen;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;

/** Hands the store's install-referrer broadcast to the InstallReferralPlugins of the running SDK. */
public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Before the SDK has an instance, the broadcast is dropped, not queued.
        if (Galnofen.getInstance() != null) {
            for (BasePlugin plugin : Galnofen.getInstance().getPluginManager().getPlugins()) {
                // Plugins are offered the intent in load order, whether or not their init has run.
                if (plugin instanceof InstallReferralPlugin) {
                    ((InstallReferralPlugin) plugin).onInstall(context, intent);
                }
            }
        }
    }
}
