/*
 * Parses one reward-completion HTTP response and turns its result fields into a single status
 * code. The constructor wraps the raw body in brackets so AnalyzeHttpResponse can read it as a
 * JSON array and take its last object. That object fills the result, code, test-flag and message
 * fields, and the Get methods only return those fields. Until AnalyzeHttpResponse succeeds they
 * hold Java defaults (false, 0, null). Every step logs through one shared APLog, reusing the
 * logMessage and Trace fields as scratch space.
 */
package com.igaworks.adpopcorn.cores.jsonparser;

import com.igaworks.adpopcorn.cores.common.APLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APGetRewardCompleteJsonParserModel {
	
	//JSON, Reward Web 연동
	
	private int mResultCode;
	private boolean mResult;
	private boolean mIsTest;
	private String mMessage;
	private String mHttpResponse;
	
	
	//JSON TAG
	private final String GIVE_REWARD_ITEM_JSON_TAG = "[REWARD]";
	
	//JSON TAG (Private)
	private final String ISTEST = "IsTest";
	private final String RESULT = "Result";
	private final String RESULTCODE = "ResultCode";
	private final String RESULTMESSAGE = "ResultMsg";
	
	private APLog adPOPcornLog;
	private String logMessage;
	private StackTraceElement[] Trace;
	
	public APGetRewardCompleteJsonParserModel(String HTTPResponse){
		// The brackets make a single JSON object parse as a one-element array. If the body is
		// itself an array, that element becomes an array and getJSONObject throws JSONException.
		mHttpResponse = "[" + HTTPResponse + "]";
		
		adPOPcornLog = new APLog();
		logMessage = "HTTP Response = " + mHttpResponse;
		Trace = new Throwable().getStackTrace();
		adPOPcornLog.logging(GIVE_REWARD_ITEM_JSON_TAG, Trace, logMessage, 3);
	}
	
	public int AnalyzeHttpResponse() throws JSONException{
	
		try {
			int errorCode = 0;
			
			// An empty body gives "[]", so the loop never runs and comment stays an empty object;
			// the first getBoolean then throws JSONException. With several elements, only the last
			// one is read.
			JSONArray browserArray = new JSONArray(mHttpResponse);
			JSONObject comment=new JSONObject();
	    
			for(int i=0;i <browserArray.length();i++)
			{
				comment=browserArray.getJSONObject(i);
				
			}
			
			// All four keys are required. A missing or mistyped one throws JSONException, and no
			// field after it is set.
			mIsTest = comment.getBoolean(ISTEST);
			mResult = comment.getBoolean(RESULT);
			mResultCode = comment.getInt(RESULTCODE);
			mMessage = comment.getString(RESULTMESSAGE);
			
			// The returned code can differ from the stored mResultCode. For example, Result true
			// with ResultCode 7 returns 100, while GetCompletedRewardResponseResultCode still
			// gives 7. Result false with ResultCode 1 also returns 100.
			if(mResult){
				logMessage = "Result = " + String.valueOf(mResult);
				Trace = new Throwable().getStackTrace();
				adPOPcornLog.logging(GIVE_REWARD_ITEM_JSON_TAG, Trace, logMessage, 3);
				
				// Codes 1, 100, 1000, 1100 and 5000 pass through unchanged; any other code is
				// folded into 100.
				switch (mResultCode) {
				case 1:
					logMessage = "Error Code = " + String.valueOf(1);
					Trace = new Throwable().getStackTrace();
					adPOPcornLog.logging(GIVE_REWARD_ITEM_JSON_TAG, Trace, logMessage, 3);

					errorCode = 1;
					break;
				case 100:
					logMessage = "Error Code = " + String.valueOf(100);
					Trace = new Throwable().getStackTrace();
					adPOPcornLog.logging(GIVE_REWARD_ITEM_JSON_TAG, Trace, logMessage, 3);

					errorCode = 100;
					break;
				case 1000:
					logMessage = "Error Code = " + String.valueOf(1000);
					Trace = new Throwable().getStackTrace();
					adPOPcornLog.logging(GIVE_REWARD_ITEM_JSON_TAG, Trace, logMessage, 3);

					errorCode = 1000;
					break;
				case 1100:
					logMessage = "Error Code = " + String.valueOf(1100);
					Trace = new Throwable().getStackTrace();
					adPOPcornLog.logging(GIVE_REWARD_ITEM_JSON_TAG, Trace, logMessage, 3);

					errorCode = 1100;
					break;
				case 5000:
					logMessage = "Error Code = " + String.valueOf(5000);
					Trace = new Throwable().getStackTrace();
					adPOPcornLog.logging(GIVE_REWARD_ITEM_JSON_TAG, Trace, logMessage, 3);

					errorCode = 5000;
					break;
				default:
					logMessage = "Undefined Error Code";
					Trace = new Throwable().getStackTrace();
					adPOPcornLog.logging(GIVE_REWARD_ITEM_JSON_TAG, Trace, logMessage, 3);

					logMessage = "Error Code = " + String.valueOf(100);
					adPOPcornLog.logging(GIVE_REWARD_ITEM_JSON_TAG, Trace, logMessage, 3);
					
					errorCode = 100;
					break;
				}
			}
			else{
				logMessage = RESULT + String.valueOf(mResult);
				Trace = new Throwable().getStackTrace();
				adPOPcornLog.logging(GIVE_REWARD_ITEM_JSON_TAG, Trace, logMessage, 3);

				logMessage = "Error Code = " + String.valueOf(100);
				adPOPcornLog.logging(GIVE_REWARD_ITEM_JSON_TAG, Trace, logMessage, 3);
				
				errorCode = 100;
			}
		
			return errorCode;
		} catch (JSONException e) {
			// The exception is logged and rethrown, so callers get the same JSONException and no
			// code. Fields assigned before the failure keep their new values.
			e.printStackTrace();
			logMessage = "JSONException";
			Trace = new Throwable().getStackTrace();
			adPOPcornLog.logging(GIVE_REWARD_ITEM_JSON_TAG, Trace, logMessage, 0);
			throw e;
		}		
	}
	
	/**
	 * Returns null until AnalyzeHttpResponse has read ResultMsg.
	 */
	public String GetCompletedRewardMessage(){
		logMessage = "mMessage = " + mMessage;
		Trace = new Throwable().getStackTrace();
		adPOPcornLog.logging(GIVE_REWARD_ITEM_JSON_TAG, Trace, logMessage, 3);
		
		return mMessage;
	}
	
	public boolean GetCompletedRewardResponseIsTest(){
		logMessage = "mIsTest = " + String.valueOf(mIsTest);
		Trace = new Throwable().getStackTrace();
		adPOPcornLog.logging(GIVE_REWARD_ITEM_JSON_TAG, Trace, logMessage, 3);
		
		return mIsTest;
	}
	
	public boolean GetCompletedRewardResponseResult(){
		logMessage = "mResult = " + String.valueOf(mResult);
		Trace = new Throwable().getStackTrace();
		adPOPcornLog.logging(GIVE_REWARD_ITEM_JSON_TAG, Trace, logMessage, 3);
		
		return mResult;
	}
	
	public int GetCompletedRewardResponseResultCode(){
		logMessage = "mResultCode = " + String.valueOf(mResultCode);
		Trace = new Throwable().getStackTrace();
		adPOPcornLog.logging(GIVE_REWARD_ITEM_JSON_TAG, Trace, logMessage, 3);
		
		return mResultCode;
	}
}
