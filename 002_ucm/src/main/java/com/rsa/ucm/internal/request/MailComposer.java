/*
 * Composes workflow notification mail text for one self-service request. loadData stores the
 * request and an optional map of workitem data, then looks up the creating principal, security
 * domain and identity source under the IMS proxy subject; it must run before any getter that reads
 * request data. substituteData places this object and those lookups in a Velocity context and
 * evaluates a template, so the public getters supply the values a template reads: HTML links and
 * breaks, formatted dates and request attribute values. IMS lookups run inside
 * SecurityContext.doAs through anonymous or nested PrivilegedExceptionAction classes, and
 * generateSeedFile and getParticipantMailIDs build an attachment and a recipient list.
 */
package com.rsa.ucm.internal.request;

import com.rsa.authmgr.internal.admin.filemgt.dal.FileData;
import com.rsa.authmgr.internal.admin.selfservicetokenmgt.SelfServiceTokenInfoAdministration;
import com.rsa.authmgr.internal.admin.selfservicetokenmgt.dal.SelfServiceTokenInfo;
import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenExporter;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenTypesAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenDeviceType;
import com.rsa.authmgr.internal.admin.tokenmgt.impl.SoftTokenExporterFactory;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.PermissionType;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AdminRole;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationBuilder;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.smtp.Attachment;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.common.ProcessingFailedException;
import com.rsa.ucm.common.UCMEmailI18NHelper;
import com.rsa.ucm.common.WorkflowException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.common.IMSProxy;
import com.rsa.ucm.internal.workflow.WorkflowUtil;
import com.rsa.ucm.internal.workflow.data.Workitem;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.security.auth.Subject;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class MailComposer  {
	
	private final static TraceLog TRACE_LOG = TraceLog.getTraceLogger(MailComposer.class);
	
	public static String BEAN_NAME = "MailComposer";

	
	/**
	 * Set by loadData; every getter that reads attributes, status or workitems dereferences it, so
	 * loadData has to run first.
	 */
	private UCMRequest request = null;

	private Principal principal = null;
	private SecurityDomain secDomain = null;
	private IdentitySource identitySource = null;
	/**
	 * Optional workitem data passed to loadData; when non-null, the failure reason, rejection
	 * reason and approver fallback are read from it. getRequestHistory and getParticipantMailIDs
	 * read it without a null check, so they need a non-null map.
	 */
	private HashMap userData = null;
	/**
	 * Assigned in getGroupName just before the group lookup; the inner
	 * GetPrincipalGroupsPrivilegedExceptionActionImpl calls methods on this field, so it has to be
	 * set before that action runs.
	 */
	private GroupAdministration groupAdmin = null;
 

/**
   	* This method is to load data after constructor is called.
   	* @param tempRequest the request the mail is composed for.
   	* @param tempUserData map which contains additional data
   	* related to the workitem.
   	* @throws SystemException if the data could not be loaded.
   	*/
	
	public void loadData(UCMRequest tempRequest, HashMap tempUserData) throws SystemException {
		// Request and map are stored before the lookups, so they stay set even when a lookup below
		// fails.
		request = tempRequest;
		userData = tempUserData;
		
		try {
			
			// The principal is resolved first; any failure from the three lookups is logged at
			// ERROR and rethrown wrapped in SystemException.
			intializePrincipal();

			intializeSecurityDomain();

			intializeIdentitySource();

		} catch (Exception e) {
			
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR, e);
			}
			
			throw new SystemException(e);
		}
		
	}

	/**
	 * Fetches the SecurityDomain of the request.
	 * 
	 * @throws Exception
	 */
	private void intializeSecurityDomain() throws Exception {
		
		// The domain is looked up by the request's security domain GUID inside doAs, so the call
		// runs as the proxy subject rather than as the caller.
		secDomain = (SecurityDomain) SecurityContext.doAs(((IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME)).getSubject(), new PrivilegedExceptionAction() {
			public SecurityDomain run() throws Exception {
				return ((SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration")).lookup(request.getSecurityDomainIDGuid());
			}
		});
	}

	/**
	 * Fetches the IdentitySource of the request.
	 * 
	 * @throws Exception
	 */
	private void intializeIdentitySource() throws Exception {
		
		identitySource = (IdentitySource) SecurityContext.doAs(((IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME)).getSubject(), new PrivilegedExceptionAction() {
			public IdentitySource run() throws Exception {
				return (IdentitySource) ((IdentitySourceAdministration) ComponentUtils.getBean("IdentitySourceAdministration")).lookup(request.getIdentitySourceIDGuid());
			}
		});
	}

	/**
	 * Fetches the Principal who created the request, or builds one from the
	 * request attributes when the creator is not known.
	 * 
	 * @throws AuthenticationException
	 * @throws UnknownHostException
	 */
	private void intializePrincipal() throws UnknownHostException, AuthenticationException, Exception {
		
		// Without a creator GUID the principal is assembled from request attributes instead of
		// being looked up; getGroupName only searches groups when the principal reports a GUID.
		if (request.getCreatedByGuid() == null) {
			
			
			principal = new Principal();
			principal.setFirstName(getAttributeValue("FIRST_NAME"));
			principal.setLastName(getAttributeValue("LAST_NAME"));
			principal.setUserID(getAttributeValue("LOGINUID"));
			principal.setEmail(getAttributeValue("EMAIL"));
			principal.setIdentitySource(request.getIdentitySourceIDGuid());
			
		} else {

			// Held in a final local so the anonymous action can capture it.
			final GUID guid = (request.getCreatedByGuid());
			
			principal = (Principal) SecurityContext.doAs(((IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME)).getSubject(), new PrivilegedExceptionAction() {
				public Principal run() throws Exception {
					return (Principal) ((PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration")).lookup(request.getIdentitySourceIDGuid(), guid);
				}
			});
			
		}
	}
	
	/**
	 * Returns the rejection date.
	 * 
	 * @return
	 */
	public String getRejectionDate() {
		
		// Uses the request's last modification time as the rejection time, formatted through
		// WorkflowUtil with a default-locale calendar.
		Date rejectedDate = request.getModifiedOn();
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.setTime(rejectedDate);
		return WorkflowUtil.formateDate(cal);
		
	}

	/**
	 * Returns the reason for failure.
	 * 
	 * @return
	 */
	public String getReasonForFailure() {
		
		String failureMessage = "";
		
		// When the map is given only it is consulted, even if it lacks the key; a missing reason
		// becomes an empty string rather than null.
		if (userData == null) {
			failureMessage = getAttributeValue("FAILURE_REASON");
		} else {
			failureMessage = (String)userData.get("FAILURE_REASON");
		}
		
		if (failureMessage == null) {
			failureMessage = "";
		}
		
		return failureMessage;
	}
	
	/**
	 * Returns the reason entered by the workflow participant.
	 * 
	 * @return
	 */
	public String getReasonEnteredByWorkflowParticipant() {
		
		String reason = null;
		
		// Status 3 returns the request notes as they are, possibly null or empty; other statuses
		// read REJECTION_REASON and turn an empty value into null so a template can test for its
		// absence.
		if (request.getStatus() == 3) {
			reason = request.getNotes(); 
		} else {
			if (userData == null) {
				reason = getAttributeValue("REJECTION_REASON");
			} else {
				reason = (String)userData.get("REJECTION_REASON");
			}
			

			if (reason != null &&  reason.length() < 1) {
				reason = null;
			}
		}

		return reason;
	}

	/**
	 * Returns the submitted date.
	 * 
	 * @return
	 */
	public String getSubmittedDate() {
		
		Date submittedDate = request.getCreatedOn();
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.setTime(submittedDate);
		return WorkflowUtil.formateDate(cal);
		
	}
	
	
	/**
	 * Returns the new line
	 * @return
	 */
	public String getNL() {
		// An HTML line break, the same markup the other getters insert between lines.
		return "<br/>";
	
	}
	/**
	 * Returns request type.
	 * @return
	 */
	public String getRequestType() throws WorkflowException {
		
		Locale loc = Locale.getDefault();
		UCMEmailI18NHelper i18NHelper = new UCMEmailI18NHelper(loc);
		// The self-service operation ID serves as the key into the localized mail strings for the
		// default locale.
		return i18NHelper.getUCMI18NString(request.getSelfServiceOperationID());

	}
	
	public String getSMSOttURL() throws WorkflowException {
		
		String url = getIMSConfigValue("ucm.sms.token.ott.url"); 
		// The URL is placed unquoted both as href and as link text: for a value U the result is <A
		// href=U>U</A>.
		return "<A href=" + url + ">" + url + "</A>";
	}
	
	/**
	 * Returns the Group name.
	 * 
	 * @return
	 */
	public String getGroupName() {

		String groupsStr = null;
		Group grpObj = null;
		
		try {
			// Groups are only looked up for a principal with a GUID; otherwise, and also when the
			// principal belongs to no group, the method returns null.
			if (principal.getGuid() != null) {

				// Has to be assigned before doAs, since the inner action reads this field.
				groupAdmin = (GroupAdministration) ComponentUtils.getBean("GroupAdministration");
				Subject subject = ((IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME)).getSubject();

				ArrayList principalGroups = (ArrayList) SecurityContext.doAs(subject, (new GetPrincipalGroupsPrivilegedExceptionActionImpl(principal.getIdentitySource(), principal
						.getGuid())));
				
				if (principalGroups != null) {
					
					// Names are joined with commas and no spaces, so groups A and B give A,B.
					if (principalGroups.size() > 0) {
						groupsStr = "";
					}
					
					for (int index = 0; index < principalGroups.size(); index++) {
						grpObj = (Group) principalGroups.get(index);
						if( index != 0){
							groupsStr = groupsStr + ",";
						}
						groupsStr = groupsStr + grpObj.getName();
					}
				}
				
			}

		} catch (Exception exp) {
			// Any failure, including one thrown by the inner action, is rethrown as
			// SystemException.
			throw new SystemException(exp);
		}

		return groupsStr;
	}
	
	
	/**
	 * Returns Approver Details
	 * @return
	 */
	public String getApprovalDetails() {	
		
		StringBuffer approverDetails = new StringBuffer();
		// Builds one line per workitem in the form approver: notes<br/>, skipping workitems with
		// no approver and WorkPoint entries; returns null when no line was produced.
		Workitem workItemArray[] = request.getWorkitem();
		if (workItemArray == null) {
			return null;
		}
		for (int index = 0; index < workItemArray.length; index++) {
			String workitemStatus  = "";
			if ( workItemArray[index].getNotes() != null) {
				workitemStatus = workItemArray[index].getNotes();				
			}
			
			String approver = workItemArray[index].getResourceID();
			// A workitem without a resource ID falls back to the map entry keyed by its workitem
			// ID.
			if ((approver == null || approver.length() < 1) && userData != null) {
				approver = (String)userData.get(workItemArray[index].getWorkitemID());
			}
			
			if (approver == null || approver.length() < 1) {
				continue;
			}
			
			try {
				// A plain identifier is first converted through RequestUtil.getParticipantString;
				// then only the text before the first opening parenthesis is kept, so X (Y)
				// becomes X followed by a space. If a step throws, the approver text from before
				// that step is used.
				if (!approver.contains("(")) {
					approver = RequestUtil.getParticipantString(approver);
				}
				approver = approver.split("[(]")[0];
			}catch(Exception e) {
				//Ignore
			}
			
			// WorkPoint entries are not listed
			if ( "WorkPoint".equals(approver)) {
				continue;
			}
			String tmpDetails = approver + ": " + workitemStatus + "<br/>";
			approverDetails.append(tmpDetails);
		}
		if (approverDetails.length() > 0) {
			return approverDetails.toString();
		}
	
		return null;
	}
	
	
	
	/**
	 * Returns the approval date of the last workitem.
	 * @return
	 */
	public String getApprovalDate() {	
		
		// The modification date of the last workitem in the array is taken as the approval date; a
		// null array or a null date gives null.
		Workitem workItemArray[] = request.getWorkitem();
		if (workItemArray == null) {
			return null;
		}

		Date approvalDate = workItemArray[workItemArray.length - 1].getWorkitemModifiedOn();
		if (approvalDate == null) {
			return null;
		}
				
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.setTime(approvalDate);
		
		return WorkflowUtil.formateDate(cal);
		
	}
	
	public String getTokenType() {
		String tokenType = null;	
		// Null when the token info lookup failed or found nothing.
		SelfServiceTokenInfo selfServiceTokenInfo = getSelfServiceTokenInfo();
		if (selfServiceTokenInfo != null) {
			tokenType = selfServiceTokenInfo.getFriendlyName();
		}
		return tokenType;		
	}
	
	public String getEnablementURL() {
		// Wrapped as a link the same way as getSMSOttURL.
		String url = getIMSConfigValue("ucm.enablement.url");
	
		return "<A href=" + url + ">" + url + "</A>";
	}
	
	public String getSelfserviceConsoleURL() {
		String url = getIMSConfigValue("ucm.selfservice.console.url");
		// A missing setting yields null instead of a link, which lets a template skip the line.
		if (url == null) {
			return null;
		}
		return "<A href=" + url + ">" + url + "</A>";
	}
	
	public String getWorkflowParticipantConsoleURL() {
		String url = getIMSConfigValue("ucm.participant.console.url");
		if (url == null) {
			return null;
		}
		return "<A href=" + url + ">" + url + "</A>";
	}

	
	public String getEnablementCode() {		
		
		// Returned as stored, null when the attribute is absent.
		return getAttributeValue("TOKEN_ACTIVATION_CODE");
		
	}
	
	public String getDownloadURL() {
		
		String tmpURL = null;
		
		SelfServiceTokenInfo selfServiceTokenInfo = getSelfServiceTokenInfo();
		if (selfServiceTokenInfo != null) {
			tmpURL = selfServiceTokenInfo.getClientAppURL();
		}
		
		// Null or empty URLs are returned unchanged so that no link is produced.
		if (tmpURL == null || tmpURL.equals("")){
			return tmpURL;
		}
		
		return "<A href=" + tmpURL + ">" + tmpURL + "</A>";

	}
	
	public String getHelpLink() {
		String tmpURL = null;
		
		SelfServiceTokenInfo selfServiceTokenInfo = getSelfServiceTokenInfo();
		if (selfServiceTokenInfo != null) {
			tmpURL = selfServiceTokenInfo.getDeviceHelpDocURL();
		}
		
		if (tmpURL == null || tmpURL.equals("")){
			return tmpURL;
		}
		
		return "<A href=" + tmpURL + ">" + tmpURL + "</A>";

	}


	public String getSerialNumber() {
		String serialNo = getAttributeValue("TOKEN_SERIAL_NUMBER");
		// An empty serial number is turned into null, like an absent one.
		if (serialNo == null || serialNo.length() < 1) {
			serialNo = null;
		}		
		
		return serialNo;
	}
	
	/**
	 * This method is to get information saying whether the created token
	 * is CTkiP token or not.
	 *  
	 * @return true if it is CTKIP token.
	 */
	public boolean getTokenTypeCtkip() {
		boolean isCtkipToken = false;
		String seedingType = getAttributeValue("defaultSeeding");
		// Only the exact value remoteKey counts; an absent attribute gives false.
		if (seedingType != null && seedingType.equals("remoteKey")) {
			isCtkipToken = true;
		}		

		return isCtkipToken;
	}
	
	public String getCtkipCode() {
		return getAttributeValue("CTKIP_AUTH_CODE");
		
	}
	
	/**
	 * Returns the additional e-mail comments of the request with line
	 * breaks turned into HTML breaks.
	 * 
	 * @return
	 */
	public String getAdditionalEmailComments() {
		
		// Empty comments become null. Replacement only happens when the text holds at least one
		// CRLF pair, and the search string passed to replace is the single newline taken from that
		// match, so a\r\nb becomes a\r<br/>b.
		String comments = getAttributeValue("EMAIL_COMMENTS");
		if (comments == null || comments.length() < 1) {
			comments = null;
		} else {
			Pattern patt = Pattern.compile("\r\n");
			Matcher matcher = patt.matcher(comments);

			if(matcher.find()){
				String replacePattern = matcher.group().substring(1);
				comments =  replace(comments, replacePattern, "<br/>");
			} 
			
		}		
		
		return comments;
	}

	/**
	 * Returns the CT-KIP key generation URL as a link.
	 * 
	 * @return
	 */
	public String getCtkipURL() {
		// Returns the key generation URL as a link, or null when the attribute is absent.
		String url = getAttributeValue("CTKIP_TOKEN_KEY_GENERATION_URL");
		if (url == null) {
			return null;
		}
		
		return "<A href=" + url + ">" + url + "</A>";
	}


	/**
	 * Returns the request history.
	 * 
	 * @return
	 */
	public String getRequestHistory() {
		
		String reqHistory = null;
		
		// Reads the map without a null check, so loadData must have received a non-null map.
		reqHistory = (String)userData.get("REQUEST_HISTORY");
		
		return reqHistory;
	}
	
	/**
	 * Returns information saying whether the request is rejectecd or not..
	 * @return
	 */
	public boolean getRejected() {
		// Every status except 3 counts as rejected.
		boolean rejected = true;
		
		if (request.getStatus() == 3) {
			rejected= false;
		}
		
		return rejected;
	}
	
	
	/**
	 * Returns a value from the UCM configuration.
	 * 
	 * @return
	 */
	public String getConfigValue(final String attributeName) {

		Map ucmConfig = null;

		try {

			// Each call fetches the whole ucm configuration map again under the proxy subject and
			// returns one entry cast to String, null when the key is absent; lookup failures are
			// logged and rethrown as SystemException.
			ucmConfig = (Map) SecurityContext.doAs(((IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME)).getSubject(), new PrivilegedExceptionAction() {
				public Object run() throws Exception {
					return ((UCMConfiguration) ComponentUtils.getBean("UCMConfiguration")).getConfiguration("ucm");
				}
			});

		} catch (Exception e) {
			
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR, e);
			}
			throw new SystemException(e);			
		}

		return (String) ucmConfig.get(attributeName);
	}

	/**
	 * Returns a value from the IMS configuration built by the UCM config builder.
	 * 
	 * @return
	 */
	public String getIMSConfigValue(final String attributeName) {
		Map ucmConfig = null;

		try {
			
			// Same pattern as getConfigValue, but the map is built by ConfigurationService from
			// the UCMConfigBuilder bean; the URL getters read their settings from here.
			ucmConfig = (Map) SecurityContext.doAs(((IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME)).getSubject(), new PrivilegedExceptionAction() {
				public Object run() throws Exception {
					return ((ConfigurationService) ComponentUtils.getBean("ConfigurationService")).getConfiguration((ConfigurationBuilder) ComponentUtils.getBean("UCMConfigBuilder"));
				}
			});

		} catch (Exception e) {
			
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR, e);
			}
			
			throw new SystemException(e);			
		}

		return (String) ucmConfig.get(attributeName);
	}
	
	/**
	 * Returns the substituted data.
	 * @param inEmailTemplate
	 * @return
	 * @throws Exception
	 */
	public String substituteData(String inEmailTemplate) throws Exception {
		
		String returnString = "";

		// Velocity is initialised on each call before the template is evaluated.
		Velocity.init();
		VelocityContext context = new VelocityContext();
		// Keys are the simple class names, so a template reads this object as $MailComposer and
		// the lookups as $Principal, $SecurityDomain, $IdentitySource and $UCMRequest; Velocity
		// resolves a reference such as $MailComposer.groupName to getGroupName.
		context.put(MailComposer.class.getSimpleName(), this);
		context.put(Principal.class.getSimpleName(), principal);
		context.put(SecurityDomain.class.getSimpleName(), secDomain);
		context.put(IdentitySource.class.getSimpleName(), identitySource);
		context.put(UCMRequest.class.getSimpleName(), request);

		StringWriter outputWriter = new StringWriter();

		// The class simple name is the log tag Velocity uses when it reports errors in this
		// template.
		Velocity.evaluate(context, outputWriter, this.getClass().getSimpleName(), inEmailTemplate);
		returnString = outputWriter.toString();

		outputWriter.close();
		
		
		return returnString;
	}
	
	
	public Attachment generateSeedFile() {
		// Seed files are only produced for software tokens; every other category, and any failure
		// below, yields null.
		String category = getAttributeValue("TOKEN_CATEGORY");
		if (category != null && category.equals("software")) {
			try {
				GUID fileGUID;
				String seedFileId = getAttributeValue("SEED_FILE_ID");
				String pluginModuleName = getAttributeValue("SW_TOKEN_PLUGIN_MODULE_NAME");
				// Both the seed file ID and the plugin module name are needed to locate the file
				// through the exporter.
				if (seedFileId == null || (pluginModuleName == null)) {
					return null;
				}
				fileGUID = GUID.parse(seedFileId);
				Subject subject = ((IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME)).getSubject();
				FileData fileData = (FileData) SecurityContext.doAs(subject, new GetSeedFileDataPrivilegedExceptionActionImpl(
						fileGUID, pluginModuleName));
				byte[] fileContent = fileData.getFileContent().getContent();
				
				if ( fileContent == null ){
					return null;
				}
				
				String fileName = fileData.getFileName();
				if ( fileName == null ) {
					return null;
				}
				
				// Default attachment name is the serial number, an underscore and the stored file
				// name, so S and F.zip give S_F.zip.
				String attachFileName = this.getSerialNumber() + "_" + fileName; 
				String tokenTypeKey = getAttributeValue("TOKEN_TYPE_KEY");
				String seedFileFormat = getConfigValue("ucm.token.seedFileFormat");
				String prefix = null; 
				// BlackBerry seed files get an "x-rimdevice" prefix
				SoftTokenDeviceType tokenType  =
					(SoftTokenDeviceType)SecurityContext.doAs(subject,   new GetSoftTokenDeviceTypePrivilegedExceptionActionImpl(GUID.parse(tokenTypeKey)));
				String familyKey = tokenType.getFamilyKey();
				if ( familyKey != null &&
						familyKey.equals("BlackBerry") ) {
					prefix = "x-rimdevice";
				}
				// For BlackBerry devices or the sdtid seed format the stored content is read as a
				// zip archive and only its first entry is attached.
				if ( prefix != null || seedFileFormat.equals("sdtid") ) {
					ZipInputStream zipin  = new ZipInputStream(new ByteArrayInputStream(fileContent));
					ZipEntry entry = zipin.getNextEntry();
					// With an entry present, its name replaces the default name, prefixed for
					// BlackBerry, and its bytes replace the content; an entry with no bytes gives
					// null. With no entry the original name and bytes are kept.
					if ( entry != null ){
						attachFileName = entry.getName();
						if ( prefix != null && !prefix.trim().equals("") ) {
							attachFileName = prefix + attachFileName;
						}
						int size = 0;
					    byte[] buffer = new byte[1024];
					    ByteArrayOutputStream out = new ByteArrayOutputStream();

					    // Copies the entry in 1024-byte chunks until read reports no more data.
					    while ( (size = zipin.read(buffer)) > 0) {
			                out.write(buffer, 0, size);
			            }
					    if ( out.size() > 0) {
						    fileContent = out.toByteArray();
						    out.close();
					    } else {
					    	return null;
					    }
					}
					zipin.close();
				}
				Attachment attach = new Attachment(fileContent, "application/octet-stream", attachFileName);
				return attach;
			} catch (GUID.UnknownGUIDTypeException e) {
				if (TRACE_LOG.isEnabled(Level.ERROR)) {
					TRACE_LOG.log(Level.ERROR, e);
				}
			} catch (IOException e) {
				if (TRACE_LOG.isEnabled(Level.ERROR)) {
					TRACE_LOG.log(Level.ERROR, e);
				}
			}
			catch (InvalidArgumentException e) {
				if (TRACE_LOG.isEnabled(Level.ERROR)) {
					TRACE_LOG.log(Level.ERROR, e);
				}
			} catch ( Exception e) {
				if (TRACE_LOG.isEnabled(Level.ERROR)) {
					TRACE_LOG.log(Level.ERROR, e);
				}
			}
		}
		return null;
	}
	
	public String getAttributeValue(String attributeName) {
		
		String attributeValue = null;
		
		// Linear scan by exact, case-sensitive name; the first match wins and its value is cast to
		// String, and an absent name gives null.
		UCMAttribute[] ucmAttributes = request.getAttribute();
		for (int index = 0; index < ucmAttributes.length; index++) {
			if (ucmAttributes[index].getName().equals(attributeName)) {
				attributeValue = (String) ucmAttributes[index].getValue();
				break;
			}
		}
		
		return attributeValue;
	}	

	public String getParticipantMailIDs() throws UnknownHostException, GUID.UnknownGUIDTypeException, AuthenticationException, Exception {
		
		// Approver workitems look for roles with APPROVE_UCMREQUEST; only the explicit value false
		// switches to DISTRIBUTE_UCMREQUEST, so an absent entry counts as an approver workitem.
		String isApprover = (String)userData.get("IS_APPROVER_WORKITEM");
		final PermissionType ucm_permissionTypes[] = new PermissionType[1];
		if (isApprover != null && isApprover.equals("false")) {
			ucm_permissionTypes[0] = PermissionType.getPermissionType("DISTRIBUTE_UCMREQUEST");
		} else {
			ucm_permissionTypes[0] = PermissionType.getPermissionType("APPROVE_UCMREQUEST");
		}
		final AdminRoleAdministration roleAdmin = (AdminRoleAdministration)ComponentUtils.getBean("AdminRoleAdministration");

		String objIsNotifyParentOfParticipant = getConfigValue("ucm.notify.parent.participant");
		boolean isParentParticipantRequired = true;
		// Any value other than no keeps parent participants in the role search.
		if (objIsNotifyParentOfParticipant.equals("no")) {
			isParentParticipantRequired = false;
		}
		final boolean includeParentParticipant = isParentParticipantRequired;
		Subject subjectObj = ((IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME)).getSubject();

		getConfigValue("");
		// The search returns the roles for the request's security domain that carry the chosen
		// permission; the loop below casts each element to GUID.
		List adminRoles = (List) SecurityContext.doAs(subjectObj, new PrivilegedExceptionAction() {
			public List run() throws Exception {

				return roleAdmin.search(request.getSecurityDomainIDGuid(), ucm_permissionTypes, includeParentParticipant);

			}
		});

		

		final SecurityDomain sd = ((SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration")).trustedLookup(request.getSecurityDomainIDGuid());

		String strNotifySuperAdmin = getConfigValue("ucm.notify.superAdmin");
		// When set to yes, super-admin roles found under the domain's top-level ID, at most 100,
		// are appended by key to the same list.
		if (strNotifySuperAdmin.equals("yes")) {
			 ucm_permissionTypes[0] = PermissionType.ROOT_PERMISSION;
			AdminRole[] adminRolesWithSuperAdmin = (AdminRole[])SecurityContext.doAs(subjectObj, new PrivilegedExceptionAction(){
				public Object run() throws Exception {
					return roleAdmin.search(sd.getTopLevelId(), Filter.equal("SUPER_ADMIN",true),100);
				}
			});
			
			for (int counterLT = 0; counterLT < adminRolesWithSuperAdmin.length; counterLT++) {
				adminRoles.add(adminRolesWithSuperAdmin[counterLT].getKey());
			}
		}

		// Emails of every principal holding each role are joined with commas; principals without
		// an email are skipped, a principal in several roles appears once per role, and no roles
		// give an empty string.
		StringBuilder participantMailIDs = new StringBuilder();
		for(final Iterator adminRoleIterator = adminRoles.iterator();adminRoleIterator.hasNext();) {
			final GUID adminRoleGuid = (GUID) adminRoleIterator.next();
			final Principal[] principalsMF = (Principal[]) SecurityContext.doAs(subjectObj , new PrivilegedExceptionAction(){
				public Object run() throws Exception {
					return roleAdmin.getPrincipalsWithAdminRole(adminRoleGuid);
				}
			});

			
			for (int counterLT = 0; counterLT < principalsMF.length; counterLT++) {
				if (principalsMF[counterLT].getEmail() !=  null) {
					if (participantMailIDs.length() > 0) {
						participantMailIDs.append(",");
					}
					participantMailIDs.append(principalsMF[counterLT].getEmail());
				}
			}
		}

		return participantMailIDs.toString();
	}
	
	
	/**
	 * Replaces each occurrence of pattern left to right, but stops at the first occurrence whose
	 * preceding text since the last match ends with a period and copies the rest unchanged. With
	 * pattern newline, x\ny.\nz becomes x<br/>y.\nz. A null str is returned as null.
	 */
	private String replace(String str, String pattern, String replace) {
		String result = str;
		if (str != null) {
			int start = 0;
			int end = 0;
			final StringBuffer result1 = new StringBuffer();

			final int length = pattern.length();
			while ((end = str.indexOf(pattern, start)) != -1) {

				String beforeStr = str.substring(start, end);

				if (beforeStr.endsWith(".")) {
					break;
				}
				result1.append(str.substring(start, end));
				result1.append(replace);
				start = end + length;
			}

			result1.append(str.substring(start));
			result = result1.toString();
		}
		return result;
	}
	
	
	/**
	 * Looks up display data for the request's token type; a missing or unparsable TOKEN_TYPE_KEY
	 * or any lookup failure is logged and gives null, which the callers treat as no data.
	 */
	private SelfServiceTokenInfo getSelfServiceTokenInfo() {
		
		String tokenTypeKey = getAttributeValue("TOKEN_TYPE_KEY");
		String tokenCategory = getAttributeValue("TOKEN_CATEGORY");
		SelfServiceTokenInfo selfServiceTokenInfo = null;
		IMSProxy imsProxy = ((IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME));
						
		try {
			selfServiceTokenInfo = (SelfServiceTokenInfo) SecurityContext.doAs(imsProxy.getSubject(), new GetSelfServiceTokenInfoPrivilegedExceptionActionImpl(GUID.parse(tokenTypeKey), tokenCategory));
		} catch (Exception e) {
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR, e);
			}
		}
		
		return selfServiceTokenInfo;
		
	}

	// Fetches the SoftTokenDeviceType for this TokenTypeKey
	private static class GetSoftTokenDeviceTypePrivilegedExceptionActionImpl implements PrivilegedExceptionAction {

		/**
		 * Run through doAs: looks up the soft token device type by key and turns data store,
		 * privilege and not-found errors into InvalidArgumentException.
		 */
		GUID tokenTypeKeyGUID = null;
		SoftTokenDeviceType softTokenDeviceType = null;

		GetSoftTokenDeviceTypePrivilegedExceptionActionImpl(GUID tokenTypeKeyGUID) {
			this.tokenTypeKeyGUID = tokenTypeKeyGUID;
		}

		public Object run() throws InvalidArgumentException {
			try {

				softTokenDeviceType = 
					((TokenTypesAdministration)ComponentUtils.getBean("TokenTypesAdministration")).lookupSoftTokenDeviceType(tokenTypeKeyGUID);

			} catch (UnexpectedDataStoreException e) {
				throw new InvalidArgumentException(e.getMessage(), "UNEXPECTED_DATASORE_FAILURE");
			} catch (InsufficientPrivilegeException e) {
				throw new InvalidArgumentException(e);
			} catch (DataNotFoundException e) {
				throw new InvalidArgumentException(e);
			}

			return softTokenDeviceType;
		}
	}

	// Fetches the SelfServiceTokenInfo for this token type key and category
	private static class GetSelfServiceTokenInfoPrivilegedExceptionActionImpl implements PrivilegedExceptionAction {

		/**
		 * The category hardware is looked up by token type, any other category by soft token
		 * device type; checked lookup errors become InvalidArgumentException.
		 */
		GUID tokenTypeKeyGUID = null;
		String tokenCategory = null;
		SelfServiceTokenInfo selfServiceTokenInfo = null;

		GetSelfServiceTokenInfoPrivilegedExceptionActionImpl(GUID tokenTypeKeyGUID, String tokenCategory) {
			this.tokenTypeKeyGUID = tokenTypeKeyGUID;
			this.tokenCategory = tokenCategory;
		}

		public Object run() throws InvalidArgumentException {
			try {
				SelfServiceTokenInfoAdministration selfServiceTokenInfoAdmin = ((SelfServiceTokenInfoAdministration) ComponentUtils.getBean("SelfServiceTokenInfoAdministration"));
				
				if (tokenCategory.equals("hardware")) {
					selfServiceTokenInfo = selfServiceTokenInfoAdmin.lookupByTokenType(tokenTypeKeyGUID);
				} else {
					selfServiceTokenInfo = selfServiceTokenInfoAdmin.lookupBySoftTokenDeviceType(tokenTypeKeyGUID);
				}

			} catch (UnexpectedDataStoreException e) {
				throw new InvalidArgumentException(e.getMessage(), "UNEXPECTED_DATASORE_FAILURE");
			} catch (InsufficientPrivilegeException e) {
				throw new InvalidArgumentException(e);
			} catch (DataNotFoundException e) {
				throw new InvalidArgumentException(e);
			}

			return selfServiceTokenInfo;
		}
	}
		
	/**
	 * PrivilegedExceptionAction for fetching the groups for a given user principal.
	 */
	class GetPrincipalGroupsPrivilegedExceptionActionImpl implements PrivilegedExceptionAction {

		/**
		 * Non-static so run can use the outer groupAdmin; run resolves each group GUID the
		 * principal is a member of into a Group, returns them in that order, and turns privilege
		 * and not-found errors into ProcessingFailedException.
		 */
		GUID identitySrcGUID = null;

		GUID principalGUID = null;

		ArrayList groupList = null;

		/**
		 * This constructor sets the object attributes values which are going to be the method params.
		 * 
		 * @param identitySrcGUID
		 *            identity source GUID
		 * @param principalGUID
		 *            user principal GUID
		 */
		GetPrincipalGroupsPrivilegedExceptionActionImpl(GUID identitySrcGUID, GUID principalGUID) {
			this.identitySrcGUID = identitySrcGUID;
			this.principalGUID = principalGUID;
		}

		public Object run() throws ProcessingFailedException {
			try {
				GUID[] grpGUIDs = groupAdmin.getMemberOfGroupsForPrincipal(identitySrcGUID, principalGUID, true);
				groupList = new ArrayList(grpGUIDs.length);
				Group tempGroup = null;

				for (int index = 0; index < grpGUIDs.length; index++) {
					tempGroup = groupAdmin.lookup(identitySrcGUID, grpGUIDs[index]);
					groupList.add(tempGroup);
				}
			} catch (InsufficientPrivilegeException insError) {
				throw new ProcessingFailedException(insError);
			} catch (DataNotFoundException dataNotFoundError) {
				throw new ProcessingFailedException(dataNotFoundError);
			}

			return groupList;
		}

	}
	
	/**
	 * Creates an exporter for the named plugin module and reads the soft token file by its GUID;
	 * checked errors from either step become ProcessingFailedException, and the returned FileData
	 * is what generateSeedFile unpacks.
	 */
	static class GetSeedFileDataPrivilegedExceptionActionImpl implements PrivilegedExceptionAction {

		GUID fileGUID = null;

		FileData fileData = null;

		SoftTokenExporter softTokenExporter = null;
		
		SoftTokenExporterFactory exporterFactory = null;

		String pluginModuleName = null;

		GetSeedFileDataPrivilegedExceptionActionImpl(GUID fileGUID, String pluginModuleName) {
			this.fileGUID = fileGUID;
			this.pluginModuleName = pluginModuleName;
		}

		public Object run() throws ProcessingFailedException {

			try {
				
				
				 exporterFactory = (SoftTokenExporterFactory) ComponentUtils
						.getBean("SoftTokenExporterFactory");
				 
				softTokenExporter = exporterFactory.createExporter(pluginModuleName);
				 
				fileData = softTokenExporter.getSoftTokenFile(fileGUID);
				
			} catch (UnexpectedDataStoreException e) {
				throw new ProcessingFailedException(e.getMessage(), "UNEXPECTED_DATASORE_FAILURE");
			} catch (InsufficientPrivilegeException e) {
				throw new ProcessingFailedException(e);
			} catch (DataNotFoundException e) {
				throw new ProcessingFailedException(e);
			} catch (InvalidArgumentException e) {
				throw new ProcessingFailedException(e);
			}

			return fileData;
		}

	}
	
}
