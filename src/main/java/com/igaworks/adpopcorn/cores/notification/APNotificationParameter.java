/*
 * Builds the request URL for fetching one receiver's messages: the query string is formatted,
 * Base64-encoded and appended to a base URL that subclasses may override.
 */
package com.igaworks.adpopcorn.cores.notification;

import com.igaworks.adpopcorn.cores.popicon.APBase64;

public class APNotificationParameter {

	public static final String ERROR = "ERROR";
	private String msgReceiver = null;
	private String msgReqeustUrlFormat = "msgReceiver=%s&status=1";
	
	protected String GetRequestBaseURL(){
		return "https://service.example/AdPOPcorn/2/Api/Message/messageService.svc/GetMessageByReceiverEncode?querystring=";		
	}
	
	
	public APNotificationParameter(){
		
	}
	
	public String getMsgReceiver() {
		return msgReceiver;
	}
	
	public String getRequestURL(){
		
		String requestURL = null;
		
		// ERROR is returned as a sentinel string instead of a URL until a receiver has been set.
		if(msgReceiver == null || msgReceiver.length() == 0)
			return ERROR;
		
		String queryStr = APBase64.encodeString(String.format(msgReqeustUrlFormat, msgReceiver));
		
		requestURL = GetRequestBaseURL() + queryStr;
		
		return requestURL;
	}
	
	public void setMsgReceiver(String userID, String app_key) {
		// For userID "u1" and app_key "k9" this stores "u1_k9", which gives the query
		// "msgReceiver=u1_k9&status=1" before encoding.
		this.msgReceiver = userID + "_" + app_key;
	}
	
}
