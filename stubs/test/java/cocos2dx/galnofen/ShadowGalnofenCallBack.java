/*
 * Stand-in for the native (C++) game behind GalnofenCallBack's native methods: a Robolectric shadow
 * that records each call, with its JSON, in the order that the game would receive them.
 */
package cocos2dx.galnofen;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GalnofenCallBack.class)
public class ShadowGalnofenCallBack {
    /** The thread that made each call, as the game's GL code would see it. */
    public static final List<String> threads = new CopyOnWriteArrayList<String>();
    /** Each call as "nativeOnX json" (or just the name, for calls without an argument). */
    public static final List<String> calls = new CopyOnWriteArrayList<String>() {
        @Override
        public boolean add(String call) {
            threads.add(Thread.currentThread().getName());
            return super.add(call);
        }
    };

    @Implementation
    protected static void nativeOnAppStateBackupComplete(String json) {
        calls.add("nativeOnAppStateBackupComplete " + json);
    }

    @Implementation
    protected static void nativeOnAppStateBackupFail(String json) {
        calls.add("nativeOnAppStateBackupFail " + json);
    }

    @Implementation
    protected static void nativeOnAppStateConflict(String json) {
        calls.add("nativeOnAppStateConflict " + json);
    }

    @Implementation
    protected static void nativeOnAppStateRestoreComplete(String json) {
        calls.add("nativeOnAppStateRestoreComplete " + json);
    }

    @Implementation
    protected static void nativeOnAppStateRestoreFail(String json) {
        calls.add("nativeOnAppStateRestoreFail " + json);
    }

    @Implementation
    protected static void nativeOnBannerAdDismiss(String json) {
        calls.add("nativeOnBannerAdDismiss " + json);
    }

    @Implementation
    protected static void nativeOnBannerAdFail(String json) {
        calls.add("nativeOnBannerAdFail " + json);
    }

    @Implementation
    protected static void nativeOnBannerAdInit(String json) {
        calls.add("nativeOnBannerAdInit " + json);
    }

    @Implementation
    protected static void nativeOnBannerAdLoad(String json) {
        calls.add("nativeOnBannerAdLoad " + json);
    }

    @Implementation
    protected static void nativeOnDownloadCancel(String json) {
        calls.add("nativeOnDownloadCancel " + json);
    }

    @Implementation
    protected static void nativeOnDownloadComplete(String json) {
        calls.add("nativeOnDownloadComplete " + json);
    }

    @Implementation
    protected static void nativeOnDownloadFail(String json) {
        calls.add("nativeOnDownloadFail " + json);
    }

    @Implementation
    protected static void nativeOnDownloadPause(String json) {
        calls.add("nativeOnDownloadPause " + json);
    }

    @Implementation
    protected static void nativeOnDownloadProgressChange(String json) {
        calls.add("nativeOnDownloadProgressChange " + json);
    }

    @Implementation
    protected static void nativeOnDownloadStart(String json) {
        calls.add("nativeOnDownloadStart " + json);
    }

    @Implementation
    protected static void nativeOnFacebookApiFail(String json) {
        calls.add("nativeOnFacebookApiFail " + json);
    }

    @Implementation
    protected static void nativeOnFacebookApiResponse(String json) {
        calls.add("nativeOnFacebookApiResponse " + json);
    }

    @Implementation
    protected static void nativeOnFacebookCancelLogin() {
        calls.add("nativeOnFacebookCancelLogin");
    }

    @Implementation
    protected static void nativeOnFacebookDialogCancel(String json) {
        calls.add("nativeOnFacebookDialogCancel " + json);
    }

    @Implementation
    protected static void nativeOnFacebookDialogFail(String json) {
        calls.add("nativeOnFacebookDialogFail " + json);
    }

    @Implementation
    protected static void nativeOnFacebookDialogResponse(String json) {
        calls.add("nativeOnFacebookDialogResponse " + json);
    }

    @Implementation
    protected static void nativeOnFacebookLogin() {
        calls.add("nativeOnFacebookLogin");
    }

    @Implementation
    protected static void nativeOnFacebookLogout() {
        calls.add("nativeOnFacebookLogout");
    }

    @Implementation
    protected static void nativeOnFacebookSessionFail(String json) {
        calls.add("nativeOnFacebookSessionFail " + json);
    }

    @Implementation
    protected static void nativeOnGooglePushRegister(String deviceToken) {
        calls.add("nativeOnGooglePushRegister " + deviceToken);
    }

    @Implementation
    protected static void nativeOnGooglePushRegistrationFail(String json) {
        calls.add("nativeOnGooglePushRegistrationFail " + json);
    }

    @Implementation
    protected static void nativeOnGooglePushUnregister(String deviceToken) {
        calls.add("nativeOnGooglePushUnregister " + deviceToken);
    }

    @Implementation
    protected static void nativeOnNetworkStatusChange(String json) {
        calls.add("nativeOnNetworkStatusChange " + json);
    }

    @Implementation
    protected static void nativeOnNewAppVersionAvailable(String json) {
        calls.add("nativeOnNewAppVersionAvailable " + json);
    }

    @Implementation
    protected static void nativeOnPreviousCrashDetect() {
        calls.add("nativeOnPreviousCrashDetect");
    }

    @Implementation
    protected static void nativeOnProductMessageReceive(String json) {
        calls.add("nativeOnProductMessageReceive " + json);
    }

    @Implementation
    protected static void nativeOnProductPackagesQueryComplete(String json) {
        calls.add("nativeOnProductPackagesQueryComplete " + json);
    }

    @Implementation
    protected static void nativeOnProductPackagesQueryFail(String json) {
        calls.add("nativeOnProductPackagesQueryFail " + json);
    }

    @Implementation
    protected static void nativeOnProductsQueryComplete(String json) {
        calls.add("nativeOnProductsQueryComplete " + json);
    }

    @Implementation
    protected static void nativeOnProductsQueryFail(String json) {
        calls.add("nativeOnProductsQueryFail " + json);
    }

    @Implementation
    protected static void nativeOnProductPurchaseCancel(String json) {
        calls.add("nativeOnProductPurchaseCancel " + json);
    }

    @Implementation
    protected static void nativeOnProductPurchaseComplete(String json) {
        calls.add("nativeOnProductPurchaseComplete " + json);
    }

    @Implementation
    protected static void nativeOnProductPurchaseFail(String json) {
        calls.add("nativeOnProductPurchaseFail " + json);
    }

    @Implementation
    protected static void nativeOnProductRestoreComplete(String json) {
        calls.add("nativeOnProductRestoreComplete " + json);
    }

    @Implementation
    protected static void nativeOnProductRestoreFail(String json) {
        calls.add("nativeOnProductRestoreFail " + json);
    }

    @Implementation
    protected static void nativeOnPushMessageReceive(String json) {
        calls.add("nativeOnPushMessageReceive " + json);
    }

    @Implementation
    protected static void nativeOnTakeoverDismiss(String json) {
        calls.add("nativeOnTakeoverDismiss " + json);
    }

    @Implementation
    protected static void nativeOnTakeoverFail(String json) {
        calls.add("nativeOnTakeoverFail " + json);
    }

    @Implementation
    protected static void nativeOnTakeoverLoad(String json) {
        calls.add("nativeOnTakeoverLoad " + json);
    }

    @Implementation
    protected static void nativeOnTakeoverRequestEnd(String json) {
        calls.add("nativeOnTakeoverRequestEnd " + json);
    }

    @Implementation
    protected static void nativeOnTakeoverRequestStart(String json) {
        calls.add("nativeOnTakeoverRequestStart " + json);
    }

    @Implementation
    protected static void nativeOnTextMessageReceive(String json) {
        calls.add("nativeOnTextMessageReceive " + json);
    }

    @Implementation
    protected static void nativeOnUntypedMessageReceive(String json) {
        calls.add("nativeOnUntypedMessageReceive " + json);
    }
}
