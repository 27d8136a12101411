/*
 * Reads the JSON body of a backend answer: success is the absence of an error key, and the
 * accessors fall back to an empty params object or to null rather than throwing.
 */
package galnofen.android.core.api;

import org.json.JSONObject;

/**
 * The backend's answer: {"params":{...}} on success, {"error":{"code","message"}} on failure.
 */
public class ApiPayload {
    private final JSONObject body;

    public ApiPayload(JSONObject body) {
        this.body = body;
    }

    public boolean isSuccess() {
        return !body.has("error");
    }

    public ApiParams getApiParams() {
        JSONObject params = body.optJSONObject("params");
        return new ApiParams(params != null ? params : new JSONObject());
    }

    public String getErrorCode() {
        JSONObject error = body.optJSONObject("error");
        // Null when error or its code is absent; a present code is returned as a string.
        return error != null && error.has("code") ? error.optString("code") : null;
    }

    public String getErrorMessage() {
        JSONObject error = body.optJSONObject("error");
        return error != null && error.has("message") ? error.optString("message") : null;
    }
}
