package galnofen.android.core.callback;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The default channel holds the app's callbacks, the system channel the SDK's own listeners; any
 * other id names a channel of its own (a view or a takeover).
 */
public class ChannelManager {
    private final Map<String, Channel> channels = new ConcurrentHashMap<String, Channel>();
    /**
     * Field initialisers run in order, so channels exists before these two calls.
     */
    private final Channel defaultChannel = getChannel("default");
    private final Channel systemChannel = getChannel("system");

    public Channel getDefaultChannel() {
        return defaultChannel;
    }

    public Channel getSystemChannel() {
        return systemChannel;
    }

    public Channel getChannel(String id) {
        // putIfAbsent then get means concurrent callers for the same id all receive one Channel.
        channels.putIfAbsent(id, new Channel(id));
        return channels.get(id);
    }

    Collection<Channel> getChannels() {
        return channels.values();
    }
}
