/*
 * Drives the game bridge through scripts. Each test hands NativeGameExample.run a list of lines:
 * calls by their bridge names with JSON-like argument arrays, and directives starting with "@". It
 * joins the returned lines with newlines and asserts that every expected fragment occurs somewhere
 * in them. Matches are plain substrings, so the order between fragments is checked only where one
 * fragment spans a newline. The fragments expect call results after " = ", lines sent back to the
 * game after "< " and echoed script lines after "> ", and Robolectric supplies the Android
 * runtime.
 */
package cocos2dx.galnofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import example.NativeGameExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each job of the game through the bridge, as the native game calls it (see NativeGameExample). */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * Runs the script lines in order and gives the whole transcript as one string, so a fragment
     * may cross line breaks.
     */
    private static String play(String... lines) throws Exception {
        return String.join("\n", NativeGameExample.run(Arrays.asList(lines)));
    }

    /**
     * Asserts each fragment separately and puts the full transcript in the failure message; an
     * empty list of fragments asserts nothing.
     */
    private static void has(String output, String... parts) {
        for (String part : parts) {
            assertTrue(part + " not in\n" + output, output.contains(part));
        }
    }

    /**
     * Besides the status values, a non-JSON executeAPI argument sits between two isReady calls,
     * and a network status callback reporting online is expected.
     */
    @Test
    public void statusCargoDeviceAndPush() throws Exception {
        has(play("galnofen_isReady", "galnofen_getAppStatus", "galnofen_getGalnofenEnvarsCargo", "galnofen_getDeviceID",
                "galnofen_getPushDeviceToken", "galnofen_executeAPI [\"scoreSubmit\", \"not json\"]", "galnofen_isReady"),
                "galnofen_isReady = true", "galnofen_getAppStatus = 1", "galnofen_getGalnofenEnvarsCargo = {}", "\"installID\":",
                "galnofen_getPushDeviceToken = APA91-", "< nativeOnNetworkStatusChange {\"isOnline\":true");
    }

    /**
     * Gold is saved as 10 and the server state is set to 50, so the next save of 70 should raise a
     * conflict, which is resolved from local data. The server then holds 80 and a restore over a
     * local 75 conflicts again; resolving it from server data leaves 80 for getWithName. The
     * conflict payload is escaped three times because the data string sits inside the conflict
     * string inside the callback JSON. Backup, a restore for the unknown owner "nobody" and a null
     * name are checked at the end: the last should return false.
     */
    @Test
    public void appStateWithConflictsResolvedEachWay() throws Exception {
        has(play("galnofen_setWithName [\"gold\", \"10\", \"p1\"]", "galnofen_saveWithOwner [\"p1\"]", "@wait 300",
                "@state p1 {\"gold\":\"50\"}", "galnofen_setWithName [\"gold\", \"70\", \"p1\"]", "galnofen_saveWithOwner [\"p1\"]", "@wait 300",
                "galnofen_replaceConflictFromLocalData", "@state p1 {\"gold\":\"80\"}", "galnofen_setWithName [\"gold\", \"75\", \"p1\"]", "galnofen_restoreWithOwner [\"p1\"]", "@wait 300",
                "galnofen_restoreConflictFromServerData", "galnofen_getWithName [\"gold\", \"p1\"]", "galnofen_getNamesWithOwner [\"p1\"]",
                "galnofen_backupWithOwner [\"p1\"]", "galnofen_restoreWithOwner [\"nobody\"]", "@wait 300", "galnofen_setWithName [null, \"1\", \"p1\"]"),
                "nativeOnAppStateConflict {\"owner\":\"p1\",\"conflict\":\"{\\\"data\\\":\\\"{\\\\\\\"gold\\\\\\\":\\\\\\\"50\\\\\\\"}",
                "nativeOnAppStateConflict {\"owner\":\"p1\",\"conflict\":\"{\\\"data\\\":\\\"{\\\\\\\"gold\\\\\\\":\\\\\\\"80\\\\\\\"}",
                "galnofen_getWithName [\"gold\", \"p1\"] = 80", "= [\"gold\"]", "nativeOnAppStateBackupComplete {\"owner\":\"p1\"",
                "nativeOnAppStateRestoreFail {\"owner\":\"nobody\"", "galnofen_setWithName [null, \"1\", \"p1\"] = false");
    }

    /**
     * Both downloads fetch the same URL, but the second has a non-JSON cargo and is expected to
     * return false. Pause and resume of an unknown name return false, and after cancelling a.bin
     * the final queryAll is expected to be empty.
     */
    @Test
    public void downloadsQueryPauseCancel() throws Exception {
        has(play("@file a.bin 50000", "galnofen_downloadManagerDownloadFile [\"a.bin\", \"http://127.0.0.1:18080/files/a.bin\", null, {\"n\":1}]",
                "galnofen_downloadManagerDownloadFile [\"b.bin\", \"http://127.0.0.1:18080/files/a.bin\", null, \"not json\"]", "@wait 500",
                "galnofen_downloadManagerQuery [[\"a.bin\", \"b.bin\"]]", "galnofen_downloadManagerQueryAll", "galnofen_downloadManagerPause [\"nothing\"]",
                "galnofen_downloadManagerResume [\"nothing\"]", "galnofen_downloadManagerPauseAll", "galnofen_downloadManagerResumeAll",
                "galnofen_downloadManagerCancel [\"a.bin\"]", "galnofen_downloadManagerQueryAll"),
                "< nativeOnDownloadStart", "< nativeOnDownloadComplete", "null, \"not json\"] = false", "[[\"a.bin\", \"b.bin\"]] = [\"{",
                "galnofen_downloadManagerPause [\"nothing\"] = false", "galnofen_downloadManagerResume [\"nothing\"] = false", "< nativeOnDownloadCancel",
                "galnofen_downloadManagerQueryAll = []");
    }

    @Test
    public void storeQueriesUnpaidPurchaseAndRestore() throws Exception {
        has(play("@catalogue {\"products\":[{\"productId\":\"gems\",\"type\":\"Consumable\"}],\"packages\":[{\"packageId\":\"gems100\",\"section\":\"gems\","
                + "\"bundles\":[{\"productId\":\"gems\",\"quantity\":100}],\"appStoreSkus\":{\"amazoniap\":\"com.game.gems100\"}}]}",
                "@install com.amazon.mas.test", "@amazon com.game.gems100 CONSUMABLE $0.99 100 gems", "galnofen_queryProductsByIdsArray [[\"gems\"]]", "galnofen_queryProductPackagesByIdsArray [[\"gems100\"]]",
                "galnofen_queryProductPackagesByQueryJson [[\"gems\"], []]", "galnofen_queryProductsByIdsArray [\"not json\"]", "galnofen_queryProductPackagesByIdsArray [[\"none\"]]",
                "galnofen_purchaseWithPackageId [\"gems100\"]", "galnofen_restorePurchase"),
                "nativeOnProductsQueryComplete [\"{\\\"cargo\\\":\\\"\\\",\\\"productid\\\":\\\"gems\\\"", "$ 0.99", "nativeOnProductPackagesQueryComplete [\"{\\\"packageid\\\":\\\"gems100\\\"",
                "nativeOnProductsQueryComplete []", "nativeOnProductPackagesQueryComplete []", "nativeOnProductPurchaseFail {\"package\":\"{\\\"packageid\\\":\\\"gems100\\\"", "\\\"description\\\":\\\"FAILED\\\"",
                "nativeOnProductRestoreComplete []");
        // Every thread recorded by ShadowGalnofenCallBack must be named GLThread; the list is
        // compared with that many copies of the name, so an empty list also passes.
        assertEquals(Collections.nCopies(ShadowGalnofenCallBack.threads.size(), "GLThread"), ShadowGalnofenCallBack.threads);
    }

    /**
     * Only the configured name "welcome" should report a takeover. Loads happen both while blocked
     * and after unblocking. A load callback with the cargo "{}" is expected, along with a failure
     * naming the missing "other" video takeover and an offerwall load that carries its cargo
     * {"at":"shop"}.
     */
    @Test
    public void takeoversLoadAndBlock() throws Exception {
        has(play("@image t.png 300 200", "@takeover welcome {\"takeoverId\":\"w\",\"images\":[{\"width\":300,\"height\":200,\"url\":\"http://127.0.0.1:18080/files/t.png\"}]}",
                "galnofen_hasTakeover [\"welcome\"]", "galnofen_hasTakeover [\"other\"]", "galnofen_setBlockTakeOver [true]",
                "galnofen_loadTakeoverForName [\"welcome\", null, \"not json\"]", "@wait 500", "galnofen_loadTakeoverForName [\"other\", \"video\", {}]",
                "galnofen_setBlockTakeOver [false]", "galnofen_loadTakeoverForName [\"wall\", \"offerwall\", {\"at\":\"shop\"}]"),
                "galnofen_hasTakeover [\"welcome\"] = true", "galnofen_hasTakeover [\"other\"] = false", "< nativeOnTakeoverLoad {\"cargo\":\"{}\"}",
                "< nativeOnTakeoverFail {\"cargo\":\"{}\",\"exception\":\"{\\\"name\\\":\\\"class galnofen.android.GalnofenException\\\",\\\"description\\\":\\\"No takeover other for video",
                "< nativeOnTakeoverLoad {\"cargo\":\"{\\\"at\\\":\\\"shop\\\"}\"}");
    }

    /**
     * Size 1 and alignment 0 are expected to lay the 728x90 image view out at the top beside the
     * game surface. After removeAd, the fragment ending in a newline proves the layout line holds
     * the surface view alone. Loading the unknown "side" banner is expected to fail.
     */
    @Test
    public void bannersAreLaidOutBlockedAndRemoved() throws Exception {
        has(play("@image b.png 728 90", "@banner top {\"bannerId\":\"t\",\"images\":[{\"width\":728,\"height\":90,\"url\":\"http://127.0.0.1:18080/files/b.png\"}]}",
                "galnofen_setBannerSize [1]", "galnofen_setBannerAlign [0]", "galnofen_loadBannerAdWithName [\"top\", {}]", "@wait 500", "@layout",
                "galnofen_removeAd", "@layout", "galnofen_setBlockAd [true]", "galnofen_loadBannerAdWithName [\"top\", {}]", "@wait 500", "@layout",
                "galnofen_loadBannerAdWithName [\"side\", {}]"),
                "nativeOnBannerAdInit {\"cargo\":\"{\\\"bannerSize\\\":\\\"728x90\\\"}\"}", "@layout Cocos2dxGLSurfaceView GalnofenWebImageView 728x90 top",
                "< nativeOnBannerAdDismiss", "> @layout Cocos2dxGLSurfaceView\n", "nativeOnBannerAdFail {\"cargo\"");
    }

    @Test
    public void appEventsAndTheReferralReachTheTrackers() throws Exception {
        has(play("galnofen_reportGalnofenAppEvent [\"level_up\", {\"level\":2}]", "galnofen_reportGalnofenAppEvent [\"boss\", \"\"]",
                "@referrer utm_source=friend", "@wait 200", "@tracked"),
                "event 101, referrer utm_source=friend]", "action LEVEL_UP]");
    }

    /**
     * Expects the newer version to arrive as non-critical, the push's nested message JSON to be
     * unwrapped, the outbox text to reach the game and going offline to be reported.
     */
    @Test
    public void pushesMessagesANewVersionAndTheNetwork() throws Exception {
        has(play("@latestVersion 2.0", "@push {\"message\":\"{\\\"source\\\":\\\"ops\\\"}\"}", "@outbox {\"type\":\"text\",\"text\":\"Hi\"}",
                "galnofen_executeAPI [\"tinyIdCreate\", {}]", "@network offline"),
                "< nativeOnNewAppVersionAvailable {\"critical\":false}", "< nativeOnPushMessageReceive {\"source\":\"ops\"",
                "< nativeOnTextMessageReceive {\"text\":\"Hi\"", "< nativeOnNetworkStatusChange {\"isOnline\":false");
    }

    @Test
    public void facebookLoginApiDialogLogout() throws Exception {
        has(play("galnofen_isFacebookLoggedIn", "galnofen_facebookLoginWithReadPermissions [[\"email\"]]", "galnofen_isFacebookLoggedIn",
                "galnofen_facebookExecuteApi [\"me\", [\"email\"], {}, {\"ask\":1}, 0]",
                "galnofen_facebookShowDialog [\"feed\", \"not json\", {\"BUNDLE_FIELDS\":[{\"key\":\"link\",\"value\":\"http://game.example\"}],\"BUNDLE_BINARY\":[]}]",
                "galnofen_facebookLoginWithPublishPermissions [[\"publish_actions\"]]",
                "galnofen_facebookExecuteApi [\"me/feed\", [\"publish_actions\"], {}, {}, 1]", "galnofen_facebookLogout", "galnofen_isFacebookLoggedIn",
                "@cancelFacebook", "galnofen_facebookLoginWithReadPermissions"),
                "galnofen_isFacebookLoggedIn = false", "galnofen_isFacebookLoggedIn = true", "< nativeOnFacebookLogin",
                "nativeOnFacebookApiResponse {\"response\":\"{\\\"name\\\":\\\"Player\\\"", "nativeOnFacebookDialogResponse {\"response\":\"{\\\"post_id",
                "\\\"method\\\":\\\"POST\\\"", "< nativeOnFacebookLogout", "< nativeOnFacebookCancelLogin");
    }

    /**
     * Notification 2 is cancelled right after submission, and notification 1's JSON payload is
     * expected to arrive at the game unchanged.
     */
    @Test
    public void localNotificationsReachTheRunningGame() throws Exception {
        has(play("submitLocalNotification [1, 60, \"Energy\", \"{\\\"kind\\\":\\\"energy\\\"}\"]", "submitLocalNotification [2, 60, \"Back\", \"back\"]",
                "cancelLocalNotification [2]", "@alarms"),
                "< nativeLocalNotificationReceive {\"kind\":\"energy\"}");
    }
}
