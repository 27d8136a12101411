/*
 * Parses an activation response and maps its result code to a return value, logging each step at
 * info level. The constructor wraps the raw text so it reads as a one-element JSON array.
 * AnalyzeActivateResponse must run before the getters, which otherwise return false, 0 and null.
 * Every getter logs before it returns.
 */
package com.igaworks.adpopcorn.cores.tracer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATParserModel {
	
	private final String ADPOPCORN_PARSER_TAG  = "ACTIVATE ADPOPCORN JSON TAG";

	private ATLogger advLog;
	private StackTraceElement[] Trace;
	private String logMessage;
	
	private final String RESULT = "Result";
	private final String RESULTCODE = "ResultCode";
	private final String MESSAGE = "ResultMsg";

	
	private boolean result;
	private int resultCode;
	private String message;
	
	private String activateResponse;
	
	/**
	 * Parser Constructor
	 * @param responsedStr
	 */
	public ATParserModel(String responsedStr) {
		// Wrapping lets the text be read as a JSONArray; {"Result":true} becomes
		// [{"Result":true}].
		activateResponse  = "[" + responsedStr + "]";
		
		advLog = new ATLogger();
		logMessage = "Activate ADPopcorn Response = " + activateResponse;
		
		// The trace is taken here, so the logged class and method are those of the code that built
		// this parser.
		Trace = (new Throwable()).getStackTrace();
		advLog.Logging(ADPOPCORN_PARSER_TAG ,Trace, logMessage, advLog.LOG_I);
	}
	
	
	/**
	 * JSON Response Message를 Parsing한다.
	 */
	public int AnalyzeActivateResponse() throws JSONException{
		try {
			// The initial 1 is replaced on every path that returns.
			int mResultCode = 1;
			JSONObject jObject = new JSONObject();
			JSONArray jArray = new JSONArray(activateResponse);
			
			// Keeps the last element. An empty response becomes "[]", leaving jObject as the fresh
			// empty object, so reading Result throws JSONException.
			for(int i=0; i < jArray.length(); i++){
				jObject = jArray.getJSONObject(i);
			}
			/* Response Message 결과값 parsing. */
			result = jObject.getBoolean(RESULT);
			// A missing key or wrong type throws JSONException; fields already assigned keep their
			// new values.
			resultCode = jObject.getInt(RESULTCODE);
			message = jObject.getString(MESSAGE);
			/* Parsing한 값을 검증. */
			if(result){
				logMessage = "Result = " + String.valueOf(result);
				Trace = (new Throwable()).getStackTrace();
				advLog.Logging(ADPOPCORN_PARSER_TAG ,Trace, logMessage, advLog.LOG_I);
				// Codes 1, 100, 1000, 1100 and 4900 are returned unchanged; any other code, for
				// example 200, is logged as undefined and returned as 100.
				switch(resultCode){
				case 1:
					logMessage = "Error Code = " + String.valueOf(1);
					Trace = (new Throwable()).getStackTrace();
					advLog.Logging(ADPOPCORN_PARSER_TAG ,Trace, logMessage, advLog.LOG_I);
					mResultCode = 1;
					break;
				case 100:
					logMessage = "Error Code = " + String.valueOf(100);
					Trace = (new Throwable()).getStackTrace();
					advLog.Logging(ADPOPCORN_PARSER_TAG ,Trace, logMessage, advLog.LOG_I);
					mResultCode = 100;
					break;
				case 1000:
					logMessage = "Error Code = " + String.valueOf(1000);
					Trace = (new Throwable()).getStackTrace();
					advLog.Logging(ADPOPCORN_PARSER_TAG ,Trace, logMessage, advLog.LOG_I);
					mResultCode = 1000;
					break;
				case 1100:
					logMessage = "Error Code = " + String.valueOf(1100);
					Trace = (new Throwable()).getStackTrace();
					advLog.Logging(ADPOPCORN_PARSER_TAG ,Trace, logMessage, advLog.LOG_I);
					mResultCode = 1100;
					break;
				case 4900:
					logMessage = "Error Code = " + String.valueOf(4900);
					Trace = (new Throwable()).getStackTrace();
					advLog.Logging(ADPOPCORN_PARSER_TAG ,Trace, logMessage, advLog.LOG_I);
					mResultCode = 4900;
					break;
				default :
					logMessage = "Undefined Error Code";
					Trace = (new Throwable()).getStackTrace();
					advLog.Logging(ADPOPCORN_PARSER_TAG ,Trace, logMessage, advLog.LOG_I);
					// The second log reuses the trace captured just above.
					logMessage = "Error Code = " + String.valueOf(100);
					advLog.Logging(ADPOPCORN_PARSER_TAG ,Trace, logMessage, advLog.LOG_I);
					mResultCode = 100;
					break;
				}
				
			}else{
				// A false result returns 100 whatever ResultCode was, although the field still
				// holds the parsed code for GetActivateResponseResultCode.
				logMessage = "Result" + String.valueOf(result);
				Trace = (new Throwable()).getStackTrace();
				advLog.Logging(ADPOPCORN_PARSER_TAG ,Trace, logMessage, advLog.LOG_I);
			
				logMessage = "Error Code = " + String.valueOf(100);
				advLog.Logging(ADPOPCORN_PARSER_TAG ,Trace, logMessage, advLog.LOG_I);

				mResultCode = 100;
			}
			return mResultCode;
		}
		catch (JSONException e) {
			e.printStackTrace();
			logMessage = "JSONException";
			Trace = (new Throwable()).getStackTrace();
			advLog.Logging(ADPOPCORN_PARSER_TAG ,Trace, logMessage, advLog.LOG_E);
			// Rethrown after logging, so callers still see the parse failure.
			throw e;
		}
		
	}
	
	
	/**
	 * Parsing이 끝난 후 Response 결과메시지를 받는다. 
	 * @return String mResultMessage
	 */
	public String GetActivateResponseMessage(){
		// Logs resultCode but returns the message.
		logMessage = "mResultMessage = " + String.valueOf(resultCode);
		Trace = (new Throwable()).getStackTrace();
		advLog.Logging(ADPOPCORN_PARSER_TAG ,Trace, logMessage, advLog.LOG_I);
		return message;
	}
	
	/**
	 * Parsing이 끝난 후 Response 결과값을 받는다.
	 * @return boolean mResult
	 */
	public boolean GetActivateResponseResult(){
		logMessage = "mResult = " + String.valueOf(result);
		Trace = (new Throwable()).getStackTrace();
		advLog.Logging(ADPOPCORN_PARSER_TAG ,Trace, logMessage, advLog.LOG_I);
		return result;
	}
	/**
	 * Parsing이 끝난 후 Response 결과코드를 받는다.
	 * @return int mResultCode
	 */
	public int GetActivateResponseResultCode(){
		logMessage = "mResultCode = " + String.valueOf(resultCode);
		Trace = (new Throwable()).getStackTrace();
		advLog.Logging(ADPOPCORN_PARSER_TAG ,Trace, logMessage, advLog.LOG_I);
		return resultCode;
	}
}
