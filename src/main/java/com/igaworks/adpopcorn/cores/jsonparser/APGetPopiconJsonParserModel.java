/*
 * Parses the JSON reply to a popicon request and keeps its fields for later reading. The
 * constructor wraps the raw response in square brackets and logs it. AnalyzeHttpResponse must run
 * next; before it, the getters return only defaults. It reads the required keys, optional flags,
 * the click action and an app list, then maps the result flag and result code to a returned code.
 * Every getter logs the value it returns before returning it.
 */
package com.igaworks.adpopcorn.cores.jsonparser;

import com.igaworks.adpopcorn.cores.common.APLog;

import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APGetPopiconJsonParserModel {
	
	public APGetPopiconJsonParserModel(String argHttpResponse){
		// The brackets turn a single object such as {"Result":true} into the one-element array
		// [{"Result":true}], which AnalyzeHttpResponse parses as a JSONArray.
		mHttpResponse = "[" + argHttpResponse + "]";
		adPOPcornLog = new APLog();
		logMessage = "HTTP Response = " + mHttpResponse;
		// A fresh Throwable's stack trace goes with each log call; this pattern repeats before
		// every logging call in the class.
		Trace = (new Throwable()).getStackTrace();
		adPOPcornLog.logging(ADPOPCORNJSON_TAG, Trace, logMessage, 3);
	}
	
	/**
	 * Returns 1 when the result flag is true and the code is 1, after reading the image URL.
	 * Returns 100, 1000, 1100 or 5000 for those same codes, and 100 for any other code or a false
	 * result flag. A missing required key throws JSONException, which is logged and rethrown, and
	 * fields read before the failure keep their new values.
	 */
	public int AnalyzeHttpResponse() throws JSONException{
		
		int rtnValue = 0;
		
		try {	
			
			JSONArray jArray = new JSONArray(mHttpResponse);
			JSONObject jObj = new JSONObject();
			
			// Only the last element survives the loop. For a one-object reply that is the object
			// itself; for several comma-separated objects, the last one wins.
			for (int i = 0; i < jArray.length(); i++)
            {
				jObj = jArray.getJSONObject(i);
            }
			
			// These five keys are required: a missing one makes the getter throw JSONException,
			// which ends parsing.
			mResult = jObj.getBoolean(this.RESULT);
			mResultCode = jObj.getInt(this.RESULTCODE);
			mDisplay = jObj.getBoolean(this.DISPLAY);
			mRedirectUrl = jObj.getString(this.REDIRECTURL);
			mMessage = jObj.getString(this.MESSAGE);
			
			// These keys are optional. When one is absent, its field keeps its previous value,
			// which is null or false on a fresh instance.
			if(jObj.has(this.CLICK_ACTION)){
				mClickAction = jObj.getString(this.CLICK_ACTION);
			}
			
			if(jObj.has(this.isTracer)){
				mIsTracer = jObj.getBoolean(this.isTracer);
			}
			
			if(jObj.has(this.isPopcode)){
				mIsPopcode = jObj.getBoolean(this.isPopcode);
			}				
			
			// AppList holds pipe-separated key=value pairs, so "a=x|b=y" adds a→x and b→y to
			// appScheme.
			if(jObj.has(APP_LIST)){
				
				mAppList = jObj.getString(APP_LIST);
				
				StringTokenizer token = new StringTokenizer(mAppList, "|");
				
				while(token.hasMoreElements()){
					
					String str = token.nextToken();
					// Only the first two parts of the split are used, so "a=x=y" maps a to x and a
					// repeated key keeps its later value. A token without '=' throws
					// ArrayIndexOutOfBoundsException, which the JSONException handler below does
					// not catch.
					appScheme.put(str.split("\\=")[0], str.split("\\=")[1]);
				}					
					
				
			}			
			
			
			if(mResult){
				
				logMessage = "Result = " + String.valueOf(mResult);
				Trace = (new Throwable()).getStackTrace();
								
				adPOPcornLog.logging(ADPOPCORNJSON_TAG, Trace, logMessage, 3);
				
				switch(mResultCode){
				
				// Only code 1 needs the nested PopiconImage object; its ImageURL becomes the
				// popicon image URL, and a missing object or key throws JSONException.
				case 1:
					
					JSONObject popiconImage = jObj.getJSONObject(POPICON_IMAGE_URL);
					
					mPopiconImageUrl = popiconImage.getString(POPICON_IMAGE);
					rtnValue = 1;
					
					logMessage = "Error Code = " + String.valueOf(1);					
					Trace = (new Throwable()).getStackTrace();							
					adPOPcornLog.logging(ADPOPCORNJSON_TAG, Trace, logMessage, 3);
					
					break;	
					
				case 100:
					
					logMessage = "Error Code = " + String.valueOf(100);					
					Trace = (new Throwable()).getStackTrace();							
					adPOPcornLog.logging(ADPOPCORNJSON_TAG, Trace, logMessage, 3);				
					rtnValue = 100;
					
					break;
					
				case 1000:
						
					logMessage = "Error Code = " + String.valueOf(1000);					
					Trace = (new Throwable()).getStackTrace();							
					adPOPcornLog.logging(ADPOPCORNJSON_TAG, Trace, logMessage, 3);
					rtnValue = 1000;
					
					break;
				
				case 1100:
							
					logMessage = "Error Code = " + String.valueOf(1100);					
					Trace = (new Throwable()).getStackTrace();							
					adPOPcornLog.logging(ADPOPCORNJSON_TAG, Trace, logMessage, 3);
					rtnValue = 1100;
					
					break;
					
				case 5000:
					
					logMessage = "Error Code = " + String.valueOf(5000);					
					Trace = (new Throwable()).getStackTrace();							
					adPOPcornLog.logging(ADPOPCORNJSON_TAG, Trace, logMessage, 3);
					rtnValue = 5000;
					
					break;
					
				// A code outside the listed cases is logged as undefined and reported as 100.
				default:
					
					logMessage = "Undefined Error Code";					
					Trace = (new Throwable()).getStackTrace();							
					adPOPcornLog.logging(ADPOPCORNJSON_TAG, Trace, logMessage, 3);
					
					logMessage = "Error Code = " + String.valueOf(100);					
					adPOPcornLog.logging(ADPOPCORNJSON_TAG, Trace, logMessage, 3);
					
					rtnValue = 100;
					
					break;	
				}
			}
			else{
				
				// A false result flag is reported as 100 whatever the result code is.
				logMessage = "Result" + String.valueOf(mResult);					
				Trace = (new Throwable()).getStackTrace();							
				adPOPcornLog.logging(ADPOPCORNJSON_TAG, Trace, logMessage, 3);
				
				logMessage = "Error Code = " + String.valueOf(100);					
				adPOPcornLog.logging(ADPOPCORNJSON_TAG, Trace, logMessage, 3);
				
				rtnValue = 100;
			}				
		
		}catch(JSONException e) {
			// The failure is logged with level 0, unlike the 3 used elsewhere, then rethrown so
			// the caller handles the malformed reply.
			e.printStackTrace();			
			
			logMessage = "JSONException";					
			Trace = (new Throwable()).getStackTrace();							
			adPOPcornLog.logging(ADPOPCORNJSON_TAG, Trace, logMessage, 0);
				
			throw(e);
		}
		
		//return error code
		return rtnValue;
	}
	
	/**
	 * Each getter returns its field as last set by AnalyzeHttpResponse. Before that call, the
	 * getters give false, 0 or null, and GetAppSchemeList gives an empty map.
	 */
	public boolean GetHttpResponseResult(){
		logMessage = "mResult = " + String.valueOf(mResult);
		Trace = (new Throwable()).getStackTrace();
		adPOPcornLog.logging(ADPOPCORNJSON_TAG, Trace, logMessage, 3);
		return this.mResult;
	}
	
	public int GetHttpResponseResultCode(){
		logMessage = "mResultCode = " + String.valueOf(mResultCode);
		Trace = (new Throwable()).getStackTrace();
		adPOPcornLog.logging(ADPOPCORNJSON_TAG, Trace, logMessage, 3);
		return this.mResultCode;
	}
	
	public String GetHttpResponseRedirectUrl(){
		logMessage = "mRedirectUrl = " + mRedirectUrl;
		Trace = (new Throwable()).getStackTrace();
		adPOPcornLog.logging(ADPOPCORNJSON_TAG, Trace, logMessage, 3);
		return this.mRedirectUrl;
	}
	
	public boolean GetHttpResponseDisplayEnable(){
		logMessage = "mDisplay = " + String.valueOf(mDisplay);
		Trace = (new Throwable()).getStackTrace();
		adPOPcornLog.logging(ADPOPCORNJSON_TAG, Trace, logMessage, 3);
		return this.mDisplay;
	}
	
	
	public String GetPopiconImageUrl(){
		logMessage = "mPopiconImageUrl = " + mPopiconImageUrl;
		Trace = (new Throwable()).getStackTrace();
		adPOPcornLog.logging(ADPOPCORNJSON_TAG, Trace, logMessage, 3);
		return mPopiconImageUrl;
	}
	
	public String GetMessage(){
		logMessage = "mMessage = " + mMessage;					
		Trace = (new Throwable()).getStackTrace();							
		adPOPcornLog.logging(ADPOPCORNJSON_TAG, Trace, logMessage, 3);
		return mMessage;
	}
	
	public String GetClickAction() {
		logMessage = "mClickAction : " + mClickAction;
		Trace = (new Throwable()).getStackTrace();
		adPOPcornLog.logging(ADPOPCORNJSON_TAG, Trace, logMessage, 3);
		return mClickAction;
	}
	
	public boolean GetIsTracerCampaign(){
		logMessage = "mIsTracer = " + mIsTracer;
		Trace = (new Throwable()).getStackTrace();
		adPOPcornLog.logging(ADPOPCORNJSON_TAG, Trace, logMessage, 3);
		return mIsTracer;
	}
	
	public boolean GetIsPopcodeCampaign(){
		logMessage = "mIsPopcoce = " + mIsPopcode;
		Trace = (new Throwable()).getStackTrace();
		adPOPcornLog.logging(ADPOPCORNJSON_TAG, Trace, logMessage, 3);
		return mIsPopcode;
	}
	
	/**
	 * Returns the internal map itself, so changes the caller makes show up in later calls.
	 */
	public HashMap<String, String> GetAppSchemeList(){
		logMessage = "mAppScheme size : " + appScheme.size();
		Trace = (new Throwable()).getStackTrace();
		adPOPcornLog.logging(ADPOPCORNJSON_TAG, Trace, logMessage, 3);
		return appScheme;
	}
	
	
	private final String ADPOPCORNJSON_TAG = "ADPOPCORNJSON_TAG";
	private final String RESULT = "Result";
	private final String MESSAGE = "Message";
	private final String RESULTCODE = "ResultCode";
	private final String DISPLAY = "Display";
	private final String REDIRECTURL = "RedirectURL";
	private final String POPICON_IMAGE_URL = "PopiconImage";
	private final String POPICON_IMAGE = "ImageURL";
	private final String isTracer = "IsTracer";
	private final String isPopcode = "isPopcode";
	private final String APP_LIST = "AppList";
	private final String CLICK_ACTION = "ClickAction";
	
	/**
	 * The map is never cleared, so a second AnalyzeHttpResponse call adds to the entries from the
	 * first.
	 */
	private HashMap<String, String> appScheme = new HashMap<String, String>();
	
	private boolean mResult;
	private int mResultCode;
	private boolean mDisplay;
	private String mRedirectUrl;
	private String mPopiconImageUrl;
	private String mMessage;
	private boolean mIsTracer;
	private boolean mIsPopcode;
	private String mClickAction;
	private String mAppList; 
	
	private String mHttpResponse;
	private APLog adPOPcornLog;
	/**
	 * Trace and logMessage are scratch fields, overwritten before every log call.
	 */
	private StackTraceElement[] Trace;
	private String logMessage;
}
