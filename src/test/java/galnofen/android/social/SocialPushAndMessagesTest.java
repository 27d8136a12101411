/*
 * Runs the SDK's Facebook, Google+, push, message, app version and network paths under
 * Robolectric, and records each callback as a short string in one list that the tests wait on and
 * check. The inner App implements every callback interface and builds each string from the
 * callback's arguments. A test registers an App in one of two ways: through Galnofen.setCallback
 * after start, or through GameActivity.callback before startGame. It then drives the SDK and waits
 * with last or await until the expected string shows up. JUnit makes a new test instance for each
 * test method, so a test sees only the events added during its own run.
 */
package galnofen.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.facebook.Session;
import com.google.android.gms.plus.PlusClient;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.Galnofen;
import galnofen.android.GameActivity;
import galnofen.android.SdkTestBase;
import galnofen.android.appversioncheck.AppVersionCallback;
import galnofen.android.appversioncheck.NewAppVersion;
import galnofen.android.core.method.MethodHandler;
import galnofen.android.facebook.Facebook;
import galnofen.android.facebook.FacebookApiCallback;
import galnofen.android.facebook.FacebookApiException;
import galnofen.android.facebook.FacebookDialogCallback;
import galnofen.android.facebook.FacebookSessionCallback;
import galnofen.android.googleplus.GooglePlus;
import galnofen.android.message.Message;
import galnofen.android.message.TextMessage;
import galnofen.android.message.TextMessageCallback;
import galnofen.android.message.UntypedMessageCallback;
import galnofen.android.network.NetworkStatus;
import galnofen.android.network.NetworkStatusChangeCallback;
import galnofen.android.pushnotification.PushMessage;
import galnofen.android.pushnotification.PushMessageCallback;
import galnofen.android.pushnotification.PushNotification;
import galnofen.android.pushnotification.google.GooglePushNotificationCallback;
import galnofen.android.pushnotification.google.GooglePushRegistrationException;
import galnofen.android.tinyid.TinyIdCallback;
import galnofen.android.tinyid.TinyIdException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocialPushAndMessagesTest extends SdkTestBase {
    /**
     * A copy-on-write list lets the test thread read and scan events while callbacks add to it
     * from other threads, without a ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();

    /**
     * The format of each string is what the assertions compare against, so changing a format means
     * changing the matching expected strings in the tests.
     */
    private class App implements FacebookSessionCallback, FacebookApiCallback, FacebookDialogCallback, GooglePushNotificationCallback,
            PushMessageCallback, TextMessageCallback, UntypedMessageCallback, AppVersionCallback, NetworkStatusChangeCallback, TinyIdCallback {
        public void onFacebookLogin() {
            events.add("login");
        }

        public void onFacebookCancelLogin() {
            events.add("cancelLogin");
        }

        public void onFacebookLogout() {
            events.add("logout");
        }

        public void onFacebookSessionFail(Exception e) {
            events.add("sessionFail");
        }

        public void onFacebookApiResponse(Map<String, Object> response, JSONObject cargo) {
            // A missing map key gives null, and string concatenation prints it as "null". The read
            // of "me" therefore gives "api Player null 1" and the feed post gives "api null high
            // score 3". optInt gives 0 when the cargo has no n.
            events.add("api " + response.get("name") + " " + response.get("message") + " " + cargo.optInt("n"));
        }

        public void onFacebookApiFail(FacebookApiException e, JSONObject cargo) {
            events.add("apiFail " + cargo.optInt("n"));
        }

        public void onFacebookDialogResponse(Bundle response, JSONObject cargo) {
            // containsKey turns the presence of post_id into true or false, so a dialog that posts
            // is recorded as its link followed by true.
            events.add("dialog " + response.getString("link") + " " + response.containsKey("post_id"));
        }

        public void onFacebookDialogCancel(JSONObject cargo) {
            events.add("dialogCancel");
        }

        public void onFacebookDialogFail(Exception e, JSONObject cargo) {
            events.add("dialogFail");
        }

        public void onGooglePushRegister(String token) {
            events.add("pushRegister " + token);
        }

        public void onGooglePushRegistrationFail(GooglePushRegistrationException e) {
            // This records the message of the cause, not of the wrapping exception, and so it
            // needs a cause; getCause() returning null would throw here.
            events.add("pushRegisterFail " + e.getCause().getMessage());
        }

        public void onGooglePushUnregister(String token) {
            events.add("pushUnregister");
        }

        public void onPushMessageReceive(PushMessage message) {
            // optString gives an empty string when the cargo has no gift, and the event then ends
            // in a space.
            events.add("push " + message.getSource() + " " + message.getCargo().optString("gift"));
        }

        public void onTextMessageReceive(TextMessage message) {
            events.add("text " + message.getText(""));
        }

        public void onUntypedMessageReceive(Message message) {
            events.add("untyped " + message.getAttachment().getFileName());
        }

        public void onNewAppVersionAvailable(NewAppVersion version) {
            events.add("newVersion " + version.isCriticalUpdate());
        }

        public void onNetworkStatusChange(NetworkStatus status) {
            events.add("online " + status.isOnline());
        }

        /**
         * These are left empty so tiny id results add no events and cannot change what last sees
         * as the newest entry.
         */
        public void onTinyIdCreate(String tinyId, TinyIdException e) {
        }

        public void onTinyIdFind(String tinyId, TinyIdException e) {
        }
    }

    /**
     * Only the newest entry is compared, so a repeated name matches only after some other event
     * has come in between. For example, after the first login the list ends with "apiFail 2", so
     * the second last("login") waits for the publish login.
     */
    private void last(String event) throws InterruptedException {
        // The isEmpty check keeps get from being called with index -1 on an empty list.
        await(() -> !events.isEmpty() && events.get(events.size() - 1).equals(event));
    }

    @Test
    public void facebookLoginsApiCallsDialogsAndCancels() throws Exception {
        start();
        Galnofen.setCallback(new App());
        Facebook.loginForRead(game.get());
        last("login");
        assertTrue(Facebook.isLoggedIn());
        // Each request gets its own n in the cargo, so the event string shows which call was
        // answered.
        Facebook.executeApi(game.get(), "me", null, null, Facebook.HttpMethod.GET, new JSONObject("{\"n\":1}"));
        last("api Player null 1");
        Bundle post = new Bundle();
        post.putString("message", "high score");
        // Only the read login has happened at this point, and the test expects this post to fail
        // with cargo 2. After loginForPublish, the same post is expected to succeed with cargo 3.
        Facebook.executeApi(game.get(), "me/feed", post, Arrays.asList("publish_actions"), Facebook.HttpMethod.POST, new JSONObject("{\"n\":2}"));
        last("apiFail 2");
        Facebook.loginForPublish(game.get(), Arrays.asList("publish_actions"));
        last("login");
        Facebook.executeApi(game.get(), "me/feed", post, Arrays.asList("publish_actions"), Facebook.HttpMethod.POST, new JSONObject("{\"n\":3}"));
        last("api null high score 3");

        Bundle link = new Bundle();
        link.putString("link", "http://game.example");
        Facebook.showDialog(game.get(), "feed", link, null);
        last("dialog http://game.example true");
        // The test expects the step after each cancelNext to end as a cancel: here it is the
        // dialog, and later it is the read login.
        Session.cancelNext();
        Facebook.showDialog(game.get(), "feed", link, null);
        last("dialogCancel");

        Facebook.logout();
        last("logout");
        assertFalse(Facebook.isLoggedIn());
        // After logout, the same dialog is expected to fail rather than be cancelled.
        Facebook.showDialog(game.get(), "feed", link, null);
        last("dialogFail");
        Session.cancelNext();
        Facebook.loginForRead(game.get());
        last("cancelLogin");
    }

    @Test
    public void googlePlusLoginPlusOneAndLogout() throws Exception {
        // PlusClient keeps static state such as plusOnes, so the test resets it both at the start
        // and at the end to keep it from leaking into other tests.
        PlusClient.reset();
        start();
        GooglePlus.login();
        assertTrue(GooglePlus.isLoggedIn());
        GooglePlus.loadPlusOneButton("http://game.example");
        GooglePlus.logout(true);
        assertFalse(GooglePlus.isLoggedIn());
        // This load happens after logout and is expected to record nothing, so plusOnes holds only
        // the first URL.
        GooglePlus.loadPlusOneButton("http://game.example/again");
        assertEquals(Arrays.asList("http://game.example"), PlusClient.plusOnes);
        // With the account removed, login is expected to leave the player logged out.
        PlusClient.removeAccount();
        GooglePlus.login();
        assertFalse(GooglePlus.isLoggedIn());
        PlusClient.reset();
    }

    @Test
    public void pushMessagesAppVersionAndNetwork() throws Exception {
        // A newer critical version on the backend is expected to reach onNewAppVersionAvailable as
        // "newVersion true" once the game starts.
        backend("galnofen-dev-key").latestVersion = "2.0";
        backend.latestVersionCritical = true;
        // The App is set before startGame, unlike the start-then-setCallback order, so it is in
        // place for callbacks that fire during startup, such as the version check.
        GameActivity.callback = new App();
        startGame(null);
        await(() -> events.contains("newVersion true"));
        String installId = Galnofen.getDeviceId().getInstallId();
        await(() -> backend.pushTokens.containsKey(installId));
        // The token the backend stores for this install must equal the registration id that
        // PushNotification holds.
        assertEquals(PushNotification.getRegistrationId(), backend.pushTokens.get(installId));

        // A one-element array lets the anonymous handler store the params it receives even though
        // the local variable is final.
        final JSONObject[] rewarded = new JSONObject[1];
        // This registers a handler for "reward". Only handlePushInvoke does anything, so a
        // non-null rewarded[0] shows that the push path sent the invoke entry to the push handler.
        Galnofen.getInstance().getGalnofenServices().getMethodHandlerRegistry().registerMethodHandler(new MethodHandler() {
            public String getMethod() {
                return "reward";
            }

            public void handlePushInvoke(JSONObject params) {
                rewarded[0] = params;
            }

            public void handleEventInvoke(String event, JSONObject params) {
            }

            public void handleInvoke(JSONObject params) {
            }

            public void handleServerInvoke(JSONObject params) {
            }

            public void handleWebInvoke(JSONObject params, String host) {
            }
        });
        // The broadcast acts as a received push. The message extra carries the source and cargo,
        // and the invoke extra carries a list of method calls. It is expected to give "push ops
        // gems" and to call reward with gems 5.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("cocos2dx.galnofen")
                .putExtra("message", "{\"source\":\"ops\",\"cargo\":{\"gift\":\"gems\"}}")
                .putExtra("invoke", "[{\"method\":\"reward\",\"params\":{\"gems\":5}}]"));
        last("push ops gems");
        assertEquals(5, rewarded[0].getInt("gems"));

        // Two messages are queued: one typed as text, and one with only an attachment. They are
        // expected to arrive as a text callback and an untyped callback.
        backend.outbox.add(new JSONObject("{\"type\":\"text\",\"text\":\"Welcome back\"}"));
        backend.outbox.add(new JSONObject("{\"source\":\"ops\",\"attachment\":{\"fileName\":\"map.bin\",\"url\":\"http://127.0.0.1:18080/files/map.bin\"}}"));
        galnofen.android.extensions.TinyIdModule.getModule().create();
        // Only the untyped message is awaited as the newest event; the text message must already
        // be in the list by that time.
        last("untyped map.bin");
        assertTrue(events.contains("text Welcome back"));

        stop();
        // The second run reports latest version 1.0 and is expected to raise no new version event.
        backend("galnofen-dev-key").latestVersion = "1.0";
        GameActivity.callback = new App();
        startGame(null);
        // With no active network info, the connectivity broadcast that follows is expected to
        // report the device as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        last("online false");
        // The first run's "newVersion true" is still in the list, so a count of exactly one proves
        // the second run reported nothing.
        assertEquals(1, events.stream().filter(e -> e.startsWith("newVersion")).count());

        stop();
        backend("galnofen-dev-key");
        GameActivity.callback = new App();
        startGame(null);
        // The third start is expected to fail push registration, and the failure is recorded with
        // the message of its cause.
        await(() -> events.contains("pushRegisterFail SERVICE_NOT_AVAILABLE"));
    }
}
