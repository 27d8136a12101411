/*
 * Receives showDialog's outcome: the dialog's result Bundle, a cancel, or the exception that ended
 * it, each with the caller's cargo.
 */
package galnofen.android.facebook;

import android.os.Bundle;

import galnofen.android.core.callback.GalnofenCallback;

import org.json.JSONObject;

public interface FacebookDialogCallback extends GalnofenCallback {
    void onFacebookDialogResponse(Bundle response, JSONObject cargo);

    void onFacebookDialogCancel(JSONObject cargo);

    void onFacebookDialogFail(Exception e, JSONObject cargo);
}
