package com.igaworks.adpopcorn.cores.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * AdPOPcorn's logger: levels 0 error, 1 warning, 2 info, 3 debug, 4 verbose; the trace form is
 * PopCodeLogger's. Detail logging (toasts) is switched for all at once. The customer-service log
 * keeps the latest lines on the device for the CS screen.
 */
public class APLog {
	public static final int CS_LOG_LINES = 100;
	private static boolean detailLog = false;

	public void logging(String tag, String msg, int level) {
		// Levels below 0 log as errors, and levels above 4 log as verbose.
		Log.println(level <= 0 ? Log.ERROR : level == 1 ? Log.WARN : level == 2 ? Log.INFO : level == 3 ? Log.DEBUG : Log.VERBOSE, tag, String.valueOf(msg));
	}

	/** With the caller's class, method and line (trace[1]) before the message. */
	public void logging(String tag, StackTraceElement[] trace, String msg, int level) {
		// A trace of fewer than two frames logs the bare message.
		StackTraceElement caller = trace != null && trace.length > 1 ? trace[1] : null;
		logging(tag, caller == null ? String.valueOf(msg) : "_CLASS_ = " + caller.getClassName() + "  _METHOD_ = " + caller.getMethodName()
				+ "  _LINE_ = " + caller.getLineNumber() + "  _MESSAGE_ = " + msg, level);
	}

	/** Adds a time-stamped line to the CS log, which keeps its last CS_LOG_LINES lines. */
	public void write_cs_log(String msg, Context context) {
		SharedPreferences prefs = context.getSharedPreferences("adpopcorn_cs_log", Context.MODE_PRIVATE);
		// The stored log always ends in a newline, so the new line joins as its own; a message
		// holding newlines counts as several lines toward the limit.
		String[] lines = (prefs.getString("log", "") + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + msg).split("\n");
		StringBuilder kept = new StringBuilder();
		// With 120 lines the loop starts at 20, keeping the last 100.
		for (int i = Math.max(0, lines.length - CS_LOG_LINES); i < lines.length; i++) {
			kept.append(lines[i]).append('\n');
		}
		// commit() writes synchronously, so the line is stored before this returns.
		prefs.edit().putString("log", kept.toString()).commit();
	}

	/** The CS log, oldest line first. */
	public static String read_cs_log(Context context) {
		return context.getSharedPreferences("adpopcorn_cs_log", Context.MODE_PRIVATE).getString("log", "");
	}

	public static void EnableDetailLog() {
		detailLog = true;
	}

	public static void DisableDetailLog() {
		detailLog = false;
	}

	public static boolean GetLogStatus() {
		return detailLog;
	}

	public static void ToastLog(String msg, Context context) {
		if (detailLog) {
			Toast.makeText(context, "[ADPOPCORN]:" + msg, Toast.LENGTH_LONG).show();
		}
	}
}
