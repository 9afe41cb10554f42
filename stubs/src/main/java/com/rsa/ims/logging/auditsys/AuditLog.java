// Stand-in for the host's com.rsa.ims.logging.auditsys.AuditLog: audit events, written to logs/audit.log.
package com.rsa.ims.logging.auditsys;

import com.rsa.ims.logging.trace.TraceLog;
import java.util.Arrays;

public class AuditLog {
    private final String name;

    AuditLog(String name) {
        this.name = name;
    }

    public void logSystemEvent(SystemActionKey key) {
        logSystemEvent(key, Result.SUCCESS, null, null, null);
    }

    /** A successful system event. */
    public void logSystemEvent(SystemActionKey key, String[] arguments) {
        logSystemEvent(key, Result.SUCCESS, null, null, arguments);
    }

    public void logSystemEvent(SystemActionKey key, Result result, ReasonKey reason) {
        logSystemEvent(key, result, reason, null, null);
    }

    public void logSystemEvent(SystemActionKey key, Result result, ReasonKey reason, Throwable error) {
        logSystemEvent(key, result, reason, error, null);
    }

    public void logSystemEvent(SystemActionKey key, Result result, ReasonKey reason, String[] arguments) {
        logSystemEvent(key, result, reason, null, arguments);
    }

    public void logSystemEvent(SystemActionKey key, Result result, ReasonKey reason, Throwable error, String[] arguments) {
        TraceLog.write("audit.log", "SYSTEM " + key + " " + result + " " + reason + " " + Arrays.toString(arguments) + " " + name, error);
    }

    public void logAdminEvent(AdminActionKey key, DomainObjectDetails subject, String[] arguments) {
        logAdminEvent(key, subject, null, arguments);
    }

    public void logAdminEvent(AdminActionKey key, DomainObjectDetails subject, DomainObjectDetails target, String[] arguments) {
        TraceLog.write("audit.log", "ADMIN " + key + " " + subject + " " + target + " " + Arrays.toString(arguments) + " " + name, null);
    }
}
