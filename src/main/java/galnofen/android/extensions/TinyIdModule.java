/*
 * Exposes tiny id create and find by passing them to the plugin registered as tinyid, after boot
 * stores the Galnofen instance and registers the two API handlers. Plugin lookup errors and API
 * errors are caught and reported through TinyIdCallback as a TinyIdException with a null first
 * argument, so neither method throws checked exceptions.
 */
package galnofen.android.extensions;

import galnofen.android.Galnofen;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.callback.Channel;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.core.plugin.PluginException;
import galnofen.android.plugins.TinyidPlugin;
import galnofen.android.tinyid.TinyIdCallback;
import galnofen.android.tinyid.TinyIdException;
import galnofen.android.tinyid.impl.TinyIdCreateApiHandler;
import galnofen.android.tinyid.impl.TinyIdFindApiHandler;

public class TinyIdModule implements galnofen.android.core.module.Module {

    private Galnofen galnofen;

    public static TinyIdModule getModule() throws ModuleNotFoundException {
        try {
            return (TinyIdModule)Galnofen.getInstance().getModule(TinyIdModule.class);
        } catch (ClassCastException e) {
            throw new ModuleNotFoundException(e);
        }
    }

    @Override
    public void boot(Galnofen instance) {
        // Must run before create, find or getCallback, which all use galnofen.
        galnofen = instance;
        galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new TinyIdCreateApiHandler(this));
        galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new TinyIdFindApiHandler(this));

    }

    public void create() {
        try {
            // A PluginException, from the lookup or the call, is reported as Internal Error and an
            // ApiException as Internal Api Error; the cause is not attached.
            this.getPlugin().create();
        } catch (PluginException e) {
            getCallback().onTinyIdCreate(null, new TinyIdException("Internal Error"));
        } catch (ApiException e) {
            getCallback().onTinyIdCreate(null, new TinyIdException("Internal Api Error"));
        }
    }

    public void find(String clickId) {
        try {
            this.getPlugin().find(clickId);
        } catch (PluginException e) {
            getCallback().onTinyIdFind(null, new TinyIdException("Internal Error"));
        } catch (ApiException e) {
            getCallback().onTinyIdFind(null, new TinyIdException("Internal Api Error"));
        }
    }

    public TinyIdCallback getCallback() {
        Channel clientChannel = galnofen.getGalnofenServices().getCallbackCenter().getChannelManager()
                .getDefaultChannel();
        Channel systemChannel = galnofen.getGalnofenServices().getCallbackCenter().getChannelManager()
                .getSystemChannel();
        // Channels are passed system first, then default, the reverse of MembershipModule.
        return galnofen.getGalnofenServices().getCallbackCenter()
                .getCallback(TinyIdCallback.class, systemChannel, clientChannel);
    }

    public TinyidPlugin getPlugin() throws PluginException {
        // Looked up by name on each call; the cast fails with ClassCastException if another type
        // is registered under tinyid.
        return (TinyidPlugin)galnofen.getPluginManager().getPlugin("tinyid");
    }

}
