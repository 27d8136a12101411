package com.igaworks.adbrixtracersdk.cores;

/** The ADBrix SDK's version. */
public class ATUpdateLog {
	/**
	 * This is sent as "sdk_version" in every ADBrix payload.
	 */
	public static final String VERSION = "2.0.0";
}
