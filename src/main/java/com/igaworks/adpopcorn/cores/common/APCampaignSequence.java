/*
 * Static counters: each Get call returns the current value, then increments it, giving 0, 1, 2.
 */
package com.igaworks.adpopcorn.cores.common;

public class APCampaignSequence {
	
	public static int SEQUENCE = 0;
	
	public static int LIST_SEQUENCE = 0;
	
	public static int STATUS_VERSION = 0;
	
	public static int GetListSeq(){
		return LIST_SEQUENCE++;
	}
	
	public static int GetSeq(){
		return SEQUENCE++;
	}
}
