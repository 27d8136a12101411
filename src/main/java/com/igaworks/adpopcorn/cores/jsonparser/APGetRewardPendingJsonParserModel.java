/*
 * Parses a pending-reward HTTP response into a list of reward items, each an APRewardPendingModel
 * bound to the SDK instance given to the constructor. AnalyeHttpResponse first reads the top-level
 * result fields and compares the returned ClientVerify with the static clienSendCv. Only after
 * that check, and only for ResultCode 1, does it walk RewardInfos. The getters return what the
 * last analysis stored and log each read. clienSendCv is shared by all instances, so it has to be
 * set before analysis or no items are produced.
 */
package com.igaworks.adpopcorn.cores.jsonparser;

import com.igaworks.adpopcorn.cores.AdPOPcornSDK;
import com.igaworks.adpopcorn.cores.common.APLog;
import com.igaworks.adpopcorn.cores.reward.pending.APRewardPendingModel;
import com.igaworks.adpopcorn.cores.reward.pending.APRewardPendingResult;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornRewardItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APGetRewardPendingJsonParserModel {
	
	//JSON, Reward Web 연동
	private boolean mResult;
	private int mResultCode;
	private String mResultMsg;
	private String mClientVerify;
	private String mGUSN;
	private String mSigned;
	private String mUSN;
	/**
	 * Used for items lacking their own Quantity when the response has no top-level Quantity
	 * either.
	 */
	private int mQuantity = 0;
	private String mHttpResponse;
	
	private AdPOPcornSDK sdk;
	//JSON TAG
	private final String AP_REWARD_JSON_TAG = "[REWARD]";
	
	//JSON TAG (Private)
	private final String RESULT = "Result";
	private final String RESULTCODE = "ResultCode";
	private final String MESSAGE = "ResultMsg";
	private final String CLIENTVERIFY = "ClientVerify";
	private final String GUSN = "GUSN";
	private final String REWARD_INFOS = "RewardInfos";
	private final String CAMPAIGN_KEY = "CampaignKey";
	private final String CAMPAIGN_NAME = "CampaignName";
	private final String ITEM_KEY = "ItemKey";
	private final String ITEM_NAME = "ItemName";
	private final String QUANTITY = "Quantity";
	private final String RTID = "RTID";
	private final String SIGNED = "Signed";	
	private final String USN = "USN";

	APRewardPendingResult param = new APRewardPendingResult();
	
	private APLog adPOPcornLog;
	private String logMessage;
	private StackTraceElement[] Trace;
	
	/**
	 * Static, so every instance shares it. Items are produced only when it equals the response's
	 * ClientVerify, and null here always counts as a mismatch.
	 */
	public static String clienSendCv = null;
	
	public APGetRewardPendingJsonParserModel(){
	}
	
	public APGetRewardPendingJsonParserModel(String HTTPResponse, AdPOPcornSDK mySdk){
		sdk = mySdk;
		// The brackets make a single JSON object parse as a one-element array, so the loop below
		// can pick it out.
		mHttpResponse = "[" + HTTPResponse + "]";
		
		adPOPcornLog = new APLog();
		logMessage = "HTTP Response = " + mHttpResponse;
		Trace = new Throwable().getStackTrace();
		adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
	}
	
	/**
	 * 
	 * @return List<IAdPOPcornRewardItem> 변환된 아이템의 리스트 반환 (Json -> Model), 실패 시 null
	 * @throws JSONException JSON 파싱 실패 시
	 */
	public List<IAdPOPcornRewardItem> AnalyeHttpResponse() throws JSONException{
		
		
		try {
			// An empty body becomes "[]" and leaves comment as an empty object, so getBoolean
			// below throws JSONException. With several elements, only the last one is read.
			JSONArray browserArray = new JSONArray(mHttpResponse);
			JSONObject comment=new JSONObject();

			for(int i=0;i <browserArray.length();i++)
			{
				comment=browserArray.getJSONObject(i);
			}
			
			Boolean isClientVerifyEqual = false;

			// Result, ResultCode, ResultMsg, ClientVerify, GUSN, Signed and USN are all required;
			// only Quantity is optional. They fill the fields before the verify check, so the
			// getters reflect the response even when no items are returned.
			mResult = comment.getBoolean(RESULT);
			mResultCode = comment.getInt(RESULTCODE);
			mResultMsg = comment.getString(MESSAGE);
			mClientVerify = comment.getString(CLIENTVERIFY);
			mGUSN = comment.getString(GUSN);
			mSigned = comment.getString(SIGNED);
			mUSN = comment.getString(USN);
			if(comment.has(QUANTITY)){
				mQuantity = comment.getInt(QUANTITY);
			}
			
			
			// ClientVerify 비교 (클라이언트가 보낸 값과 일치해야 함)
			if(clienSendCv != null){
				if(mClientVerify.equals(clienSendCv)){
					isClientVerifyEqual = true;
				}
			}else{
				isClientVerifyEqual = false;
			}
			
			// Stays null unless Result is true, ClientVerify matches and ResultCode is 1, so every
			// error path gives callers null rather than an empty list. A code-1 response with an
			// empty RewardInfos yields an empty list.
			List<IAdPOPcornRewardItem> items = null;
			
			if(mResult && isClientVerifyEqual){
				logMessage = "Result = " + String.valueOf(mResult);
				Trace = new Throwable().getStackTrace();
				adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
				
				switch (mResultCode) {
				case 1:
					// RewardInfos is required here. Each entry needs CampaignKey, CampaignName,
					// ItemKey, ItemName and RTID as strings, and a missing one throws, discarding
					// the items built so far.
					JSONArray resultitems = comment.getJSONArray(REWARD_INFOS);
					items = new ArrayList<>(resultitems.length());
					// Kept aside because the loop overwrites mQuantity. For example, a top-level
					// Quantity of 5 with items [{Quantity 2}, {}] builds quantities 2 and 5.
					int defaultQuantity = mQuantity;
					
					for(int i=0; i<resultitems.length(); i++){
						
						JSONObject jsonObj= resultitems.getJSONObject(i);
						
						// An item without its own Quantity gets the top-level one. GetQuantity
						// afterwards returns the last item's.
						mQuantity = jsonObj.has(QUANTITY) ? jsonObj.getInt(QUANTITY) : defaultQuantity;
						
						items.add(new APRewardPendingModel(sdk,jsonObj.getString(CAMPAIGN_KEY), 
														   jsonObj.getString(CAMPAIGN_NAME), 
														   jsonObj.getString(ITEM_KEY), 
														   jsonObj.getString(ITEM_NAME), 
														   jsonObj.getString(RTID),
														   mQuantity));
						
					}
					
					logMessage = "Result Code = " + String.valueOf(1);
					Trace = new Throwable().getStackTrace();
					adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
					
					break;
				case 100:
					logMessage = "Error Code = " + String.valueOf(mResultCode);
					Trace = new Throwable().getStackTrace();
					adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
					break;
					
				case 1000:
					logMessage = "Error Code = " + String.valueOf(mResultCode);
					Trace = new Throwable().getStackTrace();
					adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
					break;
					
				case 1100:
					logMessage = "Error Code = " + String.valueOf(mResultCode);
					Trace = new Throwable().getStackTrace();
					adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
					break;
					
				case 5000:
					logMessage = "Error Code = " + String.valueOf(mResultCode);
					Trace = new Throwable().getStackTrace();
					adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
					break;
					
				// Unknown codes are only logged. items stays null and mResultCode keeps the
				// server's value.
				default:
					logMessage = "Undefined Error Code";
					Trace = new Throwable().getStackTrace();
					adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);

					logMessage = "Error Code = " + String.valueOf(100);
					adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
					break;
				}
			}
			else{
				// This branch also covers a ClientVerify mismatch. The log records only the Result
				// value, so a mismatch appears here with Result true.
				logMessage = RESULT + String.valueOf(mResult);
				Trace = new Throwable().getStackTrace();
				adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
				
				logMessage = "Error Code = " + String.valueOf(100);
				adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
				
			}
			
			return items;

		} catch (JSONException e) {
			// Logged and rethrown unchanged. Fields set before the failure keep their new values,
			// and mQuantity may hold a per-item value.
			e.printStackTrace();
			
			logMessage = "JSONException";
			Trace = new Throwable().getStackTrace();
			adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 0);
			throw e;
		}		
	}
	
	public String GetPendingGUSN(){
		logMessage = "mGUSN = " + mGUSN;
		Trace = new Throwable().getStackTrace();
		adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
		
		return mGUSN;
	}
	
	public String GetPendingResponseMessage(){
		logMessage = "mMessage = " + mResultMsg;
		Trace = new Throwable().getStackTrace();
		adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
		
		return mResultMsg;
	}
	
	public String GetPendingRewardClientVerify(){
		logMessage = "mClientVerify = " + mClientVerify;
		Trace = new Throwable().getStackTrace();
		adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
		
		return mClientVerify;
	}
	
	public boolean GetPendingRewardResult(){
		logMessage = "mResult = " + String.valueOf(mResult);
		Trace = new Throwable().getStackTrace();
		adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
		
		return mResult;
	}
	
	public int GetPendingRewardResultCode(){
		logMessage = "mResultCode = " + String.valueOf(mResultCode);
		Trace = new Throwable().getStackTrace();
		adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
		
		return mResultCode;
	}
	
	public String GetPendingRewardSigned(){
		logMessage = "mSigned = " + mSigned;
		Trace = new Throwable().getStackTrace();
		adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
		
		return mSigned;
	}
	
	public String GetPendingRewardUSN(){
		logMessage = "mUSN = " + mUSN;
		Trace = new Throwable().getStackTrace();
		adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
		
		return mUSN;
	}
	
	/**
	 * When no items were built, this is the top-level Quantity. If the response had none, it is 0,
	 * unless an earlier parse on this instance set it.
	 */
	public int GetQuantity(){
		logMessage = "mQuantity = " + mQuantity;
		Trace = new Throwable().getStackTrace();
		adPOPcornLog.logging(AP_REWARD_JSON_TAG, Trace, logMessage, 3);
		
		return mQuantity;
	}
}
