/*
 * Told of login success, login cancel, logout and any other session error from Facebook's login
 * and logout.
 */
package galnofen.android.facebook;

import galnofen.android.core.callback.GalnofenCallback;

public interface FacebookSessionCallback extends GalnofenCallback {
    void onFacebookLogin();

    void onFacebookCancelLogin();

    void onFacebookLogout();

    void onFacebookSessionFail(Exception e);
}
