// Stand-in for the host's com.rsa.ims.smtp.Attachment: a file sent with a mail.
package com.rsa.ims.smtp;

public class Attachment {
    private final byte[] content;
    private final String contentType;
    private final String fileName;

    public Attachment(byte[] content, String contentType, String fileName) {
        this.content = content;
        this.contentType = contentType;
        this.fileName = fileName;
    }

    public byte[] getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }

    public String getFileName() {
        return fileName;
    }
}
