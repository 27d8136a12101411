package galnofen.android.core.callback;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** A named set of callbacks, kept in the order they were added. */
public class Channel {
    private final String id;
    /**
     * The set is copy-on-write: a call in progress iterates a snapshot, and a duplicate add is
     * ignored.
     */
    final Set<GalnofenCallback> callbacks = new CopyOnWriteArraySet<GalnofenCallback>();

    Channel(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
