package com.igaworks.adpopcorn.cores.common;

/** The AdPOPcorn SDK's version, sent with every request. */
public class APUpdateLog {
	/**
	 * A compile-time constant: classes that read it keep the value they were compiled with.
	 */
	public static final String SDK_VERSION = "4.0.0";
}
