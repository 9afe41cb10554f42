package com.rsa.ucm.request.data;

import java.io.Serializable;

/**
 * The last mail sent for a request: its recipients, subject, body and attachment.
 */
public class UCMEmailHistoryDTO implements Serializable {

	private static final long serialVersionUID = -2715386902476451190L;
	private String requestID;
	private String to;
	private String cc;
	private String subject;
	private String body;
	private String attachmentID;

	public String getRequestID() {
		return requestID;
	}

	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getAttachmentID() {
		return attachmentID;
	}

	public void setAttachmentID(String attachmentID) {
		this.attachmentID = attachmentID;
	}
}
