/*
 * Passes events from the Galnofen SDK into native game code. These cover app-state backup and
 * restore, banner ads, takeovers, downloads, Facebook sessions, dialogs and API calls, Google push
 * registration, network status, version checks, crash detection, messages and virtual store
 * queries and purchases. One object implements all of the SDK's callback interfaces. Each handler
 * pairs with a private static native method of matching name, which takes a JSON string, a raw
 * string or nothing. Most handlers serialize through a CC* wrapper's toJsonString, while product
 * lists are built into a JSONArray here. A few handlers also touch activity state before or after
 * queueing: the app-state conflict, the banner view and size, and the takeover block flag.
 */
package cocos2dx.galnofen;

import android.os.Bundle;

import cocos2dx.galnofen.ccobject.CCFacebookResponseMessage;
import cocos2dx.galnofen.ccobject.CCGalnofenAppStateMessage;
import cocos2dx.galnofen.ccobject.CCGalnofenDownloadMessage;
import cocos2dx.galnofen.ccobject.CCGalnofenException;
import cocos2dx.galnofen.ccobject.CCGalnofenGenericMessage;
import cocos2dx.galnofen.ccobject.CCGalnofenMessage;
import cocos2dx.galnofen.ccobject.CCGalnofenNetworkStatus;
import cocos2dx.galnofen.ccobject.CCGalnofenNewAppVersion;
import cocos2dx.galnofen.ccobject.CCGalnofenPackagePurchaseFailMessage;
import cocos2dx.galnofen.ccobject.CCGalnofenProduct;
import cocos2dx.galnofen.ccobject.CCGalnofenProductMessage;
import cocos2dx.galnofen.ccobject.CCGalnofenProductPackage;
import cocos2dx.galnofen.ccobject.CCGalnofenProductRestoreMessage;
import cocos2dx.galnofen.ccobject.CCGalnofenTextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import galnofen.android.GalnofenException;
import galnofen.android.appstate.AppStateCallback;
import galnofen.android.appstate.AppStateConflict;
import galnofen.android.appstate.AppStateException;
import galnofen.android.appversioncheck.AppVersionCallback;
import galnofen.android.appversioncheck.NewAppVersion;
import galnofen.android.bannerad.BannerAdCallback;
import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdResponse;
import galnofen.android.crashreport.CrashReportCallback;
import galnofen.android.downloadmanager.DownloadEntry;
import galnofen.android.downloadmanager.callback.DownloadManagerCallback;
import galnofen.android.facebook.FacebookApiCallback;
import galnofen.android.facebook.FacebookApiException;
import galnofen.android.facebook.FacebookDialogCallback;
import galnofen.android.facebook.FacebookSessionCallback;
import galnofen.android.message.Message;
import galnofen.android.message.TextMessage;
import galnofen.android.message.TextMessageCallback;
import galnofen.android.message.UntypedMessageCallback;
import galnofen.android.network.NetworkStatus;
import galnofen.android.network.NetworkStatusChangeCallback;
import galnofen.android.pushnotification.PushMessage;
import galnofen.android.pushnotification.PushMessageCallback;
import galnofen.android.pushnotification.google.GooglePushNotificationCallback;
import galnofen.android.pushnotification.google.GooglePushRegistrationException;
import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;
import galnofen.android.virtualstore.Product;
import galnofen.android.virtualstore.ProductMessage;
import galnofen.android.virtualstore.ProductMessageCallback;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.PurchaseStatusCallback;
import galnofen.android.virtualstore.VirtualStoreCallback;
import galnofen.android.virtualstore.VirtualStoreException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bridges every Galnofen SDK callback to the native Cocos2d-x side. Each handler converts the SDK
 * objects into a CC* wrapper or a JSON string on the thread that delivered the callback. It then
 * queues a Runnable on the GL view so the native function runs on the GL thread. Only the finished
 * wrapper or string is captured by the Runnable.
 */
public class GalnofenCallBack implements NetworkStatusChangeCallback, TakeoverCallback, CrashReportCallback, AppVersionCallback, TextMessageCallback, UntypedMessageCallback, BannerAdCallback, AppStateCallback, PurchaseStatusCallback, PushMessageCallback, GooglePushNotificationCallback, FacebookSessionCallback, FacebookApiCallback, FacebookDialogCallback, ProductMessageCallback, DownloadManagerCallback, VirtualStoreCallback {
	/**
	 * Holds no state of its own. Shared state such as the last conflict, the banner view and the
	 * takeover block flag lives on GalnofenCocosActivity.
	 */
	public GalnofenCallBack() {

	}

	/**
	 * Uses the key-only wrapper; the failure handlers and the conflict handler use overloads that
	 * add an exception or a conflict to the same key.
	 */
	@Override
	public void onAppStateBackupComplete(String stateKey) {
		final CCGalnofenAppStateMessage msg = new CCGalnofenAppStateMessage(stateKey);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				// toJsonString is called inside run(), so the JSON text is produced on the GL
				// thread from the wrapper built on the callback thread; most handlers below split
				// the work the same way.
				nativeOnAppStateBackupComplete(msg.toJsonString());
			}

		});
	}
	/**
	 * Implemented on the native side through JNI; if no loaded library provides a matching symbol
	 * when the Runnable runs, the call throws UnsatisfiedLinkError on the GL thread.
	 */
	private static native void nativeOnAppStateBackupComplete(String json);

	@Override
	public void onAppStateBackupFail(String stateKey, AppStateException e) {
		// The exception goes into the wrapper next to the key, so the native failure handler
		// learns both which state failed and the error details.
		final CCGalnofenAppStateMessage msg = new CCGalnofenAppStateMessage(stateKey, e);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnAppStateBackupFail(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnAppStateBackupFail(String json);

	@Override
	public void onAppStateConflict(String stateKey, AppStateConflict conflict) {
		final CCGalnofenAppStateMessage msg = new CCGalnofenAppStateMessage(stateKey, conflict);
		// The conflict is stored in a static on the activity before the event is queued, so it is
		// already set when the native handler runs; a later conflict replaces it.
		GalnofenCocosActivity.s_lastConflict = conflict;
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnAppStateConflict(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnAppStateConflict(String json);

	@Override
	public void onAppStateRestoreComplete(String stateKey) {
		final CCGalnofenAppStateMessage msg = new CCGalnofenAppStateMessage(stateKey);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnAppStateRestoreComplete(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnAppStateRestoreComplete(String json);

	/**
	 * Mirrors the backup failure path but reports through its own native entry point, so native
	 * code can tell restore failures from backup failures.
	 */
	@Override
	public void onAppStateRestoreFail(String stateKey, AppStateException e) {
		final CCGalnofenAppStateMessage msg = new CCGalnofenAppStateMessage(stateKey, e);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnAppStateRestoreFail(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnAppStateRestoreFail(String json);

	@Override
	public void onBannerAdDismiss(BannerAdEvent event) {
		// Banner events send only the event cargo; dismiss, init and load pass a null exception,
		// and only the fail handler passes one.
		final CCGalnofenGenericMessage msg = new CCGalnofenGenericMessage(event.getCargo(), null);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnBannerAdDismiss(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnBannerAdDismiss(String json);

	@Override
	public void onBannerAdFail(BannerAdEvent event, GalnofenException e) {
		final CCGalnofenGenericMessage msg =  new CCGalnofenGenericMessage(event.getCargo(), e);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnBannerAdFail(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnBannerAdFail(String json);

	@Override
	public void onBannerAdInit(BannerAdEvent event) {
		// The size from the activity is set on the event first, so the wrapper built on the next
		// line reads the cargo after that change.
		event.setBannerSize(GalnofenCocosActivity.getAndroidBannerSize());
		final CCGalnofenGenericMessage msg = new CCGalnofenGenericMessage(event.getCargo(), null);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnBannerAdInit(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnBannerAdInit(String json);

	@Override
	public void onBannerAdLoad(BannerAdEvent event, BannerAdResponse response) {
		final CCGalnofenGenericMessage msg = new CCGalnofenGenericMessage(event.getCargo(), null);
		// The loaded banner view is handed to the activity here on the callback thread, not inside
		// the Runnable, so the activity already holds it before the native load handler can run.
		GalnofenCocosActivity.getInstance().setBannerView (response.getBannerAdView());
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnBannerAdLoad(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnBannerAdLoad(String json);

	@Override
	public void onDownloadCancel(DownloadEntry entry) {
		// Progress is passed as 0 and the exception as null for each download event except
		// progress change, which passes the reported value, and failure, which passes the
		// exception.
		final CCGalnofenDownloadMessage msg = new CCGalnofenDownloadMessage(entry, 0, null);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnDownloadCancel(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnDownloadCancel(String json);

	@Override
	public void onDownloadComplete(DownloadEntry entry) {
		final CCGalnofenDownloadMessage msg = new CCGalnofenDownloadMessage(entry, 0, null);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnDownloadComplete(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnDownloadComplete(String json);

	@Override
	public void onDownloadFail(DownloadEntry entry, Exception e) {
		final CCGalnofenDownloadMessage msg = new CCGalnofenDownloadMessage(entry, 0, e);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnDownloadFail(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnDownloadFail(String json);

	@Override
	public void onDownloadPause(DownloadEntry entry) {
		final CCGalnofenDownloadMessage msg = new CCGalnofenDownloadMessage(entry, 0, null);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnDownloadPause(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnDownloadPause(String json);

	@Override
	public void onDownloadProgressChange(DownloadEntry entry, final int progress) {
		// Each progress update builds its own wrapper and queues its own Runnable, so a burst of
		// updates reaches native code as that many separate calls, in order of queueing.
		final CCGalnofenDownloadMessage msg = new CCGalnofenDownloadMessage(entry, progress, null);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnDownloadProgressChange(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnDownloadProgressChange(String json);

	@Override
	public void onDownloadStart(DownloadEntry entry) {
		final CCGalnofenDownloadMessage msg = new CCGalnofenDownloadMessage(entry, 0, null);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnDownloadStart(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnDownloadStart(String json);

	@Override
	public void onFacebookApiFail(FacebookApiException e, JSONObject object) {
		// The JSONObject from the SDK is wrapped together with the exception, the same generic
		// wrapper used for banner and takeover cargo.
		final CCGalnofenGenericMessage msg = new CCGalnofenGenericMessage(object, e);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnFacebookApiFail(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnFacebookApiFail(String json);

	@Override
	public void onFacebookApiResponse(Map<String, Object> map, JSONObject object) {
		// JSONObject(Map) turns the entries into a JSON object, so a map holding id mapped to the
		// String 42 becomes {"id":"42"}, or {"id":42} if the value is a number; this text travels
		// alongside the SDK's JSONObject.
		final String mapJson = new JSONObject(map).toString();
		final CCFacebookResponseMessage msg = new CCFacebookResponseMessage(mapJson, object, null);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnFacebookApiResponse(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnFacebookApiResponse(String json);

	@Override
	public void onFacebookCancelLogin() {
		// Login, logout, login cancel and previous crash detection carry no data, so their native
		// methods take no arguments and the Runnable captures nothing.
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnFacebookCancelLogin();
			}

		});
	}
	private static native void nativeOnFacebookCancelLogin();

	@Override
	public void onFacebookDialogCancel(JSONObject object) {
		final CCGalnofenGenericMessage msg = new CCGalnofenGenericMessage(object, null);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnFacebookDialogCancel(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnFacebookDialogCancel(String json);

	@Override
	public void onFacebookDialogFail(Exception e, JSONObject object) {
		final CCGalnofenGenericMessage msg = new CCGalnofenGenericMessage(object, e);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnFacebookDialogFail(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnFacebookDialogFail(String json);

	@Override
	public void onFacebookDialogResponse(Bundle bundle, JSONObject object) {
		// The dialog result arrives as an Android Bundle, which is not JSON, so the utility
		// flattens it to a string before it is paired with the JSONObject in the same response
		// wrapper used for API responses.
		final String bundleString = GalnofenCocosUtil.translateFBBundleToString(bundle);
		final CCFacebookResponseMessage msg = new CCFacebookResponseMessage(bundleString, object, null);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnFacebookDialogResponse(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnFacebookDialogResponse(String json);

	@Override
	public void onFacebookLogin() {
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnFacebookLogin();
			}

		});
	}
	private static native void nativeOnFacebookLogin();

	@Override
	public void onFacebookLogout() {
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnFacebookLogout();
			}

		});
	}
	private static native void nativeOnFacebookLogout();

	@Override
	public void onFacebookSessionFail(Exception e) {
		// Unlike most handlers, this exception is turned into JSON text here on the callback
		// thread; a null exception yields a null string, so the native handler must accept a null
		// argument.
		final String exceptionJson = e != null ? GalnofenCocosUtil.translateGalnofenExceptionToJson(e).toString() : null;
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnFacebookSessionFail(exceptionJson);
			}

		});
	}
	private static native void nativeOnFacebookSessionFail(String json);

	@Override
	public void onGooglePushRegister(String deviceToken) {
		// The final local gives the anonymous Runnable an explicitly final variable to capture,
		// since the parameter is not declared final.
		final String deviceTokenStr = deviceToken;
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnGooglePushRegister(deviceTokenStr);
			}

		});
	}
	private static native void nativeOnGooglePushRegister(String deviceToken);

	@Override
	public void onGooglePushRegistrationFail(GooglePushRegistrationException e) {
		// Registration failures reach native code as a bare exception wrapper, with no token
		// attached.
		final CCGalnofenException exp = new CCGalnofenException(e);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnGooglePushRegistrationFail(exp.toJsonString());
			}

		});
	}
	private static native void nativeOnGooglePushRegistrationFail(String json);

	@Override
	public void onGooglePushUnregister(String deviceToken) {
		// Unregistration mirrors registration: the token is forwarded as a raw string, not wrapped
		// in JSON.
		final String deviceTokenStr = deviceToken;
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnGooglePushUnregister(deviceTokenStr);
			}

		});
	}
	private static native void nativeOnGooglePushUnregister(String deviceToken);

	@Override
	public void onNetworkStatusChange(NetworkStatus status) {
		final CCGalnofenNetworkStatus stat = new CCGalnofenNetworkStatus(status);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnNetworkStatusChange(stat.toJsonString());
			}

		});
	}
	private static native void nativeOnNetworkStatusChange(String json);

	@Override
	public void onNewAppVersionAvailable(NewAppVersion version) {
		final CCGalnofenNewAppVersion app = new CCGalnofenNewAppVersion(version);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnNewAppVersionAvailable(app.toJsonString());
			}

		});
	}
	private static native void nativeOnNewAppVersionAvailable(String json);

	@Override
	public void onPreviousCrashDetect() {
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnPreviousCrashDetect();
			}

		});
	}
	private static native void nativeOnPreviousCrashDetect();

	@Override
	public void onProductMessageReceive(ProductMessage message) {
		final CCGalnofenProductMessage msg = new CCGalnofenProductMessage(message);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnProductMessageReceive(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnProductMessageReceive(String json);

	@Override
	public void onProductPackagesQueryComplete(ArrayList<ProductPackage> list) {
		// A null list and an empty list are treated alike: both reach native code as the literal
		// "[]", so this handler never passes null.
		if (list != null && list.size()>0) {
			final JSONArray array = new JSONArray();
			for (int i = 0; i< list.size(); i++) {
				CCGalnofenProductPackage productPackage = new CCGalnofenProductPackage(list.get(i));
				// JSONArray.put(String) stores each package's JSON as a string element, not a
				// nested object, so two packages yield text like ["{...}","{...}"] with escaped
				// quotes, and native code must parse each element a second time.
				array.put(productPackage.toJsonString());
			}
			GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
				@Override
				public void run() {
					// Each package is serialized here on the callback thread and only the array is
					// captured; array.toString() itself still runs on the GL thread.
					nativeOnProductPackagesQueryComplete(array.toString());
				}

			});
		}
		else {
			GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
				@Override
				public void run() {
					nativeOnProductPackagesQueryComplete("[]");
				}

			});
		}
	}
	private static native void nativeOnProductPackagesQueryComplete(String json);


	@Override
	public void onProductPackagesQueryFail(VirtualStoreException e) {
		// Query failures send only the exception, with no partial package list.
		final CCGalnofenException exception = new CCGalnofenException(e);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnProductPackagesQueryFail(exception.toJsonString());
			}

		});
	}
	private static native void nativeOnProductPackagesQueryFail(String json);

	@Override
	public void onProductsQueryComplete(ArrayList<Product> list) {
		// Same shape as the package query: null or empty becomes "[]", otherwise an array whose
		// elements are per-product JSON strings.
		if (list != null && list.size() > 0) {
			final JSONArray array = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				final CCGalnofenProduct product = new CCGalnofenProduct(list.get(i));
				array.put(product.toJsonString());
			}
			GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
				@Override
				public void run() {
					nativeOnProductsQueryComplete(array.toString());
				}

			});
		}
		else {
			GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
				@Override
				public void run() {
					nativeOnProductsQueryComplete("[]");
				}

			});
		}
	}
	private static native void nativeOnProductsQueryComplete(String json);


	@Override
	public void onProductsQueryFail(VirtualStoreException e) {
		final CCGalnofenException exception = new CCGalnofenException(e);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnProductsQueryFail(exception.toJsonString());
			}

		});
	}
	private static native void nativeOnProductsQueryFail(String json);

	@Override
	public void onPurchaseCancel(ProductPackage productPackage) {
		// Cancel and complete send the package alone; the failure handler below combines the
		// package and the exception into one message.
		final CCGalnofenProductPackage p = new CCGalnofenProductPackage(productPackage);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnProductPurchaseCancel(p.toJsonString());
			}

		});
	}
	private static native void nativeOnProductPurchaseCancel(String json);

	@Override
	public void onPurchaseComplete(ProductPackage productPackage) {
		final CCGalnofenProductPackage p = new CCGalnofenProductPackage(productPackage);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnProductPurchaseComplete(p.toJsonString());
			}

		});
	}
	private static native void nativeOnProductPurchaseComplete(String json);

	@Override
	public void onPurchaseFail(ProductPackage productPackage,
			VirtualStoreException e) {
		final CCGalnofenProductPackage ccPackage = new CCGalnofenProductPackage(productPackage);
		final CCGalnofenException exception = new CCGalnofenException(e);
		// Combining the two lets the native failure handler receive the failed package and its
		// error in a single JSON argument.
		final CCGalnofenPackagePurchaseFailMessage msg = new CCGalnofenPackagePurchaseFailMessage(ccPackage,exception);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnProductPurchaseFail(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnProductPurchaseFail(String json);

	@Override
	public void onPurchaseRestoreComplete(List<ProductPackage> list) {	
		// The restored list goes into one wrapper as a whole, unlike the product queries, which
		// build their array here; the wrapper alone decides how a null or empty list is encoded.
		final CCGalnofenProductRestoreMessage msg = new CCGalnofenProductRestoreMessage(list);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnProductRestoreComplete(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnProductRestoreComplete(String json);

	@Override
	public void onPurchaseRestoreFail(VirtualStoreException e) {
		final CCGalnofenException exception = new CCGalnofenException(e);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnProductRestoreFail(exception.toJsonString());
			}

		});
	}
	private static native void nativeOnProductRestoreFail(String json);

	@Override
	public void onPushMessageReceive(PushMessage message) {
		// Push messages and untyped messages share the CCGalnofenMessage wrapper but use different
		// native entry points, so native code can tell their source apart.
		final CCGalnofenMessage msg = new CCGalnofenMessage(message);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnPushMessageReceive(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnPushMessageReceive(String json);

	@Override
	public void onTakeoverDismiss(TakeoverEvent event) {
		// Takeover events follow the banner pattern: the cargo with a null exception, except in
		// the fail handler.
		final CCGalnofenGenericMessage msg = new CCGalnofenGenericMessage(event.getCargo(), null);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnTakeoverDismiss(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnTakeoverDismiss(String json);

	@Override
	public void onTakeoverFail(TakeoverEvent event, GalnofenException e) {
		final CCGalnofenGenericMessage msg =  new CCGalnofenGenericMessage(event.getCargo(), e);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnTakeoverFail(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnTakeoverFail(String json);

	@Override
	public void onTakeoverLoad(TakeoverEvent event, TakeoverResponse response) {
		final CCGalnofenGenericMessage msg = new CCGalnofenGenericMessage(event.getCargo(), null);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnTakeoverLoad(msg.toJsonString());
			}

		});
		// The built-in view is shown on the callback thread right after queueing, so it can appear
		// before the native load handler has run; the block flag is read at this moment, so a
		// later change to it does not affect this load.
		if (!GalnofenCocosActivity.getInstance().getBlockTakeover()) {
			response.showBuiltInView();
		}
	}
	private static native void nativeOnTakeoverLoad(String json);

	@Override
	public void onTakeoverRequestEnd(TakeoverEvent event) {
		final CCGalnofenGenericMessage msg = new CCGalnofenGenericMessage(event.getCargo(), null);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnTakeoverRequestEnd(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnTakeoverRequestEnd(String json);

	@Override
	public void onTakeoverRequestStart(TakeoverEvent event) {
		final CCGalnofenGenericMessage msg = new CCGalnofenGenericMessage(event.getCargo(), null);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnTakeoverRequestStart(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnTakeoverRequestStart(String json);

	@Override
	public void onTextMessageReceive(TextMessage message) {
		// Text messages get their own wrapper and their own native entry point, separate from
		// untyped and push messages.
		final CCGalnofenTextMessage text = new CCGalnofenTextMessage(message);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnTextMessageReceive(text.toJsonString());
			}

		});
	}
	private static native void nativeOnTextMessageReceive(String json);

	@Override
	public void onUntypedMessageReceive(Message message) {
		final CCGalnofenMessage msg = new CCGalnofenMessage(message);
		GalnofenCocosActivity.getInstance().getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				nativeOnUntypedMessageReceive(msg.toJsonString());
			}

		});
	}
	private static native void nativeOnUntypedMessageReceive(String json);

}
