/*
 * Immutable pair of an API method name and its JSON params, handed to ApiHandler methods together
 * with the payload.
 */
package galnofen.android.core.api;

import org.json.JSONObject;

/** One API request: the method and its params. */
public class Api {
    private final String method;
    private final JSONObject params;

    public Api(String method, JSONObject params) {
        this.method = method;
        this.params = params;
    }

    public String getMethod() {
        return method;
    }

    public JSONObject getParams() {
        return params;
    }
}
