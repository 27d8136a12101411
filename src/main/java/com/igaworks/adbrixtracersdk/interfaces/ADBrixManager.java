/*
 * Records app usage events and user demographics for a tracker, stores them in SharedPreferences,
 * and hands them to one shared ADBrixTracer. startSession must run first: it keeps the Context,
 * builds the tracer from manifest meta-data on first use, flushes stored events and, unless the
 * session is continuing, records a session start. Every public event method funnels into the
 * private activity method, which builds a JSON fragment linked to the previous event and stores it
 * with the text as its own key. endSession unwinds a nesting counter; at zero it flushes stored
 * events, sends demographics and records a session end carrying the elapsed milliseconds.
 */
package com.igaworks.adbrixtracersdk.interfaces;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.igaworks.adbrixtracersdk.cores.ADBrixTracer;
import com.igaworks.adbrixtracersdk.cores.ATRequestParameter;
import com.igaworks.adbrixtracersdk.cores.ATUpdateLog;
import com.igaworks.adbrixtracersdk.cores.AdPOPcornTracer2;
import com.igaworks.adpopcorn.org.openudid.OpenUDID_manager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 
 * 
 * ADBrixManager Class
 * Interface for using AdBrix
 *
 */
public class ADBrixManager {
	
	/**
	 * 
	 * static class for gender
	 * 
	 * if you set gender, please use Male or Female
	 *
	 */
	public class Gender{
		/**
		 * setGender stores these as decimal strings, so MALE is sent as "2" and FEMALE as "1".
		 */
		public static final int MALE = 2;
		public static final int FEMALE = 1;
	}
	
	
	private static String TAG = ADBrixManager.class.getSimpleName();
	/**
	 * Built once by createTracerInstance and reused afterwards; later calls only replace its
	 * context.
	 */
	private static ADBrixTracer tracerInstance = null;
	/**
	 * Filled from manifest meta-data when the tracer is first built, and empty until then.
	 */
	private static String appkey = "";
	private static String hashkey = "";
	private static String marketInfo = "";
	/**
	 * Taken from tracer_high_security, but forced to false whenever use_test_server is true.
	 */
	private static boolean security_enable = false;
	private static boolean test_server_enable = false;
	/**
	 * 
	 * parameter of intent, this is parameter for start api call or register (first app call)
	 * 
	 */
	private static ATRequestParameter parameter;
	/**
	 * Set only by startSession; while null, event methods log an error and drop the event, and
	 * save_demographic buffers into localDemographicInfo instead.
	 */
	private static Context appContext;
	/**
	 * Start time in milliseconds of the current session; it is reset only when a new session
	 * begins, not when one continues.
	 */
	private static long startSession = 0;
	private static long endSession = 0;
	/**
	 * Time of the last endSession that emptied the stack, or 0 when none is pending; startSession
	 * measures the gap from it and then resets it.
	 */
	private static long endTimer = 0;
	/**
	 * Session length from that endSession, so that startSession can find and drop the matching
	 * stored session-end event when the session continues.
	 */
	private static long endSessionParam = 0;
	/**
	 * Gap of 60 000 ms within which a new outermost startSession continues the previous session.
	 */
	private static long ContinueSessionMillis = 60*1000;
	/**
	 * True only when startSession begins a new session; that is the only case where the launch
	 * count is raised.
	 */
	private static boolean shouldSendCompleteCall = false;

	/**
	 * startSession calls not yet matched by endSession; it only grows when enableDetailAdbrix is
	 * true, otherwise it stays 0 and every start and end is treated as outermost.
	 */
	private static int session_stack_count = 0;
	private static boolean enableDetailAdbrix = false;
	/**
	 * Demographics saved before a context existed; endSession writes them to demoForTracking.
	 */
	private static List<String> localDemographicInfo;	

	/**
	 * Group and activity of the last recorded event, embedded as prev fields in the next one and
	 * cleared when a new session starts.
	 */
	private static String prev_activity = "";
	private static String prev_group = "";

	/**
	 * 
	 * @param activityId
	 * @param context
	 * 
	 * initiate custom layout
	 * 
	 */
	private static void activity(String activityId, Context context) {
		// Assigning the ADBrixTracer to this variable requires it to be an AdPOPcornTracer2; the
		// tracer is created first if needed.
		AdPOPcornTracer2 atcore = ADBrixManager.createTracerInstance(context);
		atcore.setActivityId(activityId);
		atcore.initCustomIcon();
	}
	
	
	/**
	 * @param group 
	 * 
	 * @param activity
	 * 
	 * @param param
	 * 
	 * @param context
	 * 
	 * send event to AdBrix Server
	 *
	 */
	private static void activity(String group, String activity, String param, Context context){
		Log.d(TAG, "activity() API >> group : " + group + " activityName : " + activity);
		
		
		// Without the context from startSession the event is lost rather than buffered.
		if(ADBrixManager.appContext == null){
			Log.e("IGAW_QA", "ADBrixManager > application context error, please check context value. startSession() should be called at least once.");
			return;
		}
		
		ADBrixTracer atcore = ADBrixManager.createTracerInstance(ADBrixManager.appContext);
		
		Date date = Calendar.getInstance().getTime();
		// Fourteen digits from year to second in the device's default time zone.
		String createdDate =  String.format("%s", new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(date));
		
		
		// Example: after custom/open, buy("item") yields
		// "prev_group":"custom","prev_activity":"open","group":"buy","activity":"item","param":"","created_at":"…"
		// without surrounding braces.
		String jsonString = "";
		Log.d("IGAW_QA", "ADBrixManager > called activity() : prev_activity :" + ADBrixManager.prev_activity + " prev_group : " +  ADBrixManager.prev_group);
		Log.d("IGAW_QA", "ADBrixManager > called activity() : activity :" + activity + " param : " + param + " created_at : " +  createdDate);
		
		// Both branches write the same fields; a null param becomes an empty string instead of the
		// text null.
		if(param != null){
			jsonString += "\"prev_group\":" + "\"" + ADBrixManager.prev_group + "\"" + ",";
			jsonString += "\"prev_activity\":" + "\"" +  ADBrixManager.prev_activity + "\"" + ",";
			
			jsonString += "\"group\":" + "\"" + group + "\"" + ",";
			jsonString += "\"activity\":" + "\"" + activity + "\"" + ",";
			jsonString += "\"param\":" + "\"" + param + "\"" + ",";
			jsonString += "\"created_at\":" + "\"" + createdDate + "\"";
			
			
		}else{
			jsonString += "\"prev_group\":" + "\"" + ADBrixManager.prev_group + "\"" + ",";
			jsonString += "\"prev_activity\":" + "\"" +  ADBrixManager.prev_activity + "\"" + ",";
			
			jsonString += "\"group\":" + "\"" + group + "\"" + ",";
			jsonString += "\"activity\":" + "\"" + activity + "\"" + ",";
			jsonString += "\"param\":" + "\"\"" + ",";
			jsonString += "\"created_at\":" + "\"" + createdDate + "\"";
		}

		// The JSON text is both key and value, so an identical event in the same second overwrites
		// the earlier one; stored events wait here until startSession or endSession flushes them.
		SharedPreferences sharedPreferences =  context.getSharedPreferences("activityForTracking", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(jsonString, jsonString);
		editor.commit();

		
		// A session start is also sent at once through referrerCallForADBrix, while its stored
		// copy still goes out with the next flush.
		if(group.equals("session") && activity.equals("start")){
			ArrayList<String> activityList = new ArrayList<String>();
			activityList.add(jsonString);
			
			atcore.referrerCallForADBrix(parameter, ADBrixManager.appContext, activityList);
		}
		
		/**
		 * activity의 prev 값을 기록하기 위한 로직
		 */
		if(!(group.equals("session") && activity.equals("end"))){
			// A session-end event never becomes the previous event, so whatever follows still
			// points at the last real event.
			ADBrixManager.prev_activity = activity;
			ADBrixManager.prev_group = group;
		}		
	}
	
	
	/**
	 * ADBrixTracer instance generator
	 * @param context
	 * @return
	 */
	private static ADBrixTracer createTracerInstance(Context context){
		// Only the first successful call reads the manifest; later calls just repoint the cached
		// tracer.
		if(tracerInstance != null){
			
			tracerInstance.setContext(context);
			
			return tracerInstance;
		}else{
			try{
				// A missing metaData bundle or failed lookup throws, and the catch below rethrows
				// it as a RuntimeException.
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				
				// Three set-ups chosen by key presence: enable flag present takes adPOPcorn keys
				// plus that flag; only adPOPcorn_media_key takes the same keys with detail
				// tracking off; otherwise tracer_ keys win over adbrix_ keys and detail tracking
				// is on.
				if(info.metaData.containsKey("adPOPcorn_enable_adbrix_tracking")){ // 1.AdPOPCorn과 AdBrix meta-data 동시 사용
					ADBrixManager.appkey = (String) info.metaData.get("adPOPcorn_media_key");
					ADBrixManager.hashkey = (String) info.metaData.get("adPOPcorn_hash_key");
					ADBrixManager.marketInfo = (String) info.metaData.get("adPOPcorn_market_info");
					enableDetailAdbrix = (Boolean) info.metaData.get("adPOPcorn_enable_adbrix_tracking");
					
					Log.d("IGAW_QA", "ADBrixManager > 1. ADPOPCORN meta-data used in sdk instead of adbrix meta-data.");
					
				}else if(info.metaData.containsKey("adPOPcorn_media_key")){ // 2.AdPOPCorn AdBrix meta-data 분리 사용 케이스
					appkey = (String) info.metaData.get("adPOPcorn_media_key");
					hashkey = (String) info.metaData.get("adPOPcorn_hash_key");
					marketInfo = (String) info.metaData.get("adPOPcorn_market_info");
					
					enableDetailAdbrix = false;
					Log.e("IGAW_QA", "ADBrixManager > 2. ADPOPCORN meta-data used in sdk instead of adbrix meta-data.");
				}else { // AdBrix only
					if (info.metaData.containsKey("tracer_app_key")) {
					    // String.valueOf accepts non-string values, unlike the casts above; if
					    // neither key exists the field keeps its earlier value.
					    ADBrixManager.appkey = String.valueOf(info.metaData.get("tracer_app_key"));
					} else if (info.metaData.containsKey("adbrix_app_key")) {
					    ADBrixManager.appkey = String.valueOf(info.metaData.get("adbrix_app_key"));
					}
	
					if (info.metaData.containsKey("tracer_hash_key")) {
					    ADBrixManager.hashkey = String.valueOf(info.metaData.get("tracer_hash_key"));
					} else if (info.metaData.containsKey("adbrix_hash_key")) {
					    ADBrixManager.hashkey = String.valueOf(info.metaData.get("adbrix_hash_key"));
					}
	
					if (info.metaData.containsKey("tracer_market_info")) {
					    ADBrixManager.marketInfo = String.valueOf(info.metaData.get("tracer_market_info"));
					} else if (info.metaData.containsKey("adbrix_market_info")) {
					    ADBrixManager.marketInfo = String.valueOf(info.metaData.get("adbrix_market_info"));
					} 
					
					enableDetailAdbrix = true;
					
					Log.e("IGAW_QA", "ADBrixManager > 3. ADBRIX meta-data used in sdk.");
				}
				
				// Security is on only when tracer_high_security holds true, and a true
				// use_test_server turns it off again below.
				if(info.metaData.containsKey("tracer_high_security")) {
					ADBrixManager.security_enable = (Boolean) info.metaData.get("tracer_high_security");
				}else{
					ADBrixManager.security_enable = false;
				}
				
				if(info.metaData.containsKey("use_test_server")) {
					ADBrixManager.test_server_enable = (Boolean) info.metaData.get("use_test_server");
					
					if(ADBrixManager.test_server_enable == true){
						ADBrixManager.security_enable = false;
					}
				}else{
					ADBrixManager.test_server_enable = false;
				}
				
				ADBrixManager.tracerInstance = new ADBrixTracer(appkey, hashkey, marketInfo, security_enable, test_server_enable, context);    
				OpenUDID_manager.sync(context);
				
				// A fresh tracer starts with an empty session stack.
				session_stack_count = 0;
				
				Log.d("IGAW_QA", "ADBrixManager > version : " + ATUpdateLog.VERSION);
				Log.d("IGAW_QA", "ADBrixManager > appkey : " + ADBrixManager.appkey);
				Log.d("IGAW_QA", "ADBrixManager > marketInfo : " + ADBrixManager.marketInfo);
				Log.d("IGAW_QA", "ADBrixManager > enableDetailAdbrix : " + enableDetailAdbrix);
			}catch(Exception e){
				// Wraps checked failures such as an unknown package name.
				throw new RuntimeException(e);
			}
			
			return tracerInstance;
		}
	}
	
	
	/**
	 * 
	 * @param group
	 * 
	 * Buy event
	 * 
	 */
	public static void buy(String group){
		// Each wrapper fixes the group to a category and passes the caller's group as the activity
		// name, here buy/group.
		activity("buy", group, null, ADBrixManager.appContext);
	}
	
	/**
	 * 
	 * @param group
	 * @param param
	 * 
	 * Buy event
	 */
	public static void buy(String group, String param){
		activity("buy", group, param, ADBrixManager.appContext);
	}
	

	/**
	 * 
	 * @param group
	 * 
	 * Custom activity event
	 */
	public static void custom(String group){
		activity("custom", group, null, ADBrixManager.appContext);
	}
	
	
	/**
	 * 
	 * @param group
	 * @param param
	 * 
	 * Custom activity event
	 */
	public static void custom(String group, String param){
		activity(group, param, null, ADBrixManager.appContext);
	}
	

	/**
	 * 
	 * @param group
	 * @param activity
	 * @param param
	 * 
	 * Custom activity event
	 */
	public static void custom(String group, String activity, String param){
		// Only this overload lets the caller choose the group itself.
		activity(group, activity, param, ADBrixManager.appContext);
	}
	
	
	
	/**
	 * 
	 * if activity ends, please call this function.
	 */
	public static void endSession(){
		Log.d(TAG, "endSession : statck_count : " + session_stack_count);
				
				
		if(ADBrixManager.appContext == null){
			Log.e("IGAW_QA", "ADBrixManager > application context error, please check context value. startSession() should be called at least once.");
			return;
		}
		
		ADBrixTracer atcore = ADBrixManager.createTracerInstance(ADBrixManager.appContext);
				
		// recovery pending activity		
		long session_length = 0;
		endSession = System.currentTimeMillis();
		
		// The counter never goes below zero, so extra endSession calls still act as the outermost
		// end.
		if(session_stack_count > 0){
			session_stack_count--;
		}
		
		// Example: started at 10 000 ms and ended at 25 000 ms gives session_length 15 000 and
		// endTimer 25 000; a nested end clears endTimer instead.
		if(session_stack_count == 0){
			endTimer = endSession;
			
			session_length =  endSession - startSession;
			endSessionParam = session_length;
		}else{
			endTimer = 0;
		}
		
		// recovery activity
		if(session_stack_count == 0){
			// Storage is cleared before trackingForADBrix is called, so the flushed events are not
			// kept here afterwards.
			SharedPreferences sharedPreferencesActivity =  ADBrixManager.appContext.getSharedPreferences("activityForTracking", Context.MODE_PRIVATE);
			Collection<?> collectionActivity = sharedPreferencesActivity.getAll().values();
			if(collectionActivity.size() != 0){
				Iterator<?> it = collectionActivity.iterator();
				ArrayList<String> activityList = new ArrayList<String>();
				
				while(it.hasNext()){
					String a_json = (String) it.next();
					
					Log.d("IGAW_QA", "ADBrixManager > endSession >> send activity : " + a_json);
					
					activityList.add(a_json);
					
				}
				
				SharedPreferences.Editor editor = sharedPreferencesActivity.edit();
				editor.clear();
				editor.commit();		
				
				if(activityList.size() > 0){
					atcore.trackingForADBrix(parameter, ADBrixManager.appContext, activityList);
				}			
						
			}
		}

		
		// session end
		/**
		 * Demographic
		 */
		SharedPreferences sharedPreferencesDemo =  ADBrixManager.appContext.getSharedPreferences("demoForTracking", Context.MODE_PRIVATE);
		
		// Buffered demographics move into demoForTracking first, keyed by their own text like
		// saved ones.
		if(localDemographicInfo != null && localDemographicInfo.size() > 0){
			SharedPreferences.Editor editor = sharedPreferencesDemo.edit();
			
			for(int i = 0; i < localDemographicInfo.size(); i++){
				String key = localDemographicInfo.get(i);				
				editor.putString(key, key);
			}
			
			editor.commit();
			localDemographicInfo.clear();
		}
		
		// The demographic call is made on every endSession while entries remain, nested ones
		// included; this method does not remove them.
		if(sharedPreferencesDemo.getAll().values().size() != 0){
			atcore.demographicCallForADBrix(parameter, ADBrixManager.appContext);
		}
		
		
		if(session_stack_count == 0){
			// Recorded after the flush, so it stays stored until the next startSession, which
			// drops it if the session continues.
			activity("session", "end", Long.toString(session_length), ADBrixManager.appContext);
		}		
		
	}
	
	
	/**
	 * 
	 * send error event
	 * 
	 * @param group
	 * @param exception
	 * 
	 */
	public static void error(String group, Exception exception){
		// A null message becomes an empty param; a null exception throws before anything is
		// recorded.
		activity("error", group, exception.getMessage(), ADBrixManager.appContext);
	}

	
	/**
	 * sent error event
	 * @param group
	 * @param param
	 * 
	 */
	public static void error(String group, String param){
		activity("error", group, param, ADBrixManager.appContext);
	}
	

	/**
	 * send FTE (First time Experience) Event
	 * 
	 * @param group
	 * 
	 * 
	 */
	public static void firstTimeExperience(String group){
		activity("fte", group, null, ADBrixManager.appContext);
	}
	
	/**
	 * send FTE (First time Experience) Event
	 * 
	 * @param group
	 * @param param
	 */
	public static void firstTimeExperience(String group, String param){
		activity("fte", group, param, ADBrixManager.appContext);
	}
	

	/**
	 * initialize ADBrix SDK
	 * 
	 * @param context
	 * 
	 */
	private static void init(Context context){
		// Builds a new ATRequestParameter with its constructor, whereas startSession uses
		// getATRequestParameter.
		Log.d("TracerLauncher", "init");
		
		ADBrixManager.tracerInstance = createTracerInstance(context);
		ADBrixManager.parameter = new ATRequestParameter(context);
		
		// The app key is set both as key and as mc.
		parameter.setAppKey(appkey);
		parameter.setMc(appkey);
		
		parameter.setActivityName("start");
		parameter.setMarketPlace(marketInfo);
		parameter.setSecurity_enable(security_enable);
		parameter.setHashkey(hashkey);
	}
	
	
	/**
	 * @param group
	 * 
	 * send retention event
	 */
	public static void retention(String group){
		activity("ret", group, null, ADBrixManager.appContext);
	}

	/**
	 * 
	 * @param group
	 * @param param
	 * 
	 * send retention event
	 * 
	 */
	public static void retention(String group, String param){
		activity("ret", group, param, ADBrixManager.appContext);
	}
	
	
	/**
	 * save demographic information
	 * 
	 * @param key
	 * @param param
	 * 
	 * send demographic information to ADBrix Server
	 */
	private static void save_demographic(String key, String param){
		Log.d("IGAW_QA", "ADBrixManager > save_demographic() >> key " + key + " value : " + param);
		
		String demoString = "";
		// Example: setAge(30) produces {"demo_key":"age","demo_value":"30"}.
		demoString += "{\"demo_key\":" + "\"" + key + "\"" + ",";
		demoString += "\"demo_value\":" + "\"" + param + "\"" + "}";		
		
		// Before startSession these entries live only in memory until the next endSession.
		if(ADBrixManager.appContext == null){
			if(localDemographicInfo == null){
				localDemographicInfo = new ArrayList<String>();
			}
			localDemographicInfo.add(demoString);
		}else{
			SharedPreferences sharedPreferencesDemo =  ADBrixManager.appContext.getSharedPreferences("demoForTracking", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferencesDemo.edit();
			// Keyed by its own text, so repeating a pair stores it once, while a new value for the
			// same key adds a separate entry.
			editor.putString(demoString, demoString);
			editor.commit();
		}		
	}
	
	/**
	 * save age information
	 * 
	 * @param age
	 * 
	 * send demographic information to ADBrix Server
	 */
	public static void setAge(int age){		
		save_demographic("age", Integer.toString(age));
	}
	
	
	/**
	 * save custom demographic information
	 * 
	 * @param key
	 * @param info
	 *
	 * send demographic information to ADBrix Server
	 */
	public static void setDemographic(String key, String info){
		save_demographic(key, info);
	}
	
	/**
	 * save gender information
	 * 
	 * @param gender
	 * 
	 * send demographic information to ADBrix Server
	 */
	public static void setGender(int gender){
		// Any int is accepted; the Gender constants are the expected values.
		save_demographic("gender", Integer.toString(gender));
	}
	
	
	/**
	 * save user ID information
	 * 
	 * @param userId
	 * 
	 * send demographic information to ADBrix Server
	 * 
	 */
	public static void setUserId(String userId){
		save_demographic("userId", userId);
	}
	
	
	/**
	 * session start. call this function if activity starts.
	 * 
	 * @param context
	 */
	public static void startSession(Context context){
		// The tracer is created on the first call, or repointed to this context on later ones.
		ADBrixManager.appContext = context;
		
		ADBrixManager.tracerInstance = createTracerInstance(ADBrixManager.appContext);
		
		Log.d("IGAW_QA", "ADBrixManager > startSession() : statck_count :" + session_stack_count);
		
		// The parameter object is refreshed with the manifest values on every start.
		parameter = ATRequestParameter.getATRequestParameter(ADBrixManager.appContext);

		parameter.setAppKey(appkey);
		parameter.setMc(appkey);
		
		parameter.setActivityName("start");
		parameter.setMarketPlace(marketInfo);
		parameter.setSecurity_enable(security_enable);
		parameter.setHashkey(hashkey);

		tracerInstance.initCustomIcon();
		
		// too many startSession calls without endSession: reset the session stack
		if(session_stack_count >= 4){
			Log.e(TAG, "The startSession API is called continuously without endSession API. Please make sure that the startSession and endSession API is called as a pair of an activity unit");
			Log.e("IGAW_QA", "ADBrixManager > startSession() : The startSession API is called continuously without endSession API. Please make sure that the startSession and endSession API is called as a pair of an activity unit");
			
			// Four unmatched starts fill the stack, so the fifth clears it along with endTimer and
			// counts as a new session.
			session_stack_count = 0;
			endTimer = 0;
		}
		
		boolean isContinueSession = false;
		
		// A nested start always continues; an outermost start continues only within the gap, e.g.
		// end at 25 000 ms and start at 70 000 ms gives 45 000 and continues, while start at 90
		// 000 ms gives 65 000 and resets startSession.
		if(session_stack_count == 0){
			
			if(endTimer > 0){// endSession이 한번 이상 콜 되었을때
				long continueDefault = System.currentTimeMillis() - endTimer;
				
				if(continueDefault <= ADBrixManager.ContinueSessionMillis) { // session keep
					
					isContinueSession = true;
					shouldSendCompleteCall = false;
				}else { // session reset
					shouldSendCompleteCall = true;
					startSession = System.currentTimeMillis();
				}
			}else{ // endSession 함수가 호출되지 않고 앱이 재실행
				
				shouldSendCompleteCall = true;
				startSession = System.currentTimeMillis();
			}			
		}else{
			isContinueSession = true;
			shouldSendCompleteCall = false;
		}
		
		if(shouldSendCompleteCall) {
			// The launch count grows only for a new session.
			parameter.increaseAppLaunchCount();
		}

		/**
		 * activity pending
		 */	
		SharedPreferences sharedPreferencesActivity =  ADBrixManager.appContext.getSharedPreferences("activityForTracking", Context.MODE_PRIVATE);
		Collection<?> collectionActivity = sharedPreferencesActivity.getAll().values();
		
		if(collectionActivity.size() != 0){
			Iterator<?> it = collectionActivity.iterator();
			ArrayList<String> activityList = new ArrayList<String>();
			String a_json;
			String session = "";
			
			while(it.hasNext()){
				a_json = (String) it.next();	
				
				// When continuing, the stored session end whose param equals endSessionParam is
				// dropped; e.g. with 15 000 the entry containing "param":"15000" is skipped, which
				// relies on the field order written by activity.
				if(session_stack_count == 0 && isContinueSession){ // session 추가를 막기 위한 로직
					session = "\"group\":\"session\",\"activity\":\"end\",\"param\":\"" + endSessionParam + "\"";
					
					
					if(a_json.contains(session)){		
						Log.d("IGAW_QA", "ADBrixManager > startSession : keep session!!!");
					}else{
						activityList.add(a_json);
					}
				}else{
					activityList.add(a_json);
					// Any other path clears endSessionParam, so a later continue cannot match an
					// old session end.
					endSessionParam = 0;
				}
					
				
			}
			
			// Storage is emptied before sending, as in endSession.
			SharedPreferences.Editor editor = sharedPreferencesActivity.edit();
			editor.clear();
			editor.commit();

			if(activityList.size() > 0){
				tracerInstance.trackingForADBrix(parameter, ADBrixManager.appContext, activityList);
			}
		
		}
		
		
		// Only a new session clears the prev values and records a session start, which in turn
		// triggers the referrer call.
		if(!isContinueSession){			
			prev_activity = "";
			prev_group = "";			
			
			activity("session", "start", null, ADBrixManager.appContext);
		}
				
		// Afterwards an outermost start counts as new unless an endSession in between sets
		// endTimer again.
		endTimer = 0;	
		
		if (enableDetailAdbrix) {
			// Without detail tracking the stack stays 0, so every start checks the 60-second gap.
			session_stack_count++;
		}
	}

	
	/**
	 * send viral event 
	 * 
	 * @param group
	 */
	public static void viral(String group){
		activity("viral", group, null, ADBrixManager.appContext);
	}
	
	
	/**
	 * send viral event
	 * @param group
	 * @param param
	 * 
	 */
		public static void viral(String group, String param){
			// Same as the one-argument form, with param sent in place of an empty string.
			activity("viral", group, param, ADBrixManager.appContext);
		}
}
