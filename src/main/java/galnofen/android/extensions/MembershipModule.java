/*
 * Exposes membership operations by passing each call to the plugin registered as membership, after
 * boot has stored the Galnofen instance and registered the member API handlers. Create, find,
 * findOrCreate, link and unlink wrap JSON, API and membership errors from the plugin in a
 * MembershipException and deliver it through MembershipCallback instead of throwing. These methods
 * report nothing here on success. A PluginException from fetching the plugin propagates to the
 * caller.
 */
package galnofen.android.extensions;

import galnofen.android.Galnofen;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.callback.ChannelManager;
import galnofen.android.core.exception.ModuleNotFoundException;
import galnofen.android.core.plugin.PluginException;
import galnofen.android.membership.Identity;
import galnofen.android.membership.Member;
import galnofen.android.membership.MembershipCallback;
import galnofen.android.membership.MembershipException;
import galnofen.android.membership.impl.MemberCreateApiHandler;
import galnofen.android.membership.impl.MemberFindApiHandler;
import galnofen.android.membership.impl.MemberFindOrCreateApiHandler;
import galnofen.android.membership.impl.MemberLinkApiHandler;
import galnofen.android.membership.impl.MemberSetCurrentApiHandler;
import galnofen.android.membership.impl.MemberUnlinkApiHandler;
import galnofen.android.membership.impl.MemberUnsetCurrentApiHandler;
import galnofen.android.plugins.MembershipPlugin;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MembershipModule implements galnofen.android.core.module.Module {

    private Logger log = Logger.getLogger(MembershipModule.class);

    private Galnofen galnofen;

    /**
     * A ClassCastException from the lookup is rethrown as ModuleNotFoundException.
     */
    public static MembershipModule getModule() throws ModuleNotFoundException {
        try {
            return (MembershipModule)Galnofen.getInstance().getModule(MembershipModule.class);
        } catch (ClassCastException e) {
            throw new ModuleNotFoundException(e);
        }
    }

    /**
     * The plugin is looked up by name on every call and cast to MembershipPlugin, so a plugin of
     * another type under that name fails with ClassCastException.
     */
    private MembershipPlugin getPlugin() throws PluginException {
        return (MembershipPlugin)galnofen.getPluginManager().getPlugin("membership");
    }

    @Override
    public void boot(Galnofen instance) {
        // boot must run before any other method, because they all dereference galnofen.
        galnofen = instance;
        // These handlers get this module so API calls can reach the methods below; the set-current
        // and unset-current handlers are created without it.
        galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new MemberCreateApiHandler(this));
        galnofen.getGalnofenServices().getApiHandlerRegistry()
                .registerApiHandler(new MemberFindOrCreateApiHandler(this));
        galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new MemberFindApiHandler(this));
        galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new MemberLinkApiHandler(this));
        galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new MemberUnlinkApiHandler(this));
        galnofen.getGalnofenServices().getApiHandlerRegistry().registerApiHandler(new MemberSetCurrentApiHandler());
        galnofen.getGalnofenServices().getApiHandlerRegistry()
                .registerApiHandler(new MemberUnsetCurrentApiHandler());
    }

    public void create(JSONObject param) throws PluginException {
        MembershipException exception = null;
        try {
            // JSON, membership and API errors are caught; others, including PluginException, reach
            // the caller.
            this.getPlugin().create(param);
        } catch (JSONException e) {
            // JSON and API failures are wrapped under a generic message with the cause attached,
            // while a MembershipException is passed on unchanged.
            exception = new MembershipException("Internal Error", e);
        } catch (MembershipException e) {
            exception = e;
        } catch (ApiException e) {
            exception = new MembershipException("Internal Error", e);
        }
        if (exception != null) {
            // The callback gets null for its first two arguments, along with the original param
            // and the error.
            getCallback().onMemberCreate(null, null, param, exception);
        }
    }

    public void find(String key, JSONObject param) throws PluginException {
        MembershipException exception = null;
        try {
            this.getPlugin().find(key, param);
        } catch (JSONException e) {
            exception = new MembershipException("Internal Error", e);
        } catch (MembershipException e) {
            exception = e;
        } catch (ApiException e) {
            exception = new MembershipException("Internal Error", e);
        }
        if (exception != null) {
            getCallback().onMemberFind(null, null, param, exception);
        }
    }

    public void find(Identity identity, JSONObject param) throws PluginException {
        MembershipException exception = null;
        try {
            this.getPlugin().find(identity, param);
        } catch (JSONException e) {
            exception = new MembershipException("Internal Error", e);
        } catch (MembershipException e) {
            exception = e;
        } catch (ApiException e) {
            exception = new MembershipException("Internal Error", e);
        }
        if (exception != null) {
            getCallback().onMemberFind(null, null, param, exception);
        }

    }

    public void findOrCreate(Identity identity, JSONObject param) throws PluginException {
        MembershipException exception = null;
        try {
            this.getPlugin().findOrCreate(identity, param);
        } catch (JSONException e) {
            exception = new MembershipException("Internal Error", e);
        } catch (MembershipException e) {
            exception = e;
        } catch (ApiException e) {
            exception = new MembershipException("Internal Error", e);
        }
        if (exception != null) {
            // Failures here are reported through onMemberFind, the same callback that find uses.
            getCallback().onMemberFind(null, null, param, exception);
        }
    }

    public MembershipCallback getCallback() {
        // Channels are passed default first, then system; TinyIdModule passes them in the opposite
        // order.
        ChannelManager channelManager = galnofen.getGalnofenServices().getCallbackCenter().getChannelManager();
        return galnofen.getGalnofenServices().getCallbackCenter()
                .getCallback(MembershipCallback.class, channelManager.getDefaultChannel(),
                        channelManager.getSystemChannel());
    }

    /**
     * Read straight from the plugin with no error handling beyond the declared PluginException.
     */
    public Member getCurrentMember() throws PluginException {
        return this.getPlugin().getCurrentMember();
    }

    public void link(Member fromMember, Identity identity, JSONObject param) throws PluginException {
        MembershipException exception = null;
        try {
            this.getPlugin().link(fromMember, identity, param);
        } catch (JSONException e) {
            exception = new MembershipException("Internal Error", e);
        } catch (ApiException e) {
            exception = new MembershipException("Internal Error", e);
        } catch (MembershipException e) {
            exception = e;
        }
        if (exception != null) {
            // Failure goes to onMemberLink with the same null arguments as create.
            getCallback().onMemberLink(null, null, param, exception);
        }
    }

    /**
     * When the plugin rejects the member with a MembershipException, this logs it and returns
     * false instead of throwing.
     */
    public boolean setCurrentMember(Member member) throws PluginException {
        try {
            this.getPlugin().setCurrentMember(member);
            return true;
        } catch (MembershipException e) {
            log.e("Set current memeber fail", e);
            return false;
        }
    }

    public void unlink(Member fromMember, Identity identity, JSONObject param) throws PluginException {
        MembershipException exception = null;
        try {
            this.getPlugin().unlink(fromMember, identity, param);
        } catch (JSONException e) {
            exception = new MembershipException("Internal Error", e);
        } catch (ApiException e) {
            exception = new MembershipException("Internal Error", e);
        } catch (MembershipException e) {
            exception = e;
        }
        if (exception != null) {
            // Failure goes to onMemberUnlink with the same null arguments as create.
            getCallback().onMemberUnlink(null, null, param, exception);
        }
    }

    public void unsetCurrentMember() throws PluginException {
        // There is no catch here, so any exception goes to the caller rather than to a callback.
        this.getPlugin().unsetCurrentMember();
    }

}
