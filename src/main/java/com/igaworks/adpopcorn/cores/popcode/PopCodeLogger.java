/*
 * Writes tagged messages to the Android log at five levels, prefixing each with the class, method
 * and line from a caller-supplied stack trace. Separately, it shows toast messages only while a
 * static switch is on, and that switch is shared across the process.
 */
package com.igaworks.adpopcorn.cores.popcode;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class PopCodeLogger {
	/**
	 * Log level ERROR
	 */
	public final static int LOG_E = 0;
	/**
	 * Log level WARN
	 */
	public final static int LOG_W = 1;
	/**
	 * Log level INFO
	 */
	public final static int LOG_I = 2;
	/**
	 * Log level DEBUG
	 */
	public final static int LOG_D = 3;
	/**
	 * Log level VERBOSE
	 */
	public final static int LOG_V = 4;

	/**
	 * Static and off by default, so one PopCodeSDK enabling toasts turns them on for every
	 * ToastLog caller.
	 */
	private static boolean isEnableLog = false;

	public static void DisableToastLog() {
		isEnableLog = false;
	}

	public static void EnableToastLog() {
		isEnableLog = true;
	}

	public static void ToastLog(String message, Context context) {
		if (isEnableLog) {
			Toast.makeText(context, "[POPCODE]:" + message, Toast.LENGTH_LONG)
					.show();
		}
	}

	// Logs the message with the caller's class, method and line
	public void Logging(String TAG, StackTraceElement[] Trace, String message,
			int level) {
		try {
			// Element 1 is the frame that called the method that built the Throwable. An array
			// with fewer than two elements throws, and the catch below reports that.
			String traceStr = "_CLASS_ = " + Trace[1].getClassName() + "  " +
	                   		  "_METHOD_ = " + Trace[1].getMethodName() + "  " + 
					          "_LINE_ = " + String.valueOf(Trace[1].getLineNumber()) + "  " +
					          "_MESSAGE_ = " + message;

			// A level outside 0 to 4 matches no case and logs nothing.
			switch (level) {
			case LOG_E:
				Log.e(TAG, traceStr);
				break;
			case LOG_W:
				Log.w(TAG, traceStr);
				break;
			case LOG_I:
				Log.i(TAG, traceStr);
				break;
			case LOG_D:
				Log.d(TAG, traceStr);
				break;
			case LOG_V:
				Log.v(TAG, traceStr);
				break;
			}
		} catch (Exception e) {
			Log.e("[POPCODE]", "POPCODELog Logging Error");
		}
	}
}
