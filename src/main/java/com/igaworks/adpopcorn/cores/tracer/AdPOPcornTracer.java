package com.igaworks.adpopcorn.cores.tracer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.igaworks.adpopcorn.cores.popicon.APBase64;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornTracer;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornTracerListener;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * AdPOPcorn Tracing Class
 * When using APIs of this class, Need to add 'usesPermission' in Manifest files. 
 * 		1. (<uses-permission android:name="android.permission.INTERNET" />)
 * 
 * Sample 
 * AdPOPcornTracer tracer = new AdPOPcornTracer("appKey",activity);
 * tracer.setEventListener(new IAdPOPcornTracerListener() {
 *		public void TracerConnectResult(boolean success, String message, int code) {
 *			if (success) {
 * 				Log.d("ADPOPCORN","put tracer service code ="+code);
 * 				finish();
 *			} else {
 * 				Log.d("ADPOPCORN","put tracer service failed.");
 * 				Log.d("ADPOPCORN","put tracer service message ="+message);
 *			}
 *		}					
 * });
 * tracer.setLog(true); 
 * tracer.connect(); 
 * 
 */

@SuppressLint({"UseValueOf", "UseValueOf"})
public class AdPOPcornTracer implements IAdPOPcornTracer, IAdPOPcornTracerListener{
	// Message.what codes passed from HttpThread to threadHandler. GET_ERROR_DES is also passed to
	// ATLogger.Logging as the last argument.
	static final int GET_SUCCESS_DES = 1;
	static final int GET_ERROR_DES = 0;
	
	private static final String ADPOPCORNHTTP_TAG = "ADPOPCORNHTTP_TAG";   // Logging Tag Value

	// These fields are static, so every tracer instance shares one context and one parameter
	// holder. The most recent constructor call decides the values for all instances.
	private static Context context = null;
	private static ATLogger adv_Log = new ATLogger();						// Logging Value
	private static ATParameter param = new ATParameter();					// Parameter holder
	private static final String CURRENT_VERSION = "1.3.3a"; 				// SDK Version
	private static final String CALL_MOBILE_SERVICE_URL = "https://tracer.adservice.example/AdPOPcorn/2/Api/Mobile/mobileservice.svc/MobileTracerEncode?querystring=";	// Tracer Service Url
	
	IAdPOPcornTracerListener eventCallback = null;
	
	/**
	 * AdPOPcornTracer Class Construcotr
	 * @param appKey : Application Key
	 * @param tracerContext : Runing Activity context
	 */
	public AdPOPcornTracer(String appKey, Context tracerContext){
		context = tracerContext;
		param.setAppkey(appKey);
	}
	
	/**
	 * AdPOPcornTracer Class Construcotr
	 * @param appKey : Application Key
	 * @param hashingKey : Hashing Key
	 * @param vendor : Vendor name
	 * @param activity : Activity value sent to the tracer service
	 * @param tracerContext : Runing Activity context 
	 */
	public AdPOPcornTracer(String appKey, String hashingKey, String vendor, String activity, Context tracerContext){		
		context = tracerContext;
		param.setAppkey(appKey);
		param.setHashkey(hashingKey);
		param.setVendor(vendor);
		param.setActivity(activity);
	}	
	
	
	/*********************************************************** AdPopcorn Tracer Implements  *************************************************************/
	
	/*
	 * For Tracing a Event
	 */
	public void connect(){
		ToastLog("call adPopcorn service");
		String enPuid = ATGetPUID.getAESPuid(context);
		String appkey = "";
		String signedValue = "";

		String vendor = param.getVendor();
		String hashkey = param.getHashKey();
		String activity = param.getActivity();
		String model = "";
		
		// With a null app key, appkey stays "" in the signature and query. The request itself is
		// stopped further down.
		if (param.getAppKey() == null) {
			Log.d("[ADPOPCORN]", "tracer appkey error : " + appkey + "..");
		}else {
			appkey = param.getAppKey();
		}
		
		if (Build.MODEL != null && !Build.MODEL.equalsIgnoreCase("")) {
			model = Build.MODEL;
		}
		
		try {
			// The signature covers puid, app key and vendor joined with no separator. A null
			// vendor is concatenated as the text "null". If signing throws, signedValue stays "".
			signedValue = calcHmac(hashkey, enPuid + appkey + vendor + "");
		} catch (Exception e) {
			Log.d("[ADPOPCORN]", "tracer hmac error");
			e.printStackTrace();
		}
		
		String connectURL = "";
		// pudid is always sent empty and ptype is always "android". A null vendor or activity is
		// formatted as "null". The whole string is Base64-encoded as one querystring value; the
		// fields are not encoded one by one.
		String queryString = String
				.format("puid=%s&appKey=%s&vendor=%s&pudid=%s&signedValue=%s&version=%s&activity=%s&model=%s&ptype=%s",
						enPuid, appkey, vendor, "", signedValue,
						CURRENT_VERSION, activity, model, "android");
		connectURL = CALL_MOBILE_SERVICE_URL + APBase64.encodeString(queryString);
		Log.d("[ADPOPCORN]", "TRACER URL : " + connectURL);
		Log.d("[ADPOPCORN]", "Tracer Ver. " + CURRENT_VERSION);
		Log.d("[ADPOPCORN]", "Tracer Act. " + activity);		
		ToastLog("TRACER CONNECT URL : " + queryString);
		
		try {
			// These checks run after the URL is built and logged. A null puid or app key only
			// reaches the catch block, which logs; the listener is never called in that case.
			if( enPuid == null ){
				throw new Exception("PUID Error");
			}else if( param.getAppKey() == null ){
				throw new Exception("APP KEY Error");
			}
			HttpThread httpThread = new HttpThread(connectURL, 1);
			// As a daemon, this thread does not keep the process alive.
			httpThread.setDaemon(true);
			httpThread.start();
			
		} catch (Exception e) {
			ToastLog("ERROR : CONNECTION URL");
			e.printStackTrace();			
			StackTraceElement[]	traces = new Throwable().getStackTrace();
			adv_Log.Logging(ADPOPCORNHTTP_TAG, traces, e.getMessage(),AdPOPcornTracer.GET_ERROR_DES);
		}
	}
	
	/* 
	 * AdPopcornTracerListener for receiving Tracing Results
	 */
	public void TracerConnectResult(boolean success, String message, int ResultCode) {
		if (eventCallback != null) {
			eventCallback.TracerConnectResult(success, message, ResultCode);
		}
	}
	
	/**
	 * Set EvenetListener
	 * @param eventListener
	 */
	public void setEventListener(IAdPOPcornTracerListener eventListener){
		this.eventCallback = eventListener;
	}	
	
	/***********************************************************  End. Implements  *************************************************************/
	

	/**
	 * Http Connections Handler
	 */
	Handler threadHandler = new Handler(){
		public void handleMessage(Message msg) {
			Exception e = null;
			
			switch(msg.what){
			    case GET_ERROR_DES:
			       ToastLog("connection error");
			       e = (Exception)msg.obj;
			       requestErrorHandler(e, msg.arg1);
			       break;
			    case GET_SUCCESS_DES:
			    	ToastLog("connection success " + msg);
			    	callbackActivateAdPOPcorn((String)msg.obj);
					break;
				}
		}
	};
	
	/**
	 * Callback Function of Tracer Service Request
	 */
	private void callbackActivateAdPOPcorn(String msg) {
		try {
			ToastLog("activate AdPOPCorn Serivce");
			ATParserModel pm = ParsingActivateJSON(msg);
			
			String resultStr = new Boolean(pm.GetActivateResponseResult()).toString();
			String resultCode = new Integer(pm.GetActivateResponseResultCode()).toString();
			
			// The listener is called before the result toasts are shown.
			TracerConnectResult(pm.GetActivateResponseResult(), pm.GetActivateResponseMessage(), pm.GetActivateResponseResultCode());
			ToastLog("RESULT : " + resultStr);			
			ToastLog("RESULT CODE : " + resultCode);
			ToastLog("MESSAGE : " + pm.GetActivateResponseMessage());
		} catch (Exception e) {
			ToastLog("deactivate AdPOPcorn Service");
			e.printStackTrace();			
			StackTraceElement[]	traces = new Throwable().getStackTrace();
			adv_Log.Logging(ADPOPCORNHTTP_TAG, traces, e.getMessage(),AdPOPcornTracer.GET_ERROR_DES);
			TracerConnectResult(false, String.valueOf(e.getMessage()), 100);
		}			
	}
	
	/**
	 * Http Connection Error Handler
	 */
	private void requestErrorHandler(Exception e, int requestType) {
		StackTraceElement[]	traces = new Throwable().getStackTrace();
		adv_Log.Logging(ADPOPCORNHTTP_TAG, traces, e.toString(),AdPOPcornTracer.GET_ERROR_DES);
		TracerConnectResult(false, e.toString(), 100);
	}
	
	/**
	 * Http Multi-Connection Handler
	 */
	class HttpThread extends Thread {
		private String url = "";
		private int requestType = 1;
		
		public HttpThread(String url, int type){
			this.url = url;
			this.requestType = type;
		}
		
		public void run() {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpParams params = client.getParams();
				
				HttpConnectionParams.setConnectionTimeout(params, 3000);
				HttpConnectionParams.setSoTimeout(params, 3000);
				
				HttpResponse responsePOST = client.execute(get);
	    		HttpEntity resEntity = responsePOST.getEntity();
	    		String responseBody = EntityUtils.toString(resEntity);
	    		
	    		// The result is handed to threadHandler so that the callback runs on the handler's
	    		// thread and not on this worker.
	    		Message msg = new Message();
	    		msg.what = GET_SUCCESS_DES;
	    		msg.obj = responseBody;
	    		threadHandler.sendMessage(msg);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = GET_ERROR_DES;
				msg.arg1 = requestType;
				msg.obj = e;
				threadHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Set Log for tracing value
	 * @param debugOn : true or false
	 */
	public void setLog(boolean debugOn){
		// ATLogger is toggled through static calls, so the setting applies to every tracer, not
		// just this one.
		if(debugOn){
			ATLogger.EnableToastLog();
		}else{
			ATLogger.DisableToastLog();
		}
	}
	
	/**
	 * JSON Parser Function (Calling this function when activating AdPOPcorn)
	 * @param info : Results from AdPOPcornTracer Server (included resultCode...)
	 * @throws Exception
	 * @throws JSONException
	 */
	private ATParserModel ParsingActivateJSON(String info) throws Exception, JSONException{
		ATParserModel retPM = new ATParserModel(info);
		retPM.AnalyzeActivateResponse();
		return retPM;
	}
	
	/**
	 * Display Toast Message for Tracing Log
	 * @param str : Traced Log Messages
	 */
	private void ToastLog(String str) {
		ATLogger.ToastLog(str, context);
	}
	
	/**
	 * Converts bytes to a lowercase hex string
	 */
	private String byteToString(byte[] byteData) {
		StringBuffer sb = new StringBuffer();
		    
		for(int i=0; i<byteData.length; i++) {
			int unsigned = byteData[i]+ ((byteData[i]<0)?256:0);		// To prevent Under zero
			if(unsigned<16)
				sb.append("0");
			sb.append(Integer.toString(unsigned, 16));
		}
		return sb.toString(); 
	}
	
	

	/**
	 * HMAC-MD5 signature for Tracer Service (empty string when no key is set)
	 */
	private String calcHmac(String key, String info) throws Exception {

		if (key == null || key.equalsIgnoreCase("")) {
			String value = "";
			Log.e("[ADPOPCORN]", "TRACER HASHING KEY ERROR");
			return value;
		} else {
			SecretKey keyObj = new SecretKeySpec(key.getBytes(), "HmacMD5");
			Mac hmac = Mac.getInstance("HmacMD5");
			hmac.init(keyObj);
			byte[] signature = hmac.doFinal(info.getBytes());
			String returnValue = byteToString(signature);
			Log.e("[ADPOPCORN]", "TRACER : " + returnValue);
			return returnValue;
		}
	}	
}
