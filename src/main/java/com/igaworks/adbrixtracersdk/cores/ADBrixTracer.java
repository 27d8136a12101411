/*
 * Sends four kinds of encrypted requests (tracking, campaign complete, user demographic, referral)
 * to remote endpoints and handles their replies. Each public send method encrypts a payload taken
 * from an ATRequestParameter and starts a daemon HttpThreadForPostTracking tagged with a request
 * code. That thread posts a UTF-8 form and forwards the response body as a Message whose what
 * field is the code. HttpThreadHandler routes each message to a matching callback, which reads the
 * JSON "Result" flag and updates shared preferences, the request parameter cache or the campaign
 * state. Campaign state is a per-instance live flag plus a static campaign list shared by every
 * instance.
 */
package com.igaworks.adbrixtracersdk.cores;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADBrixTracer extends AdPOPcornTracer2 {
	private final String TAG = "ADBrixTracer";
	private final String TRACKING_REQUEST_URL_FOR_ADBrix = "https://api.tracker.example/v1/tracking";
	private final String DEMOGRAPHIC_REQUEST_URL_FOR_ADBrix = "https://api.tracker.example/v1/tracking/SetUserDemographic";
	private final String COMPLETE_REQUEST_URL_FOR_ADBrix = "https://staging.tracker.example/campaign/2/api/mobile/mobileservice.svc/eventcomplete";
	private final String REFERRER_REQUEST_URL_FOR_ADBrix = "https://api.tracker.example/v1/conversion/GetReferral";
	private final String RESULT = "Result";
	private final String DATA = "Data";
	private final String CONVERSION_KEY_LIST = "conversion_key_list";
	private final String REFERRALKEY = "referralKey";
	private final String ADBRIX_USER_NO = "user_no";
	/**
	 * LIVE, NO_LIVE and UNKNWON are the only values the code in this class stores in
	 * isLiveCampaign, and they track the outcome of the last complete call.
	 */
	private final int LIVE = 100;
	private final int NO_LIVE = 101;
	private final int UNKNWON = 102;
	/**
	 * These codes serve as both the thread's requestType and Message.what, so the handler switch
	 * can match on them. NETWORK_ERROR and RESPONSE_ERROR are never sent by this class's own code.
	 */
	private final static int TRACKING_CALLBACK = 0;
	private final static int COMPLETE_CALLBACK = 1;
	private final static int DEMOGRAPHIC_CALLBACK = 2;
	private final static int NETWORK_ERROR = 3;
	private final static int RESPONSE_ERROR = 4;
	private final static int REFERRER_CALLBACK = 5;
	private static ATLogger adv_Log = new ATLogger();
	/**
	 * Static, so a campaign list set by one tracer's complete callback is seen by every instance
	 * until it is replaced.
	 */
	private static List<String> completeCampaignList;	
	private int isLiveCampaign;

	public ADBrixTracer(String appKey, String hashKey, String marketInfo, boolean highSecurity, boolean useTestServer, Context context) {
		super(appKey, hashKey, marketInfo, highSecurity, useTestServer, context);
		// The live flag starts unknown until a complete callback reports LIVE or NO_LIVE.
		setIsLiveCampaign(UNKNWON);		
	}
	
	/**
	 * Send tracking data for complete
	 * @param parameter
	 * @param mContext
	 * @param activity_info_list
	 */
	public void completeCallForADBrix(ATRequestParameter parameter, Context mContext, ArrayList<String> activity_info_list) {
		try{
			Log.d("ADBrixTracer", "completeCallForADBrix");
			// The complete payload uses encrypt_hashkey, as the referrer payload does, while
			// tracking and demographic use encrypt.
			String p = ATAESGetTrackParam.encrypt_hashkey(parameter.getCompleteParameterForADBrix(activity_info_list), parameter.getHashkey());
			String app_key = parameter.getAppkey();
			// The literal 1 equals COMPLETE_CALLBACK, which gives this request a 5-second timeout
			// and an extra "appkey" form field.
			Thread complteCallForADBrixRef = new HttpThreadForPostTracking(COMPLETE_REQUEST_URL_FOR_ADBrix, p, app_key, activity_info_list, 1);
			complteCallForADBrixRef.setDaemon(true);
			complteCallForADBrixRef.start();
		}catch(Exception e){
			// A failure before the thread starts resets the live flag, matching what the complete
			// callback does on a failed reply.
			setIsLiveCampaign(UNKNWON);
			e.printStackTrace();
			adv_Log.Logging(TAG, new Throwable().getStackTrace(), e.getMessage(),
					0);
		}
	}
	
	/**
	 * Send tracking data for user demographic
	 * @param parameter
	 * @param mContext
	 */
	public void demographicCallForADBrix(ATRequestParameter parameter, Context mContext) {
		try{	
			String p = ATAESGetTrackParam.encrypt(parameter.getDemographicParameter(), parameter.getHashkey());
			String app_key = parameter.getAppkey();
			// The literal 2 equals DEMOGRAPHIC_CALLBACK. No activity list is passed, because the
			// demographic callback does not use one.
			Thread demoCallForADBrixRef = new HttpThreadForPostTracking(DEMOGRAPHIC_REQUEST_URL_FOR_ADBrix, p, app_key, null, 2);
			demoCallForADBrixRef.setDaemon(true);
			demoCallForADBrixRef.start();
		}catch(Exception e){		  
			e.printStackTrace();
			adv_Log.Logging(TAG,
					new Throwable().getStackTrace(), e.getMessage(),
					0);			  
		}
	}
	
	/**
	 * Send tracking data for referrer call
	 * @param parameter
	 * @param mContext
	 * @param activity_info_list
	 */
	public void referrerCallForADBrix(ATRequestParameter parameter, Context mContext, ArrayList<String> activity_info_list) {
		try{	
			Log.d("ADBrixTracer", "referrerCallForADBrix");
			String p = ATAESGetTrackParam.encrypt_hashkey(parameter.getReferrerTrackingParameter(activity_info_list), parameter.getHashkey()); 
			
			// The referral request goes out only while no referral key is known; the server's
			// reply later stores a key through callbackReferrerADBrix, after which this branch is
			// skipped.
			if(parameter.getReferralKey().equals("unknown") || parameter.getReferralKey().equals("-1")){
				Log.d("TRACKER_QA", "referrerCallForADBrix > referral call send.");
				// Referrer requests use the longest timeout, 20 seconds, and send the app key as
				// form field "k".
				Thread trackingCallForADBrixRef = new HttpThreadForPostTracking(REFERRER_REQUEST_URL_FOR_ADBrix, p, parameter.getAppkey(), activity_info_list, REFERRER_CALLBACK);
				trackingCallForADBrixRef.setDaemon(true);
				trackingCallForADBrixRef.start();
			}
			else{
				Log.d("TRACKER_QA", "ADBrixTracer > referrerCallForADBrix() : referral call info already saved.");
			}		
		}catch(Exception e){		  
			e.printStackTrace();
			adv_Log.Logging(TAG,
					new Throwable().getStackTrace(), e.getMessage(),
					0);			  
		}
	}
	
	/**
	 * Send tracking data(activity, hardware, app info...)
	 * @param parameter
	 * @param mContext
	 * @param activity_info_list
	 */
	public void trackingForADBrix(ATRequestParameter parameter, Context mContext, ArrayList<String> activity_info_list){
		try{
			Log.d("ADBrixTracer", "trackingForADBrix");
			String p = ATAESGetTrackParam.encrypt(parameter.getTrackingParameterForADBrix(activity_info_list), parameter.getHashkey());			
			
			// Tracking requests use a 10-second timeout. If the send fails, the thread still
			// reports back with save set to true, so the activity keys are kept in preferences.
			Thread trackingCallForADBrixRef = new HttpThreadForPostTracking(TRACKING_REQUEST_URL_FOR_ADBrix, p, parameter.getAppkey(), activity_info_list, TRACKING_CALLBACK);
			trackingCallForADBrixRef.setDaemon(true);
			trackingCallForADBrixRef.start();
		}catch(Exception e){		  
			e.printStackTrace();
			adv_Log.Logging(TAG,
					new Throwable().getStackTrace(), e.getMessage(),
					0);
		}
	}	
	
	/**
	 * http thread(complete, demographic, tracking, referrer)
	 *
	 */
	class HttpThreadForPostTracking extends Thread{

		private String url = "";
		private String param = "";
		private String appkey = "";
		/**
		 * Stays "" when the response has no entity, so the tracking message sent in that case
		 * carries an empty body.
		 */
		private String httpResponseString = "";
		private ArrayList<String> activity_info_list;
		/**
		 * The activity list is handed on unchanged to the callback through the message Bundle;
		 * only tracking and complete messages include it.
		 */
		private int requestType = 0; //0: tracking, 1:complete, 2:demographic, 5:referrer
		public HttpThreadForPostTracking(String url, String param, String appkey, ArrayList<String> activity_info_list, int requestType){
			this.url = url;
			this.param = param;
			this.requestType = requestType;
			this.appkey = appkey;
			this.activity_info_list = activity_info_list;
		}

		public void run(){
			try {				
				HttpParams httpParameters = new BasicHttpParams();

				// Timeouts are picked by request type: tracking 10 s, referrer 20 s, and complete
				// and demographic fall into the else branch with 5 s for both connect and read.
				if(requestType == TRACKING_CALLBACK){
					int timeoutConnection = 10000;
					int timeoutSocket = 10000;
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				}else if(requestType == REFERRER_CALLBACK){
					int timeoutConnection = 20000;
					int timeoutSocket = 20000;
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				}
				else{
					int timeoutConnection = 5000;
					int timeoutSocket = 5000;
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);
					HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				}

				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost post = new HttpPost(url);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Every request sends the encrypted payload as field "j". Complete requests add
				// "appkey" and referrer requests add "k", both holding the app key; tracking and
				// demographic send "j" only.
				if(requestType == COMPLETE_CALLBACK)
					nameValuePairs.add(new BasicNameValuePair(
							"appkey", appkey));
				else if(requestType == REFERRER_CALLBACK)
					nameValuePairs.add(new BasicNameValuePair("k", appkey));
				
				nameValuePairs.add(new BasicNameValuePair("j", param));
				Log.d("TRACKER_QA", "ADBrix HTTP thread > param : " + param);
				
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));				
				// This runs on the background thread. Only Message objects cross to the handler's
				// thread; the callbacks never run here.
				HttpResponse response = client.execute(post);

				HttpEntity loc_entity = response.getEntity();
				if(loc_entity != null){
					httpResponseString = EntityUtils.toString(loc_entity);
					
					Log.d("TRACKER_QA", "ADBrixTracer, HTTP_thread > requestType : " + requestType + " (0: tracking, 2: demo, 5: referrer)");
					Log.d("TRACKER_QA", "ADBrixTracer, HTTP_thread > responseResult : " + httpResponseString);
					
					if(requestType == TRACKING_CALLBACK){
						Message tracking_msg = new Message();
						tracking_msg.what = requestType;
						tracking_msg.obj = httpResponseString;
						Bundle tracking_data = new Bundle();
						tracking_data.putStringArrayList("data", activity_info_list);
						// save is false because a reply was received. If that body is empty, the
						// tracking callback logs an error but does not store the activity keys.
						tracking_data.putBoolean("save", false);
						tracking_msg.setData(tracking_data);
						HttpThreadHandler.sendMessage(tracking_msg);
					}
					else if(requestType == DEMOGRAPHIC_CALLBACK){
						Message demo_msg = new Message();
						demo_msg.what = requestType;
						demo_msg.obj = httpResponseString;
						HttpThreadHandler.sendMessage(demo_msg);
					}
					else if(requestType == COMPLETE_CALLBACK){
						Message complete_msg = new Message();
						complete_msg.what = requestType;
						complete_msg.obj = httpResponseString;
						Bundle data = new Bundle();
						data.putStringArrayList("data", activity_info_list);
						complete_msg.setData(data);
						HttpThreadHandler.sendMessage(complete_msg);
					}
					else if(requestType == REFERRER_CALLBACK){
						Message referrer_msg = new Message();
						referrer_msg.what = requestType;
						referrer_msg.obj = httpResponseString;
						HttpThreadHandler.sendMessage(referrer_msg);
					}
				}
				else{
					Log.d(TAG, "HttpThreadForPostTracking >> httpEntity == null");
					// When there is no entity, only tracking requests report back, with an empty
					// body and save=true so the callback stores the activity keys for later. The
					// other request types get no callback.
					if(requestType == TRACKING_CALLBACK){
						Message tracking_msg = new Message();
						tracking_msg.what = requestType;
						tracking_msg.obj = httpResponseString;
						Bundle tracking_data = new Bundle();
						tracking_data.putStringArrayList("data", activity_info_list);
						tracking_data.putBoolean("save", true);
						tracking_msg.setData(tracking_data);
						HttpThreadHandler.sendMessage(tracking_msg);
					}
				}

			} catch (SocketTimeoutException e) {
				if(e != null){					
					e.printStackTrace();
					adv_Log.Logging(TAG,
							new Throwable().getStackTrace(), e.getMessage(),
							0);					
				}
				// In all three catch blocks, only a tracking request sends a message: an empty
				// body with save=true so the activities are kept. Complete, demographic and
				// referrer failures are only logged.
				if(requestType == TRACKING_CALLBACK){
					Message tracking_msg = new Message();
					tracking_msg.what = requestType;
					tracking_msg.obj = "";
					Bundle tracking_data = new Bundle();
					tracking_data.putStringArrayList("data", activity_info_list);
					tracking_data.putBoolean("save", true);
					tracking_msg.setData(tracking_data);
					HttpThreadHandler.sendMessage(tracking_msg);
				}
			} catch (ConnectTimeoutException e){				
				if(e != null){		
					e.printStackTrace();
					adv_Log.Logging(TAG,
							new Throwable().getStackTrace(), e.getMessage(),
							0);											
				}
				if(requestType == TRACKING_CALLBACK){
					Message tracking_msg = new Message();
					tracking_msg.what = requestType;
					tracking_msg.obj = "";
					Bundle tracking_data = new Bundle();
					tracking_data.putStringArrayList("data", activity_info_list);
					tracking_data.putBoolean("save", true);
					tracking_msg.setData(tracking_data);
					HttpThreadHandler.sendMessage(tracking_msg);
				}
			} catch(Exception e){
				if(e != null){					
					e.printStackTrace();
					adv_Log.Logging(TAG,
							new Throwable().getStackTrace(), e.getMessage(),
							0);								
				}			
				
				if(requestType == TRACKING_CALLBACK){
					Message tracking_msg = new Message();
					tracking_msg.what = requestType;
					tracking_msg.obj = "";
					Bundle tracking_data = new Bundle();
					tracking_data.putStringArrayList("data", activity_info_list);
					tracking_data.putBoolean("save", true);
					tracking_msg.setData(tracking_data);
					HttpThreadHandler.sendMessage(tracking_msg);
				}
			}
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this tracer, so the
	 * callbacks below run on that thread, not on the HTTP threads.
	 */
	Handler HttpThreadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case TRACKING_CALLBACK:
				// msg.obj is always a String here: the response body, or "" after a failure.
				callbackTrackingADBrix(msg.obj.toString(), msg.getData().getStringArrayList("data"), msg.getData().getBoolean("save"));
				break;
			case DEMOGRAPHIC_CALLBACK:
				callbackDemographicADBrix(msg.obj.toString());
				break;
			case COMPLETE_CALLBACK:
				callbackCompleteADBrix(msg.obj.toString(), msg.getData().getStringArrayList("data"));
				break;
			case REFERRER_CALLBACK:
				callbackReferrerADBrix(msg.obj.toString());
				break;
			}
		}  
	};
	
	/**
	 * callback of trackingForADBrix method
	 * @param responseResult
	 * @param activity_info_list
	 * @param save
	 */
	public void callbackTrackingADBrix(String responseResult, ArrayList<String> activity_info_list, boolean save){
		try{
			// An empty body with save=true stores every activity key under its own name in
			// "activityForTracking". With save=false nothing is stored. In both cases the thrown
			// exception is only caught and logged below.
			if(responseResult == null || responseResult.equals("")){
				if(save){
					SharedPreferences sharedPref = context.getSharedPreferences("activityForTracking", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					for(int j=0;j<activity_info_list.size();j++){
						String activityKey = activity_info_list.get(j);
						editor.putString(activityKey, activityKey);
					}
					editor.commit();
				}
				throw new Exception("responseResult null Error");
			}
			JSONObject resultJson = new JSONObject(responseResult);
			// A missing "Result" key makes getBoolean throw JSONException, which ends in the catch
			// block without storing anything.
			if(resultJson.getBoolean(RESULT)){					
				return;
			}else{					
				// On Result=false, a non-empty list is stored the same way as in the empty-body
				// case. For example, activities ["A","B"] become preference entries A→A and B→B.
				if(activity_info_list != null && activity_info_list.size() != 0){
					adv_Log.Logging(TAG, "responseResult " + responseResult,
							3);
					SharedPreferences sharedPref = context.getSharedPreferences("activityForTracking", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					for(int j=0;j<activity_info_list.size();j++){
						String activityKey = activity_info_list.get(j);
						editor.putString(activityKey, activityKey);
					}
					editor.commit();
					return;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			adv_Log.Logging(TAG,
					new Throwable().getStackTrace(), e.getMessage(),
					0);

		}
	}
	
	/**
	 * callback of demographicCallForADBrix method
	 * @param responseResult
	 */
	public void callbackDemographicADBrix(String responseResult){
		try{
			if(responseResult == null)
				throw new Exception("responseResult null Error");
			JSONObject resultJson = new JSONObject(responseResult);
			// Result=true clears the whole "demoForTracking" file, not just selected keys. On
			// false the stored data is left in place and only a log entry is written.
			if(resultJson.getBoolean(RESULT)){
				SharedPreferences sharedPref = context.getSharedPreferences(
						"demoForTracking", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.clear();
				editor.commit();
				return;
			}else{
				adv_Log.Logging(TAG, "callbackDemographicADBrix  false",
						3);
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
			adv_Log.Logging(TAG,
					new Throwable().getStackTrace(), e.getMessage(),
					0);
		}
		
	}

	/**
	 * callback of referrerCallForADBrix method
	 * save in request parameter instance
	 * @param responseResult
	 */
	public void callbackReferrerADBrix(String responseResult){
		try{
			if(responseResult == null)
				throw new Exception("responseResult null Error");
			
			Log.d("TRACKER_QA", "ADBrixTracer, callbackReferrerADBrix > responseString : " + responseResult);
			
			// The request parameter comes from ATRequestParameter.getATRequestParameter(context),
			// and the conversion keys, referral key and user number below are written to it.
			ATRequestParameter rp = ATRequestParameter.getATRequestParameter(context);	
			JSONObject resultJson = new JSONObject(responseResult);
			
			if(resultJson.getBoolean(RESULT)){				
				// If Result is true but Data is JSON null, the method ends here and saves nothing.
				if(!resultJson.isNull(DATA)){
					String responseData = resultJson.getString(DATA);
					// Data holds a JSON object encoded as a string, and conversion_key_list inside
					// it is also a string, so each is parsed a second time.
					JSONObject referrerData = new JSONObject(responseData);
					
					JSONArray conversionKeyList = new JSONArray(referrerData.getString(CONVERSION_KEY_LIST));
					
					for(int i=0;i<conversionKeyList.length();i++){
						String key = conversionKeyList.getString(i);
						Log.d("TRACKER_QA", "ADBrixTracer, callbackReferrerADBrix > key : " + key);
						
						// "-1" is treated as having no value, for conversion keys and for the
						// referral key alike. For example, ["12","-1","30"] caches 12 and 30 only.
						if(!key.equals("-1"))
							rp.setConversionCache(key);
					}
										
					String referralKey = referrerData.getString(REFERRALKEY);
					Log.d("TRACKER_QA", "ADBrixTracer, callbackReferrerADBrix > referralKey : " + referralKey);
					
					if(!referralKey.equals("-1"))
						rp.setADBrixUserInfo_ReferralKey(referralKey);

					String adbrix_user_no = referrerData.getString(ADBRIX_USER_NO);
					Log.d("TRACKER_QA", "ADBrixTracer, callbackReferrerADBrix > adbrix_user_no : " + adbrix_user_no);
					
					// The user number is always stored, even when it or the referral key is "-1",
					// together with the current time in milliseconds.
					rp.setADBrixUserInfo(adbrix_user_no, System.currentTimeMillis());
					
					return;
				}	 
			}else{
				adv_Log.Logging(TAG, "callbackReferrerADBrix  false", 3);
				return;
			}						
		}catch(Exception e){
			e.printStackTrace();
			adv_Log.Logging(TAG, new Throwable().getStackTrace(), e.getMessage(), 0);
		}
	}
		
	/**
	 * Handles the complete reply. A successful parse decides LIVE or NO_LIVE, removes the sent
	 * activity keys from "activityForComplete" and may show a popup. A null body, a parse error or
	 * Result=false leaves the flag UNKNWON.
	 */
	public void callbackCompleteADBrix(String responseResult, ArrayList<String> activity_info_list){
		ATCampaignJsonParser complete_json_parser;
		try{
			if(responseResult == null)	
				throw new Exception("responseResult null Error");
			adv_Log.Logging(TAG, "responseResult " + responseResult,
					3);
			complete_json_parser = parsingCompleteActivityJSON(responseResult);
			//parsing
			if (complete_json_parser.getResult())	
			{
				// LIVE requires at least one campaign activity; an empty or null list gives
				// NO_LIVE and keeps the previous static campaign list.
				if(complete_json_parser.getCampaignActivity() !=  null && complete_json_parser.getCampaignActivity().size() > 0){
					setCompleteCampaignList(complete_json_parser.getCampaignActivity());
					setIsLiveCampaign(LIVE);
				}
				else{
					setIsLiveCampaign(NO_LIVE);
				}
								
				if(activity_info_list != null && activity_info_list.size() > 0){
					SharedPreferences sharedPref = context.getSharedPreferences("activityForComplete", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					
					for(int i=0;i<activity_info_list.size();i++){
						String activity_key = activity_info_list.get(i);
						// Only keys present in "activityForComplete" are removed; other entries in
						// that file are left as they are.
						if(sharedPref.contains(activity_key))						
							editor.remove(activity_key);							
					}
		    		editor.commit();
				}
				
				boolean IsPopup = complete_json_parser.getIsPopUp();
				String title = complete_json_parser.getTitle();
				String message = complete_json_parser.getMessage();
				int MaxStep = complete_json_parser.getMaxStep();
				int CurrentStep = complete_json_parser.getCurrentStep();
				
				// makeToastPopup is called only when IsPopup is true. The title, message and step
				// counts come from the same parsed reply.
				if(IsPopup)
					makeToastPopup(IsPopup, title, message, MaxStep, CurrentStep);
				
			}else{
				setIsLiveCampaign(UNKNWON);
				return;
			}
			
		}catch(Exception e){
			setIsLiveCampaign(UNKNWON);
			e.printStackTrace();
			adv_Log.Logging(TAG,
					new Throwable().getStackTrace(), e.getMessage(),
					0);
		}
	}
	
	/**
	 * parsing complete call result from the campaign server
	 * @param data
	 * @return ATCampaignJsonParser instance
	 * @throws Exception
	 * @throws JSONException
	 */
	private ATCampaignJsonParser parsingCompleteActivityJSON(String data) throws Exception, JSONException{
		
		// The parser is built from the raw body, and AnalyzeCampaignActivityResponse must run
		// before any getter on it is read.
		ATCampaignJsonParser ret = new ATCampaignJsonParser(data);
		ret.AnalyzeCampaignActivityResponse();
		
		return ret;
	}
	
	public List<String> getCompleteCampaignList() {
		return completeCampaignList;
	}

	/**
	 * Static, so it replaces the list for every instance of the tracer, not only the one whose
	 * callback called it.
	 */
	public static void setCompleteCampaignList(List<String> completeCampaignList) {
		ADBrixTracer.completeCampaignList = completeCampaignList;
	}
	
	public int getIsLiveCampaign(){
		return this.isLiveCampaign;
	}
	
	public void setIsLiveCampaign(int param){
		this.isLiveCampaign = param;
	}
}
