/*
 * Runs the core of the ad SDK: it owns a clickable popicon ImageView and builds request URLs from
 * AdPOPcornParameter and from its notification and reward parameter objects. It fetches each URL
 * on a background HttpThread. Every HttpThread posts its outcome to threadHandler as a Message
 * whose what is one of the *_DES request types, and threadHandler hands it to the matching
 * callback on the thread that created the SDK. A popicon response stores the click target,
 * downloads the image and shows the view unless hidePopicon ran. A click hides the view, opens the
 * offerwall or bridge page and requests the next popicon. The event listener, the reward id and
 * the active and hidden flags are static, so all instances share them.
 */
package com.igaworks.adpopcorn.cores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.igaworks.adpopcorn.activity.ApBridgeActivity;
import com.igaworks.adpopcorn.activity.ApOfferwallActivity;
import com.igaworks.adpopcorn.cores.common.APCampaignSequence;
import com.igaworks.adpopcorn.cores.common.APConfigHelper;
import com.igaworks.adpopcorn.cores.common.APLog;
import com.igaworks.adpopcorn.cores.common.APUpdateLog;
import com.igaworks.adpopcorn.cores.exception.APGetPopiconException;
import com.igaworks.adpopcorn.cores.jsonparser.APGetOpenBannerJsonPareser;
import com.igaworks.adpopcorn.cores.jsonparser.APGetPopiconJsonParserModel;
import com.igaworks.adpopcorn.cores.jsonparser.APGetRewardCompleteJsonParserModel;
import com.igaworks.adpopcorn.cores.jsonparser.APGetRewardPendingJsonParserModel;
import com.igaworks.adpopcorn.cores.jsonparser.APMessageJsonParserModel;
import com.igaworks.adpopcorn.cores.notification.APNotificationManager;
import com.igaworks.adpopcorn.cores.notification.APNotificationMessageModel;
import com.igaworks.adpopcorn.cores.notification.APNotificationParameter;
import com.igaworks.adpopcorn.cores.notification.APNotificationReadParameter;
import com.igaworks.adpopcorn.cores.popcode.PopCodeSDK;
import com.igaworks.adpopcorn.cores.popicon.APBase64;
import com.igaworks.adpopcorn.cores.popicon.APGetPopiconResult;
import com.igaworks.adpopcorn.cores.popicon.APLayoutInfo;
import com.igaworks.adpopcorn.cores.reward.complete.APRewardCompleteParameter;
import com.igaworks.adpopcorn.cores.reward.pending.APRewardPendingParameter;
import com.igaworks.adpopcorn.cores.reward.pending.APRewardPendingResult;
import com.igaworks.adpopcorn.cores.tracer.AdPOPcornTracer;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornParameter;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornRewardItem;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornRewardItemCallbackListener;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornSDK;
import com.igaworks.adpopcorn.interfaces.IPopCodeResponseListener;
import com.igaworks.adpopcorn.interfaces.IRequestGetPopiconResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * 실질적인 구현을 담당하는 클래스 
 * 모든 기능을 이곳에서 구현한다.
 */
public class AdPOPcornSDK implements IAdPOPcornSDK, IAdPOPcornEventListener, IAdPOPcornRewardItemCallbackListener {

	public static final String ADPOPCORN_EVENT = "com.IGAWorks.AdPOPcorn";
	public static boolean IS_DEV = false;
	
	// Log tag 
	protected final String LOG_TAG = "[ADPOPCORN]";
	
	// HTTP Thread Log tag
	protected final String ADPOPCORNHTTP_TAG = "ADPOPCORNHTTP_TAG";
	
	// Notification Message Log tag
	protected final String MESSAGE_JSON_TAG = "MESSAGE_JSON_TAG";
	
	// Message type
	static final int GET_MESSAGE_DES = 1;
	/**
	 * Request types double as Message.what codes: HttpThread sets what to its type and
	 * threadHandler switches on it. GET_ERROR_DES is never requested; it marks a failed request,
	 * and the failed type travels in arg1.
	 */
	static final int GET_ERROR_DES = 2;
	static final int GET_POPICON_DES = 3;
	static final int READ_MESSAGE_DES = 4;
	static final int GET_REWARD_PENDING_DES = 5;
	static final int GET_REWARD_COMPLETE_DES = 6;
	static final int GET_ADLIST_DES = 7;
	static final int GET_ADLIST_RESUME_DES = 8;
	static final int GET_POPICON_IMPRESSION_DES = 9;         //impression
	static final int TRACKING_DES = 10;

	/**
	 * Kept apart from the 1 to 10 range; it names the openBanner request and selects
	 * callbackGetOpenBannerInfoJson in threadHandler.
	 */
	static final int OPEN_BANNER_DES = 21;
	
	// PopicornSDK member	
	protected ImageView popiconImageView;
	protected ImageView bannerImageView;
	protected AdPOPcornSDK sdk;
	/**
	 * Must be an Activity for showADPage, showAdList and callbackGetAdListJson, which cast it to
	 * read the window's status bar height.
	 */
	protected Context context;
	protected AdPOPcornParameter parameter;
	/**
	 * Overwritten by every request method, so it only refers to the most recent HttpThread;
	 * nothing joins or stops it.
	 */
	protected HttpThread thread;
	
	// Customizable popicon case
	protected AdPOPcornTracer tracer;
	/**
	 * Set by showADPage to the bridge category just before tracking, then appended to the bridge
	 * link as the category query value.
	 */
	protected String TRACKING_CATEGORY = "";
	/**
	 * Last position given to setPopiconPosition; getPopicon reapplies it before each new request,
	 * so relative values are recomputed against the current display size.
	 */
	protected float lastX;
	protected float lastY;
	protected boolean lastIsRelative;
	protected String activity = "";
	/**
	 * Filled from the last displayable popicon response; while still null, a click takes the
	 * bridge path with a null URL.
	 */
	protected String redirecturlParameter = null;
	protected String popiconClickAction = null;
	/**
	 * Optional animation; the image download handler and onResume restart it from the beginning
	 * with reset before starting it again.
	 */
	protected Animation customAnimation = null;
	
	protected IAdPOPcornRewardItemCallbackListener rewardItemCallbackListener = null;
	protected IPopCodeResponseListener popcodeResponseListener = null;

	/**
	 * Static, so the listener set through any instance is the one every instance and the static
	 * onClosedAdPage and onCompletedEvent notify.
	 */
	protected static IAdPOPcornEventListener apEventCallback = null;
	
	protected APLog apLog;
	protected APLayoutInfo layoutInfo;
	
	//Notification Message
	protected APNotificationParameter adPOPcornMessageParameter;
	protected APNotificationManager notificationManager;
	
	//Pending Reward
	protected APRewardPendingParameter rewardPendingParameter;
	protected APRewardCompleteParameter rewardCompleteParameter;
	protected APRewardPendingResult rewardPendingResult;
	
	/**
	 * Static reward transaction id; didGiveRewardItem sets it, and threadHandler overwrites it
	 * from the answer's own bundle before callbackOnRewardCompleted reads it.
	 */
	protected static String rtid;
		
	//Use Tracker
	protected boolean isTracer;
	
	//Use PopCode
	protected boolean isPopcode;
	
	//Use Client Reward
	protected boolean isClientReward;
	
	//static flag for live check
	protected static boolean isActiveAdPOPcorn;
	/**
	 * Static hide flag: hidePopicon sets it and showPopicon clears it. callbackShowPopicon and
	 * onResume check it, so a response or resume arriving after a hide does not make the view
	 * visible.
	 */
	protected static boolean isPopiconHide;
	
	/**
	 * Click flow: hide first so the icon cannot be clicked twice, open the target, tell the
	 * listener, then ask for the next popicon, which getPopicon does only while the SDK is active.
	 */
	View.OnClickListener adPOPcornIamgeOnClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			// 팝아이콘 클릭시 즉시 팝아이콘을 숨긴다.
			apLog.logging(LOG_TAG, "CLICK POPICON", 2);			
			
			hidePopicon();
			
			// A popicon without a tag is tracked as getPopicon() tracks it.
			String trackId = popiconImageView.getTag() != null ? popiconImageView.getTag().toString() : "default";
			// Any click action other than null or "bridge" opens the ad list; null, which is the
			// value before the first displayable response, and "bridge" both open the redirect URL
			// on the bridge page.
			if(popiconClickAction!=null&&!popiconClickAction.equals("bridge")){
				showAdList(true, trackId);
			}else{
				showADPage(redirecturlParameter, null, trackId, false);
			}
			
			OnClickedPopicon();
			
			// Reuses the clicked icon's track id so the replacement popicon request is attributed
			// to the same call site.
			getPopicon(trackId);
			StackTraceElement[] ste = new Throwable().getStackTrace();
			apLog.logging(ADPOPCORNHTTP_TAG,ste,"Start AdPOPcorn HTTP Service",3);
		}
	};
	
		
	/**
	 * 팝아이콘 뷰와 요청 파라미터를 초기화한다.
	 * @param context [Context, 최상위 Activity]
	 * @param parameter [AdPOPcorn 파라미터]
	 */
	public AdPOPcornSDK(Context context, IAdPOPcornParameter parameter) {		
		
		// Helpers are created before the parameter is read, because the message and reward
		// parameters are filled further down from the parameter's mc, usn and secret key.
		apLog = new APLog();
		layoutInfo = new APLayoutInfo();
		adPOPcornMessageParameter = new APNotificationParameter();
		rewardPendingParameter = new APRewardPendingParameter();
		rewardCompleteParameter = new APRewardCompleteParameter();
		rewardPendingResult = new APRewardPendingResult();
		
		this.isTracer = false;
		this.isPopcode = false;
		this.isClientReward = false;
		
		// The view starts hidden and only becomes visible when a popicon response says to display
		// it.
		this.popiconImageView = new ImageView(context);
		this.popiconImageView.setClickable(true);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.popiconImageView.setLayoutParams(layoutParams);
		this.popiconImageView.setVisibility(View.INVISIBLE);		
		
		this.context = context;
				
		// The cast throws ClassCastException for any IAdPOPcornParameter that is not an
		// AdPOPcornParameter.
		this.parameter = (AdPOPcornParameter)parameter;
		// The PUID from APConfigHelper is set before the usn check below, which may copy it.
		this.parameter.setPUID(APConfigHelper.getAESPuid(context));
		
		//set onclick listener
		this.popiconImageView.setOnClickListener(adPOPcornIamgeOnClickListener);
		
		this.parameter.setNetworkInfo(APConfigHelper.getCustomNetworkInfo(context));
		this.parameter.setAndroidID(APConfigHelper.getAndroidId(context));
		this.parameter.setNonCustomNetwork(APConfigHelper.getNonCustomNetworkInfo(context));
		//if usn is not set, set usn to puid
		if (this.parameter.getUsn() == null || "".equals(this.parameter.getUsn())) {
			// For example a parameter built with usn "" ends up with usn equal to the PUID, so
			// message and reward requests always carry some user id.
			this.parameter.setUsn(this.parameter.getPUID());
		}
		
		//Msg
		this.adPOPcornMessageParameter.setMsgReceiver(this.parameter.getMc(), this.parameter.getUsn());
	
		//pendingReward
		rewardPendingParameter.setParameter(this.parameter.getMc(), this.parameter.getUsn(), this.parameter.getSecretKey(), context);
		rewardCompleteParameter.setParameter(this.parameter.getMc(), this.parameter.getSecretKey());
		
		// The manager receives this SDK object, so it can call back into it.
		this.notificationManager = new APNotificationManager(this);
		
		this.apLog.logging(LOG_TAG, "adpopcornSDK init! (Ver. " + APUpdateLog.SDK_VERSION + " )", 2);
		this.apLog.logging(LOG_TAG, "usn : " + this.parameter.getUsn(), 2);

		Log.d("IGAW_QA", "adpopcorn sdk version : " + APUpdateLog.SDK_VERSION);
		Log.d("IGAW_QA", "adpopcorn sdk usn : " + this.parameter.getUsn());
		Log.d("IGAW_QA", "adpopcorn sdk media key : " + this.parameter.getMc());
		
		// Self reference used where the pending reward parser needs the SDK and where
		// didGiveRewardItem stores the static rtid.
		sdk = this;
	}
	
	/**
	 * 등록된 이벤트 리스너에 광고 페이지 닫힘을 알린다.
	 */
	public static void onClosedAdPage() {
		// Static entry point; does nothing until some instance has called setEventListener.
		if(apEventCallback != null)
			apEventCallback.OnClosedAdPage();
	}
	
	/**
	 * 등록된 이벤트 리스너에 이벤트 완료를 알린다.
	 */
	public static void onCompletedEvent() {
		if(apEventCallback != null)
			apEventCallback.OnCompletedEvent();
	}
	
	/**
	 * 광고 페이지가 닫힐때 Client 리워드 처리 기능이 활성화 되어 있는지 확인하고, 펜딩 리워드 요청을 보낸다.
	 */	
	public void OnClosedAdPage() {
		// The static onClosedAdPage reaches this method only when this SDK object itself is the
		// registered listener; pending rewards are then fetched only in client reward mode.
		if(isClientReward) tryToGetRewardItem();
	}
	
	/**
	 * 팝아이콘 클릭 시 호출된다.
	 */
	public void OnClickedPopicon() {
		if(apEventCallback != null)
			apEventCallback.OnClickedPopicon();
	}
	/* (non-Javadoc)
	 * @see com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener#OnRequestedGetPopicon(com.igaworks.adpopcorn.interfaces.IRequestGetPopiconResult)
	 */
	public void OnRequestedGetPopicon(IRequestGetPopiconResult result) {
		if(apEventCallback != null)
			apEventCallback.OnRequestedGetPopicon(result);
		
	}
	 /* 
	 * 광고 참여 완료 콜백 함수
	 */	
		public void OnCompletedEvent() {
		
		}
	/** 
	 * 팝아이콘 정보 콜백
	 * @param campaign_key
	 * @param icon
	 */
	public void Onpopicon_info(String campaign_key, Bitmap icon) {
	}
	
	protected void ToastLog(String message){
		APLog.ToastLog(message, this.context);
	}
	
	/**
	 * HTTP Reqeust 오류 처리
	 * @param e Exception
	 */
	protected void requestErrorHandler(Exception e, int requestType){
		// Failures are only logged with the caller's stack; no listener is told, and requestType
		// is passed in but not read here.
		StackTraceElement[] ste = new Throwable().getStackTrace();
		apLog.logging(ADPOPCORNHTTP_TAG,ste,e.toString(),0);
	}
	
	/**
	 * adpopcorn Listview 다시 표시
	 */
	public void resumeAdpopcornListView(){
		apLog.logging(LOG_TAG, "resume Ad List", 2);
		// getBase64HttpUrl runs before the list URL is read, as showAdList also does; its return
		// value is dropped here. The response goes to callbackGetAdListJsonResume.
		parameter.getBase64HttpUrl(context);
		String url = parameter.getCampaignJsonListUrl();
		thread = new HttpThread(url, GET_ADLIST_RESUME_DES);
		thread.start();
	}
			
	/**
	 * AdPOPcorn SDK를 시작할 때 사용한다.	<br>	
	 * Ex)<br>
	 * Application이 실행될 때 <br>
	 */
	public void beginAdpopcorn(){
		// Starting the SDK is just the first popicon request under the "default" track id.
		showPopicon();
	}	
	
	/**
	 * Adpopcorn SDK를 종료할 때 사용한다.	<br>	
	 * Ex)<br>
	 * Application이 완전히 종료될 때 <br>
	 */
	public void endAdpopcorn(){
		hidePopicon();
		// Clearing the static active flag stops getPopicon, so later clicks no longer fetch a new
		// popicon for any instance.
		isActiveAdPOPcorn = false;
		this.apLog.logging(LOG_TAG, "END ADPOPCORN", 2);
	}
	
	/**
	 * Popicon을 보여준다.
	 */
	public void showPopicon() {
		showPopicon("default");
	}
	
	/**
	 * Popicon을 보여준다.
	 */
	public void showPopicon(String trackID) {
			
		try {
			
			// Null or empty track ids fall back to "default", the same id the no-argument
			// overloads use.
			if(trackID == null || trackID.equals("")) {
				trackID = "default";
			}
			
			//시작할 때 팝아이콘 가리기
			this.hidePopicon();
			
			//Popicon Hide 모드를 해제한다.
			this.isPopiconHide = false;
			
			//AdPOPcorn Flag를 Set한다.
			this.isActiveAdPOPcorn = true;
			this.apLog.logging(LOG_TAG, " SHOW POPICON ", 2);
			
			// Each popicon request takes a new sequence number from APCampaignSequence before the
			// URL is encoded.
			parameter.setReqSeq(APCampaignSequence.GetSeq());
			
			String url = parameter.getBase64HttpUrl(context);
		
			// The track id rides on the thread into the response Message bundle; the daemon flag
			// keeps a pending request from holding the process open.
			this.thread = new HttpThread(url, GET_POPICON_DES);
			this.thread.setTrackId(trackID);
			this.thread.setDaemon(true);
			this.thread.start();			
			
			if(url.equals("ERROR"))
	        	 throw new Exception("Parameter Error");     	 	        	             	      	        
	    }catch (Exception e) {
	    	e.printStackTrace();
	    	StackTraceElement[] ste = new Throwable().getStackTrace();
	    	apLog.logging(LOG_TAG,ste,e.getMessage(),0);
	    }
	}
	
	/**
	 * Popicon을 보여준다.
	 * @param trackID : call 된 위치를 알 수 있는 구분자
	 */
	public void getPopicon(String trackID) {
			
		// The static active flag is set by showPopicon and cleared by endAdpopcorn, so this
		// refresh is a no-op before begin or after end.
		if(this.isActiveAdPOPcorn){
			// Position is reapplied before the request, so the new icon appears where
			// setPopiconPosition last placed it.
			this.getPopiconRecentlyPosition(lastX, lastY, lastIsRelative);
			this.showPopicon(trackID);
		}		
		
	}
	
	/**
	 * Popicon을 보여준다.
	 */
	protected void getPopicon() {
			
		this.getPopicon("default");
		
	}
	
	/**
	 * 마지막 Popicon 위치를 기준으로 새로운 Popicon 위치를 만든다.
	 */
	public void getPopiconRecentlyPosition(float x, float y, boolean isRelative){
		// Relative coordinates are percentages of the default display. For example x 50, y 25 on a
		// 1080 by 1920 display gives 540 and 480, truncated to int.
		if(isRelative){
			Display defaultDisplay = ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int device_h = defaultDisplay.getHeight(); //device display height
		 	int device_w = defaultDisplay.getWidth();  //device display width
		 	
		 	x = device_w * (x / 100);
		 	y = device_h * (y / 100);
		 	
		 	this.popiconImageView.setLayoutParams(layoutInfo.setPopicornPosition((int)x, (int)y, 0, 0));
		 	
		}else{
			
			this.popiconImageView.setLayoutParams(layoutInfo.setPopicornPosition((int)x, (int)y, 0, 0));			
			
		}
	}
	
	/**
	 * Popicon을 추가시킬 ImageViewer 를 가져온다.
	 * 호출 예제<br>
	 * Activity에서 Layout에 직접 추가<br>
	 * @return Popicon ImageViewer
	 */
	public View getPopiconView(){
		return this.popiconImageView;
	}
	
	/**
	 * 팝아이콘을 숨긴다.
	 */
	public void hidePopicon(){
		this.apLog.logging(LOG_TAG, "HIDE ADPOPCORN", 2);
		this.popiconImageView.setVisibility(View.INVISIBLE);
		this.isPopiconHide = true;
	}
	
	/**
	 * Tracer 캠페인일 경우 트래커를 연결한다.
	 */
	protected void tracerConnect(){
		// Relies on tracer having been built by initTracerConnect, which adpopcornConnect calls.
		if(this.isTracer) this.tracer.connect();
	}
	
	protected void initTracerConnect(){
		// A new tracer is built on each call from the current mc, secret key, vendor and activity
		// string, so setActivity must come before adpopcornConnect to take effect.
		this.tracer = new AdPOPcornTracer(this.parameter.getMc(),this.parameter.getSecretKey(),this.parameter.getVendor(),this.activity,this.context);
		this.tracer.connect();
	}
	
	/**
	 * 광고 페이지를 보여준다.
	 */
	public void showADPage(String url, String logo, String trackID, boolean fromCustom) {
		
		this.apLog.logging(LOG_TAG, "SHOW AD PAGE ",2);		
		boolean isDisableListButton = this.parameter.getIsDisableListButton();
		
		try{
			
			// The status bar height is the top of the decor view's visible frame and is passed to
			// the bridge activity.
			Activity activity = (Activity) context;
		    Rect rectgle= new Rect();
		    Window window= activity.getWindow();
		    window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		    int statusbar_h = rectgle.top;   		    
		    
		    AdPOPcornSDKVer2 sdk2 = new AdPOPcornSDKVer2(this.context, this.parameter);
		    
			// The tracking category records whether the bridge was opened from custom code or from
			// the popicon; it is tracked through AdPOPcornSDKVer2 before the page opens.
			if( fromCustom ){
				this.TRACKING_CATEGORY = "open_bridge_from_custom";
			}else{
				this.TRACKING_CATEGORY = "open_bridge_from_popicon";
			}
			
		    sdk2.tracking(this.TRACKING_CATEGORY, trackID);
		       
			Bundle appInfo = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// The reward server type comes from the application's manifest meta-data; only the
			// exact value "point" selects the external browser.
			String rewardServerType = appInfo.getString("adPOPcorn_reward_server_type");

			if(rewardServerType != null && rewardServerType.equals("point")) {
				
				// In point mode the URL opens in whatever app handles ACTION_VIEW, with
				// "&android=true" appended and no tracking query.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url + "&android=true"));  
				context.startActivity(i);
				
			}else{
				
				Intent intent = new Intent(this.context, ApBridgeActivity.class);
				// The URL is expected to already have a query string. For example "x?a=1" with the
				// popicon category and track id "default" becomes
				// "x?a=1&category=open_bridge_from_popicon&trackid=default".
				intent.putExtra("adpopcorn_link_url", url + "&category=" + this.TRACKING_CATEGORY + "&trackid=" + trackID);
				intent.putExtra("adpopcorn_statusbar_h", statusbar_h);				
				intent.putExtra("adpopcorn_json_list_url", this.parameter.getCampaignJsonListUrl());				
				intent.putExtra("isPopiconMode", true);				
				
				intent.putExtra("calledByOtherActivity", true);
				// isInlineMode carries the parameter's disable-list-button setting read at the top
				// of this method.
				intent.putExtra("isInlineMode", isDisableListButton);

				intent.putExtra("logo", logo);
				intent.putExtra("adpopocorn_bridge_tracking_id", trackID);
				
				context.startActivity(intent);
			
			}
			
			
		}catch(Exception e){
			// Any failure, such as a non-Activity context or a missing package, is printed and no
			// page opens.
			e.printStackTrace();
		}
	}
	
	/**
	 * 광고 리스트를 보여준다.
	 */
	public void showAdList() {
		this.showAdList(false, "default");
	}
	
	/**
	 * 광고 리스트를 보여준다.
	 */
	
	public void showAdList(boolean fromPopicon, String trackID) {
		 try{
			 	  // "ERROR" from getBase64HttpUrl marks bad parameters; throwing here skips
			 	  // tracking, opening and the impression count.
			 	  if(this.parameter.getBase64HttpUrl(context).equals("ERROR"))
		        	 throw new Exception("Parameter Error");   
		        	 
			 	  if(fromPopicon) {
			 		  // Tracking happens only for opens that come from a popicon click.
			 		  AdPOPcornSDKVer2 sdk2 = new AdPOPcornSDKVer2(this.context, this.parameter);
					  sdk2.tracking("open_offerwall_from_popicon", trackID);
					  
				  }
		        	  
				  Activity activity = (Activity) context;
				  Rect rectgle= new Rect();
				  Window window= activity.getWindow();
				  window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
				  int statusbar_h = rectgle.top;   
					
				  Bundle appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
				  String rewardServerType = appInfo.getString("adPOPcorn_reward_server_type");
					
				  if(rewardServerType != null && rewardServerType.equals("point")){
						
					  // getBase64HttpUrl is called and its result discarded before getAdListUrl is
					  // read.
					  String url = this.parameter.getBase64HttpUrl(context);
					  url = this.parameter.getAdListUrl();
					  Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url + "&android=true")); 
					  this.context.startActivity(i);
						
				  }else{
					  Intent intent = new Intent(this.context, ApOfferwallActivity.class);
					  intent.putExtra("adpopcorn_statusbar_h", statusbar_h);
					  intent.putExtra("adpopcorn_json_list_url", this.parameter.getCampaignJsonListUrl());
					  intent.putExtra("adpopcorn_offerwall_tracking_id", trackID);
					  context.startActivity(intent);
					  
				  }
				  
				  //impression 카운팅
				  this.popiconImpression();
				
		 }catch(Exception e){
			 	// Errors are only logged, and any failure before the impression call means no
			 	// impression is counted.
			 	apLog.logging(LOG_TAG, "ShowAdList Error : " + e, 0);
		 }
	}
		
	

	/**
	 * get AdpopcornIdentifier
	 * @return AdpopcornIdentifier
	 */
	public String getAdpopcornIdentifier(){
		return this.parameter.getPUID();
	}

	
	/**
	 * get AdPOPcornPramameter
	 * @return AdPOPcornParameter
	 */
	public AdPOPcornParameter getParameter(){
		return this.parameter;
	}
	
	/**
	 * set AdPOPcornParameter
	 * @param parameter
	 */
	public void setParameter(AdPOPcornParameter parameter) {
		this.parameter = parameter;
	}

	/**
	 * get AdpopcornListJsonUrl
	 * @return AdpopcornListJsonUrl
	 */	
	public String getCampaignListJsonUrl(){
		// Same call order as resumeAdpopcornListView: getBase64HttpUrl first, then the list URL.
		this.parameter.getBase64HttpUrl(context);
		return this.parameter.getCampaignJsonListUrl();
	}
	
	/**
	 * get Reward Pending Items from adpopcorn server
	 */
	public void tryToGetRewardItem(){	
		try{
			
			// Without a reward item listener no request is sent, since nothing would receive the
			// items.
			if (this.isSetRewardItemCallbackListner()){
				
				String url = rewardPendingParameter.getRewardRequestURL();
				this.apLog.logging("[REWARD]", "CONNECT TO ADPOPCORN REWARD SERVER " + "by URL : " + url, 2);
				// A null reward URL from the pending parameter silently skips the request.
				if(url != null){
					 thread = new HttpThread(url, GET_REWARD_PENDING_DES);
					 thread.setDaemon(true);
					 thread.start();	
				}
			 }
			
		}catch(Exception e){
			e.printStackTrace();	
		}
	}
	
	/**
	 * Show Notification Message
	 */
	public void showNotificationMessage(){
		
		try {
			this.apLog.logging(LOG_TAG, "request Notification Message", 2);
			
			String url = adPOPcornMessageParameter.getRequestURL();
			
			// "ERROR" from the message parameter aborts before any thread starts; the exception is
			// logged below.
			if(url.equals("ERROR"))
	        	 throw new Exception("Parameter Error"); 
			
			this.thread = new HttpThread(url, GET_MESSAGE_DES);
			this.thread.setDaemon(true);
			this.thread.start();
			
		} catch (Exception e) {		
			e.printStackTrace();
			
			StackTraceElement[] ste = new Throwable().getStackTrace();
			apLog.logging(MESSAGE_JSON_TAG,ste,"NotiMessage Error " + "\n" + e.getMessage(),0);
		}
		
	
	}
	
	/**
	 * set Activity
	 */
	public void setActivity(int activity) {
		// Stored as a decimal string, for example 3 becomes "3", and read only when
		// initTracerConnect builds the tracer.
		this.activity = Integer.toString(activity);
	}

	/**
	 * 펜딩 리워드를 요청하고 트래커를 연결한다.
	 */
	public void adpopcornConnect() {
		// Pending rewards are requested only in client reward mode, while the tracer is rebuilt
		// and connected on every call.
		if(this.isClientReward) this.tryToGetRewardItem();
		this.initTracerConnect();
	}

	/**
	 * android SDK 이벤트 리스너를 등록한다.
	 */
	public void setEventListener(IAdPOPcornEventListener apEventCallback) {
	   	  // Writes the static field, replacing the listener for every instance.
	   	  this.apEventCallback = apEventCallback;
	}
	
	
	/**
	 * android SDK log를 사용할 지 여부를 정한다.
	 */
	public void setLog(boolean bUse){
		// APLog's detail switch is static, so this affects logging for all instances.
		if(bUse){
			APLog.EnableDetailLog();
		}else{		 
			APLog.DisableDetailLog();
		}				
	}

	/**
	 * Downloads the popicon image off the main thread, then applies it through mHandler; the view
	 * may already be visible before the bitmap arrives.
	 */
	protected class PopiconImgDownThread extends Thread{
		protected final String popiconUrl;
		protected Bitmap bmImg;
		public PopiconImgDownThread(String popiconUrl){
			this.popiconUrl = popiconUrl;
			// Daemon so a stalled download cannot keep the process alive.
			setDaemon(true);
		}
	    public void run() { 
		     URL imgUrl = null;
		     try {
		          imgUrl = new URL(popiconUrl);
		     } catch (MalformedURLException e) {
		          e.printStackTrace();
		     }
		     HttpURLConnection conn;
		     // A malformed URL leaves imgUrl null and skips the connection, but the message is
		     // still sent.
		     if (imgUrl != null) {
			     try {
			          conn = (HttpURLConnection) imgUrl.openConnection();
			          conn.setConnectTimeout(3000);
			          conn.setReadTimeout(3000);
			          conn.setDoInput(true);
			          conn.connect();
			          // Both timeouts are 3000 ms; on an IOException bmImg stays null.
			          bmImg = BitmapFactory.decodeStream(conn.getInputStream());
			     } catch (IOException e) {
			          e.printStackTrace();
			     }
		     }
		     // Always posts, so the view's image is replaced even when bmImg is null after a
		     // failed download.
		     mHandler.sendEmptyMessage(0);
		}
	   
	    /**
	     * Created in the field initializer, so it runs on the looper of the thread that
	     * constructed this download thread, not on the download thread.
	     */
	    Handler mHandler = new Handler(){
	     public void handleMessage(Message msg) {
		      if (msg.what == 0) {
		    	  // After the bitmap is set the custom animation, if any, restarts from its
		    	  // beginning.
		    	  AdPOPcornSDK.this.popiconImageView.setImageBitmap(bmImg);
		    	  if (AdPOPcornSDK.this.customAnimation != null) {
		    		  AdPOPcornSDK.this.customAnimation.reset();
		    		  AdPOPcornSDK.this.popiconImageView.startAnimation(AdPOPcornSDK.this.customAnimation);
		    	  }
		      }
	     }
	    };

	}

	/**
	 * 사용자 필터를 설정한다.
	 */	
	public void setUserFilter(String userParameter,String data) {
		this.parameter.setUserFilter(userParameter, data);		
	}	
	
	/**
	 * 사용자변수 설정
	 */	
	public void setUsn(String usn) {
		Log.d("IGAW_QA", "setUsn :" + usn);
		// The message receiver and pending reward parameters are rebuilt because the constructor
		// copied the old usn into them.
		this.parameter.setUsn(usn);
		
		//Msg
		this.adPOPcornMessageParameter.setMsgReceiver(this.parameter.getMc(), this.parameter.getUsn());
		
		//Reward
		rewardPendingParameter.setParameter(this.parameter.getMc(), this.parameter.getUsn(), this.parameter.getSecretKey(), context);
	}
	
	/**
	 * marketPlace : market 구분
	 */	
	public void setMarket(String marketPlace) {
		Log.d("IGAW_QA", "setMarket : " + marketPlace);
		this.parameter.setMarketPlace(marketPlace);
	}

	/**
	 * HTTP Response Message Parsing
	 * @param jsonStr HTTP Response 메시지
	 * @throws APGetPopiconException
	 * @throws JSONException
	 */
	protected APGetPopiconJsonParserModel ParseGetpopiconJson(String jsonStr)throws APGetPopiconException, JSONException {
		String message = "HTTP JSON Response = " + jsonStr;
		StackTraceElement[] ste = new Throwable().getStackTrace();
		apLog.logging(ADPOPCORNHTTP_TAG,ste,message,3);
		// AnalyzeHttpResponse must run before any getter on the model is read.
		APGetPopiconJsonParserModel jsonModel = new APGetPopiconJsonParserModel(jsonStr);
		jsonModel.AnalyzeHttpResponse();	
		return jsonModel;
	}
	
	/**
	 * Message Json Parse
	 * @param jsonStr
	 * @throws JSONException
	 */
	protected List<APNotificationMessageModel> ParseMessageJson(String jsonStr) throws JSONException{
		String message = "MESSAGE HTTP JSON Response = " + jsonStr;
		StackTraceElement[] ste = new Throwable().getStackTrace();
		apLog.logging(MESSAGE_JSON_TAG,ste,message,3);
		
		APMessageJsonParserModel jsonModel = new APMessageJsonParserModel(jsonStr);
		return jsonModel.AnalyzeHttpResponse();
	}
	
	/**
	 * Pending Reward Parse Json
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	protected List<IAdPOPcornRewardItem> ParseRewardPendingJson(String jsonStr) throws JSONException {
		
		// The parser receives the SDK self reference; after parsing, the result fields are copied
		// into rewardPendingResult, which didGiveRewardItem later reads.
		APGetRewardPendingJsonParserModel parserModel = new APGetRewardPendingJsonParserModel(jsonStr, sdk);
		List<IAdPOPcornRewardItem> rewardItem = parserModel.AnalyeHttpResponse();
		
		// These values replace those of the previous pending response, so the last parsed response
		// wins.
		rewardPendingResult .setResult(parserModel.GetPendingRewardResult());
		rewardPendingResult.setResultMsg(parserModel.GetPendingResponseMessage());
		rewardPendingResult.setResultCode(parserModel.GetPendingRewardResultCode());
		rewardPendingResult.setGusn(parserModel.GetPendingGUSN());
		rewardPendingResult.setCv(parserModel.GetPendingRewardClientVerify());
		rewardPendingResult.setSigned(parserModel.GetPendingRewardSigned());
		rewardPendingResult.setUsn(parserModel.GetPendingRewardUSN());
		
		return rewardItem;
		
	}
	
	/**
	 * Builds and analyzes the completion model; callbackOnRewardCompleted reads its result, code
	 * and message.
	 */
	protected APGetRewardCompleteJsonParserModel ParseCompletedGiveRewardItemJson(String jsonStr) throws APGetPopiconException, JSONException {
		String message = "HTTP JSON Response = " + jsonStr;
		StackTraceElement[] ste = new Throwable().getStackTrace();
		apLog.logging("[REWARD]",ste,message,3);
		
		APGetRewardCompleteJsonParserModel jsonModel = new APGetRewardCompleteJsonParserModel(jsonStr);
		jsonModel.AnalyzeHttpResponse();	
		return jsonModel;
		
	}
	
	/**
	 * 서버에 GET 요청을 보내고 응답을 threadHandler로 전달하는 스레드
	 */
	class HttpThread extends Thread {
		protected String httpResponseString = "";	
		protected String url = "";
		/**
		 * Set only through setTrackId; stays null for requests that never call it and is copied
		 * into the Message bundle.
		 */
		protected String trackID = null;
		protected String trackCategory = null;
		protected int requestType = 0;
		protected Message message;
		
		/**
		 * The category is set only for the ad list and popicon types; other types leave it null.
		 */
		public HttpThread(String url, int requestType) { 
			this.url = url;
			this.requestType = requestType;
			switch(requestType) {
			case GET_ADLIST_DES:
				this.trackCategory = "open_offerwall";
				break;
			case GET_POPICON_DES:
				this.trackCategory = "show_popicon";
				break;
			default:
				break;
			}			
		}
	    /**
	     * Every path sends exactly one Message to threadHandler, so each request produces one
	     * success or failure dispatch.
	     */
	    public void run() { 
	    	try {    		
	    		  
                  HttpClient httpclient = new DefaultHttpClient();          
                  // Prepare a request object
                  HttpGet httpget = new HttpGet(url); 
                  
                  HttpParams httpParameters = httpclient.getParams();
            	  // Connect and socket timeouts are both 3000 ms, so a stalled server fails the
            	  // request after about three seconds per phase.
            	  int timeoutConnection = 3000;
                  HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                  // Set the default socket timeout (SO_TIMEOUT) 
                  // in milliseconds which is the timeout for waiting for data.
                  int timeoutSocket = 3000;
                  HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                  
                  // Execute the request
                  HttpResponse response;
                 
                  response = httpclient.execute(httpget);     
                  
                  httpResponseString = EntityUtils.toString(response.getEntity());
                  
                  String logMessage = "HTTP JSON Response = " + httpResponseString;
                  StackTraceElement[] ste = new Throwable().getStackTrace();
              	  apLog.logging(ADPOPCORNHTTP_TAG,ste,logMessage,3);
              	  
              	  // what carries the request type, obj the raw body, and the bundle the track id;
              	  // the handler casts obj back to String.
              	  message = new Message();
                  message.what = this.requestType;
                  message.obj = httpResponseString;                  
                  message.getData().putString("trackID", trackID);
                                    	  
                  AdPOPcornSDK.this.threadHandler.sendMessage(message);
               }
	          catch (Exception e) { 
	        	  // Failures become a GET_ERROR_DES message with the original type in arg1 and the
	        	  // exception as obj.
	        	  StackTraceElement[] ste = new Throwable().getStackTrace();
	        	  apLog.logging(ADPOPCORNHTTP_TAG,ste,e.toString(),0);
	        	  
	        	  message = new Message();
	        	  message.what = GET_ERROR_DES;
	        	  message.arg1 = requestType;
	        	  message.obj = e;
	        	  
	        	  // Ad list requests are answered on their normal path with an empty string
	        	  // instead of the error, so the list callback still runs.
	        	  if(requestType == GET_ADLIST_DES || requestType == GET_ADLIST_RESUME_DES) { // 캠페인 리스트 요청 에러 시 빈 문자열 전달
	        		  message.what = requestType;
	        		  message.obj = "";	        		  
	        		  apLog.logging(LOG_TAG, "Error Get AdList JSON, so return responde String 'empty string' ", 0);
	        		  AdPOPcornSDK.this.threadHandler.sendMessage(message);
	        	  }else{
	        		  AdPOPcornSDK.this.threadHandler.sendMessage(message);
	        	  }
	          }
	     }
	    
	    public void setTrackId(String trackID) {
	    	this.trackID = trackID;
	    }
	}
	
	/**
	 * Built without a Looper, so it runs on the thread that created this SDK and every callback
	 * below runs there.
	 */
	Handler threadHandler = new Handler(){
	     public void handleMessage(Message msg) {
	    	 switch (msg.what){
	    	 	// Read-message, impression and tracking types have no case and fall to default, so
	    	 	// their responses are dropped.
	    	 	case GET_POPICON_DES:
	    	 		callbackShowPopicon((String)msg.obj);
		    	 	break;
	    	 	
	    	 	case GET_ERROR_DES:
	    	 		requestErrorHandler((Exception)msg.obj, msg.arg1);
	    	 		break;
	    	 	
	    	 	case GET_ADLIST_DES:
	    	 		callbackGetAdListJson((String)msg.obj);
	    	 		break;
	    	 	case GET_ADLIST_RESUME_DES:
	    	 		callbackGetAdListJsonResume((String)msg.obj);
	    	 		break;
	    	 		
	    	 	case GET_MESSAGE_DES:
	    	 		callbackNotificationMessage((String)msg.obj);    	 		
	    	 		break;
	    	 	case GET_REWARD_PENDING_DES:
	    	 		callbackGetPendingRewardItems((String)msg.obj, context);
	    	 		break;
	    	 	case GET_REWARD_COMPLETE_DES:
	    	 		// The id comes from the answering thread's bundle, so the completion callback
	    	 		// reports the id of the transaction this response belongs to.
	    	 		rtid = msg.getData().getString("trackID");
	    	 		callbackOnRewardCompleted((String)msg.obj, context);
	    	 		break;
	    	 	case OPEN_BANNER_DES:
	    	 		callbackGetOpenBannerInfoJson((String)msg.obj);
	    	 		break;
	    	 		
	    	 	default:
	    	 		break;
	    	 }
	     }
	};
	
		
	/**
	 * Returns true only when an active network is reported connected.
	 */
	public boolean getNetworkState() {
		boolean is_connected = false;
		
		try {
			ConnectivityManager manager = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);  
			if(manager != null)
			{  
				NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
				// Any exception here leaves the result false.
				if(activeNetworkInfo.isConnected())
				{ 
					is_connected = true;			
				}
				else
				{
					is_connected = false;
				}
		
			}
		}
		catch(Exception e) {
			is_connected = false;
		}

		return is_connected;
	}
	
	/**
	 * Parses the popicon response, sets up the click target and image, handles tracer or popcode
	 * campaigns, then shows the view and notifies the listener.
	 */
	protected void callbackShowPopicon(String jsonStr){
		try {
			 
			APGetPopiconJsonParserModel popiconResult = this.ParseGetpopiconJson(jsonStr);
    		 
             //팝아이콘 디스플레이
             if(popiconResult.GetHttpResponseDisplayEnable()){            	 
            	 // Stored only when the server enables display; a disabled response keeps the
            	 // previous click target.
            	 this.redirecturlParameter = popiconResult.GetHttpResponseRedirectUrl();
            	 this.popiconClickAction = popiconResult.GetClickAction();
            	 // The image download runs asynchronously, and the visibility change below does
            	 // not wait for it.
            	 PopiconImgDownThread popiconImgThread = new PopiconImgDownThread(popiconResult.GetPopiconImageUrl());
            	 popiconImgThread.start();
             }
             
             // Tracer campaigns take precedence; a popcode request is made only for non-tracer
             // campaigns.
             if( popiconResult.GetIsTracerCampaign() ) {
	    		 
	    		 //이벤트 트랙커 설정
	    		 this.isTracer = popiconResult.GetIsTracerCampaign();
	    		 this.tracerConnect();
	    		 
	    	 }else if( popiconResult.GetIsPopcodeCampaign() ) {
	    		 
	    		 //팝코드 요청 
	    		 this.requestPopCode();
	    		     		 
	    	 }
             
             // An empty scheme list keeps the previously stored one.
             if (!popiconResult.GetAppSchemeList().isEmpty()) {
              	this.parameter.setAppSchemaList(popiconResult.GetAppSchemeList());
             }
                          
             // The result object carries the display flag as success, the server message and the
             // result code.
             APGetPopiconResult eventResultObj = new APGetPopiconResult(popiconResult.GetHttpResponseDisplayEnable(),popiconResult.GetMessage(),popiconResult.GetHttpResponseResultCode());               
			 this.apLog.logging(LOG_TAG, String.format("Popicon Request result:%b [ %s(Code:%d) ]", eventResultObj.isSuccess(), eventResultObj.getMessage(), eventResultObj.getCode()),3);
             // shown only when the server displays it and it was not hidden meanwhile
             if (popiconResult.GetHttpResponseDisplayEnable() && !this.isPopiconHide) {
            	 this.popiconImageView.setVisibility(View.VISIBLE);
             }
             // Sent for every parsed response, including ones that do not display the icon.
             OnRequestedGetPopicon(eventResultObj);
              
         }
    	catch ( Exception e ) {      		
    		e.printStackTrace();
    		StackTraceElement[] ste = new Throwable().getStackTrace();
            apLog.logging(ADPOPCORNHTTP_TAG,ste,e.getMessage(),0);  
    	}
	}
	
	/**
	 * Opens the offerwall with the raw list JSON, which is empty when the list request failed.
	 */
	public void callbackGetAdListJson(String jsonStr){	
		
		try{
        	
            Activity activity = (Activity) context;
            Rect rectgle = new Rect();
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
            int statusbar_h = rectgle.top;   
            
	    	// The status bar height is measured the same way as in showAdList.
	    	Intent intent = new Intent(context, ApOfferwallActivity.class);		        	
	    	intent.putExtra("adlist_response_string", jsonStr);
			intent.putExtra("adpopcorn_statusbar_h", statusbar_h);
	        context.startActivity(intent);	
			
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	
	public void callbackGetAdListJsonResume(String jsonStr){	

	}
	
	protected void callbackNotificationMessage(String messageJson){ 		
		
		try{
			// A null or empty list shows nothing; only the count is logged when the list is not
			// null.
			List<APNotificationMessageModel> messageArray = this.ParseMessageJson(messageJson);
			if(messageArray != null){
				this.apLog.logging(MESSAGE_JSON_TAG, String.format("Notification Message Count : [%d]", messageArray.size()), 2);
			}
			
			// Messages are queued before ShowNotification runs.
			if(messageArray != null && messageArray.size() > 0){
				
				//큐에 쌓기
				this.notificationManager.SetNotificationQueue(messageArray);
				
				//다이얼로그 보여주기
				this.notificationManager.ShowNotification(context);
				
			}
			
		}catch(Exception e){
			StackTraceElement[] ste = new Throwable().getStackTrace();
        	apLog.logging(MESSAGE_JSON_TAG,ste,e.getMessage(),0); 
		}
	}
	
	/**
	 * Reports one message as read; a bad parameter throws to the caller instead of being logged.
	 */
	public void notificationMessageRead(APNotificationMessageModel messageModel) throws Exception{
		APNotificationReadParameter readParameter = new APNotificationReadParameter();
		readParameter.setMsgReceiver(this.parameter.getMc(), this.parameter.getUsn());
		readParameter.setMsgId(messageModel.getId());
		
		String url = readParameter.getRequestURL();
		this.apLog.logging("MESSAGE", "read url : " + url, 3);
		
		// Here the URL check comes before the thread starts, so no request is sent for "ERROR".
		if(url.equals("ERROR"))
       	 throw new Exception("Parameter Error"); 
		
		// READ_MESSAGE_DES has no handler case, so the server's answer is discarded.
		this.thread = new HttpThread(url, READ_MESSAGE_DES);
		this.thread.setDaemon(true);
		this.thread.start();
		
	}
	
	/*
	 * 리워드 아이템 콜백 리스너 등록
	 */
	public void setRewardItemCallbackListener(IAdPOPcornRewardItemCallbackListener rewardItemCallbackListener) {	
	      this.rewardItemCallbackListener = rewardItemCallbackListener;
	}	
	
	/**
	 * Gates tryToGetRewardItem; only the listener field is checked.
	 */
	public boolean isSetRewardItemCallbackListner(){
		if(rewardItemCallbackListener == null) {
			return false;
		}else {
			return true;
		}
	}
	
	public boolean isClientReward(){
		return this.isClientReward;
	}
	
	/**
	 * Call back Get Pre Check Pending Reward
	 * @param pendingResponseString
	 * @param context
	 */
	public void callbackGetPendingRewardItems(String pendingResponseString, Context context){
		// Parses pending rewards and forwards them to the listener only when at least one item
		// exists.
		List<IAdPOPcornRewardItem> rewardItem ;

		try {	
			 rewardItem = ParseRewardPendingJson(pendingResponseString);	
			 if(rewardItem == null) this.apLog.logging("[REWARD]", "rewardItem null", 0);
			
			 // An empty list produces no callback, so the listener hears nothing when no rewards
			 // are pending.
			 if(rewardItem != null && rewardItem.size()>0) {
				IAdPOPcornRewardItem[] resultArray = rewardItem.toArray(new IAdPOPcornRewardItem[0]);
				
				// Success and message come from rewardPendingResult, filled by the parse just
				// above.
				onGetRewardInfo(rewardPendingResult.isResult(),
							 rewardPendingResult.getResultMsg(),
							 resultArray);
				
				this.apLog.logging("[REWARD]", "Go to On reward Callback listener", 3);
			}
					
		} catch (Exception e) {
			this.apLog.logging("[REWARD]", "아이템 지급 요청 실패 = \n " + e.getMessage(), 0);
			e.printStackTrace();	
		}
	}	

	/**
	 * 펜딩 리워드 정보를 등록된 리스너에 전달한다.
	 */
	@Override
	public void onGetRewardInfo(boolean result, String resultMessage,
			IAdPOPcornRewardItem[] rewardItems) {
		if(rewardItemCallbackListener != null) rewardItemCallbackListener.onGetRewardInfo(result, resultMessage, rewardItems);
	}
	
	/**
	 * Give Reward to consumer
	 * 
	 * @param rtid
	 */
	public void didGiveRewardItem(String rtid) {			
		 
		this.apLog.logging("[REWARD]", "Did Give Reward Item", 2);
		try{
			 // Uses the usn, gusn and cv of the last parsed pending response; before any, the
			 // empty result created in the constructor.
			 String usn = rewardPendingResult.getUsn();
			 String gusn = rewardPendingResult.getGusn();
			 String cv = rewardPendingResult.getCv();
			
			 
			 String url = rewardCompleteParameter.getCompletedRewardRequestURL(usn, gusn, cv, rtid);
			 
			 // Static field, visible to all instances; the handler resets it from this thread's
			 // track id when the answer arrives.
			 sdk.rtid = rtid;
			 
			 thread = new HttpThread(url, this.GET_REWARD_COMPLETE_DES);
			 // the answer names the transaction that it is for, whatever was given since
			 thread.setTrackId(rtid);
			 thread.setDaemon(true);
			 thread.start();
	
		}catch(Exception e){
			this.apLog.logging("[REWARD]", "didGiveRewardItem Exception - \n " + e.getMessage(), 0);
			e.printStackTrace();	
		}
	}
	
	/**
	 * Call back did Give Reward Item Result from adPOPcorn Server
	 * @param responseString
	 * @param context
	 */
	public void callbackOnRewardCompleted(String responseString, Context context){

		try {	
			
			 this.apLog.logging("[REWARD]", "아이템 지급 처리 확정 요청", 2);
			 
			 // Parse failures are logged and the listener is not called.
			 APGetRewardCompleteJsonParserModel parserModel = ParseCompletedGiveRewardItemJson(responseString);
			 
			 boolean result = parserModel.GetCompletedRewardResponseResult();
			 
			 int resultCode = parserModel.GetCompletedRewardResponseResultCode();
			 String resultMsg = parserModel.GetCompletedRewardMessage();
			
			 this.apLog.logging("[REWARD]", "callback On Reward Completed " + result + "/" + resultMsg + "/" + resultCode, 2);
			 
			 // rtid here is the static field the handler just set from the response bundle.
			 onDidGiveRewardItemResult(result, resultMsg, resultCode, rtid);
			 
		} catch (Exception e) {
			this.apLog.logging("[REWARD]", "아이템 지급 처리 확정 완료 실패 - \n" + e.getMessage(), 0);
			e.printStackTrace();	
		}	
	}

	/**
	 * 리워드 지급 처리 결과를 등록된 리스너에 전달한다.
	 */
	public void onDidGiveRewardItemResult(boolean isSuccess, String resultMsg,
			int resultCode, String rtid) {
		if(rewardItemCallbackListener != null)rewardItemCallbackListener.onDidGiveRewardItemResult(isSuccess, resultMsg, resultCode, rtid);		
	}
	
	/* (non-Javadoc)
	 * @see com.igaworks.adpopcorn.interfaces.IAdPOPcornSDK#activePopcode(boolean)
	 */
	@Override
	public void activePopcode(boolean isPopcode) {
		
		this.isPopcode = isPopcode;
		
	}
	
	/* (non-Javadoc)
	 * @see com.igaworks.adpopcorn.interfaces.IAdPOPcornSDK#requestPopCode()
	 */
	@Override
	public void requestPopCode() {
		
		// A new PopCodeSDK is made on each call with the current listener, so
		// setPopCodeEventListener must come first.
		PopCodeSDK popCodeSDK = new PopCodeSDK(this.parameter.getMc(), this.parameter.getSecretKey(), this.parameter.getVendor(), this.context, this.popcodeResponseListener);
		popCodeSDK.requestPopCode();
		
	}

	/*
	 * set Listener of PopCode Success or Fail Callback
	 */
	@Override
	public void setPopCodeEventListener(IPopCodeResponseListener popcodeResponseListener) {
		this.popcodeResponseListener = popcodeResponseListener;
	}

	/*
	 * set Customize Popicon Animation
	 */
	@Override
	public void setPopiconAnimation(Animation animation) {
		this.customAnimation = animation;
	}	

	/* (non-Javadoc)
	 * @see com.igaworks.adpopcorn.interfaces.IAdPOPcornSDK#setPopiconPosition(float, float, boolean)
	 */
	@Override
	public void setPopiconPosition(float x, float y, boolean isRelative) {
		// Stored for getPopicon's later repositioning and applied at once.
		this.lastX = x;
		this.lastY = y;
		this.lastIsRelative = isRelative;
		this.getPopiconRecentlyPosition(this.lastX, this.lastY, this.lastIsRelative);
	}
	
	/*
	 * 팝아이콘 애니메이션을 다시 시작하고 펜딩 리워드를 요청한다.
	 */
	@Override
	public void onResume() {
		this.apLog.logging(LOG_TAG, "AdPOPcornSDK onResume", 2);
		if(this.popiconImageView!=null){			
			// The view is made visible here only when a custom animation exists and the icon is
			// not hidden; otherwise visibility is left as it is.
			if( !this.isPopiconHide && this.customAnimation!=null ){

				this.customAnimation.reset();
				
				this.popiconImageView.startAnimation(this.customAnimation);
				
				this.popiconImageView.setVisibility(View.VISIBLE);				
				
			}
		}
		// Each resume in client reward mode asks the server for pending rewards again.
		if( this.isClientReward ) tryToGetRewardItem();
	}

	/* (non-Javadoc)
	 * Impression 카운트 시 요청
	 */
	public void popiconImpression() {
		this.apLog.logging( LOG_TAG, "Impression checking", 2 );
		// Sends the popicon URL with the impression type; the handler ignores the reply.
		String url = parameter.getBase64HttpUrl(context);
		Thread httpThread = new HttpThread( url, GET_POPICON_IMPRESSION_DES );
		httpThread.start();
	}

	@Override
	public void activeClientReward(boolean isClientReward) {
		// Turns on pending reward requests in OnClosedAdPage, onResume and adpopcornConnect.
		this.isClientReward = isClientReward;
	}	
	
	public void openBanner(Context context, String campaignKey) {
		
		// The query string is Base64 text of the HTTP parameters plus the campaign key.
		String url_prefix = "https://live.adbrix.igaworks.com/adpopcorn/2/api/media/mediaservice.svc/GetEventPageByEncodedQuery?querystring=";
		String url_param_prefix = "&campaignkey=" + campaignKey;
		
		// The campaign key is appended before encoding, so it travels inside the encoded query.
		String base64Param = url_prefix +  APBase64.encodeString(parameter.getHttpParam(context, false) + url_param_prefix);
		
		this.apLog.logging(LOG_TAG, "openBanner Request Url : " +  base64Param, 2 );
		
		// The response is routed by OPEN_BANNER_DES to callbackGetOpenBannerInfoJson.
		this.thread = new HttpThread(base64Param, OPEN_BANNER_DES);
		this.thread.setDaemon(true);
		this.thread.start();
		
	}
	
	private void callbackGetOpenBannerInfoJson(String responseString) {
		
		try {
			
			// The parser must analyze the response before result and code are read.
			APGetOpenBannerJsonPareser paramModel = new APGetOpenBannerJsonPareser(responseString);  
	    
			paramModel.AnalyzeGetOPenBanner();
			
			boolean result = paramModel.GetResult();
			int resultCode = paramModel.GetResultCode();
		    
		    // On success the bridge URL opens through showADPage with no logo or track id.
		    if(result) {
		    	showADPage(paramModel.GetBridgeUrl(),null, null, false);
		    }else {
		    	
		    	// Codes 1000 and 2000 get their own toasts; any other failure code gets the
		    	// generic retry message.
		    	if(resultCode == 1000){
		    		Toast.makeText(context, "참여 가능한 캠페인이 없습니다.", Toast.LENGTH_LONG).show();
		    	}else if(resultCode == 2000){
		    		Toast.makeText(context, "이미 참여하셨거나,\n이벤트 참여 대상자가 아닙니다. ", Toast.LENGTH_LONG).show();
		    	}else{
		    		Toast.makeText(context, "문제가 발생했습니다.\n 잠시 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
		    	}
		    	    	
		    }
		   		    
		} catch (Exception e) {
			// Parse errors show the same generic retry toast as an unknown result code.
			Toast.makeText(context, "문제가 발생했습니다.\n 잠시 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
			this.apLog.logging(LOG_TAG, "callback get open banner json error - " + e.getStackTrace(), 0);
		}
	    
	}

}
