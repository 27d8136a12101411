/*
 * Parses a notification-message HTTP response into a list of APNotificationMessageModel objects.
 * The constructor wraps the body in brackets and logs it. AnalyzeHttpResponse reads the last
 * object of that array and stores Result, ResultCode and ResultDesc. It builds messages only when
 * Result is true and the code is 1. The three getters expose the stored top-level fields, which
 * keep their defaults until a parse sets them, and log each read.
 */
package com.igaworks.adpopcorn.cores.jsonparser;

import com.igaworks.adpopcorn.cores.common.APLog;
import com.igaworks.adpopcorn.cores.notification.APNotificationMessageModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APMessageJsonParserModel {
	
	private String messageHttpResponse;
	
	//JSON TAG
	private final String MESSAGE_JSON_TAG = "MESSAGE_JSON_TAG";
	
	//JSON TAG(Private)
	private final String RESULT = "Result";
	private final String ERRORCODE = "ResultCode";
	private final String MESSAGES = "Messages";
	private final String BODY = "Body";
	private final String FROM = "From";
	private final String ID = "ID";
	private final String STATUS = "Status";
	private final String TIME = "Time";
	private final String TITLE = "Title";
	private final String TO = "To";
	private final String RESULTDESC = "ResultDesc";
	
	//JSON Response value(Private)
	private boolean mResult;
	private int mErrorCode;
	private String mResultDesc;
	
	
	private APLog adPOPcornLog;
	private String logMessage;
	private StackTraceElement[] Trace;
	
	public APMessageJsonParserModel(String HTTPResponse){
		messageHttpResponse = "[" + HTTPResponse + "]";
		
		adPOPcornLog = new APLog();
		logMessage = "HTTP Response = " + messageHttpResponse;
		Trace = new Throwable().getStackTrace();
		adPOPcornLog.logging(MESSAGE_JSON_TAG, Trace, logMessage, 3);
	}
	
	public List<APNotificationMessageModel> AnalyzeHttpResponse() throws JSONException{
		
		
		try {
			// An empty body gives "[]", so comment stays an empty object and getBoolean below
			// throws JSONException. With several elements, only the last one is read.
			JSONArray browserArray = new JSONArray(messageHttpResponse);
			JSONObject comment=new JSONObject();

			for(int i=0;i <browserArray.length();i++)
			{
				comment=browserArray.getJSONObject(i);
			}
			// Result, ResultCode and ResultDesc are all required; ResultCode is stored as
			// mErrorCode.
			mResult = comment.getBoolean(RESULT);
			mErrorCode = comment.getInt(ERRORCODE);
			mResultDesc = comment.getString(RESULTDESC);
			
			// Stays null when Result is false and for any code but 1, including codes not listed
			// below. Code 1 with an empty Messages array returns an empty list.
			List<APNotificationMessageModel> messages = null;
			
			if(mResult){
				logMessage = "Result = " + String.valueOf(mResult);
				Trace = new Throwable().getStackTrace();
				adPOPcornLog.logging(MESSAGE_JSON_TAG, Trace, logMessage, 3);
				
				switch (mErrorCode) {
				case 1:
					// Messages is required once the code is 1. Every entry needs Body, From, ID,
					// Status, Time, Title and To as strings, and a missing one throws, discarding
					// the whole list.
					JSONArray resultMessages = comment.getJSONArray(MESSAGES);
					messages = new ArrayList<>(resultMessages.length());
					
					for(int i=0; i<resultMessages.length(); i++){
						
						JSONObject jsonObj= resultMessages.getJSONObject(i);
						// A fresh model per entry, so list elements share no state.
						APNotificationMessageModel message = new APNotificationMessageModel();
						message.setBody(jsonObj.getString(BODY));
						message.setFrom(jsonObj.getString(FROM));
						message.setId(jsonObj.getString(ID));
						message.setStatus(jsonObj.getString(STATUS));
						message.setTime(jsonObj.getString(TIME));
						message.setTitle(jsonObj.getString(TITLE));
						message.setTo(jsonObj.getString(TO));
						
						messages.add(message);
					}
					
					logMessage = "Error Code = " + String.valueOf(1);
					Trace = new Throwable().getStackTrace();
					adPOPcornLog.logging(MESSAGE_JSON_TAG, Trace, logMessage, 3);
					
					break;
				case 100:
					logMessage = "Error Code = " + String.valueOf(mErrorCode);
					Trace = new Throwable().getStackTrace();
					adPOPcornLog.logging(MESSAGE_JSON_TAG, Trace, logMessage, 3);
					break;
					
				case 1000:
					logMessage = "Error Code = " + String.valueOf(mErrorCode);
					Trace = new Throwable().getStackTrace();
					adPOPcornLog.logging(MESSAGE_JSON_TAG, Trace, logMessage, 3);
					break;
					
				case 1100:
					logMessage = "Error Code = " + String.valueOf(mErrorCode);
					Trace = new Throwable().getStackTrace();
					adPOPcornLog.logging(MESSAGE_JSON_TAG, Trace, logMessage, 3);
					break;
					
				case 5000:
					logMessage = "Error Code = " + String.valueOf(mErrorCode);
					Trace = new Throwable().getStackTrace();
					adPOPcornLog.logging(MESSAGE_JSON_TAG, Trace, logMessage, 3);
					break;
					
				// Unknown codes are logged as 100, but mErrorCode keeps the server's value. For
				// example, 7 still comes back as 7 from GetMessageHttpResponseErrorCode.
				default:
					logMessage = "Undefined Error Code";
					Trace = new Throwable().getStackTrace();
					adPOPcornLog.logging(MESSAGE_JSON_TAG, Trace, logMessage, 3);

					logMessage = "Error Code = " + String.valueOf(100);
					adPOPcornLog.logging(MESSAGE_JSON_TAG, Trace, logMessage, 3);
					break;
				}
			}
			else{
				logMessage = RESULT + String.valueOf(mResult);
				Trace = new Throwable().getStackTrace();
				adPOPcornLog.logging(MESSAGE_JSON_TAG, Trace, logMessage, 3);
				
				logMessage = "Error Code = " + String.valueOf(100);
				adPOPcornLog.logging(MESSAGE_JSON_TAG, Trace, logMessage, 3);
				
			}
			
			return messages;

		} catch (JSONException e) {
			// Logged and rethrown unchanged. Fields already set keep the values from this
			// response.
			e.printStackTrace();
			
			logMessage = "JSONException";
			Trace = new Throwable().getStackTrace();
			adPOPcornLog.logging(MESSAGE_JSON_TAG, Trace, logMessage, 0);
			throw e;
		}		
	}
	
	//get operation about messageHttpResponse
	
	public String GetMessageHttpReponseResultDesc(){
		// Null until AnalyzeHttpResponse has read ResultDesc.
		logMessage = "mResultDesc = " + mResultDesc;
		Trace = new Throwable().getStackTrace();
		adPOPcornLog.logging(MESSAGE_JSON_TAG, Trace, logMessage, 3);
		
		return mResultDesc;
	}
	
	public int GetMessageHttpResponseErrorCode(){
		logMessage = "mErrorCode = " + String.valueOf(mErrorCode);
		Trace = new Throwable().getStackTrace();
		adPOPcornLog.logging(MESSAGE_JSON_TAG, Trace, logMessage, 3);
		
		return mErrorCode;
	}
	
	public boolean GetMessageHttpResponseResult(){
		logMessage = "mResult = " + String.valueOf(mResult);
		Trace = new Throwable().getStackTrace();
		adPOPcornLog.logging(MESSAGE_JSON_TAG, Trace, logMessage, 3);
		
		return mResult;
	}
}
