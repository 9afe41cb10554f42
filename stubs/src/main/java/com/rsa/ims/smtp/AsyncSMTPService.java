// Stand-in for the host's com.rsa.ims.smtp.AsyncSMTPService: queues mail for sending. Until the stand-in
// delivers (the request-mail issue), a queued message is written to the trace log.
package com.rsa.ims.smtp;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

public class AsyncSMTPService {
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(AsyncSMTPService.class);

    public void sendMail(SMTPMessage message) {
        TRACE_LOG.log(Level.INFO, "mail to " + String.join(",", message.getTo()[0].getAddress()) + ": " + message.getSubject());
    }
}
