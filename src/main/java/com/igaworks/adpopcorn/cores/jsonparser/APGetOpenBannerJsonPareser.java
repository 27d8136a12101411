/*
 * Parses the JSON reply to an open-banner request into five fields exposed through getters. The
 * constructor wraps the reply in square brackets and logs it. AnalyzeGetOPenBanner must run before
 * the getters return anything but their defaults.
 */
package com.igaworks.adpopcorn.cores.jsonparser;

import com.igaworks.adpopcorn.cores.common.APLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APGetOpenBannerJsonPareser {

	public APGetOpenBannerJsonPareser(String argJson){
		// The brackets turn one object such as {"Result":true} into the one-element array
		// [{"Result":true}] that the parse step expects.
		this.jsonString = "[" + argJson + "]";
		
		apLog.logging("[ADPOPCORN]", "getEventPage jsonString : " + this.jsonString, 3);
		
	}	
	public void AnalyzeGetOPenBanner() throws JSONException{
		try{
						
			JSONArray jArray = new JSONArray(jsonString);
			JSONObject jObj = new JSONObject();
			
			// Only the last array element is kept. A single-object reply yields that object, while
			// several comma-separated objects leave the last one.
			for (int i = 0; i < jArray.length(); i++)
            {
				jObj = jArray.getJSONObject(i);
            }
			
			// Keys are read in this order, and every exception is caught and logged, so the
			// declared JSONException never escapes. On a fresh instance, a missing ResultCode
			// leaves IsTest and Result parsed but resultCode at 0 and the message and URL empty.
			this.isTest = jObj.getBoolean(ISTEST);
			
			this.result = jObj.getBoolean(RESULT);
			
			this.resultCode = jObj.getInt(RESULT_CODE);
			
			this.resultMessage = jObj.getString(RESULT_MESSAGE);
			
			this.bridgeUrl = jObj.getString(BRIDGE_URL);
			
		}catch(Exception e){						
			apLog.logging("[ADPOPCORN]", "Error in GetEventPage Json Parser - " + e.getStackTrace(), 0);
		}
	}
	
	public boolean GetIsTest(){
		return this.isTest;
	}
	
	public boolean GetResult(){
		return this.result;
	}
	
	public int GetResultCode(){
		return this.resultCode;
	}
	
	public String GetResultMessage(){
		return this.resultMessage;
	}
	
	public String GetBridgeUrl(){
		return this.bridgeUrl;
	}
	
	private String jsonString = "";
	private boolean isTest = false;
	private boolean result = false;
	private int resultCode = 0;
	private String resultMessage = "";
	private String bridgeUrl = "";
	private String ISTEST = "IsTest";
	private String RESULT = "Result";
	private String RESULT_CODE = "ResultCode";
	private String RESULT_MESSAGE = "ResultMsg";
	private String BRIDGE_URL = "RedirectURL";	
	
	private APLog apLog = new APLog();
}
