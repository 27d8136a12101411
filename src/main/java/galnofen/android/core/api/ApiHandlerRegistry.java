package galnofen.android.core.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The handler of each API method; a later handler for the same method replaces the earlier. */
public class ApiHandlerRegistry {
    private final Map<String, ApiHandler> handlers = new ConcurrentHashMap<String, ApiHandler>();

    public void registerApiHandler(ApiHandler handler) {
        // The key is getApiMethod(). A null method name makes ConcurrentHashMap throw
        // NullPointerException.
        handlers.put(handler.getApiMethod(), handler);
    }

    public ApiHandler getApiHandler(String method) {
        // This answers null when the method has no handler, and ApiManager then drops the answer.
        return handlers.get(method);
    }
}
