package galnofen.android.core.api;

import galnofen.android.util.JsonHelper;

import org.json.JSONObject;

/** The params of an answer: the result fields and the request's echoed cargo. */
public class ApiParams {
    private final JSONObject params;

    /**
     * ApiPayload passes an empty object when the answer has no params, never null.
     */
    public ApiParams(JSONObject params) {
        this.params = params;
    }

    public JSONObject getParams() {
        return params;
    }

    public JsonHelper.Traverse getParamTraverse(String key) {
        return JsonHelper.traverse(params, key);
    }
}
