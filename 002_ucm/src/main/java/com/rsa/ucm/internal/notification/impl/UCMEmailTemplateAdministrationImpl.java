package com.rsa.ucm.internal.notification.impl;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ucm.internal.common.UCMSystemActionKey;
import com.rsa.ucm.internal.notification.UCMEmailTemplateAdministration;
import com.rsa.ucm.internal.notification.dal.UCMEmailTemplateAccess;
import com.rsa.ucm.internal.notification.data.UCMEmailTemplate;

import java.io.StringWriter;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.exception.ParseErrorException;

/**
 * Checks each template's subject and body as Velocity syntax before storing the batch through the
 * data access object.
 */
public class UCMEmailTemplateAdministrationImpl implements UCMEmailTemplateAdministration{

    private static AuditLog audit = AuditLogFactory.getLog(UCMEmailTemplateAdministrationImpl.class);
    private final static TraceLog TRACE_LOG = TraceLog.getTraceLogger(UCMEmailTemplateAdministrationImpl.class);

    private UCMEmailTemplateAccess ucmEmailTemplateAccess = null;
    private static final String emailTemplateIdPrefix = "UCM.email.template.id.";

    public UCMEmailTemplateAdministrationImpl() {
    }

    public UCMEmailTemplate[] getEmailTemplates() throws UnexpectedDataStoreException {
        return ucmEmailTemplateAccess.getEmailTemplates();
    }

    public void updateEmailTemplates(UCMEmailTemplate[] ucmEmailTemplates) throws InvalidArgumentException, ConcurrentUpdateException {
        // Every template is validated before any is stored. One bad subject or body rejects the
        // whole batch, and nothing is written.
        for(int i =0; i<ucmEmailTemplates.length; i++) {
            try {
              validateEmailTemplate(ucmEmailTemplates[i].getSubject());
            } catch(ParseErrorException e) {
                // The third argument ties the error to one template. For example, template ID 7
                // gives "UCM.email.template.id.7".
                throw new InvalidArgumentException("Invalid data format found in email subject of "+ucmEmailTemplates[i].getTemplateName(), "INVALID_EMAIL_SUBJECT_DATA", emailTemplateIdPrefix + ucmEmailTemplates[i].getTemplateID());
            }
            try {
                validateEmailTemplate(ucmEmailTemplates[i].getBody());
            } catch(ParseErrorException e) {
                throw new InvalidArgumentException("Invalid data format found in email body of "+ucmEmailTemplates[i].getTemplateName(), "INVALID_EMAIL_BODY_DATA", emailTemplateIdPrefix + ucmEmailTemplates[i].getTemplateID());
            }
          }
        ucmEmailTemplateAccess.updateEmailTemplates(ucmEmailTemplates);
        // The audit event is written only after the update returns without an exception.
        audit.logSystemEvent(UCMSystemActionKey.UCM_MAIL_NOTIFICATION_TEMPLATE_UPDATE, new String[]{});
    }

    /**
     * Uses Velocity to parse a template. If a parse exception occurs, then there
     * are errors in the template and it cannot be saved.
     *
     * @param text The text to parse.
     * @throws ParseErrorException Invalid text format
     */
    private void validateEmailTemplate(String text) throws ParseErrorException {
        // Velocity is initialised on every call. The context is empty and the output is discarded,
        // so the evaluation serves only to check syntax.
        try {
            // Initialize Velocity.
            Velocity.init();

            // Create an empty context.
            VelocityContext vc = new VelocityContext();

            // Create an output sink.
            StringWriter sw = new StringWriter();

            // Evaluate the text. If an exception occurs, then there was an error
            // in the parsing.
            Velocity.evaluate(vc, sw, getClass().getSimpleName(), text);
            // Close the output sink.
            sw.close();
        } catch(ParseErrorException e) {
            // Rethrown unchanged so the caller can report it as a subject error or a body error.
            throw e;
        } catch (Exception ex) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, ex.getMessage());
            }
            // Any other failure becomes a SystemException. updateEmailTemplates does not catch it,
            // so it passes straight through.
            throw new SystemException(ex);
        }
    }

    public UCMEmailTemplate getEmailTemplate(String templateID) throws DataNotFoundException {
        return ucmEmailTemplateAccess.getEmailTemplate(templateID);
    }

    /**
     * Sets the data access object for email templates.
     *
     * @param templateAccess The access object for email templates.
     */
    public void setUcmEmailTemplateAccess(UCMEmailTemplateAccess templateAccess) {
        ucmEmailTemplateAccess = templateAccess;
    }


}
