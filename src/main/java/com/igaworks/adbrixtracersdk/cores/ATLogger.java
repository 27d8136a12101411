package com.igaworks.adbrixtracersdk.cores;

import android.util.Log;

/** The tracer's logger, with a plain message form as well. */
public class ATLogger extends com.igaworks.adpopcorn.cores.tracer.ATLogger {

	public void Logging(String tag, String message, int level) {
		// Levels other than the four LOG_ constants are logged as VERBOSE.
		Log.println(level == LOG_E ? Log.ERROR : level == LOG_W ? Log.WARN : level == LOG_I ? Log.INFO : level == LOG_D ? Log.DEBUG : Log.VERBOSE,
				tag, message);
	}
}
