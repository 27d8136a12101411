/*
 * Declares, without behaviour, what an app calls on the SDK object: start, connect and end calls,
 * onResume, showing the offerwall, popicon and messages, switches for client rewards, pop codes
 * and logging, and setters for its three listener types.
 */
package com.igaworks.adpopcorn.interfaces;

import android.view.View;
import android.view.animation.Animation;

/** The AdPOPcorn SDK as an app holds it (see AdPOPcornFactory). */
public interface IAdPOPcornSDK {
	void activeClientReward(boolean active);

	void activePopcode(boolean active);

	void adpopcornConnect();

	void beginAdpopcorn();

	void endAdpopcorn();

	String getAdpopcornIdentifier();

	String getCampaignListJsonUrl();

	View getPopiconView();

	void hidePopicon();

	void onResume();

	void requestPopCode();

	void setActivity(int activity);

	void setEventListener(IAdPOPcornEventListener listener);

	void setLog(boolean enabled);

	void setPopCodeEventListener(IPopCodeResponseListener listener);

	void setPopiconAnimation(Animation animation);

	void setPopiconPosition(float x, float y, boolean relative);

	void setRewardItemCallbackListener(IAdPOPcornRewardItemCallbackListener listener);

	void setUserFilter(String key, String value);

	void showAdList();

	void showNotificationMessage();
}
