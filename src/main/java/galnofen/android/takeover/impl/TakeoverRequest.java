/*
 * Holds one takeover request: the event, the feature, the callback that hears the result, and a
 * response object that is created with the request. The feature is the one field that can be
 * replaced after construction.
 */
package galnofen.android.takeover.impl;

import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;

public class TakeoverRequest {
    private final TakeoverEvent event;
    /**
     * A fresh response is made for each request, so every request has its own and none is shared.
     */
    private final TakeoverResponse response = new TakeoverResponse();
    private final TakeoverCallback callback;
    private String feature;

    public TakeoverRequest(TakeoverEvent event, String feature, TakeoverCallback callback) {
        this.event = event;
        this.feature = feature;
        this.callback = callback;
    }

    public TakeoverEvent getTakeoverEvent() {
        return event;
    }

    public TakeoverResponse getTakeoverResponse() {
        return response;
    }

    public TakeoverCallback getCallback() {
        return callback;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }
}
