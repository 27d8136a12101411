/*
 * Holds one server message as seven string fields that start null. Id, title and body can be read
 * back; from, to, status and time can only be set through this class.
 */
package com.igaworks.adpopcorn.cores.notification;

/** One message from the message server: {ID, From, To, Title, Body, Status, Time}. */
public class APNotificationMessageModel {
	private String id;
	private String from;
	private String to;
	private String title;
	private String body;
	private String status;
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
