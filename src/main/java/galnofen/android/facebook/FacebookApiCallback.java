/*
 * Receives executeApi's outcome: the response map or a FacebookApiException, each with the
 * caller's cargo object passed back.
 */
package galnofen.android.facebook;

import java.util.Map;

import galnofen.android.core.callback.GalnofenCallback;

import org.json.JSONObject;

public interface FacebookApiCallback extends GalnofenCallback {
    void onFacebookApiResponse(Map<String, Object> response, JSONObject cargo);

    void onFacebookApiFail(FacebookApiException e, JSONObject cargo);
}
