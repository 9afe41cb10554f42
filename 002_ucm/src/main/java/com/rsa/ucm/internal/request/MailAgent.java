/*
 * Sends HTML email notices for a workflow job node. The template is chosen from the job's
 * variables by the node's first and last activity flags, its state, the completion option, the
 * RESULT value and the request's self-service operation ID. sendMail(JobData, JobNodeData) loads
 * the request under the IMS proxy subject and fills a MailComposer with the request and job
 * variables. It then calls the private sendMail overload, which looks up the template, substitutes
 * data into recipients, subject and body, and queues the message on the asynchronous SMTP service.
 * After a submission, rejection, failure or completion notice is sent, saveAttribute records the
 * template and reasons on the request, and the instance fields carry request, template and result
 * between these calls.
 */
package com.rsa.ucm.internal.request;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.keymanager.sys.PermissionDeniedException;
import com.rsa.ims.security.keymanager.sys.SystemFingerprintException;
import com.rsa.ims.smtp.AsyncSMTPService;
import com.rsa.ims.smtp.Attachment;
import com.rsa.ims.smtp.SMTPMessage;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.common.UCMEmailI18NHelper;
import com.rsa.ucm.internal.common.IMSProxy;
import com.rsa.ucm.internal.common.UCMReasonKey;
import com.rsa.ucm.internal.common.UCMSystemActionKey;
import com.rsa.ucm.internal.notification.UCMEmailTemplateAdministration;
import com.rsa.ucm.internal.notification.data.UCMEmailTemplate;
import com.rsa.ucm.internal.workflow.WorkflowUtil;
import com.rsa.ucm.ssointegration.data.UCMRequest;
import com.workpoint.common.data.ActivityInstData;
import com.workpoint.common.data.JobData;
import com.workpoint.common.data.JobNodeData;
import com.workpoint.common.data.WorkItemData;
import com.workpoint.common.data.table.UserDataTable;

import java.io.FileNotFoundException;
import java.net.UnknownHostException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.security.auth.Subject;

/**
 * This class handles the email notification on the completion of a Job execution. It sends the html formatted email
 * notification to the users.
 * 
 */
public class MailAgent {

    /** Audit event info */
    private static AuditLog audit = AuditLogFactory.getLog(MailAgent.class);
    /**
     * Written to only through logException, and only when ERROR level is enabled.
     */
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(MailAgent.class);

    /**
     * Set inside the privileged action in sendMail, then read by the overload (operation ID) and
     * by saveAttribute, which updates this object.
     */
    protected UCMRequest request = null;
    /**
     * Held in a field rather than a local because the anonymous privileged action reads it.
     */
    private String requestID = null;
    /**
     * Set by every overload call that gets past the null template ID check, so saveAttribute
     * records whichever template was looked up last.
     */
    private UCMEmailTemplate template = null;
    /**
     * Copied from the job's RESULT variable; it is compared with "FAILED" and "SUCCESS" through
     * equals, so a job without RESULT ends in the generic exception handler.
     */
    private String result = null;

    /**
     * Method to handle sending the mail
     * 
     */
    public void sendMail(JobData jobData, JobNodeData jobNodeData) {
        // One try covers the whole method, so a missing or non-numeric variable fails the notice
        // and is audited as UCM_SEND_MAIL rather than thrown to the caller. For example,
        // Integer.parseInt on an absent SELECTED_COMPLETION_OPTION throws NumberFormatException.
        try {
            Object requestHistory = null;
            Object templateID = null;
            Object toID = null;

            // A value of 2 selects the rejection branch further down.
            int completionOption = Integer.parseInt(jobNodeData.getBulkUserDataString("SELECTED_COMPLETION_OPTION"));
            String isFirstActivity = jobNodeData.getBulkUserDataString("IS_FIRST_ACTIVITY");
            String isLastActivity = jobNodeData.getBulkUserDataString("IS_LAST_ACTIVITY");
            final com.rsa.ucm.internal.request.RequestHandler requestHandler = (com.rsa.ucm.internal.request.RequestHandler)ComponentUtils
                    .getBean(com.rsa.ucm.internal.request.RequestHandler.BEAN_NAME);

            // Must be assigned before doAs, since the privileged action reads this field.
            requestID = jobData.getJobReference();

            // The same subject is used both to load the request here and to save the mail
            // attributes in saveAttribute.
            final Subject subject = ((com.rsa.ucm.internal.common.IMSProxy)ComponentUtils
                    .getBean(com.rsa.ucm.internal.common.IMSProxy.BEAN_NAME)).getSubject();

            // Tries the work item view first; if that throws anything, falls back to the plain
            // request details, so request is set by either path before the code below reads it.
            SecurityContext.doAs(subject, new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    try {
                        request = requestHandler.getWorkitemDetails(requestID);
                    }
                    catch (Exception e) {
                        request = requestHandler.getUCMRequestDetails(requestID);
                    }
                    return null;
                }
            });
            String operation = request.getSelfServiceOperationID();
            // REQUEST_HISTORY is put into this same map later, after loadData has already been
            // given it.
            HashMap table = getKeyValuePair(jobData.getBulkUserDataList());
            table.put("IS_APPROVER_WORKITEM", jobNodeData.getBulkUserDataString("IS_APPROVER_WORKITEM"));
            MailComposer composer = (MailComposer)ComponentUtils.getBean(MailComposer.BEAN_NAME);

            composer.loadData(request, table);

            // Compared through equals further down, so the config key must resolve to a value.
            String notifyParticipant = composer.getConfigValue("ucm.mail.notify.participant");

            this.result = jobData.getBulkUserDataString("RESULT");
            // Submission notice: only on the first activity when the node state ID is 1. The flag
            // is trimmed here, so " true" counts.
            if (isFirstActivity != null && Boolean.parseBoolean(isFirstActivity.trim())) {
                if (jobNodeData.getNodeStateID() == 1) {

                    // SMS token operations use their own submission template; all other operations
                    // share SUBMISSION_TEMPLATE_ID.
                    if (operation.equals("SMSTKN") || operation.equals("ENRSMSTKN")) {
                        templateID = (String)jobData.getBulkUserDataString("SMS_SUBMISSION_TEMPLATE_ID");
                    }
                    else {
                        templateID = (String)jobData.getBulkUserDataString("SUBMISSION_TEMPLATE_ID");
                    }
                    // The overload returns null when there is no template ID, the template has no
                    // To, or the substituted To is blank; in those cases nothing is saved on the
                    // request.
                    SMTPMessage message = sendMail((String)templateID, composer, jobNodeData);

                    if (message != null) {
                        // Only the first To address is stored as TO_ID.
                        toID = message.getTo()[0].getAddress();
                        saveAttribute(composer, requestHandler, (String)toID, subject);
                    }
                }
            }

            // Availability notice, checked on its own: it does not return, so a rejection, failure
            // or completion notice can follow in the same call.
            if (jobNodeData.getActivity().getWorkItem((short)1).getStateID() == 3
                    && notifyParticipant.equals("yes")) {

                boolean availMail = false;
                // Empty or absent means send; otherwise only "3" sends. For example "1" suppresses
                // the mail, and a non-numeric value throws and ends in the outer catch.
                String preProcessingStatusCode = jobNodeData.getBulkUserDataString("PRE_PROCESSING_STATUS_CODE");
                if (preProcessingStatusCode == null || preProcessingStatusCode.equals("")) {
                    // no pre processing status set
                    availMail = true;
                }
                else {
                    if (Integer.parseInt(preProcessingStatusCode) == 3) {
                        availMail = true;
                    }
                }
                if (availMail) {
                    // The history is built only for this notice; the cast is safe because
                    // buildRequestHistory returns a String.
                    requestHistory = buildRequestHistory(jobData);
                    table.put("REQUEST_HISTORY", (String)requestHistory);

                    String availableTemplateID = jobData.getBulkUserDataString("AVAILABLE_TEMPLATE_ID");
                    // The returned message is not recorded on the request, unlike the other
                    // notices.
                    sendMail(availableTemplateID, composer, jobNodeData);

                }
            }

            // Rejection wins over failure and completion: the early return skips them even when
            // RESULT is FAILED.
            if (completionOption == 2) {
                SMTPMessage message = sendMail(jobData.getBulkUserDataString("REJECTION_TEMPLATE_ID"), composer,
                        jobNodeData);

                if (message != null) {
                    toID = message.getTo()[0].getAddress();
                    saveAttribute(composer, requestHandler, (String)toID, subject);

                }
                return;
            }

            // Failure notice, reached only when the job was not rejected.
            if (result.equals("FAILED")) {
                SMTPMessage message = sendMail(jobData.getBulkUserDataString("FAILURE_TEMPLATE_ID"), composer,
                        jobNodeData);

                if (message != null) {
                    toID = message.getTo()[0].getAddress();
                    saveAttribute(composer, requestHandler, (String)toID, subject);
                }
                return;
            }

            // Unlike the first activity flag, this one is not trimmed, so " true" parses as false
            // and no completion notice is sent.
            if (isLastActivity != null && Boolean.parseBoolean(isLastActivity)) {

                // Completion notice only when the node state ID is 2.
                if (jobNodeData.getNodeStateID() == 2) {

                    // send mail only if the pre processing status code is not 1
                    String preProcessingStatusCode = jobNodeData.getBulkUserDataString("PRE_PROCESSING_STATUS_CODE");
                    // Short-circuit order matters: the code is parsed only when it is non-empty.
                    // Example: "1" suppresses, while "2" or an empty value sends.
                    if (preProcessingStatusCode == null || preProcessingStatusCode.equals("")
                            || Integer.parseInt(preProcessingStatusCode) != 1) {
                        // Maps the operation to a template variable: enroll or group update,
                        // hardware token, software token, or SMS token operations. Any other
                        // operation leaves the ID null.
                        templateID = null;
                        // sending mail based on operationID

                        if (operation.equals("ENR") || operation.equals("UPDGRP")) {
                            templateID = (String)jobData.getBulkUserDataString("ENROLL_TEMPLATE_ID");
                        }
                        else if (operation.equals("ENRHWTKN") || operation.equals("HWTKN")
                                || operation.equals("HWREPEXPTKN") || operation.equals("HWREPLOBRTKN")) {
                            templateID = (String)jobData.getBulkUserDataString("HARDWARE_TEMPLATE_ID");
                        }
                        else if (operation.equals("ENRSWTKN") || operation.equals("SWTKN")
                                || operation.equals("SWREPEXPTKN") || operation.equals("SWREPLOBRTKN")) {
                            templateID = (String)jobData.getBulkUserDataString("SOFTWARE_TEMPLATE_ID");
                        }
                        else if (operation.equals("SMSTKN") || operation.equals("ENRSMSTKN")) {
                            templateID = (String)jobData.getBulkUserDataString("SMS_APPROVAL_TEMPLATE_ID");
                        }

                        // An unmapped operation is reported as DataNotFoundException, which the
                        // catch below audits with the unexpected exception reason.
                        if (templateID == null)
                            throw new DataNotFoundException("Template ID is null", "DATA_NOT_FOUND");

                        SMTPMessage message = sendMail((String)templateID, composer, jobNodeData);

                        if (message != null) {
                            toID = message.getTo()[0].getAddress();
                            saveAttribute(composer, requestHandler, (String)toID, subject);
                        }
                        return;
                    }
                }
            }
        }
        catch (java.net.UnknownHostException exception) {
            // Each handler traces the exception and then audits a send failure. Unknown host and
            // GUID type errors get their own reason keys; authentication errors use
            // UCMReasonKey.UNEXPECTED_EXCEPTION.
            logException(exception);
            handleLogAndException(UCMSystemActionKey.UCM_SEND_MAIL, Result.FAIL,
                    UCMReasonKey.UCM_UNKNOWN_HOST_EXCEPTION, exception);
        }
        catch (GUID.UnknownGUIDTypeException exception) {
            logException(exception);
            handleLogAndException(UCMSystemActionKey.UCM_SEND_MAIL, Result.FAIL,
                    UCMReasonKey.UCM_INVALID_GUID_EXCEPTION, exception);
        }
        catch (AuthenticationException exception) {
            logException(exception);
            handleLogAndException(UCMSystemActionKey.UCM_SEND_MAIL, Result.FAIL,
                    UCMReasonKey.UNEXPECTED_EXCEPTION, exception);
        }
        catch (DataNotFoundException exception) {
            logException(exception);
            handleLogAndException(UCMSystemActionKey.UCM_SEND_MAIL, Result.FAIL,
                    ReasonKey.UNEXPECTED_EXCEPTION, exception);
        }
        catch (UnexpectedDataStoreException exception) {
            logException(exception);
            handleLogAndException(UCMSystemActionKey.UCM_SEND_MAIL, Result.FAIL,
                    ReasonKey.UNEXPECTED_EXCEPTION, exception);
        }
        catch (Exception exception) {
            // Catch-all for runtime errors such as NumberFormatException or NullPointerException
            // from missing job variables.
            logException(exception);
            handleLogAndException(UCMSystemActionKey.UCM_SEND_MAIL, Result.FAIL,
                    ReasonKey.UNEXPECTED_EXCEPTION, exception);
        }
    }

    /**
     * Method to save the attributes of the sent mail on the request.
     * 
     * @param composer
     * @param requestHandler
     * @param toRecipientList
     * @param subject
     * @throws Exception
     */
    private void saveAttribute(final MailComposer composer, final com.rsa.ucm.internal.request.RequestHandler requestHandler, final String toRecipientList,
            final Subject subject) throws Exception {
        // Reasons are read before entering the privileged action, as final locals the anonymous
        // class can capture.
        final String strFailureReason = composer.getReasonForFailure();
        final String strRejectionReason = composer.getReasonEnteredByWorkflowParticipant();
        SecurityContext.doAs(subject, new PrivilegedExceptionAction() {
            public Object run() throws Exception {
                try {
                    // The request is updated without its work item attached.
                    request.setWorkitem(null);
                    // The template ID comes from the template field set by the most recent
                    // overload call, so this must run right after the overload that sent the
                    // message.
                    Modification m1 = new Modification(2, "TEMPLATE_ID", Integer.valueOf(template
                            .getTemplateID()));
                    Modification m2 = new Modification(2, "TO_ID", toRecipientList);
                    Modification m3 = new Modification(2, "FAILURE_REASON", strFailureReason);
                    Modification m4 = new Modification(2, "REJECTION_REASON", strRejectionReason);
                    Modification[] modArray = { m1, m2, m3, m4 };
                    request.setModification(modArray);
                    // Updates the request with both markAsRead and markAsUnRead false.
                    requestHandler.updateUCMRequest(request,false,false);
                }
                catch (Exception e) {
                    logException(e);
                }
                return null;
            }
        });
    }

    /**
     * Method to log to trace logger
     * 
     * @param ex
     */
    private void logException(Exception ex) {
        if (TRACE_LOG.isEnabled(Level.ERROR)) {
            TRACE_LOG.log(Level.ERROR, ex);
        }
    }

    /**
     * Method to build the sender and receivers details, encode the data format and send it through the SMTP service.
     * 
     * @param templateID
     *            - Template ID
     * @param composer
     *            - Mail Composer
     * @throws UnknownHostException
     * @throws UnknownGUIDTypeException
     * @throws AuthenticationException
     * @throws Exception
     */
    private SMTPMessage sendMail(String templateID, MailComposer composer, JobNodeData jobNodeData)
            throws UnknownHostException, GUID.UnknownGUIDTypeException, AuthenticationException, Exception {
        // A null template ID means the activity has no mail configured; returning null tells the
        // caller not to save attributes.
        if (templateID == null) { // No template ID for send mail activity. Avoid sending.
            return null;
        }

        UCMEmailTemplateAdministration emailTemplAdn = (UCMEmailTemplateAdministration)ComponentUtils
                .getBean("UCMEmailTemplateAdministration");
        // Stored in the field so saveAttribute can read the template ID afterwards.
        template = emailTemplAdn.getEmailTemplate(templateID);

        String from = null;
        String to = template.getTo();
        // A template without To is skipped quietly rather than treated as an error.
        if (to == null || to.length() < 1) {
            return null; // don't fail
        }

        String cc = template.getCc();
        String[] ccArr = null;
        // CC is substituted, then split on commas; tokens are not trimmed, so "a@x, b@y" yields
        // "a@x" and " b@y".
        if (cc != null && cc.length() > 0) {
            cc = composer.substituteData(cc);
            ccArr = constructStringArray(cc, ",");
        }
        String operationID = request.getSelfServiceOperationID();
        Attachment[] attachmentArr = null;

        // Seed file attachment only for software token operations that ended with RESULT
        // "SUCCESS"; if generateSeedFile returns null, the mail goes without an attachment.
        if (operationID.equals("ENRSWTKN") || operationID.equals("SWTKN") || operationID.equals("SWREPLOBRTKN")
                || operationID.equals("SWREPEXPTKN")) {
            if (this.result.equals("SUCCESS")) {
                Attachment attach = composer.generateSeedFile();
                if (attach != null) {
                    attachmentArr = new Attachment[] { attach };
                }
            }

        }
        SMTPMessage message = null;
        // Checks the substituted To after trimming, since placeholders may resolve to nothing; a
        // blank result returns null and sends nothing.
        if (composer.substituteData(to).trim().length() > 0) {

            // BCC is passed as null, and the body is declared as HTML in UTF-8.
            message = new SMTPMessage(from, constructStringArray(composer.substituteData(to), ","), ccArr, null,
                    composer.substituteData(template.getSubject()), composer.substituteData(template.getBody()),
                    "text/html;charset=\"UTF-8\"", attachmentArr, true, true);
            AsyncSMTPService smtpService = (AsyncSMTPService)ComponentUtils.getBean("AsyncSMTPService");
            // The service is asynchronous, so a returned message means it was queued, not
            // delivered.
            smtpService.sendMail(message);
        }

        return message;
    }

    /**
     * Method to get the Key values pairs by using the UserDataTable objects
     * 
     * @param userTable
     *            - User data table object
     * @return - HashMap of the data
     */
    private HashMap getKeyValuePair(List userTable) {
        // A null list gives an empty map; if a variable name repeats, the later value overwrites
        // the earlier one.
        HashMap table = new HashMap();
        if (userTable != null) {
            Iterator tableItr = userTable.iterator();
            while (tableItr.hasNext()) {
                UserDataTable temp = (UserDataTable)tableItr.next();
                table.put(temp.getVariableName(), temp.getVariableValue());
            }
        }
        return table;
    }

    /**
     * This method does logging and exception handling
     * 
     * @param systemActionKey
     * @param Result
     * @param reasonKey
     * @param exception
     */
    private void handleLogAndException(SystemActionKey systemActionKey, Result Result, ReasonKey reasonKey,
            Exception exception) {

        try {
            // Passes a one-element string array as the event arguments.
            audit.logSystemEvent(systemActionKey, Result, reasonKey, exception, new String[] { new String() });

        }
        catch (Throwable t) {
            // if we can't write to the audit log lets write a messge to the trace log
            logException(exception);
        }
    }

    /**
     * Method to build the request history details to display in mail notification. This will be added to the email
     * notification released to request containing the details about the processing state of a request. Eg: Submission -
     * Completed on xxxxx by yyyy Enable - Completed on xxxxx by yyyy
     * 
     * @param jobData
     *            - Job data object
     * @return - The formatted request history
     * @throws FileNotFoundException
     * @throws PermissionDeniedException
     * @throws SystemFingerprintException
     * @throws Exception
     */
    private String buildRequestHistory(JobData jobData) throws FileNotFoundException, PermissionDeniedException,
            SystemFingerprintException, Exception {
        // Builds an HTML fragment, one "<br>"-terminated line per job node, in the order returned
        // by WorkflowUtil.getOrderedNodeDataArray.
        String activityName;
        String requestHistory = "";
        String description = null;
        String status = null;
        String on = null;
        String completedBy = null;
        String completedOn = null;
        String name = null;
        // Labels and dates use the server's default locale, not the request's.
        Locale defLocale = Locale.getDefault();
        Calendar cal = Calendar.getInstance(defLocale);

        UCMEmailI18NHelper helper = new UCMEmailI18NHelper(defLocale);
        on = helper.getUCMI18NString("STR_ON");
        String by = helper.getUCMI18NString("STR_BY");
        String com = helper.getUCMI18NString("COMMENTS_TO_USER");

        JobNodeData[] jobNodeDataArr = WorkflowUtil.getOrderedNodeDataArray(jobData);

        WorkItemData workitemData;
        for (int i = 0; i < jobNodeDataArr.length; i++) {
            ActivityInstData data = jobNodeDataArr[i].getActivity();
            // Only work item 1 of each activity is considered.
            workitemData = data.getWorkItem((short)1);

            // A missing flag parses as false.
            boolean isApprover = Boolean.parseBoolean(jobNodeDataArr[i].getBulkUserDataString("IS_APPROVER_WORKITEM"));
            activityName = helper.getUCMI18NString(data.getName());

            if (workitemData != null) {
                // A node with a work item but no SELECTED_COMPLETION_OPTION throws here and aborts
                // the whole history.
                int completionOptionID = Integer.parseInt(jobNodeDataArr[i]
                        .getBulkUserDataString("SELECTED_COMPLETION_OPTION"));

                // Get Completed By and completed date
                completedBy = null;
                // Reset for each node so values from the previous node never leak into this line.
                completedOn = null;

                description = null;

                // The description is set only when a completion date exists, and it is
                // HTML-escaped; a null description stays null.
                if (workitemData.getCompleteDate() != null) {
                    cal.setTime(workitemData.getCompleteDate());
                    completedOn = WorkflowUtil.formateDate(cal);
                    description = escapeHtml(jobNodeDataArr[i].getDescription());
                }
                status = helper.getUCMI18NString(WorkflowUtil.getStatus(isApprover, workitemData.getWorkStateID(),
                        completionOptionID));

                // Three forms: completed with comments, completed without comments, or not
                // completed (name and status only).
                if (workitemData.getCompleteDate() != null && description != null) {

                    name = RequestUtil.getParticipantString(workitemData.getAssignedTo());
                    if (name.contains("(")) {
                        // Keeps only the text before the first "(", so "Name (id)" becomes "Name "
                        // with the trailing space.
                        completedBy = name.split("[(]")[0];
                    }
                    else
                        completedBy = name;

                    requestHistory += activityName + " - " + status + " " + on + " " + completedOn + " " + by + " "
                            + escapeHtml(completedBy) + "<br>" + com + " " + description + " " + "<br>";
                }
                else if (workitemData.getCompleteDate() != null)  {

                    name = RequestUtil.getParticipantString(workitemData.getAssignedTo());
                    if (name.contains("(")) {
                        completedBy = name.split("[(]")[0];
                    }
                    else
                        completedBy = name;

                    requestHistory += activityName + " - " + status + " " + on + " " + completedOn + " " + by + " "
                            + escapeHtml(completedBy) + "<br>";
                }

                else {
                    requestHistory += activityName + " - " + status + "<br>";
                }

            }
            else {
                // Without a work item, the status key comes from the node's ACTIVITY_STATUS
                // variable.
                status = helper.getUCMI18NString(jobNodeDataArr[i].getBulkUserDataString("ACTIVITY_STATUS"));
                requestHistory += activityName + " - " + status + "<br>";
            }
        }

        return requestHistory;
    }

    /**
     * Method to construct String array using a String toRecipientList and a list of delimiters using StringTokenizer
     * 
     * @param toRecipientList
     * @param delim
     * 
     * @return String[] array of string after splitting string
     */
    private String[] constructStringArray(String toRecipientList, String delim) {
        // A null input gives an empty array. StringTokenizer drops empty tokens, so "a,,b" yields
        // two entries.
        ArrayList toList = new ArrayList();
        if (toRecipientList != null) {
            StringTokenizer tokenString = null;
            tokenString = new StringTokenizer(toRecipientList, delim);
            while (tokenString.hasMoreTokens()) {
                toList.add(tokenString.nextToken());
            }
        }

        return (String[])toList.toArray(new String[toList.size()]);
    }

    /**
     * Encodes plain text for inclusion in the HTML mail body.
     * 
     * @param text
     * @return the HTML encoded text
     */
    private String escapeHtml(String text) {
        // Null passes through, which lets callers escape an optional description directly.
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only these five characters are replaced; for example "a<b" becomes "a&lt;b".
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
