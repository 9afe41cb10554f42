/*
 * Rebuilds and resends the notification email recorded for a provisioning request. Both public
 * methods load the request while running as the proxy subject and pass it to the mail composer.
 * They then read its TEMPLATE_ID attribute and fill the matching template with the request's data.
 * getEmailBody returns only the filled body; resendLastMail first saves the comments on the
 * request, then sends the whole message and writes an audit event. The request handler must be
 * injected through the setter before either method is called.
 */
package com.rsa.ucm.internal.request.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.smtp.AsyncSMTPService;
import com.rsa.ims.smtp.Attachment;
import com.rsa.ims.smtp.SMTPMessage;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.common.ProcessingFailedException;
import com.rsa.ucm.internal.common.IMSProxy;
import com.rsa.ucm.internal.common.UCMAdminActionKey;
import com.rsa.ucm.internal.notification.UCMEmailTemplateAdministration;
import com.rsa.ucm.internal.notification.data.UCMEmailTemplate;
import com.rsa.ucm.internal.request.MailComposer;
import com.rsa.ucm.internal.request.RequestHandler;
import com.rsa.ucm.internal.request.UCMEmailHistroyAdministration;
import com.rsa.ucm.internal.request.data.UCMEmailHistory;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * <code>UCMEmailHistroryAdminstrationImpl</code>
 * This class provides function to retreive email body or resend the last email of a request.
 * 
 */
public class UCMEmailHistroryAdminstrationImpl implements UCMEmailHistroyAdministration {
	private static final TraceLog TRACE_LOG = TraceLog
			.getTraceLogger(UCMEmailHistroryAdminstrationImpl.class);
	private static AuditLog audit = AuditLogFactory.getLog(UCMEmailHistroryAdminstrationImpl.class);
	
	private RequestHandler requestHandler = null;
	
	public String getEmailBody(final String requestID) throws ProcessingFailedException {
		String emailBody = null;
		try {
			IMSProxy proxy = (IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME);
			UCMRequest ucmRequest = null;
			
			ucmRequest = (UCMRequest) SecurityContext.doAs(
					proxy.getSubject(),
					new PrivilegedExceptionAction() {
						public Object run() throws Exception {
							UCMRequest ucmRequest = null;
							  try {
								  // The work item view is tried first. If it throws for any
								  // reason, the plain request details are loaded instead, and an
								  // exception from that second call propagates out of doAs.
								  ucmRequest = requestHandler.getWorkitemDetails(requestID);
							  } catch (Exception e1) {
								  ucmRequest = requestHandler.getUCMRequestDetails(requestID);
							  }
							  return ucmRequest;
						}
					});
			
			MailComposer mailComposer = (MailComposer) ComponentUtils
					.getBean(MailComposer.BEAN_NAME);
			mailComposer.loadData(ucmRequest, null);
			String emailTemplateId = mailComposer.getAttributeValue("TEMPLATE_ID");
			// With a null or empty template ID, no template is read and the method returns null.
			if (emailTemplateId != null && emailTemplateId.length() > 0) {
				UCMEmailTemplateAdministration emailAdministration = (UCMEmailTemplateAdministration) ComponentUtils.getBean("UCMEmailTemplateAdministration");
				UCMEmailTemplate emailTemplate = emailAdministration.getEmailTemplate(emailTemplateId);
				emailBody = mailComposer.substituteData(emailTemplate.getBody());
			}
		} catch (ProcessingFailedException processingFailedException) {
			throw processingFailedException;
		} catch (Exception e) {
			throw new SystemException(e);
		}
		return emailBody;
	}

	@Override
	public void resendLastMail(final UCMEmailHistory ucmEmailHistory, final String comments) throws DataNotFoundException, UnexpectedDataStoreException{
		try {
			IMSProxy proxy = (IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME);
			UCMRequest request = null;
			
			request = (UCMRequest) SecurityContext.doAs(
					proxy.getSubject(),
					new PrivilegedExceptionAction() {
						public Object run() throws Exception {
							UCMRequest request = null;
							try {
								request = requestHandler.getUCMRequestDetails(ucmEmailHistory.getRequestID());
								// The comments are stored as an EMAIL_COMMENTS modification and
								// saved before the work item is reloaded for composing.
								Modification modification = new Modification(2,"EMAIL_COMMENTS", comments);
								request.setModification(new Modification[]{modification});
								requestHandler.updateUCMRequest(request, false, false);
								request = requestHandler.getWorkitemDetails(ucmEmailHistory.getRequestID());
							} catch (Exception e1) {
								if(TRACE_LOG.isEnabled(Level.ERROR))
									TRACE_LOG.log(Level.ERROR, e1);
							}
							return request;
						}
				});
			
			MailComposer mailComposer = (MailComposer) ComponentUtils.getBean(MailComposer.BEAN_NAME);
			mailComposer.loadData(request, null);
			String emailTemplateId = mailComposer.getAttributeValue("TEMPLATE_ID");
			// Only a null template ID ends the resend quietly; unlike getEmailBody, an empty ID
			// still goes on to the template lookup.
			if (emailTemplateId == null)
				return;
			UCMEmailTemplateAdministration emailAdministration = (UCMEmailTemplateAdministration) ComponentUtils.getBean("UCMEmailTemplateAdministration");
			UCMEmailTemplate emailTemplate = emailAdministration.getEmailTemplate(emailTemplateId);
			Attachment[] attachments = null;
			// A generated seed file, when the composer produces one, is the only attachment;
			// otherwise the message has no attachments.
			Attachment seed = mailComposer.generateSeedFile();
			if(seed != null)
				attachments = new Attachment[]{seed};
			// Recipients come from the template's To field after substitution; if it comes out
			// blank, nothing is sent and no audit event is written.
			if (mailComposer.substituteData(emailTemplate.getTo()).trim().length() > 0) {
					// The substituted To field is split on commas into recipients, and the body is
					// sent as UTF-8 HTML.
					SMTPMessage message = new SMTPMessage(null, constructStringArray(mailComposer.substituteData(emailTemplate.getTo()), ","),null, null, mailComposer.substituteData(emailTemplate.getSubject()),
							mailComposer.substituteData(emailTemplate.getBody()), "text/html;charset=\"UTF-8\"", attachments, true, true);
					AsyncSMTPService mailService = (AsyncSMTPService) ComponentUtils.getBean("AsyncSMTPService");
					mailService.sendMail(message);
					audit.logAdminEvent(UCMAdminActionKey.UCM_MAIL_RESEND, request.getSimpleDomainObjectDetails(), new String[0]);
			}
		} catch (UnexpectedDataStoreException e) {
			throw e;
		} catch (DataNotFoundException e) {
			throw e;
		} catch (Exception e) {
			if(TRACE_LOG.isEnabled(Level.ERROR))
				TRACE_LOG.log(Level.ERROR,"Inside calling BIZ layer - Unknown Exception"+e.getMessage(), e);
			throw new SystemException(e);
		}
	   		
	   }
	
	public void setRequestHandler(RequestHandler requestHandler) {
		this.requestHandler = requestHandler;
	}
	
	private String[] constructStringArray(String input, String tokenSeparator){       

	    String token;
	    ArrayList<String> listOfStrings = new ArrayList<String>();

	    if (input != null) {
	   
		// StringTokenizer drops empty tokens and does not trim, so "a,,b" gives ["a","b"] while
		// "a, b" gives ["a"," b"]; null input gives an empty array.
		StringTokenizer st = new StringTokenizer(input, tokenSeparator);
		
		// Create a List using the tokens
		
		while (st.hasMoreTokens()) {
		    token = st.nextToken();
		    listOfStrings.add(token);
		}
	    }
	   
	    // Convert the ArrayList to the appropriate type
	   
	    String [] tempArray = new String[listOfStrings.size()];
	    listOfStrings.toArray(tempArray);
	   
	    return tempArray;
	}
}
