/*
 * Connects the crash report system to the plugin framework. init registers the plugin for
 * callbacks and initialises CrashReport. When the logcat envars enable it and READ_LOGS is
 * granted, init also turns on log capture with the configured size and filter, and onEnvarsUpdate
 * reapplies those settings on later envar changes. getFilter turns the envar filter list into a
 * logcat filter string for both paths. Once a CrashReportCallback is registered, onCallbackAdd
 * reports a crash flag stored in shared preferences and then clears it.
 */
package galnofen.android.plugins;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.core.plugin.BaseSystemPlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.CallbackChangeCallback;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.core.plugin.interfaces.SystemPlugin;
import galnofen.android.crashreport.CrashReportCallback;
import galnofen.android.crashreport.impl.CrashReport;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class consumes the Crashreport system: it configures logcat capture
 * from the envars and notifies the CrashReportCallback when a previous crash
 * was detected.
 * 
 */
@Plugin(preload = true, version = "1.0")
public class CrashreportPlugin extends BaseSystemPlugin implements galnofen.android.core.plugin.interfaces.Plugin,
		SystemPlugin, CallbackChangeCallback, EnvarsLifecycleCallback {

	private Logger log = new Logger(CrashreportPlugin.class);
	
	/**
	 * Keys of the logcat envars object: getDefaultEnvars writes them and init and onEnvarsUpdate
	 * read them back, so renaming one must change all three places.
	 */
	private final String KEY_LOGCAT = "logcat";
	private final String KEY_ENABLED = "enabled";
	private final String KEY_LOGSIZE = "logSize";
	private final String KEY_FILTER = "filter";
	
	/**
	 * Boolean in the crashReport shared preferences that onCallbackAdd reads and resets; nothing
	 * in this class sets it to true.
	 */
	private final String KEY_CRASHDETECT = "previousCrashDetect";

	
	/**
	 * Builds a logcat filter spec from entries of the form {"tag","level"}, each appended as "
	 * tag:L" with a leading space. For example,
	 * [{tag:"GALNOFEN",level:"TRACE"},{tag:"*",level:"SILENT"}] gives " GALNOFEN:V *:S". An empty
	 * array gives "".
	 */
	private String getFilter(JSONArray array)
	{
		String filter="";
		
		for(int i=0;i<array.length();i++)
		{
			// Each entry is parsed on its own, so a missing level or tag logs the exception and
			// skips only that entry while the remaining entries still build the filter.
			try
			{
				JSONObject obj=array.getJSONObject(i);
				if(obj!=null)
				{
					String level=obj.getString("level");
					String tag=obj.getString("tag");
					
					if(level.equalsIgnoreCase("TRACE"))
					{
						filter+=" "+tag+":V";
					}
					else if(level.equalsIgnoreCase("DEBUG"))
					{
						filter+=" "+tag+":D";
					}
					else if(level.equalsIgnoreCase("INFO"))
					{
						filter+=" "+tag+":I";
					}
					else if(level.equalsIgnoreCase("WARNING"))
					{
						filter+=" "+tag+":W";
					}
					else if(level.equalsIgnoreCase("ERROR"))
					{
						filter+=" "+tag+":E";
					}
					else if(level.equalsIgnoreCase("SILENT"))
					{
						filter+=" "+tag+":S";
					}
					else
					{
						// An unknown level, such as "VERBOSE", adds nothing to the filter for that
						// tag.
						log.d(tag+" is not a filter level.");
					}
				}
			}catch(JSONException ex)
			{
				log.d(ex);
			}
		}
		
		return filter;
		
	}
	
	@Override
	public JSONObject getDefaultEnvars() throws JSONException {
		JSONObject envars = new JSONObject();
		envars.put("logSize",100);
		
		JSONObject logcat = new JSONObject();
	    logcat.put(KEY_ENABLED, false);
	    // Capture is off by default, so init configures no logcat capture until the envars set
	    // enabled to true.
	    logcat.put(KEY_LOGSIZE, 1000);
		// By default, GALNOFEN tags are captured at verbose level and everything else is silenced.
		// Order matters, because the "*:S" catch-all must follow the specific tag.
		JSONArray filter=new JSONArray();
		JSONObject galnofen=new JSONObject();
		galnofen.put("tag", "GALNOFEN");
		galnofen.put("level", "TRACE");
		filter.put(galnofen);
		JSONObject silent=new JSONObject();
		silent.put("tag", "*");
		silent.put("level", "SILENT");
		filter.put(silent);
		logcat.put(KEY_FILTER, filter);
		
		envars.put(KEY_LOGCAT, logcat);
	    return envars;
	}

	@Override
	public void init() {
		// Registers this plugin with the callback center on the default and system channels;
		// onCallbackAdd depends on this registration.
		getGalnofenServices().getCallbackCenter().addCallback(this,
				getGalnofenServices().getCallbackCenter().getChannelManager()
						.getDefaultChannel(),
				getGalnofenServices().getCallbackCenter().getChannelManager()
						.getSystemChannel());
		// CrashReport is initialised before any of its logging setters below are called.
		CrashReport.init(this.getGalnofenContext(), this.getGalnofenServices());
		
		JSONObject logcat = getEnvars().optJSONObject(KEY_LOGCAT);
        // A missing logcat object or a missing enabled flag both count as disabled.
        if (logcat != null && logcat.optBoolean(KEY_ENABLED,false)) {
        	if(getGalnofenContext().getContext().getPackageManager().checkPermission(Manifest.permission.READ_LOGS, getGalnofenContext().getContext().getPackageName())==PackageManager.PERMISSION_GRANTED)
        	{
	    		CrashReport.setLogging(true);
	    		// A size of zero or below, including a missing key read as 0, leaves CrashReport's
	    		// own size unchanged.
	    		int logSize=logcat.optInt(KEY_LOGSIZE,0);
	    		if(logSize>0)
	    			CrashReport.setLogSize(logSize);
	    		JSONArray filter=logcat.optJSONArray(KEY_FILTER);
	    		// Without a filter array no filter is set, so CrashReport keeps whatever filter it
	    		// already has.
	    		if(filter!=null)
	    			CrashReport.setFilter(getFilter(filter));
        	}else
        	{
        		log.d("Incomplete Permissions. Permission READ_LOGS is required.");
        	}
        }
	}

	@Override
	public void onCallbackAdd(GalnofenCallback callback) {
		if (callback instanceof CrashReportCallback) {
			// Mode 0 is MODE_PRIVATE.
			SharedPreferences prefs = getGalnofenContext().getContext()
					.getSharedPreferences("crashReport", 0);

			// The flag is cleared right after notifying, with a synchronous commit, so each
			// recorded crash is reported once rather than on every later registration.
			if (prefs.getBoolean(KEY_CRASHDETECT, false)) {
				getCallbackCenter().getCallback(
						CrashReportCallback.class).onPreviousCrashDetect();
				// Remove the crash indicator
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(KEY_CRASHDETECT, false);
				editor.commit();
			}

		}
	}

	@Override
	public void onCallbackRemove(GalnofenCallback callback) {

	}

	@Override
	public void onEnvarsLoaded() {

	}

	@Override
	public void onEnvarsUpdate() {
		JSONObject envars = getEnvars();
		
		// Unlike init, this path skips the READ_LOGS check and applies enabled as given, so a
		// false value turns capture off.
		Boolean enabled = JsonHelper.traverse(envars, KEY_LOGCAT, KEY_ENABLED).asBoolean();
		CrashReport.setLogging(enabled);
		
		int logSize=JsonHelper.traverse(envars, KEY_LOGCAT, KEY_LOGSIZE).asInt();
		// A non-positive size leaves the previous size in place, just as a null filter array below
		// keeps the previous filter.
		if(logSize>0)
			CrashReport.setLogSize(logSize);
		
		JSONArray array=JsonHelper.traverse(envars, KEY_LOGCAT, KEY_FILTER).asJSONArray();
		if(array != null)
			CrashReport.setFilter(getFilter(array));
		
	}




}
