/*
 * Builds parameter and SDK objects for callers. When APConfigHelper.getAESPuid returns null, the
 * caller gets an AdPOPcornSDK_empty; otherwise it gets a full AdPOPcornSDK built with the given
 * parameters.
 */
package com.igaworks.adpopcorn.interfaces;

import android.content.Context;

import com.igaworks.adpopcorn.cores.AdPOPcornParameter;
import com.igaworks.adpopcorn.cores.AdPOPcornSDK;
import com.igaworks.adpopcorn.cores.AdPOPcornSDK_empty;
import com.igaworks.adpopcorn.cores.common.APConfigHelper;

public class AdPOPcornFactory {
	public static IAdPOPcornParameter GetAdPOPcornParameter(){
		return new AdPOPcornParameter();
	}
	
	
	public static IAdPOPcornSDK GetAdPOPcornSDK(Context context, IAdPOPcornParameter parms){
		// The value is read again on every call, so separate calls can return different SDK types.
		if(APConfigHelper.getAESPuid(context) == null){
			return new AdPOPcornSDK_empty(context);
		}else{
			return new AdPOPcornSDK(context,parms);
		}
	}

}
