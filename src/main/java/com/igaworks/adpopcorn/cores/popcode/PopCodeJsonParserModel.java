/*
 * Parses a server response string into a result flag, result code, popcode and message, then maps
 * that code to the integer returned to the caller. The constructor wraps the raw text in square
 * brackets so it can be read as a JSON array, and it logs the text. AnalyzeActivateResponse must
 * run before the GetResponse getters; until it does, they return the field defaults (false, 0,
 * null). Each logging step takes a new stack trace and passes it to PopCodeLogger, so each log
 * line carries a caller's class, method and line.
 */
package com.igaworks.adpopcorn.cores.popcode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopCodeJsonParserModel
{

	/**
	 * Set once in the constructor, for example {"Result":true} becomes [{"Result":true}].
	 */
	private String activateResponse;

	// for log
	private final String ADPOPCORN_PARSER_TAG = "[POPCODE]";
	/**
	 * Trace and logMessage are scratch values that are overwritten before every Logging call.
	 */
	private StackTraceElement[] Trace;
	private String logMessage;
	private PopCodeLogger popcodeLog;

	//production server response
	private final String RESULT = "Result";
	/**
	 * Keys read from the response object; getBoolean, getInt and getString throw JSONException
	 * when a key is absent or its value cannot be converted.
	 */
	private final String RESULTCODE = "ResultCode";
	private final String POPCODE = "PopCode";
	private final String RESULTMESSAGE = "ResultMsg";

	private boolean result;
	private int resultCode;
	private String popcode;
	private String resultMsg;

	public PopCodeJsonParserModel(String jsonString)
	{
		activateResponse = "[" + jsonString + "]";

		//logger setting
		popcodeLog = new PopCodeLogger();
		logMessage = "Activate ADPopcorn Response = " + activateResponse;
		Trace = (new Throwable()).getStackTrace();
		popcodeLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, PopCodeLogger.LOG_I);
	}

	public int AnalyzeActivateResponse() throws JSONException
	{
		// Starts at 1, so a result code of 1 returns 1. Codes 100, 1000, 1100 and 4900 return
		// themselves, and any other code returns 100.
		int ErrorCode = 1;
		try
		{
			JSONArray responseArray = new JSONArray(activateResponse);

			JSONObject timeStampObject = new JSONObject();

			// Only the last element is kept. Input "{...},{...}" becomes a two-element array and
			// the second object is used. Input "[]" skips the loop, leaving an empty object, so
			// getBoolean throws JSONException.
			for (int Sync = 0; Sync < responseArray.length(); Sync++)
			{
				timeStampObject = responseArray.getJSONObject(Sync);
			}

			// Fields are assigned in this order, so if ResultMsg is missing, result, resultCode
			// and popcode already hold the new values when the exception leaves.
			this.result = timeStampObject.getBoolean(RESULT);
			this.resultCode = timeStampObject.getInt(RESULTCODE);
			this.popcode = timeStampObject.getString(POPCODE);
			this.resultMsg = timeStampObject.getString(RESULTMESSAGE);

			if (this.result)
			{
				logMessage = "Result = " + String.valueOf(this.result);
				Trace = (new Throwable()).getStackTrace();
				popcodeLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, PopCodeLogger.LOG_I);
				switch (this.resultCode)
				{
				case 1:
					logMessage = "Error Code = " + String.valueOf(1);
					Trace = (new Throwable()).getStackTrace();
					popcodeLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, PopCodeLogger.LOG_I);
					break;
				case 100:
					ErrorCode = 100;
					logMessage = "Error Code = " + String.valueOf(ErrorCode);
					Trace = (new Throwable()).getStackTrace();
					popcodeLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, PopCodeLogger.LOG_I);
					break;
				case 1000:
					ErrorCode = 1000;
					logMessage = "Error Code = " + String.valueOf(ErrorCode);
					Trace = (new Throwable()).getStackTrace();
					popcodeLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, PopCodeLogger.LOG_I);
					break;
				case 1100:
					ErrorCode = 1100;
					logMessage = "Error Code = " + String.valueOf(ErrorCode);
					Trace = (new Throwable()).getStackTrace();
					popcodeLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, PopCodeLogger.LOG_I);
					break;
					
				case 4900:
					ErrorCode = 4900;
					logMessage = "Error Code = " + String.valueOf(ErrorCode);
					Trace = (new Throwable()).getStackTrace();
					popcodeLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, PopCodeLogger.LOG_I);
					break;

				// An unlisted code, for example 200, is logged as undefined and reported as 100.
				default:
					logMessage = "Undefined Error Code";
					Trace = (new Throwable()).getStackTrace();
					popcodeLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, PopCodeLogger.LOG_I);
					ErrorCode = 100;
					logMessage = "Error Code = " + String.valueOf(ErrorCode);
					popcodeLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, PopCodeLogger.LOG_I);
					break;
				}
			}
			else
			{
				// A false Result ignores ResultCode and always returns 100.
				logMessage = "Result" + String.valueOf(this.result);
				Trace = (new Throwable()).getStackTrace();
				popcodeLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, PopCodeLogger.LOG_I);
				ErrorCode = 100;
				logMessage = "Error Code = " + String.valueOf(ErrorCode);
				popcodeLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, PopCodeLogger.LOG_I);
			}

			return ErrorCode;
		}
		catch (JSONException e)
		{
			// The exception is logged and rethrown, so the caller still sees the parse failure.
			e.printStackTrace();
			logMessage = "JSONException";
			Trace = (new Throwable()).getStackTrace();
			popcodeLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, PopCodeLogger.LOG_E);
			throw (e);
		}
	}

	/**
	 * Each getter logs the stored value before returning it, reflecting the last
	 * AnalyzeActivateResponse call.
	 */
	public String GetResponsePopcode()
	{
		logMessage = "mPopCode = " + this.popcode;
		Trace = (new Throwable()).getStackTrace();
		popcodeLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, PopCodeLogger.LOG_I);
		return this.popcode;
	}

	public boolean GetResponseResult()
	{
		logMessage = "mResult = " + String.valueOf(this.result);
		Trace = (new Throwable()).getStackTrace();
		popcodeLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, PopCodeLogger.LOG_I);
		return this.result;
	}

	public int GetResponseResultCode()
	{
		logMessage = "mResultCode = " + String.valueOf(this.resultCode);
		Trace = (new Throwable()).getStackTrace();
		popcodeLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, PopCodeLogger.LOG_I);
		return this.resultCode;
	}

	public String GetResponseResultMsg()
	{
		logMessage = "mResultMsg = " + this.resultMsg;
		Trace = (new Throwable()).getStackTrace();
		popcodeLog.Logging(ADPOPCORN_PARSER_TAG, Trace, logMessage, PopCodeLogger.LOG_I);
		return this.resultMsg;
	}

}
