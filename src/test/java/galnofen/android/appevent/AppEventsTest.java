/*
 * Checks that the partytrack and appdriver trackers start with their configured ids and keys, and
 * that reported events reach them under the codes their "ppa" mappings give. It also checks that
 * an install-referrer broadcast reaches partytrack, and that a completed purchase is reported only
 * to the tracker whose trackIap is true.
 */
package galnofen.android.appevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;


import galnofen.android.Galnofen;
import galnofen.android.SdkTestBase;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.virtualstore.impl.data.IapAppStoreInfo;
import galnofen.android.virtualstore.impl.data.IapTransaction;

import it.partytrack.sdk.Track;
import net.adways.appdriver.sdk.AppDriverTracker;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppEventsTest extends SdkTestBase {

    @Test
    public void eventsReferralAndPurchasesReachTheTrackersUnderTheirCodes() throws Exception {
        // The trackers' recorded calls live in static lists, so entries left by earlier tests are
        // dropped first.
        Track.calls.clear();
        AppDriverTracker.calls.clear();
        backend("galnofen-dev-key");
        startGame("{\"apiUrl\":\"http://127.0.0.1:18080/api\",\"plugins\":{"
                + "\"partytrack\":{\"appId\":12,\"appKey\":\"pt-key\",\"trackIap\":true,\"ppa\":{\"_\":\"other\",\"mappings\":{\"level_up\":101,\"tutorial\":\"tut\"}}},"
                + "\"appdriver\":{\"siteId\":5,\"siteKey\":\"ad-key\",\"trackIap\":false,\"ppa\":{\"mappings\":{\"level_up\":\"A1\"}}}}}");
        assertTrue(Track.calls.contains("start 12 pt-key"));
        assertTrue(AppDriverTracker.calls.contains("request 5 ad-key"));

        // For partytrack, level_up becomes 101 and tutorial becomes "tut", while boss has no
        // mapping and takes the "_" value "other". Appdriver maps only level_up and has no "_", so
        // its last call stays "action A1".
        AppEvents.report("level_up", null, game.get());
        AppEvents.report("tutorial", null, game.get());
        AppEvents.report("boss", null, game.get());
        // An always-true condition just idles the main looper once, letting the posted reports
        // run.
        await(() -> true);
        assertEquals("[event 101, event tut, event other]", Track.calls.subList(Track.calls.size() - 3, Track.calls.size()).toString());
        assertEquals("action A1", AppDriverTracker.calls.get(AppDriverTracker.calls.size() - 1));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage("cocos2dx.galnofen").putExtra("referrer", "utm_source=friend"));
        await(() -> Track.calls.contains("referrer utm_source=friend"));

        CallbackCenter center = Galnofen.getInstance().getGalnofenServices().getCallbackCenter();
        IapTransaction transaction = new IapTransaction("amazoniap", "gems100", "com.game.gems100");
        // The purchase goes straight to the TrackIapCallback on the system channel. Partytrack
        // records the title, price, currency and the trailing "1", while appdriver, with trackIap
        // false, records no payment.
        center.getCallback(TrackIapCallback.class, center.getChannelManager().getSystemChannel()).onPurchaseEventComplete(new TrackIapInfo(
                transaction, new IapAppStoreInfo(new JSONObject("{\"localCurrency\":\"USD\",\"localPrice\":\"0.99\",\"productTitle\":\"100 gems\"}")), "1"));
        assertEquals("payment 100 gems 0.99 USD 1", Track.calls.get(Track.calls.size() - 1));
        assertTrue(AppDriverTracker.calls.stream().noneMatch(c -> c.startsWith("payment")));
    }
}
