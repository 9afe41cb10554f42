package com.rsa.ucm.request.data;

import java.io.Serializable;

/**
 * The last mail sent for a request: its recipients, subject, body and attachment.
 */
public class UCMEmailHistoryDTO implements Serializable {
    /**
     * private static final long versionUID
     */
    private static final long serialVersionUID = -2715386902476451190L;
    /**
     * String requestID of the request the mail was sent for
     */
    private String requestID;
    /**
     * String to: the recipients
     */
    private String to;
    /**
     * String cc: the copy recipients
     */
    private String cc;
    /**
     * String subject of the mail
     */
    private String subject;
    /**
     * String body of the mail
     */
    private String body;
    /**
     * String attachmentID: the file sent with the mail
     */
    private String attachmentID;

    /**
     * Get method for getRequestID String
     * @return requestID String
     */
    public String getRequestID() {
        return this.requestID;
    }

    /**
     * Sets requestID
     * @param pRequestID String
     */
    public void setRequestID(String pRequestID) {
        // Stored as given. Nothing here checks that a request with this id exists.
        this.requestID = pRequestID;
    }

    /**
     * Get method for getTo String
     * @return to String
     */
    public String getTo() {
        return this.to;
    }

    /**
     * Sets to
     * @param pTo String
     */
    public void setTo(String pTo) {
        // All recipients stay in one string as given. No splitting or checking happens here.
        this.to = pTo;
    }

    /**
     * Get method for getCc String
     * @return cc String
     */
    public String getCc() {
        return this.cc;
    }

    /**
     * Sets cc
     * @param pCc String
     */
    public void setCc(String pCc) {
        // Like to, cc is one string and may be null when no copy recipients were set.
        this.cc = pCc;
    }

    /**
     * Get method for getSubject String
     * @return subject String
     */
    public String getSubject() {
        return this.subject;
    }

    /**
     * Sets subject
     * @param pSubject String
     */
    public void setSubject(String pSubject) {
        this.subject = pSubject;
    }

    /**
     * Get method for getBody String
     * @return body String
     */
    public String getBody() {
        return this.body;
    }

    /**
     * Sets body
     * @param pBody String
     */
    public void setBody(String pBody) {
        this.body = pBody;
    }

    /**
     * Get method for getAttachmentID String
     * @return attachmentID String
     */
    public String getAttachmentID() {
        return this.attachmentID;
    }

    /**
     * Sets attachmentID
     * @param pAttachmentID String
     */
    public void setAttachmentID(String pAttachmentID) {
        // Only the attachment's id is carried, not the file itself. It stays null until set.
        this.attachmentID = pAttachmentID;
    }
}
