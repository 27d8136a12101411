/*
 * Registers callbacks per channel and builds dynamic proxies that fan one interface call out to
 * every matching callback. Adding or removing a callback notifies the CallbackChangeCallback
 * listeners on the system channel through the same proxy mechanism.
 */
package galnofen.android.core.callback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import galnofen.android.core.plugin.callbacks.CallbackChangeCallback;
import galnofen.android.util.Logger;

/**
 * Holds the callbacks by channel. getCallback answers a proxy that hands each call to every
 * callback of that type on the given channels (all channels when none is given), in channel order;
 * with none registered the call goes nowhere.
 */
public class CallbackCenter {
    private static final Logger log = new Logger(CallbackCenter.class);
    private final ChannelManager channelManager = new ChannelManager();

    public ChannelManager getChannelManager() {
        return channelManager;
    }

    public Channel getChannel(String id) {
        return channelManager.getChannel(id);
    }

    public void addCallback(GalnofenCallback callback, Channel... channels) {
        for (Channel channel : channels) {
            channel.callbacks.add(callback);
        }
        // Every add notifies, even when no channels are given or the callback was already present;
        // the added callback is told too if it is itself a listener.
        getCallback(CallbackChangeCallback.class, channelManager.getSystemChannel()).onCallbackAdd(callback);
    }

    public void addCallbackToSystemChannel(GalnofenCallback callback) {
        addCallback(callback, channelManager.getSystemChannel());
    }

    public void removeCallback(GalnofenCallback callback, String channelId) {
        // Only a real removal notifies; an unknown channel id is created empty by getChannel.
        if (channelManager.getChannel(channelId).callbacks.remove(callback)) {
            getCallback(CallbackChangeCallback.class, channelManager.getSystemChannel()).onCallbackRemove(callback);
        }
    }

    public void removeCallbackOnSystemChannel(GalnofenCallback callback) {
        removeCallback(callback, channelManager.getSystemChannel().getId());
    }

    @SuppressWarnings("unchecked")
    public <T> T getCallback(final Class<T> type, Channel... channels) {
        // With no channels the live view of the map is used, so channels created after this proxy
        // is built are still reached.
        final Collection<Channel> targets = channels.length > 0 ? Arrays.asList(channels) : channelManager.getChannels();
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // equals, hashCode and toString run on the handler itself, not on any callback.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                // A set, so a callback registered on two channels is called once, at its first
                // position.
                Set<Object> receivers = new LinkedHashSet<Object>();
                for (Channel channel : targets) {
                    for (GalnofenCallback callback : channel.callbacks) {
                        if (type.isInstance(callback)) {
                            receivers.add(callback);
                        }
                    }
                }
                for (Object receiver : new ArrayList<Object>(receivers)) {
                    try {
                        method.invoke(receiver, args);
                    } catch (InvocationTargetException e) {
                        // A throwing callback is logged and the remaining receivers still run.
                        log.e("callback %s.%s failed", type.getSimpleName(), method.getName(), e.getCause());
                    }
                }
                // Every call yields null, so the return values of the callbacks are dropped.
                return null;
            }
        });
    }
}
