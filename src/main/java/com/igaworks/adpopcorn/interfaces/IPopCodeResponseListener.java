package com.igaworks.adpopcorn.interfaces;

/** What the app hears of a pop-code request. */
public interface IPopCodeResponseListener {
	/**
	 * The result and its code arrive as strings, not as a boolean or int.
	 */
	void GetPopcodeResult(String result, String resultCode, String popcode, String resultMessage);

	void OverTimeResult(long time);
}
