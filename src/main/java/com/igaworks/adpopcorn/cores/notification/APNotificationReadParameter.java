/*
 * Builds the URL that marks one message as read: it reuses the parent's receiver, adds a message
 * id to the encoded query and uses its own base URL.
 */
package com.igaworks.adpopcorn.cores.notification;

import com.igaworks.adpopcorn.cores.popicon.APBase64;

public class APNotificationReadParameter extends APNotificationParameter{

	private String messageRequestUrlFormat = "msgReceiver=%s&msgId=%s"; 
	
	
	
	@Override
	protected String GetRequestBaseURL(){
		return "https://service.example/AdPOPcorn/2/Api/Message/messageService.svc/ReadMessageEncode?querystring=";		
	}
	
	/**
	 * Defaults to empty, so without setMsgId the query ends in "msgId=" with no value.
	 */
	protected String msgId = "";
	
	public APNotificationReadParameter(){
		super();
	}

	public String getMsgId() {
		return msgId;
	}



	@Override
	public String getRequestURL(){
		
		String requestURL = null;
		
		if(this.getMsgReceiver() == null || this.getMsgReceiver().length() == 0)
			return ERROR;
		
		String queryStr = APBase64.encodeString(String.format(messageRequestUrlFormat, this.getMsgReceiver(), this.getMsgId()));
		
		requestURL = GetRequestBaseURL() + queryStr;
		
		return requestURL;
	}
	
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
}
