/*
 * Holds one pending reward item and lets the caller confirm that it was delivered. The constructor
 * stores the campaign, item and reward identifiers with a quantity, and the getters expose them
 * through IAdPOPcornRewardItem. didGiveRewardItem reports back to the SDK instance it was built
 * with.
 */
package com.igaworks.adpopcorn.cores.reward.pending;

import com.igaworks.adpopcorn.cores.AdPOPcornSDK;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornRewardItem;

public class APRewardPendingModel implements IAdPOPcornRewardItem {
	private AdPOPcornSDK sdk;
	private String campaignKey = null;
	private String campaignTitle = null;
	private String itemKey = null;
	private String itemName = null;
	private String rewardKey = null;
	private int quantity = 0;

	public APRewardPendingModel(AdPOPcornSDK adpopcornSDK, String campaignKey,
			String campaignTitle, String itemKey, String itemName,
			String rewardKey, int quantity) {
		this.campaignKey = campaignKey;
		this.campaignTitle = campaignTitle;
		this.itemKey = itemKey;
		this.itemName = itemName;
		this.rewardKey = rewardKey;
		this.quantity = quantity;
		this.sdk = adpopcornSDK;
	}

	@Override
	public void didGiveRewardItem() {
		// Sends the reward key, the value getRTID returns, to the SDK passed to the constructor; a
		// null SDK there makes this call throw NullPointerException.
		sdk.didGiveRewardItem(getRTID());
	}

	@Override
	public String getCampaignKey() {
		return campaignKey;
	}

	@Override
	public String getCampaignTitle() {
		return campaignTitle;
	}

	@Override
	public String getItemKey() {
		return itemKey;
	}

	@Override
	public String getItemName() {
		return itemName;
	}

	@Override
	public String getRTID() {
		return rewardKey;
	}

	@Override
	public int getRewardQuantity() {
		return quantity;
	}

	/**
	 * Quantity is the only field with a setter, so it is the one value that can change after
	 * construction.
	 */
	public void setRewardQuantity(int count) {
		this.quantity = count;
	}

}
