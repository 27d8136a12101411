/*
 * Forwards each event callback to an optional listener and skips the call when none was given.
 * OnCompletedEvent is the only callback that also calls into the held SDK object, and it does so
 * before forwarding, so that call runs even without a listener.
 */
package com.igaworks.adpopcorn.interfaces;

import android.graphics.Bitmap;

import com.igaworks.adpopcorn.cores.AdPOPcornSDK;

public class ADPOPcornEventListenerWrapper implements IAdPOPcornEventListener {

	public ADPOPcornEventListenerWrapper(AdPOPcornSDK adPOPcornSDK) {
		// A null listener makes every forward below a no-op; only the SDK call in OnCompletedEvent
		// still happens.
		this(adPOPcornSDK, null);
	}
	public ADPOPcornEventListenerWrapper(AdPOPcornSDK adPOPcornSDK, IAdPOPcornEventListener adPOPcornEventListener) {
		this.adPOPcornEventListener = adPOPcornEventListener;
		this.adPOPcornSDK = adPOPcornSDK;
	}
	
	private IAdPOPcornEventListener adPOPcornEventListener;
	private AdPOPcornSDK adPOPcornSDK;
	
	public void OnClickedPopicon() {
		if(adPOPcornEventListener != null)
			adPOPcornEventListener.OnClickedPopicon();
		
	}

	public void OnClosedAdPage() {
		if(adPOPcornEventListener != null)
			adPOPcornEventListener.OnClosedAdPage();
	}

	public void OnCompletedEvent() {
		// This runs ahead of the listener check with no null guard, so the SDK given to the
		// constructor must be non-null.
		adPOPcornSDK.tryToGetRewardItem();
		
		if(adPOPcornEventListener != null)
			adPOPcornEventListener.OnCompletedEvent();

	}

	public void OnRequestedGetPopicon(IRequestGetPopiconResult resultObj) {
		if(adPOPcornEventListener != null)
			adPOPcornEventListener.OnRequestedGetPopicon(resultObj);
	}

	public void Onpopicon_info(String regId, Bitmap bm) {
		if(adPOPcornEventListener != null)
			adPOPcornEventListener.Onpopicon_info(regId, bm);
	}
	


}
