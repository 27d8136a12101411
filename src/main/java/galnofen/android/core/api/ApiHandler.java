package galnofen.android.core.api;

/** Receives the backend's answers to one API method. */
public interface ApiHandler {
    String getApiMethod();

    /**
     * Both are called on the main thread. The failure path is taken when the answer carries
     * "error".
     */
    void handleFailure(Api api, ApiPayload payload);

    void handleResponse(Api api, ApiPayload payload);
}
