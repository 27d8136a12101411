/*
 * Turns one event-complete answer into fields that the getters then read. Nothing is parsed until
 * AnalyzeCampaignActivityResponse runs; before that the getters give false, an empty list, null
 * and zero. "Result" is required, so a missing or non-boolean value throws JSONException. A
 * missing "Data" object leaves every other field at its default.
 */
package com.igaworks.adbrixtracersdk.cores;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event-complete answer: {"Result", "Data": {"campaign_activity": [...], "is_popup", "title",
 * "message", "max_step", "current_step"}}.
 */
public class ATCampaignJsonParser {
	private final String json;
	private boolean result;
	private final List<String> campaignActivity = new ArrayList<String>();
	private boolean isPopUp;
	private String title;
	private String message;
	private int maxStep;
	private int currentStep;

	public ATCampaignJsonParser(String json) {
		this.json = json;
	}

	public void AnalyzeCampaignActivityResponse() throws JSONException {
		JSONObject response = new JSONObject(json);
		result = response.getBoolean("Result");
		JSONObject data = response.optJSONObject("Data");
		if (data != null) {
			JSONArray activities = data.optJSONArray("campaign_activity");
			// A missing "campaign_activity" array adds nothing; the entries are appended to the
			// list rather than replacing it.
			for (int i = 0; activities != null && i < activities.length(); i++) {
				campaignActivity.add(activities.getString(i));
			}
			isPopUp = data.optBoolean("is_popup");
			// The null default keeps an absent title or message null instead of an empty string.
			title = data.optString("title", null);
			message = data.optString("message", null);
			maxStep = data.optInt("max_step");
			currentStep = data.optInt("current_step");
		}
	}

	public boolean getResult() {
		return result;
	}

	public List<String> getCampaignActivity() {
		return campaignActivity;
	}

	public boolean getIsPopUp() {
		return isPopUp;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public int getMaxStep() {
		return maxStep;
	}

	public int getCurrentStep() {
		return currentStep;
	}
}
