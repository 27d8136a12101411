package com.igaworks.adpopcorn.interfaces;

/** A reward that waits for the app to give it (client rewards). */
public interface IAdPOPcornRewardItem {
	void didGiveRewardItem();

	String getCampaignKey();

	String getCampaignTitle();

	String getItemKey();

	String getItemName();

	String getRTID();

	/**
	 * An int here, while the campaign list carries reward quantities as strings.
	 */
	int getRewardQuantity();
}
