/*
 * Implements IAdPOPcornSDK with bodies that do nothing. Every void method returns at once. The
 * String and View getters return null, except getPopiconView, which returns the one blank
 * ImageView made in the constructor. Callers can call any method without side effects beyond that
 * single ImageView.
 */
package com.igaworks.adpopcorn.cores;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornRewardItemCallbackListener;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornSDK;
import com.igaworks.adpopcorn.interfaces.IPopCodeResponseListener;

public class AdPOPcornSDK_empty implements IAdPOPcornSDK {

	private ImageView imageView = null;
		
	/**
	 * The ImageView is built once from the given context, so getPopiconView hands back the same
	 * instance on every call.
	 */
	public AdPOPcornSDK_empty(Context applicationContext) {
		imageView = new ImageView(applicationContext);
	}			
	
	@Override
	public void activeClientReward(boolean actives) {
				
	}

	@Override
	public void activePopcode(boolean actives) {
		
	}

	@Override
	public void adpopcornConnect() {
		
	}

	@Override
	public void beginAdpopcorn() {
		
	}

	@Override
	public void endAdpopcorn() {
		
	}

	@Override
	public String getAdpopcornIdentifier() {
		// Returns null rather than an empty string, so callers must check before using the
		// identifier. getListView and getCampaignListJsonUrl behave the same way.
		return null;
	}

	public View getListView() {
		return null;
	}

	@Override
	public String getCampaignListJsonUrl() {
		return null;
	}
	
	@Override
	public View getPopiconView() {
		return imageView;
	}

	@Override
	public void hidePopicon() {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void requestPopCode() {
		
	}

	@Override
	public void setActivity(int activityCode) {
		
	}

	@Override
	public void setEventListener(IAdPOPcornEventListener adpopcornEventListener) {
		
	}

	@Override
	public void setLog(boolean isLoggable) {
		
	}

	@Override
	public void setPopCodeEventListener(IPopCodeResponseListener popcodeEventListener) {
		
	}

	@Override
	public void setPopiconAnimation(Animation animation) {
		
	}

	@Override
	public void setPopiconPosition(float argX, float argY, boolean isTop) {
		
	}

	@Override
	public void setRewardItemCallbackListener(IAdPOPcornRewardItemCallbackListener rewardItemCallbackListener) {
		
	}

	@Override
	public void setUserFilter(String argKey, String argValue) {
		
	}

	public void setUsn(String usn) {
		
	}

	@Override
	public void showAdList() {
		
	}

	@Override
	public void showNotificationMessage() {
		
	}
}
