package com.igaworks.adpopcorn.interfaces;

/** What the app hears of client rewards. */
public interface IAdPOPcornRewardItemCallbackListener {
	void onGetRewardInfo(boolean result, String message, IAdPOPcornRewardItem[] items);

	/**
	 * Reports success, message and a numeric code, with the rtid concerned.
	 */
	void onDidGiveRewardItemResult(boolean result, String message, int code, String rtid);
}
