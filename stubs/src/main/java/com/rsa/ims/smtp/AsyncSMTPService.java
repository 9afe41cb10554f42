// Stand-in for the host's com.rsa.ims.smtp.AsyncSMTPService: delivers each mail, attachments included, as one MIME
// file (.eml) in the outbox folder (system property ucm.outbox.dir, default "outbox" under the working directory).
package com.rsa.ims.smtp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

public class AsyncSMTPService {
    private static int sent;

    public void sendMail(SMTPMessage message) {
        StringBuilder mail = new StringBuilder();
        Date now = new Date();
        header(mail, "Date", new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US).format(now));
        header(mail, "From", message.getFrom());
        String[] to = new String[message.getTo().length];
        for (int i = 0; i < to.length; i++) {
            to[i] = message.getTo()[i].getAddress();
        }
        header(mail, "To", String.join(", ", to));
        header(mail, "Cc", message.getCc() == null ? null : String.join(", ", message.getCc()));
        header(mail, "Subject", message.getSubject());
        header(mail, "MIME-Version", "1.0");
        Attachment[] files = message.getAttachments();
        if (files == null || files.length == 0) {
            header(mail, "Content-Type", message.getContentType());
            mail.append("\r\n").append(message.getBody()).append("\r\n");
        } else {
            String boundary = "part-" + Long.toHexString(now.getTime());
            header(mail, "Content-Type", "multipart/mixed; boundary=\"" + boundary + "\"");
            mail.append("\r\n--").append(boundary).append("\r\n");
            header(mail, "Content-Type", message.getContentType());
            mail.append("\r\n").append(message.getBody()).append("\r\n");
            for (Attachment file : files) {
                mail.append("--").append(boundary).append("\r\n");
                header(mail, "Content-Type", file.getContentType() + "; name=\"" + file.getFileName() + "\"");
                header(mail, "Content-Disposition", "attachment; filename=\"" + file.getFileName() + "\"");
                header(mail, "Content-Transfer-Encoding", "base64");
                mail.append("\r\n").append(Base64.getMimeEncoder().encodeToString(file.getContent())).append("\r\n");
            }
            mail.append("--").append(boundary).append("--\r\n");
        }
        deliver(now, mail.toString());
    }

    private static void header(StringBuilder mail, String name, String value) {
        if (value != null) {
            mail.append(name).append(": ").append(value).append("\r\n");
        }
    }

    /** Writes the mail as outbox/yyyyMMdd-HHmmss-SSS-nnnn.eml, n counting the mails of this run. */
    private static synchronized void deliver(Date now, String mail) {
        File dir = new File(System.getProperty("ucm.outbox.dir", "outbox"));
        dir.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(now) + String.format("-%04d.eml", ++sent);
        try {
            Files.write(new File(dir, name).toPath(), mail.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot deliver mail to " + dir, e);
        }
    }
}
