/*
 * Computes a screen scale factor as 240 divided by the display density and caches it in static
 * fields. The first getter call reads the display metrics, so that call needs an Activity context.
 */
package com.igaworks.adpopcorn.activity;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

public class ApDisplaySetter {
	public static boolean isInit = false;
	public static double scale;
	public static double inverseOfScale;
	
	public static double getInverseOfScale(Context context) {
		if(!isInit) {
			initScale(context);
		}		
		return (scale != 0) ? 1.0 / scale : 1.0;
	}
	
	public static double getScale(Context context) {
		if(!isInit) {
			initScale(context);
		}		
		return (scale != 0) ? scale : 1.0;
	}

	
	private static void initScale(Context context) {
		// The cast throws ClassCastException when the context is not an Activity.
		Activity activity = (Activity)context;
		
		DisplayMetrics dm = new DisplayMetrics();
		Display mDisplay = activity.getWindowManager().getDefaultDisplay(); 
		mDisplay.getMetrics(dm);
		
		// A 480 dpi screen gives scale 0.5 and inverse 2.0; a 240 dpi screen gives 1.0 for both.
		scale = 240.0 / (double)dm.densityDpi;
		inverseOfScale = 1 / scale;
		isInit = true;
		
	}

}
