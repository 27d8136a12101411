/*
 * Maps method names to handlers; registering a second handler for the same name replaces the
 * first.
 */
package galnofen.android.core.method;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The method handlers by method name. */
public class MethodHandlerRegistry {
    private final Map<String, MethodHandler> handlers = new ConcurrentHashMap<String, MethodHandler>();

    public void registerMethodHandler(MethodHandler handler) {
        handlers.put(handler.getMethod(), handler);
    }

    public MethodHandler getMethodHandler(String method) {
        // The null check is needed because ConcurrentHashMap rejects null keys.
        return method != null ? handlers.get(method) : null;
    }
}
