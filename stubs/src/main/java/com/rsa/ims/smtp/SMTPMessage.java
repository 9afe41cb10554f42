// Stand-in for the host's com.rsa.ims.smtp.SMTPMessage: one mail, its sender, recipients, subject, body and files.
package com.rsa.ims.smtp;

public class SMTPMessage {
    private final String from;
    private final String[] to;
    private final String[] cc;
    private final String[] bcc;
    private final String subject;
    private final String body;
    private final String contentType;
    private final Attachment[] attachments;

    /** The two flags (the host's html and auto-submitted switches) follow the content type here. */
    public SMTPMessage(String from, String[] to, String[] cc, String[] bcc, String subject, String body,
            String contentType, Attachment[] attachments, boolean html, boolean autoSubmitted) {
        this.from = from;
        this.to = to;
        this.cc = cc;
        this.bcc = bcc;
        this.subject = subject;
        this.body = body;
        this.contentType = contentType;
        this.attachments = attachments;
    }

    public String getFrom() {
        return from;
    }

    public Recipient[] getTo() {
        Recipient[] result = new Recipient[to.length];
        for (int i = 0; i < to.length; i++) {
            result[i] = new Recipient(to[i]);
        }
        return result;
    }

    /** One recipient's address. */
    public static class Recipient {
        private final String address;

        public Recipient(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }
    }

    public String[] getCc() {
        return cc;
    }


    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }

    public Attachment[] getAttachments() {
        return attachments;
    }
}
