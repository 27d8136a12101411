/*
 * Handles the server's answer to a reward-completion request. The JSON text is logged and parsed
 * into a response model. The model's result flag, result code and message are then written to the
 * log. Any exception from parsing or reading the model is caught, printed and logged, so no
 * exception reaches the caller.
 */
package com.igaworks.adpopcorn.cores.reward.complete;

import android.content.Context;

import com.igaworks.adpopcorn.cores.AdPOPcornSDK;
import com.igaworks.adpopcorn.cores.common.APLog;
import com.igaworks.adpopcorn.cores.exception.APGetPopiconException;
import com.igaworks.adpopcorn.cores.jsonparser.APGetRewardCompleteJsonParserModel;

import org.json.JSONException;

public class APRewardCompleteManager {
	private final String REWARD_TAG= "[REWARD]";
	private APLog aplog;
	
	public APRewardCompleteManager(AdPOPcornSDK sdk){
		this.aplog = new APLog();
    }
	
	private APGetRewardCompleteJsonParserModel  ParseCompletedGiveRewardItemJson(String postData) throws APGetPopiconException, JSONException{
		//json parsing
		String logMessage1 = "HTTP JSON Response = "+postData;
		StackTraceElement[] stackTrace = new Throwable().getStackTrace();
		aplog.logging(this.REWARD_TAG, stackTrace, logMessage1, 3);
		
		APGetRewardCompleteJsonParserModel goModel = new APGetRewardCompleteJsonParserModel(postData);
		// Parsing errors thrown here leave this method and are caught in
		// callbackOnRewardCompleted.
		goModel.AnalyzeHttpResponse();
		
		return goModel;
	}
    
	public void callbackOnRewardCompleted(String postData,Context context){
		
		try {
			APGetRewardCompleteJsonParserModel goModel = ParseCompletedGiveRewardItemJson(postData);
			boolean result = goModel.GetCompletedRewardResponseResult(); 
			int resultCode = goModel.GetCompletedRewardResponseResultCode();
			String message = goModel.GetCompletedRewardMessage();
			
			
			
			// Level 3 is the value of Log.DEBUG, the same level the back-press dialog logs at.
			this.aplog.logging(this.REWARD_TAG, "callback On Reward Completed "+result+"/"+message+"/"+resultCode, 3);
		} catch (Exception e) {
			e.printStackTrace();
			StackTraceElement[] stackTrace = new Throwable().getStackTrace();
			this.aplog.logging(this.REWARD_TAG, stackTrace, "리워드 지급 확정 처리 실패 \n" + e.getMessage(), 0);
		}
	}
}
