/*
 * Extends AdPOPcornSDK with popicon display, campaign-list and campaign-version state, and
 * forwards tracking calls to ADBrixManager. Campaign versions, the popicon index and the campaign
 * list are static, so all instances share them, and each constructor call resets the versions and
 * index to 0. The popicon can only show after setPopiconImageView supplies the view.
 * setCampaignListArray takes effect only after setIsChanged(true). A landscape-sensor flag
 * persists in the sensor_enable SharedPreferences file.
 */
package com.igaworks.adpopcorn.cores;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;
import com.igaworks.adpopcorn.cores.common.APLog;
import com.igaworks.adpopcorn.cores.listview.ApListJsonArrayModel;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornParameter;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornRewardItemCallbackListener;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornSDK;

import java.util.List;

public class AdPOPcornSDKVer2 extends AdPOPcornSDK implements IAdPOPcornSDK, IAdPOPcornEventListener, IAdPOPcornRewardItemCallbackListener
{
	private String param;
	/**
	 * Shared across instances; AdPOPcornParameter.getPostBase64HttpParam reads it through the
	 * launcher's SDK instance.
	 */
	private static int globalCampaignVersion = 0;
	private static int privateCamapignVersion = 0;
	private static int popiconIndex = 0;
	private static List<ApListJsonArrayModel> campaignListArray = null;

	private Bitmap fullImage;
	private APLog apLog = new APLog();
	private boolean isChanged = false;
	
	private boolean useDetailAdbrixTracking = false;
	
	
	public AdPOPcornSDKVer2(Context c, IAdPOPcornParameter parameter)
	{
		super(c, parameter);

		popiconImageView = null;
		
		// Starts the icon 10 pixels below its place and settles it there over 1000 ms with a
		// bounce.
		Animation popiconAnimation = new TranslateAnimation(0, 0, 10, 0);
		popiconAnimation.setInterpolator(new BounceInterpolator());
		popiconAnimation.setDuration(1000);
		setPopiconAnimation(popiconAnimation);
		
		initCampaignVersion();
		popiconIndex = 0;
	}

	private static void initCampaignVersion(){
		globalCampaignVersion = 0;
		privateCamapignVersion = 0;
	}

	public void OnClickedPopicon() {
		super.OnClickedPopicon();
	}

	/**
	 * In detail mode, launch events send nothing and every other category goes to
	 * ADBrixManager.custom under "adpopcorn". Otherwise, launch with init starts a session on the
	 * application context, and other categories still go to custom. trackCode is only read for
	 * launch, where it must be non-null.
	 */
	public void adbrix_tracking(String category, String trackCode){
		
		apLog.logging("TRACKING", "adbrix_tracking, useDetailAdbrixTracking = " + useDetailAdbrixTracking, 2);
		
		if(useDetailAdbrixTracking){
			
			if(category.equals("launch")){
				
				if(trackCode.equals("init")){
					
				}else if(trackCode.equals("login")){
					
				}
				
			}else{
				ADBrixManager.custom("adpopcorn", category);
			}
			
		}else{
			if(category.equals("launch")){
				
				if(trackCode.equals("init")){
					ADBrixManager.startSession(this.context.getApplicationContext());
				}
				
			}else{
				ADBrixManager.custom("adpopcorn", category);
			}
		}
		
	}
	
	/**
	 * With no view set, this only logs, with the current stack trace.
	 */
	public void beginAdpopcorn(String dunno) {
		if(popiconImageView == null)
		{
			StackTraceElement[] stack = new Throwable().getStackTrace();
			apLog.logging("POPICON", stack, "Can't excute beginAdpopcorn. because setPopiconImageView is not calling", 0);
		}
		else
		{
			showPopicon(dunno);
		}
	}

	/**
	 * Clearing isActiveAdPOPcorn makes getPopicon a no-op until the SDK is active again.
	 */
	public void endAdpopcorn() {
		hidePopicon();
		
		isActiveAdPOPcorn = false;
	}

	public List<ApListJsonArrayModel> getCampaignListArray() {
		return campaignListArray;
	}

	/**
	 * Private mode leaves {mc} and {usn} placeholders in the query, and this always uses the live
	 * endpoint.
	 */
	public String getCampaignListFormattedJsonUrl() {
		String url = "";
		url += "https://live.adserver.example/AdPOPcorn/2/api/Media/MediaService.svc/GetCampaignList?";
		url += parameter.getHttpParam(this.context, true);

		return url;
	}
	
	public Bitmap getFullCampaignImage() {
		return fullImage;
	}

	public int getGlobalCampaignVersion()
	{
		return globalCampaignVersion;
	}
	
	public boolean getIsChanged(){
		return isChanged;
	}

	public String getParam() {
		return param;
	}

	/**
	 * Runs only while active; the position hook it calls has an empty body in this class.
	 */
	protected void getPopicon() {

		if(isActiveAdPOPcorn){
			getPopiconRecentlyPosition(lastX, lastY, lastIsRelative);
			showPopicon();
		}
	}

	public int getPopiconIndex() {
		return popiconIndex;
	}

	@Override
	public void getPopiconRecentlyPosition(float x, float y,
			boolean isRelativeValue) {
		
	}

	@Override
	public View getPopiconView() {
		return popiconImageView;
	}

	public int getPrivateCamapignVersion()
	{
		return privateCamapignVersion;
	}

	public void hidePopicon() {
		
		apLog.logging("[ADPOPCORN]", "HIDE POPICON", 2);
		
		// there is no popicon until setPopiconImageView is called
		if (popiconImageView != null) {
			popiconImageView.setVisibility(View.INVISIBLE);
		}
		// Marked hidden even when no view exists yet.
		isPopiconHide = true;
	}

	public void increasePopiconIndex() {
		popiconIndex++;
	}

	public void initPopiconIndex() {
		popiconIndex = 0;
	}

	/**
	 * Returns false when the flag was never stored.
	 */
	public boolean isSensorLandscapeEnable(){
		SharedPreferences prefs = context.getSharedPreferences("sensor_enable", Context.MODE_PRIVATE);
		boolean landscape_sensor = prefs.getBoolean("landscape_sensor", false);
		apLog.logging("[ADPOPCORN]", "isSensorLandscapeEnable : " + landscape_sensor, 2);
		return landscape_sensor;
	}

	public boolean isUseDetailAdbrixTracking()
	{
		return useDetailAdbrixTracking;
	}

	/**
	 * Ignored unless isChanged is set. Null or empty input clears the shared list in place. A
	 * non-empty list clears the old list object and then replaces the reference, so anyone holding
	 * the old list sees it emptied.
	 */
	public void setCampaignListArray(List<ApListJsonArrayModel> campaignArray) {
		if(getIsChanged()){

			if(campaignArray == null){
				if(campaignListArray != null)
					campaignListArray.clear();
			}
			else{
				if(campaignArray != null){
					if(campaignArray.size() > 0){
						if(AdPOPcornSDKVer2.campaignListArray != null)
							AdPOPcornSDKVer2.campaignListArray.clear();
						AdPOPcornSDKVer2.campaignListArray = campaignArray;
					}
					else{
						if(campaignListArray != null)
							campaignListArray.clear();
					}
				}
				else{
					if(campaignListArray != null)
						campaignListArray.clear();
				}
			}
		}
	}

	public void setContext(Context c){
		this.context = c;
	}

	public void setFullCampaignImage(Bitmap bitmap) {
		fullImage = bitmap;
	}

	public void setGlobalCampaignVersion(int version)
	{
		globalCampaignVersion = version;
	}
	
	public void setIsChanged(boolean changed){
		isChanged = changed;
	}
	
	public void setParam(String param) {
		this.param = param;
	}

	public void setPopiconAnimation(Animation popiconAnimation) {
		customAnimation = popiconAnimation;
	}

	/**
	 * iv must be non-null; filterName is kept as the view's tag, and clicks go to the base class's
	 * listener.
	 */
	public void setPopiconImageView(ImageView iv, String filterName) {
		popiconImageView = iv;
		popiconImageView.setOnClickListener(adPOPcornIamgeOnClickListener);
		popiconImageView.setClickable(true);
		popiconImageView.setTag(filterName);
	}
	

	@Override
	public void setPopiconPosition(float x, float y, boolean isRelativeValue) {
		
	}

	public void setPrivateCamapignVersion(int version)
	{
		privateCamapignVersion = version;
	}
	
	public void setSensorLandscapeEnable(boolean enable){
		SharedPreferences prefs = context.getSharedPreferences("sensor_enable", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.putBoolean("landscape_sensor", enable);
		// commit writes synchronously, so the flag is on disk before this returns.
		prefsEditor.commit();
	}
	
	public void setUseDetailAdbrixTracking(boolean detail)
	{
		useDetailAdbrixTracking = detail;
	}
	
	/**
	 * Logs category and track code together, then hands both to adbrix_tracking unchanged.
	 */
	public void tracking(String category, String trackCode) 
	{
		String newTrackCode = "";
		newTrackCode += "category=" + category;
		newTrackCode += " track_code=" + trackCode;
		apLog.logging("TRACKING", "tracking check, log = " + newTrackCode, 2);
		adbrix_tracking(category, trackCode);
	}
	
}
