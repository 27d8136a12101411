/*
 * Provides two logging paths. A static, process-wide flag gates toast messages. An instance method
 * writes a Logcat line naming a caller's class, method and line at a chosen level.
 */
package com.igaworks.adpopcorn.cores.tracer;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class ATLogger {
	
	/**
	 * Only these five codes produce output; any other level matches no case and logs nothing.
	 */
	public static final int LOG_D = 3;
	public static final int LOG_E = 0;
	public static final int LOG_I = 2;
	public static final int LOG_V = 4;
	public static final int LOG_W = 1;
	
	/**
	 * Static, so one switch covers every caller, and it starts off.
	 */
	private static boolean isEnableLog = false;
	
	public static void DisableToastLog(){
		isEnableLog = false;
	}
	
	public static void EnableToastLog(){
		isEnableLog = true;
	}
	
	/**
	 * 토스트 로그 
	 * @param str
	 * @param context
	 */
	public static void ToastLog(String str, Context context){
		if(isEnableLog){
			Toast.makeText(context, "[ADV]:"+ str, Toast.LENGTH_LONG).show();
		}
	
	}
	
	/**
	 * ADVLOG
	 * @param tag
	 * @param Trace
	 * @param debugMessage
	 * @param levels
	 */
	public void Logging(String tag, StackTraceElement[] Trace, String debugMessage, int levels){
		try{
			// Element 1 is one frame above where the Throwable was created, the caller of that
			// method. A trace with fewer than two elements throws here and is reported by the
			// catch.
			String classname = "_CLASS_ = " + Trace[1].getClassName() + "  _METHOD_ = " + Trace[1].getMethodName() + "  _LINE_ = " + Trace[1].getLineNumber() + "  _MESSAGE_ = " + debugMessage;
			switch(levels){
			case LOG_D:
				Log.d(tag, classname);
				break;
			case LOG_E:
				Log.e(tag, classname);
				break;
			case LOG_I:
				Log.i(tag, classname);
				break;
			case LOG_V:
				Log.v(tag, classname);
				break;
			case LOG_W:
				Log.w(tag, classname);
				break;
			}
		}catch(Exception e){
			Log.e("AdPOPcornLog", "AdPOPcornLog Logging Error");
		}
	}
}
