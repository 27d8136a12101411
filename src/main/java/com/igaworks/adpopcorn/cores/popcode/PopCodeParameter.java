/*
 * Holds the app key, secret key and vendor for a popcode request, plus slots for a result, result
 * code, popcode and listener. Vendor defaults to an empty string, and the other fields stay null
 * until set.
 */
package com.igaworks.adpopcorn.cores.popcode;

import com.igaworks.adpopcorn.interfaces.IPopCodeResponseListener;

public class PopCodeParameter {

	private String secretKey = null;
	/**
	 * Holds the value passed as appKey and is returned by getAppKey.
	 */
	private String campaignKey = null;
	private String result = null;
	private String resultCode = null;
	private String popCode = null;
	private IPopCodeResponseListener callback = null;
	private String vendor = "";
	
	public String getAppKey() {
		return campaignKey;
	}

	public IPopCodeResponseListener getCallback() {
		return callback;
	}
	
	public String getPopCode() {
		return popCode;
	}

	public String getResult() {
		return result;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getSecretKey() {
		return secretKey;
	}
	
	public String getVendor() {
		return vendor;
	}

	public void setCallback(IPopCodeResponseListener callback) {
		this.callback = callback;
	}
	
	public void setPopCode(String popCode) {
		this.popCode = popCode;
	}

	public void setResult(String result) {
		this.result = result;
	}
	
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * The only way to set either key, so both are always replaced together.
	 */
	public void setSecretKeyAndappKey(String secretKey, String appKey) {
		this.secretKey = secretKey;
		this.campaignKey = appKey;
	}
	
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

}
