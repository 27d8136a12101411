package com.igaworks.adpopcorn.interfaces;

import android.graphics.Bitmap;

/** What the app hears of the popicon and the ad pages. */
public interface IAdPOPcornEventListener {
	void OnClickedPopicon();

	void OnClosedAdPage();

	void OnCompletedEvent();

	/**
	 * The result is an IRequestGetPopiconResult: success, message and code.
	 */
	void OnRequestedGetPopicon(IRequestGetPopiconResult result);

	void Onpopicon_info(String key, Bitmap bitmap);
}
