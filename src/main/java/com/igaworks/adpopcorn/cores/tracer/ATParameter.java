/*
 * Mutable holder for four tracer strings: app key, vendor, hash key and activity. They start as
 * empty strings, so getters return null only if a setter stored null.
 */
package com.igaworks.adpopcorn.cores.tracer;

public class ATParameter {
	
	private String appKey = "";
	
	private String vendor = "";
	
	private String hashkey = "";
	
	private String activity = "";

	public ATParameter() {
		
	}

	public String getActivity() {
		return activity;
	}
	
	public String getAppKey() {
		return appKey;
	}

	public String getHashKey() {
		return hashkey;
	}

	public String getVendor() {
		return vendor;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public void setAppkey(String appKey) {
		this.appKey = appKey;
	}

	public void setHashkey(String hashkey) {
		this.hashkey = hashkey;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

}
