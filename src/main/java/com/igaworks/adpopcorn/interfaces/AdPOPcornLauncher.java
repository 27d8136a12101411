/*
 * Builds one AdPOPcornSDKVer2 from the app's manifest meta-data, keeps it in a static field, and
 * routes the host app's calls to it: init, popicon show and hide, offerwall, event view, user
 * number and market. initAdPOPcorn clears that instance, stores the Context in mContext, and
 * starts a campaign list download that reports back through mHandler. Codes 101 to 103 start
 * GetPopiconImageTask or report a failure to the listener, but only while a showPopicon request is
 * pending. Static state shared by these paths (mContext, params, selectCampaign, popiconImageView,
 * trackingId) links the popicon task, its click handler and the bridge activity launch, so
 * initAdPOPcorn must run before popicon calls. The user number and market are stored in the
 * "adpopcorn_parameter" SharedPreferences and reapplied whenever a new instance is built.
 */
package com.igaworks.adpopcorn.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.igaworks.adpopcorn.activity.ApBridgeActivity;
import com.igaworks.adpopcorn.activity.ApBridgeActivity_NT;
import com.igaworks.adpopcorn.activity.ApFullScreenActivity;
import com.igaworks.adpopcorn.activity.ApGetCampaignListTask;
import com.igaworks.adpopcorn.activity.ApOfferWallActivity_NT;
import com.igaworks.adpopcorn.cores.AdPOPcornParameter;
import com.igaworks.adpopcorn.cores.AdPOPcornSDKVer2;
import com.igaworks.adpopcorn.cores.common.APLog;
import com.igaworks.adpopcorn.cores.listview.ApListJsonArrayModel;
import com.igaworks.adpopcorn.cores.popicon.APGetPopiconResult;
import com.igaworks.adpopcorn.org.openudid.OpenUDID_manager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

public class AdPOPcornLauncher {
	private static String TAG = "AdPOPcornLauncher";
	/**
	 * Shared SDK instance, null until createAdPOPcornInstance first builds it; initAdPOPcorn sets
	 * it back to null so the manifest meta-data is read again.
	 */
	private static AdPOPcornSDKVer2 global_sdkInstance = null;

	/**
	 * Set only by initAdPOPcorn, yet read by the popicon task, the full-image task and
	 * showADPageForNativieBridge, which casts it to Activity.
	 */
	static Context mContext;
	/**
	 * Parameter object of the shared instance, assigned on cache hits in createAdPOPcornInstance
	 * and by initAdPOPcorn; openOfferWall fills it in when it is still null.
	 */
	private static AdPOPcornParameter params;
	/**
	 * Campaign picked by the latest image task; the bridge launch reads its badge type, keys and
	 * reward items.
	 */
	static ApListJsonArrayModel selectCampaign;
	private static boolean isLandscapeMode;
	private static IAdPOPcornEventListener adPOPcornEventListener;
	private static boolean isFullScreenClicked;
	private static APLog logger = new APLog();
	/**
	 * True while a showPopicon request is waiting for the campaign list; a second showPopicon
	 * returns at once until a handler case or an exception clears it.
	 */
	private static boolean isShowPopiconCalled;
	/**
	 * When null, a popicon result goes to the listener's Onpopicon_info with the link URL and
	 * bitmap instead of into a view.
	 */
	private static ImageView popiconImageView;
	
	/**
	 * Null or "bridge" sends popicon clicks to the bridge activities; any other value opens the
	 * offerwall instead.
	 */
	private static String popiconClickAction = null;

	/**
	 * Last track id given to showPopicon; the popicon click handler reads it when the click
	 * happens, not when the handler is set.
	 */
	static String trackingId = null;
	
	/**
	 * Built during class initialization with the no-argument constructor, so it binds to the
	 * Looper of the thread that first loads this class.
	 */
	public static Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 101:
				
				// The flag is checked first so that list downloads not started by showPopicon,
				// such as the one from initAdPOPcorn, start no image task.
				if(isShowPopiconCalled){
					new GetPopiconImageTask().execute();	
					isShowPopiconCalled = false;
				}
				
				break;
				
			case 102:
				
				// The flag is cleared before the callback, so the listener may call showPopicon
				// again from inside OnRequestedGetPopicon.
				if(isShowPopiconCalled){
					
					isShowPopiconCalled = false;
					if(adPOPcornEventListener != null){
						adPOPcornEventListener.OnRequestedGetPopicon(new APGetPopiconResult(false, "fail to get campaign", 0));
					}
						
				}
				
				
				break;
				
			case 103:
				
				if(isShowPopiconCalled){
					
					isShowPopiconCalled = false;
					if(adPOPcornEventListener != null){
						adPOPcornEventListener.OnRequestedGetPopicon(new APGetPopiconResult(false, "network error", 0));
					}
						
				}
				
				
				break;
			}
		}
	};

	/**
	 * On a cache hit, points the instance at the new Context and refreshes params. Otherwise reads
	 * the media key, hash key, market, list-button and logging flags from the app's own meta-data
	 * and builds the instance. Any failure, such as a missing meta-data bundle or a value of the
	 * wrong type for its cast, is rethrown as a RuntimeException.
	 */
	private static AdPOPcornSDKVer2 createAdPOPcornInstance(Context context) {
		
		if (global_sdkInstance != null){
			global_sdkInstance.setContext(context);
			params = global_sdkInstance.getParameter();
			return global_sdkInstance;
		}

		try {

			ApplicationInfo info;
			info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			AdPOPcornParameter parameter = new AdPOPcornParameter();
			parameter.setMc((String) info.metaData.get("adPOPcorn_media_key"));
			parameter.setHashKey((String) info.metaData
					.get("adPOPcorn_hash_key"));
			parameter.setMarketPlace((String) info.metaData
					.get("adPOPcorn_market_info"));
			// getBoolean reads a missing key as false.
			parameter.setDisableListButton(info.metaData
					.getBoolean("adPOPcorn_disable_list_button"));
			
			// A missing key yields null, which the check below treats as disabled.
			Boolean isDetailLog = (Boolean) info.metaData
					.get("adPOPcorn_enable_detail_log");
			Boolean enableAdbrixTracking = false;
			
			// The containsKey check keeps the default false, so unboxing in the branch below never
			// meets a null.
			if(info.metaData.containsKey("adPOPcorn_enable_adbrix_tracking")){
				enableAdbrixTracking = (Boolean) info.metaData
						.get("adPOPcorn_enable_adbrix_tracking");
			}
			
			if (isDetailLog != null && isDetailLog) {
				APLog.EnableDetailLog();
			}
			
			global_sdkInstance = new AdPOPcornSDKVer2(context, parameter);

			// The wrapper is built without a host listener; setAdEventListener later replaces it
			// with one that wraps the host's listener.
			global_sdkInstance
					.setEventListener(new ADPOPcornEventListenerWrapper(
							global_sdkInstance));
			// Stored values are applied after construction, so a market saved by setMarketPlace
			// replaces the one just read from the manifest.
			restoreUsn(context, global_sdkInstance);	
			restoreMarketPlace(context, global_sdkInstance);

			OpenUDID_manager.sync(context);
			if(enableAdbrixTracking){
				global_sdkInstance.setUseDetailAdbrixTracking(true);
			}else{
				global_sdkInstance.setUseDetailAdbrixTracking(false);
			}
			
			Log.d("IGAW_QA", "adbrix enable? " + enableAdbrixTracking);
			
			return global_sdkInstance;

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}
	
	/**
	 * get the AdPOPcorn identifier
	 * 
	 * @param context
	 */
	
	public static String getAdPOPcornIdentifier(Context context){
		
		return createAdPOPcornInstance(context).getAdpopcornIdentifier();
		
	}

	/**
	 * getAdPOPcorn
	 * 
	 * return adPOPcornSDKVer2 instance
	 * 
	 * @param context
	 * @return IAdPOPcornSDK instance
	 */
	public static IAdPOPcornSDK getAdPOPcorn(Context context) {

		return createAdPOPcornInstance(context);
	}

	/**
	 * getAdPOPcornSDKVer2
	 * 
	 * return adPOPcornSDKVer2 instance
	 * 
	 * @param context
	 * @return adPOPcornSDKVer2 instance
	 */
	public static AdPOPcornSDKVer2 getAdPOPcornSDKVer2(Context context) {
		return createAdPOPcornInstance(context);
	}

	/**
	 * getCampaignListAPIUrl method
	 * 
	 * @param context
	 * @return CampaignListAPIUrl
	 */
	public static String getCampaignListAPIUrl(Context context) {
		return createAdPOPcornInstance(context).getCampaignListJsonUrl();
	}

	/**
	 * getFormattedCampaignListAPIUrl method
	 * 
	 * @param context
	 * @return FormattedCampaignListAPIUrl
	 */
	public static String getFormattedCampaignListAPIUrl(Context context) {
		return createAdPOPcornInstance(context)
				.getCampaignListFormattedJsonUrl();
	}

	/**
	 * initAdPOPcorn
	 * 
	 * resets the SDK instance and starts loading the campaign list
	 * 
	 * @param context
	 */
	public static void initAdPOPcorn(Context context) {

		// Order matters: clearing the flag drops a pending request, clearing the instance forces a
		// rebuild from meta-data, and mContext must be set before setConfiguration reads it.
		Log.d(TAG, "initAdPOPcorn");
		isShowPopiconCalled = false;
		global_sdkInstance = null;
		mContext = context;
		initAdPOPcorn_GU(context);
		setConfiguration();
		APConstant.BRG_IMG.setIMGFilePATH();
		
		// initAdPOPcorn_GU has already built the instance, so this call is a cache hit that also
		// refreshes params.
		global_sdkInstance = createAdPOPcornInstance(context);
		params = global_sdkInstance.getParameter();
		
		// Passes false as the second argument, where the showPopicon paths pass true; the result
		// still reaches mHandler, but no popicon is pending after the reset above.
		ApGetCampaignListTask task = new ApGetCampaignListTask(
				params.getCampaignJsonListUrl(), false, mContext, mHandler);
		task.execute();

	}
	/**
	 * Reads the reward type: only the exact, case-sensitive value "client" turns on client reward,
	 * and any other value, or no value, means server reward. Sends the "launch"/"init" tracking
	 * event. Client mode also turns on client reward and records a popicon impression.
	 * adpopcornConnect runs only when adPOPcorn_use_app_marketing is true.
	 */
	private static void initAdPOPcorn_GU(Context context){
	
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// A missing adPOPcorn_use_app_marketing key reads as false.
			Boolean isUseAppMarketing = info.metaData
					.getBoolean("adPOPcorn_use_app_marketing");
			Boolean isUseClientReward = false;
			String rewardType = info.metaData.getString("adPOPcorn_reward_server_type");
			
			if(rewardType != null && rewardType.equals("client") ){
				isUseClientReward = true;
				Log.d("IGAW_QA", "reward server type : client");
			}else{
				isUseClientReward = false;
				Log.d("IGAW_QA", "reward server type : server");
			}
			
			AdPOPcornSDKVer2 localInstance = createAdPOPcornInstance(context);
			localInstance.tracking("launch", "init");
			localInstance.showNotificationMessage();
			if (isUseClientReward) {
				localInstance.activeClientReward(true);
				localInstance.popiconImpression();
				localInstance.showNotificationMessage();
			}

			if (isUseAppMarketing) {
				localInstance.adpopcornConnect();
			}

		} catch (Exception e) {

			throw new RuntimeException(e);
		}
	
	}
	/**
	 * showPopicon_GU on your activity
	 * 
	 * @param context
	 */
	
	private static void showPopicon_GU(Context context, ImageView view){
		
		showPopicon_GU(context, view, "default");
		
	}
	
	/**
	 * Checks client reward setup before the view is registered, so a failed check leaves the SDK's
	 * popicon view unchanged. The exception is then rethrown as a RuntimeException.
	 */
	private static void showPopicon_GU(Context context, ImageView view, String trackId){
		
		AdPOPcornSDKVer2 localInstance = createAdPOPcornInstance(context);

		try {
			
			isClientRewardValidate(context);
			
			localInstance.setPopiconImageView(view, trackId);
			
			localInstance.tracking("show_popicon", trackId);
			localInstance.beginAdpopcorn(trackId);
			
		} catch (Exception e) {

			throw new RuntimeException(e);

		}	
		
	}
	
	/**
	 * You can receive popicon info.
	 * 
	 * @param context
	 */
	public static void showPopicon(Context context){
		
		// Custom API form: no view is passed, and "default_custom_api" is the track id.
		showPopicon(context, "default_custom_api");
		
	}
	
	public static void showPopicon(Context context, ImageView popicon){
		
		showPopicon(context, popicon, "default");
		
	}
	
	/**
	 * Does not touch popiconImageView, so a view registered by an earlier call still gets the
	 * image. When a list download is already running, no new task starts, and that download's
	 * result at mHandler serves this request. An exception clears the flag so a later call can try
	 * again.
	 */
	public static void showPopicon(Context context, String trackId){

		if(isShowPopiconCalled) return;

		isShowPopiconCalled = true;

		AdPOPcornSDKVer2 localInstance = createAdPOPcornInstance(context);

		try {
			isClientRewardValidate(context);
			localInstance.tracking("show_popicon", trackId);
			trackingId = trackId;

			if(!params.isCampaignListDownloading())
			{
				ApGetCampaignListTask task = new ApGetCampaignListTask(
						params.getCampaignJsonListUrl(), true, context, mHandler);
				task.execute();
			}

		} catch (Exception e) {
			isShowPopiconCalled = false;
			throw new RuntimeException(e);
		}

	}	
	
	/**
	 * Hides the previous view before replacing it; the track id is also stored as the view's tag.
	 * A null popicon fails at setTag, which clears the flag and rethrows.
	 */
	public static void showPopicon(Context context, ImageView popicon,  String trackId){
		if(isShowPopiconCalled) return;
		
		isShowPopiconCalled = true;
		
		hidePopicon(mContext);

		AdPOPcornSDKVer2 localInstance = createAdPOPcornInstance(context);

		try {
			isClientRewardValidate(context);
			localInstance.tracking("show_popicon", trackId);
			popiconImageView = popicon;
			popiconImageView.setTag(trackId);
			trackingId = trackId;

			if(!params.isCampaignListDownloading())
			{
				ApGetCampaignListTask task = new ApGetCampaignListTask(
						params.getCampaignJsonListUrl(), true, context, mHandler);
				task.execute();
			}

		} catch (Exception e) {
			isShowPopiconCalled = false;
			throw new RuntimeException(e);
		}
		
		
	}
	
	/**
	 * hidePopicon on your activity
	 * 
	 * @param context
	 */
	public static void hidePopicon(Context context) {
		
		// Ignores its context argument and only hides the registered view; it does nothing when no
		// view has been registered.
		if(popiconImageView != null){
			logger.logging("[ADPOPCORN]", "hidePopicon", Log.VERBOSE);
			popiconImageView.setVisibility(View.GONE);
		}
		
	}
	
	private static void hidePopicon_GU(Context context){
		
		AdPOPcornSDKVer2 localInstance = createAdPOPcornInstance(context);
		localInstance.hidePopicon();
		
	}
	
	/**
	 * showOfferwall on your activity
	 * 
	 * @param context
	 */
	private static void openOfferWall_GU(Context context){
		
		openOfferWall_GU(context, "default");
		
	}
	
	/**
	 * Tracks "open_offerwall", then asks the SDK to show its list with false as the first
	 * argument; a failed client reward check is rethrown.
	 */
	private static void openOfferWall_GU(Context context, String trackId){
		AdPOPcornSDKVer2 localInstance = createAdPOPcornInstance(context);
		
		try {
			
			isClientRewardValidate(context);
			localInstance.tracking("open_offerwall", trackId);
			localInstance.showAdList(false, trackId);
			logger.logging("[ADPOPCORN]", "openOfferwall", Log.VERBOSE);
			
		} catch (Exception e) {

			throw new RuntimeException(e);

		}
		
	}
	
	/**
	 * showOfferwall on your activity
	 * 
	 * @param context
	 */
	public static void openOfferWall(Context context) {
		openOfferWall(context, "default", false);
	}
	
	public static void openOfferWall(Context context, String tackId) {
		openOfferWall(context, tackId, false);
	}


	/**
	 * The context must be an Activity; the cast and the window lookup are outside the try, so a
	 * failure there reaches the caller. The top of the visible display frame is used as the status
	 * bar height, e.g. a frame top of 63 px is passed as adpopcorn_statusbar_h 63. Errors inside
	 * the try, including a failed client reward check, are only logged, and the method returns
	 * without telling the caller.
	 */
	public static void openOfferWall(Context context, String tackId,
			boolean fromPopicon) {

		AdPOPcornSDKVer2 localInstance = createAdPOPcornInstance(context);

		Activity atv = (Activity) context;
		Rect rectangle = new Rect();
		Window window = atv.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		int statusBarHeight = rectangle.top; // status bar height

		try {

			if (params == null) {
				params = global_sdkInstance.getParameter();
			}

			// "ERROR" is the parameter object's failure value, and it aborts the launch before any
			// tracking event is sent.
			if (params.getBase64HttpUrl(context).equals("ERROR"))
				throw new Exception("Parameter Error");

			isClientRewardValidate(context);

			if (fromPopicon) {
				localInstance.tracking("open_offerwall_from_popicon",tackId);
			} else {
				localInstance.tracking("open_offerwall", tackId);
			}

			ApplicationInfo info;
			info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			String rewardType = info.metaData.getString("adPOPcorn_reward_server_type");
			Intent it_openOfferwall = null;

			// Reward type "point" opens the ad list URL in an outside viewer with "&android=true"
			// appended; every other type opens the in-app offerwall activity with the campaign
			// list URL.
			if (rewardType != null && rewardType.equals("point")) {
				params.getBase64HttpUrl(context);
				String adListHttpUrl = params.getAdListUrl();
				it_openOfferwall = new Intent(Intent.ACTION_VIEW, Uri
						.parse(adListHttpUrl + "&android=true"));
				context.startActivity(it_openOfferwall);
			} else {
				it_openOfferwall = new Intent(context,
						ApOfferWallActivity_NT.class).putExtra(
						"adpopcorn_statusbar_h", statusBarHeight).putExtra(
								"adpopcorn_json_list_url",
								params.getCampaignJsonListUrl());
				context.startActivity(it_openOfferwall);
			}

			localInstance.popiconImpression();

		} catch (Exception e) {
			logger.logging("[ADPOPCORN]", "ShowAdList Error : " + e,
					0);
			return;
		}

	}
	


	/**
	 * onResume on your activity
	 * 
	 * @param context
	 */
	public static void onResume(Context context) {
		// Reapplies the stored user number before the SDK's own onResume, so a value saved by
		// setUsn in an earlier process is in place.
		AdPOPcornSDKVer2 localInstance = createAdPOPcornInstance(context);
		restoreUsn(context, localInstance);

		localInstance.onResume();
	}

	/**
	 * onDestroy on your activity
	 * 
	 * @param context
	 */
	public static void onDestroy(Context context) {
		// Writes the "unset" value instead of removing the key, and restoreUsn skips that value;
		// the user number already in the in-memory instance is left as is. commit writes
		// synchronously.
		SharedPreferences prefs = context.getSharedPreferences(
				"adpopcorn_parameter", Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putString("adpopcorn_sdk_usn", "__UNDEFINED__USN__");
		edt.commit();

	}

	/**
	 * setUsn on your activity
	 * 
	 * @param context
	 * @param usn
	 */
	public static void setUsn(Context context, String usn) {
		// Stores the user number before applying it, so a rebuilt instance gets it back through
		// restoreUsn; then records a popicon impression and sends the "launch"/"login" event.
		AdPOPcornSDKVer2 localInstance = createAdPOPcornInstance(context);
		SharedPreferences prefs = context.getSharedPreferences(
				"adpopcorn_parameter", Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putString("adpopcorn_sdk_usn", usn);
		edt.commit();

		localInstance.setUsn(usn);
		localInstance.popiconImpression();
		localInstance.tracking("launch", "login");
	}

	private static void restoreUsn(Context context,
			AdPOPcornSDKVer2 localInstance) {
		SharedPreferences prefs = context.getSharedPreferences(
				"adpopcorn_parameter", Context.MODE_PRIVATE);
		String restoredText = prefs.getString("adpopcorn_sdk_usn",
				"__UNDEFINED__USN__");
		// Only a stored value other than the "unset" value replaces the instance's user number.
		if (!restoredText.equals("__UNDEFINED__USN__")) {
			localInstance.setUsn(restoredText);
		}
	}

	private static void restoreMarketPlace(Context context, AdPOPcornSDKVer2 sdkObj){
		SharedPreferences prefs = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
		String restoredMarketText = prefs.getString("adpopcorn_sdk_market", "__UNDEFINED__MARKET__");
		
		if(!restoredMarketText.equals("__UNDEFINED__MARKET__")){
			sdkObj.setMarket(restoredMarketText);
		}
		
	}
	
	/**
	 * setMarketPlace on your activity
	 * 
	 * @param context
	 * @param marketCode
	 */
	public static void setMarketPlace(Context context, String marketCode){
		
		// Stored so that instances rebuilt after initAdPOPcorn get the market back through
		// restoreMarketPlace.
		AdPOPcornSDKVer2 sdkObj = createAdPOPcornInstance(context);
		
		SharedPreferences prefs = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = prefs.edit();
		edt.putString("adpopcorn_sdk_market", marketCode);
		edt.commit();
		
		sdkObj.setMarket(marketCode);
	}
	
	/**
	 * setAdEventListener set IAdPOPcornEventListener object if you want to get
	 * the event about AdPOPcorn
	 * 
	 * @param context
	 * @param adPOPcornEventListener
	 */
	public static void setAdEventListener(Context context,
			IAdPOPcornEventListener adPOPcornEventListener) {
		try {
			AdPOPcornSDKVer2 localInstance = createAdPOPcornInstance(context);

			// The wrapper kept in the static field is the same object the SDK gets, so the handler
			// and the popicon tasks call the same listener the SDK uses.
			AdPOPcornLauncher.adPOPcornEventListener = new ADPOPcornEventListenerWrapper(
					localInstance, adPOPcornEventListener);

			localInstance.setEventListener(AdPOPcornLauncher.adPOPcornEventListener);
		} catch (Exception e) {
			new RuntimeException(e);
		}
	}

	/**
	 * setRewardItemCallbackListener
	 * 
	 * @param context
	 * @param rewardItemCallbackListener
	 */
	public static void setClientRewardListener(Context context,
			IAdPOPcornRewardItemCallbackListener rewardItemCallbackListener) {
		// Acts only when the reward type is exactly "client"; for any other type the listener is
		// not registered. A null listener in client mode is logged with the caller's stack and
		// shown as a toast.
		try {

			AdPOPcornSDKVer2 localInstance = createAdPOPcornInstance(context);
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Boolean isUseClientReward = false;
			String rewardType = info.metaData.getString("adPOPcorn_reward_server_type");
			
			if(rewardType != null && rewardType.equals("client") ){
				isUseClientReward = true;
			}else{
				isUseClientReward = false;
			}
			
			if (isUseClientReward) {
				if (rewardItemCallbackListener != null) {
					localInstance.activeClientReward(true);
					localInstance
							.setRewardItemCallbackListener(rewardItemCallbackListener);
					localInstance.tryToGetRewardItem();
				} else {
					StackTraceElement[] arrSte = new Throwable()
							.getStackTrace();
					logger.logging(
							"Environment setting fail",
							arrSte,
							"you should set IAdPOPcornRewardItemCallbackListener. Because 'adPOPcorn_use_client_reward' property is set 'true' in your 'AndroidManifest.xml'",
							0);
					APLog.ToastLog(
							"you should set IAdPOPcornRewardItemCallbackListener. Because 'adPOPcorn_use_client_reward' property is set 'true' in your 'AndroidManifest.xml'",
							context);

					throw new RuntimeException(
							"you should set IAdPOPcornRewardItemCallbackListener. Because 'adPOPcorn_use_client_reward' property is set 'true' in your 'AndroidManifest.xml'");

				}
			}
		} catch (Exception e) {
			new RuntimeException(e);
		}
	}

	/**
	 * Throws a RuntimeException when the reward type is "client" but no reward listener is set on
	 * the SDK, so in client mode setClientRewardListener must be called before the show and open
	 * paths. showPopicon rethrows this error, while openOfferWall only logs it.
	 */
	private static void isClientRewardValidate(Context context)
			throws PackageManager.NameNotFoundException {
		String rewardType = "server";
		
		ApplicationInfo info = context.getPackageManager().getApplicationInfo(
				context.getPackageName(), PackageManager.GET_META_DATA);
		
		Boolean isUseClientReward = false;
		rewardType = info.metaData.getString("adPOPcorn_reward_server_type");
		if(rewardType != null && rewardType.equals("client") ){
			isUseClientReward = true;
		}else{
			isUseClientReward = false;
		}
		
		if (isUseClientReward != null && isUseClientReward) {
			if (!createAdPOPcornInstance(context)
					.isSetRewardItemCallbackListner()) {
				StackTraceElement[] arrSte = new Throwable().getStackTrace();
				logger.logging(
						"Environment setting fail",
						arrSte,
						"you should set IAdPOPcornRewardItemCallbackListener. Because 'adPOPcorn_use_client_reward' property is set 'true' in your 'AndroidManifest.xml'",
						0);
				APLog.ToastLog(
						"you should set IAdPOPcornRewardItemCallbackListener. Because 'adPOPcorn_use_client_reward' property is set 'true' in your 'AndroidManifest.xml'",
						context);

				throw new RuntimeException(
						"you should set IAdPOPcornRewardItemCallbackListener. Because 'adPOPcorn_use_client_reward' property is set 'true' in your 'AndroidManifest.xml'");
			}
		}
	}

	/**
	 * Loads a campaign's banner image off the main thread and, on success, opens
	 * ApFullScreenActivity for that campaign, using mContext.
	 */
	private static class GetFullImageTask extends
			AsyncTask<String, Object, Bitmap> {
		private Bitmap bmImg;

		/**
		 * picks a random campaign from the campaign list.
		 */
		public GetFullImageTask() {
			// Picks a random index by scaling Math.random() by the list size and truncating, e.g.
			// 0.73 × 5 = 3.65 gives index 3; the result stays within 0 to size − 1, so the list
			// must not be empty.
			List<ApListJsonArrayModel> arrCampList = global_sdkInstance.getCampaignListArray();
			if (arrCampList != null) {
				int intCpnListSize = arrCampList.size();
				int randomCampAdNumb = (int) (Math.random() * intCpnListSize);
				selectCampaign = arrCampList.get(randomCampAdNumb);
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			
			Log.d(TAG, "GetFullImageTask doInBackground");
			
			String jsTxt = selectCampaign.getBridgeConstructor();
			
			// Draws again until the campaign has a bridge constructor; a value of "null" is
			// treated the same as a missing one.
			while(jsTxt == null || jsTxt.equalsIgnoreCase("null")){
				
				List<ApListJsonArrayModel> arrCampList = global_sdkInstance.getCampaignListArray();
				int intCpnListSize = arrCampList.size();
				int randomCampAdNumb = (int) (Math.random() * intCpnListSize);
				selectCampaign = arrCampList.get(randomCampAdNumb);
				
				jsTxt = selectCampaign.getBridgeConstructor();
				
			}
			
			String campURL = null;
			try {
				JSONObject json = new JSONObject(jsTxt);

				// The banner URL comes from the BannerImage object, and isLandscapeMode chooses
				// which of its two keys is read.
				JSONObject img_info = json.getJSONObject("BannerImage");
				
				if(isLandscapeMode){
					campURL = img_info.getString("Portrait");
				}else{
					campURL = img_info.getString("Landscape");
				}
				
				Log.d(TAG, "GetFullImageTask >> bannerURL : " + campURL);
				
				
				// An empty URL returns null, so onPostExecute opens nothing.
				if(campURL == null || campURL.length() <= 0){
					return null;
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			URL myFileUrl = null;
			try {
				myFileUrl = new URL(campURL);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) myFileUrl.openConnection();
				// Three-second connect and read timeouts; any IOException returns null, so no
				// activity starts.
				conn.setConnectTimeout(3000);
				conn.setReadTimeout(3000);
				conn.setDoInput(true);
				conn.connect();

				InputStream inputStream = conn.getInputStream();
				bmImg = BitmapFactory.decodeStream(inputStream);
			} catch (IOException e) {
				e.printStackTrace();

				return null;
			}

			return bmImg;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			Log.d(TAG, "GetFullImageTask onPostExecute");
			// The bitmap is handed to the SDK before the activity starts, and the status bar
			// height is always 0 on this path.
			if (result != null) {
				createAdPOPcornInstance(mContext).setFullCampaignImage(result);
				Intent fullBanner = new Intent(mContext,
						ApFullScreenActivity.class).putExtra(
						"adpopcorn_statusbar_h", 0).putExtra(
						"campaignKey", selectCampaign.getCampaignKey()).putExtra
						("auth", selectCampaign.getAuthKey()).putExtra(
						"bannerURL",
						selectCampaign.getBannerImageURL()).putExtra(
								"bridgeConstructor", selectCampaign.getBridgeConstructor()).putExtra
								("page_description", selectCampaign.getEventPageDescription()).putExtra
								("redirectURL",
										selectCampaign.getRedirectURL()).putExtra
										("badgeType", selectCampaign.getBadgeTypeNew());
				mContext.startActivity(fullBanner);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Orientations other than portrait and landscape leave isLandscapeMode at its previous value,
	 * which is false at first.
	 */
	private static void setConfiguration() {
		Configuration config = mContext.getResources().getConfiguration();
		switch (config.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			isLandscapeMode = false;

			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			isLandscapeMode = true;

			break;
		default:
			break;
		}
	}

	public static void openEventView(Context context, String eventBridgeURL,
			String bannerURL) {
		openEventView(context, eventBridgeURL, bannerURL,
				"default");
	}

	public static void openEventView(Context context, String eventBridgeURL,
			String bannerURL, String trackingId) {

		AdPOPcornSDKVer2 sdkObj = createAdPOPcornInstance(context);
		sdkObj.showADPage(eventBridgeURL, bannerURL, trackingId, true);

	}

	/**
	 * Adds up the custom view values and appends the sum, e.g. {1, 4} adds "&customView=5"; a sum
	 * of zero or less appends nothing. A null or empty track id becomes "default".
	 */
	public static void openEventView(Context context, String eventBridgeURL,
			String bannerURL, String trackingId, int[] customViews) {

		if (customViews != null && customViews.length > 0) {
			int customView = 0;
			for (int i = 0; i < customViews.length; i++) {
				customView += customViews[i];
			}

			if (customView > 0) {
				eventBridgeURL = eventBridgeURL + "&customView="
						+ String.valueOf(customView);
			}
		}

		if(trackingId == null || trackingId.equals("")){
			trackingId = "default";
		}
		
		AdPOPcornSDKVer2 sdkObj = createAdPOPcornInstance(context);
		sdkObj.showADPage(eventBridgeURL, bannerURL, trackingId, true);

	}
	
	/**
	 * Ignores its context and works through mContext, and it also starts a new popicon image task.
	 */
	public static void openEventViewForNativeBridge(Context context, String eventBridgeURL,
			String bannerURL, String trackingId) {

		showADPageForNativieBridge(eventBridgeURL, bannerURL, trackingId, true);
	}

	/**
	 * Sets isFullScreenClicked and starts a list download only when none is running; the result
	 * arrives at mHandler.
	 */
	private static void showFullScreenAD(Context context) {

		isFullScreenClicked = true;

		if(!params.isCampaignListDownloading())
		{
			ApGetCampaignListTask task = new ApGetCampaignListTask(
					params.getCampaignJsonListUrl(), true, context, mHandler);

			task.execute();
		}

	}

	/**
	 * picks the next available campaign and loads its popicon image
	 */
	static class GetPopiconImageTask extends
			AsyncTask<String, Object, Void> {

		private Bitmap bmImg;
		private APGetPopiconResult getPopiconresult;
		private String failMessage;

		/**
		 * Private constructor, so only this launcher starts the task.
		 */
		private GetPopiconImageTask() {

			
		}

		@Override
		protected Void doInBackground(String... params) {
			
			boolean isSuccess = false;
			
			// selectCampaign is cleared first, so a failed search leaves it null.
			List<ApListJsonArrayModel> arrCampList = global_sdkInstance.getCampaignListArray();
			selectCampaign = null;
			
			if(arrCampList != null){
				if(arrCampList.size() > 0) 
				{
					// Walks the list round-robin from the SDK's popicon index, skipping campaigns
					// that are complete or have display type 2. It tries at most one full pass,
					// e.g. index 7 with 3 campaigns tries 1, then 2, then 0. The index also moves
					// past the chosen campaign, so the next run starts after it.
					for(int i = 0; i < arrCampList.size(); i++){
						
						Log.d(TAG, "GetPopiconImageTask doInBackground popicon index = " + global_sdkInstance.getPopiconIndex() + ", popiconindex % campaignsize = " + (global_sdkInstance.getPopiconIndex() % arrCampList.size()));
						selectCampaign = arrCampList.get(global_sdkInstance.getPopiconIndex() % arrCampList.size());
						
						if(selectCampaign.getIsComplete() || selectCampaign.getDisplayType() == 2){
							isSuccess = false;
							
							global_sdkInstance.increasePopiconIndex();
							continue;
						}else{
							isSuccess = true;
							global_sdkInstance.increasePopiconIndex();
							break;
						}
						
					}
					
				}else{
					failMessage = "campaignList size is zero";
				}
			}else{
				failMessage = "campaignList is null";
			}

			// When every campaign is skipped, failMessage is still null, so the failure result has
			// no message.
			if(isSuccess == false){
				Log.d(TAG, "There is no available campaign.");
				getPopiconresult = new APGetPopiconResult(false, failMessage, 0);
				// Cancelling means onPostExecute never runs; onCancelled hands the failure to the
				// listener.
				cancel(false);
			}else{
				
				if(selectCampaign != null){
					
					Log.d(TAG, "GetPopiconImageTask doInBackground campaign name = " + selectCampaign.getCampaignName());
					Log.d(TAG, "GetPopiconImageTask doInBackground campaign url = " + selectCampaign.getPopiconImageUrl());
					
					// A malformed URL leaves myFileUrl null, and the exception that follows ends
					// up in the catch below. Download failures only print, so the result still
					// reports success, with a null bitmap.
					URL myFileUrl = null;
					try {
						myFileUrl = new URL(selectCampaign.getPopiconImageUrl());
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}

					HttpURLConnection conn = null;
					try {
						conn = (HttpURLConnection) myFileUrl.openConnection();
						conn.setConnectTimeout(3000);
						conn.setReadTimeout(3000);
						conn.setDoInput(true);
						conn.connect();

						InputStream inputStream = conn.getInputStream();
						bmImg = BitmapFactory.decodeStream(inputStream);

					} catch (Exception e) {
						e.printStackTrace();
					}
					
					getPopiconresult = new APGetPopiconResult(true, "", 0);
					
				}else{
					
					getPopiconresult = new APGetPopiconResult(false, "selectCampaign is null", 0);
					
				}									
				
			}
			
			
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			Log.d(TAG, "GetPopiconImageTask onPostExecute");

			// The result callback runs before the image is delivered to the view or to
			// Onpopicon_info.
			if(adPOPcornEventListener != null){
				adPOPcornEventListener.OnRequestedGetPopicon(getPopiconresult);
			}
			
			// Custom API mode: the listener gets the link URL and bitmap, and the bitmap may be
			// null.
			if(popiconImageView == null){

				if(adPOPcornEventListener != null){
					adPOPcornEventListener.Onpopicon_info(selectCampaign.getLinkedUrl(), bmImg);
				}
				
			}else{
				
				// The view becomes visible only when a bitmap was decoded, but the click handler
				// below is set either way.
				if(bmImg != null){
					
					popiconImageView.setImageBitmap(bmImg);
					
					popiconImageView.setVisibility(View.VISIBLE);
					popiconImageView.setClickable(true);
					
				}
				
				// The click handler keeps the campaign of this run, which a later run that is still
				// searching clears, and reads trackingId when clicked.
				final ApListJsonArrayModel campaign = selectCampaign;
				popiconImageView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						showADPageForNativieBridge(campaign.getLinkedUrl(),
								campaign.getRedirectURL(), trackingId, false);
					}});

			}

		}

		@Override
		protected void onCancelled() {
			if(adPOPcornEventListener != null){
				adPOPcornEventListener.OnRequestedGetPopicon(getPopiconresult);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Opens the bridge screen for the campaign in selectCampaign; mContext must be an Activity.
	 * With reward type "point", eventBridgeUrl plus "&android=true" opens in an outside viewer.
	 * Otherwise the badge type picks ApBridgeActivity or ApBridgeActivity_NT, and other badge
	 * values launch nothing. Exceptions are only printed. Every call ends by notifying
	 * OnClickedPopicon and starting a new image task.
	 */
	static void showADPageForNativieBridge(String eventBridgeUrl,
			String logo, String trackId, boolean fromCustom){

		if(popiconClickAction == null || popiconClickAction.equals("bridge")){
			Log.v(TAG, "popicon clicked. jump to brigeActivity.");
			try {
				Activity atv = (Activity) mContext;
				Rect rectangle = new Rect();
				Window window = atv.getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
				int statusBarHeight = rectangle.top; // status bar height

				AdPOPcornSDKVer2 localInstance = createAdPOPcornInstance(mContext);
				Intent it_openOfferwall = null;
				if (fromCustom) {
					localInstance.tracking("open_bridge_from_custom", trackId);
				} else {
					localInstance.tracking("open_bridge_from_popicon", trackId);
				}

				ApplicationInfo info = mContext.getPackageManager()
						.getApplicationInfo(mContext.getPackageName(),
								PackageManager.GET_META_DATA);
				String rewardType = info.metaData
						.getString("adPOPcorn_reward_server_type");

				if (rewardType != null
						&& rewardType.equals("point")) {
					String badgeLinkedUrl = eventBridgeUrl;

					it_openOfferwall = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(badgeLinkedUrl + "&android=true"));
					mContext.startActivity(it_openOfferwall);
				} else {
					switch (selectCampaign.getBadgeTypeNew()) {
					case 3:
					case 4:
					case 5:
					case 8:
						
						// e.g. trackId "main" gives a category of
						// "open_bridge_from_popicon&trackid=main", appended to the campaign's link
						// URL.
						String tracking = "open_bridge_from_popicon" + "&trackid=" + trackId;
						
						it_openOfferwall = new Intent(mContext, ApBridgeActivity.class)
						.putExtra("adpopcorn_link_url",
								selectCampaign.getLinkedUrl()
										+ "&category="
										+ tracking).putExtra(
								"adpopcorn_statusbar_h", statusBarHeight)
						.putExtra(
								"adpopcorn_json_list_url",
								params.getCampaignJsonListUrl())
						.putExtra(
								"isPopiconMode", true)
						.putExtra(
								"calledByOtherActivity",
								true)
						.putExtra(
								"isInlineMode",
								params.getIsDisableListButton())
								.putExtra("logo", logo)
								.putExtra("adpopocorn_bridge_tracking_id", trackId)
								.putParcelableArrayListExtra("rewardItem", selectCampaign.getRewardItem())
								.setFlags(
										Intent.FLAG_ACTIVITY_SINGLE_TOP);						
						
						mContext.startActivity(it_openOfferwall);
						break;

					case 1:
					case 2:
					case 6:
					case 7:
						it_openOfferwall = new Intent(
								mContext, ApBridgeActivity_NT.class)
						.putParcelableArrayListExtra(
								"rewardItem", selectCampaign.getRewardItem())
						.putExtra("campaignKey", selectCampaign.getCampaignKey())
						.putExtra("auth", selectCampaign.getAuthKey())
						.putExtra("bridgeConstructor",
								selectCampaign.getBridgeConstructor()).putExtra("badgeType",
										selectCampaign.getBadgeTypeNew())
										.putExtra("packageName",
												selectCampaign.getPackageName())
										.putExtra("adpopcorn_statusbar_h", statusBarHeight)
										.putExtra(
												"isInlineMode",
												params.getIsDisableListButton())
												.putExtra(
														"isPopiconMode", true)
														.putExtra("logo", logo).setFlags(
																		Intent.FLAG_ACTIVITY_SINGLE_TOP);
						mContext.startActivity(it_openOfferwall);

						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Any click action other than "bridge" opens the offerwall with fromPopicon true,
			// which sends the "open_offerwall_from_popicon" event.
			openOfferWall(mContext, "default", true);
		}

		if(adPOPcornEventListener != null){
			adPOPcornEventListener.OnClickedPopicon();
		}
		// The new task moves the popicon to the next campaign in the round-robin. It runs whether
		// or not a showPopicon request is pending.
		new GetPopiconImageTask().execute();
	}
}
