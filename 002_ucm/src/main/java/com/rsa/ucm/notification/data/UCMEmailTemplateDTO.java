/*
 * Serializable counterpart of UCMEmailTemplate, carrying the same six fields (id, name, to, cc,
 * subject and body) so that a template can travel inside commands. Each accessor reads or writes
 * its field directly with no checks, so null strings pass through unchanged.
 */
package com.rsa.ucm.notification.data;

import java.io.Serializable;

/**
 * An email template as the commands carry it.
 */
public class UCMEmailTemplateDTO implements Serializable
{
	/**
	 * The fixed serialVersionUID keeps serialized forms readable across builds as long as the
	 * field set stays the same.
	 */
	private static final long serialVersionUID = 4127369151820936712L;
	private int templateID;
	private String templateName;
	private String to;
	private String cc;
	private String subject;
	private String body;

	public int getTemplateID() {
		return templateID;
	}

	public void setTemplateID(int pTemplateID) {
		templateID = pTemplateID;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String pTemplateName) {
		templateName = pTemplateName;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String pTo) {
		to = pTo;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String pCc) {
		cc = pCc;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String pSubject) {
		subject = pSubject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String pBody) {
		body = pBody;
	}
}
