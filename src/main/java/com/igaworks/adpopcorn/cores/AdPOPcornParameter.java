/*
 * Collects caller-set identifiers and device facts and serializes them into an ampersand-joined
 * query string for the ad server. Setters fill the fields, and getHttpParam reads them while also
 * probing the device for display size, locale, model, OS release, carrier and telephony device id.
 * getHttpParam is also what fills getAdListUrl and getCampaignJsonListUrl, by passing them the
 * query built so far, so those getters return null until it has run. The Base64 and POST variants
 * wrap getHttpParam, so setMc and setPUID must come first or the result is ERROR or an exception.
 */
package com.igaworks.adpopcorn.cores;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;

import com.igaworks.adpopcorn.cores.checker.APSchemeChecker;
import com.igaworks.adpopcorn.cores.common.APCampaignSequence;
import com.igaworks.adpopcorn.cores.common.APConfigHelper;
import com.igaworks.adpopcorn.cores.common.APLog;
import com.igaworks.adpopcorn.cores.common.APUpdateLog;
import com.igaworks.adpopcorn.cores.partners.Mhows_AES_Util;
import com.igaworks.adpopcorn.cores.popicon.APBase64;
import com.igaworks.adpopcorn.interfaces.AdPOPcornLauncher;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornParameter;
import com.igaworks.adpopcorn.org.openudid.OpenUDID_manager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AdPOPcornParameter implements IAdPOPcornParameter
{
	private String sdkVersion = APUpdateLog.SDK_VERSION;
	
	private APSchemeChecker apCheker;
	
	private final String LOG_TAG = "[ADPOPCORN]";
	private APLog aplog = new APLog();
	/**
	 * Appended last under reqseq; a negative value sends the key with an empty value.
	 */
	private int reqseq = 0;
	private String mc = null;
	private String usn = null;
	private String puid = null;
	private String networkInfo = null;
	private String activity = null;
	private String getAdListUrl = null;
	private String campaignJsonListUrl = null;
	private String campaignJsonListUrlForPost = null;
	private String secretKey = null;
	private String vendor = "";
	private String model = "";
	private String carrier = "";
	private String os = "";
	private String market = "";
	private int nonCustomNetwork = 0;
	private boolean isWifiDevice = false;
	private String android_id = null;
	private boolean isDisableListButton = false;
	/**
	 * Overwritten with the current OpenUDID on each getHttpParam call while the OpenUDID manager
	 * is initialized.
	 */
	private String openudid = "";

	private final String MC = "mc";
	private final String USN = "usn";
	private final String REQSEQ = "reqseq";
	private final String PUID = "puid";
	private final String PLATFORM_TYPE = "ptype";
	private final String HEIGHT = "height";
	private final String WIDTH = "width";
	private final String LANGUAGE = "language";
	private final String COUNTRY = "country";
	private final String NETWORK = "network";
	private final String ACTIVITY = "activity";
	private final String VERSION = "version";
	private final String MODEL = "model";
	private final String CARRIER = "carrier";
	private final String MUDID = "mudid";
	private final String PUDID = "pudid";
	/**
	 * The market value is sent under the key vendor; a user filter named vendor is appended as a
	 * separate key=value pair in the same query.
	 */
	private final String MARKET = "vendor";
	private final String OS = "os";
	private final String NON_CUSTOM_NETWORK = "nonCustomNetwork";
	private final String WIFI_DEVICE = "wifi_device";
	private final String ANDROID_ID = "android_id";
	private final String OPEN_UDID = "openudid";
	
	/**
	 * Maps an app name to its package name; null makes the query end with an empty scheme
	 * parameter.
	 */
	private HashMap<String, String> appSchemes;

	public static final String ERROR = "ERROR";
	
	
	public AdPOPcornParameter()
	{
		
	}

	/**
	 * Lists, each followed by a pipe, every app name whose package name matches no installed
	 * package (case-insensitive). For example, {A=com.a, B=com.b} with only com.a installed gives
	 * "&scheme=B|". It reads apCheker, which getHttpParam creates, so it must only run after that.
	 * Null apps yields just "&scheme=", and names follow HashMap order.
	 */
	private String callbackAppList(HashMap<String, String> apps)
	{
		String appListStr = "&scheme=";
		

		Map<String, String> installedPackages = apCheker.getPackageInfo();
		
		
		
		if(apps != null){
			Set<String> installedKeys = installedPackages.keySet();
			
			Set<String> keys = apps.keySet();
			Iterator<String> it = keys.iterator();
			
			while(it.hasNext()){
				boolean isInstalled = false;
				
				String appName = it.next();
				
				String packageName = apps.get(appName);
				
				for(String key : installedKeys){
					// Compares against the values of the installed-package map, not its keys, and
					// keeps scanning after a match.
					if(installedPackages.get(key).equalsIgnoreCase(packageName)){
						isInstalled = true;
					}
				}
				
				if(!isInstalled)
					appListStr += appName + "|";
			}
			
		}
		return appListStr;

	}
	
	/**
	 * Same matching as callbackAppList but without the "&scheme=" prefix, so null apps gives an
	 * empty string.
	 */
	private String callbackAppListForGetMethod(HashMap<String, String> apps){
		String appListStr = "";
		
		Map<String, String> installedPackages = apCheker.getPackageInfo();
		
		
		
		if(apps != null){
			Set<String> installedKeys = installedPackages.keySet();
			
			Set<String> keys = apps.keySet();
			Iterator<String> it = keys.iterator();
			
			while(it.hasNext()){
				boolean isInstalled = false;
				
				String appName = it.next();
				
				String packageName = apps.get(appName);
				
				for(String key : installedKeys){
					if(installedPackages.get(key).equalsIgnoreCase(packageName)){
						isInstalled = true;
					}
				}
				
				if(!isInstalled)
					appListStr += appName + "|";
			}
			
		}
		return appListStr;
		
	}

	
	/**
	 * Stores "" in place of null so the query never prints the word null for activity.
	 */
	public String getActivity() {
		if(activity == null)
			activity = "";
		return activity;
	}
	
	public String getAdListUrl() {
		return getAdListUrl;
	}

	public HashMap<String, String> getAppSchemaList() {
		return appSchemes;
	}

	/**
	 * When mc is unset, this encodes the string ERROR instead of a query.
	 */
	public String getBase64HttpParam(Context c) {
		return APBase64.encodeString(getHttpParam(c, false));
	}
	
	public String getBase64HttpUrl(Context c){
		
		String url = (AdPOPcornSDK.IS_DEV)? "https://staging.adserver.example/AdPOPcorn/2/api/Media/MediaService.svc/Getadpopcorn?querystring="
										  : "https://live.adserver.example/AdPOPcorn/2/api/Media/MediaService.svc/Getadpopcorn?querystring=";
		
		url += getBase64HttpParam(c);
		
		return url;
	}

	public String getCampaignJsonListUrl() {
		return campaignJsonListUrl;
	}
	
	/**
	 * Picks the staging or live endpoint from AdPOPcornSDK.IS_DEV and caches it in the field on
	 * every call.
	 */
	public String getGetCampaignJsonListUrlForPost(){
		String url = null;
		
		url = (AdPOPcornSDK.IS_DEV) ? "https://staging.adserver.example/AdPOPcorn/2/api/Media/MediaService.svc/GetCampaignDataByEncodedQuery"
									: "https://live.adserver.example/AdPOPcorn/2/api/Media/MediaService.svc/GetCampaignDataByEncodedQuery";
		campaignJsonListUrlForPost = url;
		
		return campaignJsonListUrlForPost;
	}

	/**
	 * With isPrivate true, mc and usn become the literal placeholders {mc} and {usn}. Without it,
	 * an empty mc returns ERROR. An empty puid throws RuntimeException in both modes. Only carrier
	 * and android_id are transformed; other values are concatenated as they are.
	 */
	public String getHttpParam(Context c, boolean isPrivate) {

		// Recreated on every call, because callbackAppList below reads it.
		apCheker = new APSchemeChecker(c);
		
		String url = "";

		if (isPrivate) {
			url = MC + "={" + MC + "}";
		} 
		else {
			if (mc == null || mc.length() == 0)
				return AdPOPcornParameter.ERROR;

			url = MC + "=" + mc;
		}

		// An empty usn still sends the key, with an empty value.
		if(isPrivate)
			url = url + "&" + USN + "={"+USN+"}";
		else
			if(usn == null || usn.length() == 0)
				url = url + "&" + USN + "=";
			else
				url = url + "&" + USN + "=" + usn;

		url = url + "&" +MARKET+ "=" + market;
		
		if(puid == null || puid.length() == 0)
			throw new RuntimeException("PUID is null, please check your udid setter.");

		url = url + "&" + PUID + "=" + puid;
		
		// Both an uninitialized manager and an empty id send openudid with an empty value.
		if(OpenUDID_manager.isInitialized()){
			openudid = OpenUDID_manager.getOpenUDID();
			if(openudid==null || openudid.length()==0)
				url = url + "&" + OPEN_UDID + "=";
			else
				url = url + "&" + OPEN_UDID + "=" + openudid;
		}else{
			url = url + "&" + OPEN_UDID + "=";
		}

		url = url + "&" + VERSION + "=" + sdkVersion;
		
		// Each filter is appended as key=value in HashMap order; a key equal to vendor in any case
		// also updates the vendor field.
		Set<String> keys = userFilter.keySet();
		Iterator<String> iter = keys.iterator();
		
		while(iter.hasNext()){
			String key = iter.next();
			String value = userFilter.get(key);
			
			if(key.equalsIgnoreCase("vendor"))
				this.vendor = value;
			
			url = url + "&" + key + "=" + value;
		}
		
		Locale locale = Locale.getDefault();
		Display display = APConfigHelper.GetDisplay(c);

		url = url + "&" + PLATFORM_TYPE + "=" + "android";
		url = url + "&" + HEIGHT + "=" + display.getHeight();
		url = url + "&" + WIDTH + "=" + display.getWidth();
		url = url + "&" + LANGUAGE + "=" + locale.getLanguage();	
		url = url + "&" + COUNTRY + "=" + locale.getCountry();
		url = url + "&" + NETWORK + "=" + networkInfo;
		url = url + "&" + ACTIVITY + "=" + getActivity();
		// If Build.MODEL or the release is empty, the previous value is kept, which is ""
		// initially.
		if(Build.MODEL !=null && !Build.MODEL.equalsIgnoreCase(""))
			model = Build.MODEL;
		
		url = url + "&" + MODEL + "=" + model;
		
		if(Build.VERSION.RELEASE != null && !Build.VERSION.RELEASE.equalsIgnoreCase(""))
			os = Build.VERSION.RELEASE;
			
		// The release gets an "a_" prefix, so release 4.4 is sent as a_4.4.
		url = url + "&" + OS + "=" + "a_"+os;
		
		url = url + "&" + WIFI_DEVICE + "=" + getWifiDevice(c);
		url = url + "&" + NON_CUSTOM_NETWORK + "=" + nonCustomNetwork;
		
		// android_id is sent Base64-encoded, not raw.
		url = url + "&" + ANDROID_ID + "=" + APBase64.encodeString(android_id);
		
		TelephonyManager telManager = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
		if(telManager != null)
			carrier = telManager.getNetworkOperatorName();
		
		// Falls back to "unknown", then URL-encodes with the platform default charset, so "My
		// Carrier" becomes "My+Carrier".
		if(carrier == null || carrier.equalsIgnoreCase(""))
			carrier = "unknown";
		
		carrier = URLEncoder.encode(carrier);
		
		url = url + "&" + CARRIER + "=" + carrier;
		
		url += "&solution=adpopcorn";
		url += (appSchemes != null)? callbackAppList(appSchemes) : "&scheme=";
		
		// Both derived URLs are built from the query before reqseq is added. setGetAdListUrl
		// appends the list sequence instead, so the ad-list URL and the returned string may carry
		// different reqseq values.
		setGetAdListUrl(url);
		setGetCampaignJsonListUrl(url);

		if (reqseq >= 0)
			url = url + "&" + REQSEQ + "=" + reqseq;
		else
			url = url + "&" + REQSEQ + "=";

		return url;
	}

	public boolean getIsDisableListButton() {
		return isDisableListButton;
	}
	
	public String getMarketPlace() {
		return this.market;
	}
	
	public String getMc() {
		return mc;
	}

	/**
	 * Reads the telephony device id and encrypts it with Mhows_AES_Util. If encryption throws, the
	 * stack trace is printed and the unencrypted id is returned. With no id, it returns null.
	 */
	public String getMhowUdid(Context c)
	{
		TelephonyManager telManager = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
		String mhowUdid = telManager.getDeviceId();
		
		if(mhowUdid != null){
			try {
				mhowUdid = Mhows_AES_Util.encrypt(mhowUdid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
		return mhowUdid;
	}
	
	public String getPUID() {
		return puid;
	}
	
	/**
	 * Appends the launcher SDK's global and private campaign versions before Base64 encoding;
	 * versions 3 and 5 add "&globalversion=3&privateversion=5". The suffix is also added when
	 * getHttpParam returned ERROR.
	 */
	public String getPostBase64HttpParam(Context c){
		String base64param = "";
		
		String globalVer = Integer.toString(AdPOPcornLauncher.getAdPOPcornSDKVer2(c).getGlobalCampaignVersion());
		String appVer = Integer.toString(AdPOPcornLauncher.getAdPOPcornSDKVer2(c).getPrivateCamapignVersion());
		
		
		base64param = getHttpParam(c, false);
		base64param += "&globalversion=" + globalVer + "&privateversion=" + appVer;
		base64param = APBase64.encodeString(base64param);
		
		return base64param;
	}

	public int getReqSeq() {
		return reqseq;
	}

	public String getSecretKey() {
		return secretKey;
	}
	
	public Map<String, String> getUserFilter(){
		return userFilter;
	}
	
	public String getUsn() {
		return usn;
	}
	
	public String getVendor()
	{
		return vendor;
	}

	/**
	 * Returns true when there is no telephony service or no device id. Any exception while reading
	 * them yields false.
	 */
	public boolean getWifiDevice(Context c)
	{
		try{
			TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			
			if(telephonyManager != null && telephonyManager.getDeviceId() != null)
				isWifiDevice = false;
			else
				isWifiDevice = true;
		}catch(Exception ex){
			isWifiDevice = false;
			ex.printStackTrace();
		}

		return isWifiDevice;
	}
	
	public boolean isCampaignListDownloading() {
		return CampaignListDownloading;
	}
	
	public void setActivity(String activity) {
		this.activity = activity;
	}
	
	public void setAndroidID(String android_id){
		this.android_id = android_id;
	}
	
	public void setAppSchemaList(HashMap<String, String> apps) {
		this.appSchemes = apps;
	}
	
	public void setCampaignListDownloading(boolean isDownloading) {
		this.CampaignListDownloading = isDownloading;
	}

	public void setDisableListButton(boolean isDisableListButton) {
		this.isDisableListButton = isDisableListButton;
	}

	/**
	 * Appends reqseq from APCampaignSequence.GetListSeq(), left empty when negative, then
	 * Base64-encodes the whole query into the q parameter of the contents URL.
	 */
	public void setGetAdListUrl(String param)
	{
		int listSeq = APCampaignSequence.GetListSeq();

		String url = "";
		
		String _url = "https://contents.adserver.example/adpopcorn/2/web/contents/view/Event/77e9656535cf42749d4aabe88dc70088/env_live?encode=true&q=";

		if (listSeq >= 0)
			url = param + "&" + REQSEQ + "=" + listSeq;
		else
			url = param + "&" + REQSEQ + "=";

		getAdListUrl = _url + APBase64.encodeString(url);
	}
	
	/**
	 * The query is encoded without any reqseq; the endpoint depends on AdPOPcornSDK.IS_DEV.
	 */
	public void setGetCampaignJsonListUrl(String param){
		String url = "";
		
		if(AdPOPcornSDK.IS_DEV){
			url =  "https://staging.adserver.example/AdPOPcorn/2/api/Media/MediaService.svc/GetCampaignListByEncodedQuery?encode=true&q=";
			campaignJsonListUrl = url + APBase64.encodeString(param);
		}else{
			url =  "https://live.adserver.example/AdPOPcorn/2/api/Media/MediaService.svc/GetCampaignListByEncodedQuery?encode=true&q=";
			campaignJsonListUrl = url + APBase64.encodeString(param);
		}
	}
	
	public void setHashKey(String hashKey) {
		this.secretKey= hashKey;
	}

	/**
	 * Null becomes "unknown"; any other string, including empty, is stored as given.
	 */
	public void setMarketPlace(String vendor) {
		if(vendor == null)
			this.market = "unknown";
		else
			this.market = vendor;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public void setNetworkInfo(String networkInfo) {
		this.networkInfo = networkInfo;
	}
	
	public void setNonCustomNetwork(int nonCustomNetwork){
		this.nonCustomNetwork = nonCustomNetwork;
	}
	
	public void setPUID(String puid) {
		this.puid = puid;
	}

	public void setReqSeq(int reqSeq) {
		this.reqseq = reqSeq;
	}
	
	
	/**
	 * Read by getHttpParam on every call; a repeated filter name replaces the earlier value.
	 */
	private Map<String, String> userFilter = new HashMap<String, String>();
	
	/**
	 * filterName must be non-null, since it is dereferenced right after the put.
	 */
	public void setUserFilter(String filterName, String filterValue){
		userFilter.put(filterName, filterValue);
		if(filterName.equalsIgnoreCase("vendor"))
			setVendor(filterValue);
	}

	public void setUsn(String usn) {
		this.usn = usn;
	}
	
	public void setVendor(String vendor)
	{
		this.vendor = vendor;
	}

	private boolean CampaignListDownloading = false;

}
