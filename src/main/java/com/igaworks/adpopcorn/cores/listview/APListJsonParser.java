/*
 * Turns the JSON given to setJsonString into one ApListJsonArrayModel per campaign, in server
 * order, each with its RewardItemInfo list. A single shared instance also carries localized texts,
 * the last error text, and the test and point flags of the last successful response. Parsing also
 * writes the list's two versions and a changed flag into the SDK object for the context, so
 * setJsonString must come before adListJsonParser, and the flags and error are read after it.
 */
package com.igaworks.adpopcorn.cores.listview;

import android.content.Context;

import com.igaworks.adpopcorn.cores.AdPOPcornSDKVer2;
import com.igaworks.adpopcorn.cores.jsonparser.RewardItemInfo;
import com.igaworks.adpopcorn.interfaces.AdPOPcornLauncher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the campaign list: {"Result", "ResultCode", "ResultMsg", "IsTest", "IsPointEnable",
 * "GlobalCampaignVersion", "PrivateCampaignVersion", "Campaigns": [{"CampaignKey", "CampaignName",
 * ..., "RewardItems": [{"ItemKey", "Name", "Quantity", "ImageURL"}]}]}. A list whose versions
 * differ from the SDK's is a changed one. It also holds the offerwall's texts, in the device's
 * language.
 */
public class APListJsonParser {
	/**
	 * Created lazily by the synchronized getter and shared by all callers.
	 */
	private static APListJsonParser instance;
	private String json;
	private boolean pointEnable;
	private boolean test;

	public String rewardInfo1, noti_list_loading, error_network_connection, error_alert_close_btn, error_cannotJoinInfo, error_campaign_complete_msg,
			offerWallTitle, error, error_default, error_need_to_refresh_campaignlist, refresh_string;

	/**
	 * Private, so instances come only from getAPListJsonParser, which loads the texts once at
	 * creation.
	 */
	private APListJsonParser() {
		setTexts();
	}

	public static synchronized APListJsonParser getAPListJsonParser() {
		if (instance == null) {
			instance = new APListJsonParser();
		}
		return instance;
	}

	/**
	 * Reloads every text for the current locale; error and the refresh message are reset to
	 * defaults here.
	 */
	private void setTexts() {
		APLocationData.setMessageByLocale();
		rewardInfo1 = APLocationData.getString("rewardInfo1");
		noti_list_loading = APLocationData.getString("noti_list_loading");
		error_network_connection = APLocationData.getString("error_network_connection");
		error_alert_close_btn = APLocationData.getString("error_alert_close_btn");
		error_cannotJoinInfo = APLocationData.getString("error_cannotJoinInfo");
		error_campaign_complete_msg = APLocationData.getString("error_campaign_complete_msg");
		offerWallTitle = APLocationData.getString("offerWallTitle");
		error_default = APLocationData.getString("error_default");
		refresh_string = APLocationData.getString("refresh_string");
		error = error_default;
		error_need_to_refresh_campaignlist = refresh_string;
	}

	public void setJsonString(String json) {
		this.json = json;
	}

	/** The campaigns, or null when the server gave none; a server error text becomes "error". */
	public List<ApListJsonArrayModel> adListJsonParser(Context context) throws JSONException {
		// The texts are reloaded on each parse, so they follow a locale change and any previous
		// server error text is cleared.
		setTexts();
		JSONObject response = new JSONObject(json);
		// A false or missing Result leaves the versions, the test flag and the point flag as the
		// previous parse set them.
		if (!response.optBoolean("Result")) {
			error = response.optString("ResultMsg", error_default);
			return null;
		}
		test = response.optBoolean("IsTest");
		pointEnable = response.optBoolean("IsPointEnable");
		AdPOPcornSDKVer2 sdk = AdPOPcornLauncher.getAdPOPcornSDKVer2(context);
		int global = response.optInt("GlobalCampaignVersion");
		int personal = response.optInt("PrivateCampaignVersion");
		// For example, stored versions 3/5 and a response with 3/5 gives false, 4/5 gives true,
		// and a global version of 0 always gives true.
		sdk.setIsChanged(global != sdk.getGlobalCampaignVersion() || personal != sdk.getPrivateCamapignVersion() || global == 0);
		sdk.setGlobalCampaignVersion(global);
		sdk.setPrivateCamapignVersion(personal);
		// The versions are already stored at this point, so an empty list still updates them
		// before null is returned.
		JSONArray campaigns = response.optJSONArray("Campaigns");
		if (campaigns == null || campaigns.length() == 0) {
			return null;
		}
		List<ApListJsonArrayModel> list = new ArrayList<ApListJsonArrayModel>();
		for (int i = 0; i < campaigns.length(); i++) {
			JSONObject c = campaigns.getJSONObject(i);
			ApListJsonArrayModel model = new ApListJsonArrayModel();
			// getJSONObject throws if an element is not an object, and then the whole list is
			// lost, not only that campaign.
			model.setDisplayType(c.optInt("DisplayType"));
			model.setCampaignKey(c.optString("CampaignKey"));
			model.setCampaignName(c.optString("CampaignName"));
			model.setPopiconImageUrl(c.optString("PopiconImageURL", null));
			model.setPopupDescription(c.optString("PopupMessage", null));
			model.setImageUrl(c.optString("ImageURL", null));
			model.setLinkedUrl(c.optString("LinkedURL", null));
			// Without a Tag, the campaign's index in the array becomes its tag, for example "0"
			// for the first.
			model.setTag(c.optString("Tag", String.valueOf(i)));
			model.setCampaignType(c.optString("CampaignType", null));
			model.setAuthKey(c.optString("Auth", null));
			model.setPackageName(c.optString("PackageName", null));
			model.setBridgeConstructor(c.optString("BridgeConstructor", null));
			model.setCampaignInfo(c.optString("CampaignInfo", null));
			model.setCampaignRewardInfo(c.optString("RewardInfo", null));
			model.setIsComplete(c.optBoolean("IsComplete"));
			model.setBadgeType(c.optInt("BadgeType"));
			model.setBannerImageURL(c.optString("BannerImageURL", null));
			// A missing BadgeTypeNew falls back to BadgeType, and a missing BadgeType to 0.
			model.setBadgeTypeNew(c.optInt("BadgeTypeNew", c.optInt("BadgeType")));
			model.setCompleteCount(c.optInt("CompleteCount"));
			model.setIsSnsType(c.optBoolean("IsSNSType"));
			model.setEventPageDescription(c.optString("EventPageDescription", null));
			model.setEarnRewardString(c.optString("EarnReward", null));
			model.setRedirectURL(c.optString("RedirectURL", null));
			ArrayList<RewardItemInfo> items = new ArrayList<RewardItemInfo>();
			JSONArray rewards = c.optJSONArray("RewardItems");
			// A missing RewardItems array gives the campaign an empty, non-null item list.
			for (int j = 0; rewards != null && j < rewards.length(); j++) {
				RewardItemInfo item = new RewardItemInfo();
				item.setItemKey(rewards.getJSONObject(j).optString("ItemKey"));
				item.setName(rewards.getJSONObject(j).optString("Name"));
				item.setQuantity(rewards.getJSONObject(j).optString("Quantity"));
				item.setImageUrl(rewards.getJSONObject(j).optString("ImageURL", null));
				items.add(item);
			}
			model.setRewardItem(items);
			list.add(model);
		}
		return list;
	}

	public boolean GetIsPointEnable() {
		return pointEnable;
	}

	public boolean isTest() {
		return test;
	}
}
