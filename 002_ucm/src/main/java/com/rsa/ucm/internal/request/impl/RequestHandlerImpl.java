/*
 * Coordinates the life cycle of self-service requests across a request data store, a workflow
 * engine, permission checks, audit logging and email notification. addUCMRequest checks the
 * license and picks a process definition for the request's self-service operation. It then
 * validates the request, stores it with its attributes, and either starts a workflow process for
 * it or processes it directly through SelfServiceOperationsManager. Other methods read requests
 * back (singly, by provisionee or by filtered search), update them, complete or bulk-complete
 * their workitems, and cancel them, auditing the outcome. Every workflow call passes the
 * command-client credentials taken from WorkflowAuthenticationInfo. The three collaborators held
 * in fields must be set through the setters before the request methods are used.
 */
package com.rsa.ucm.internal.request.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.common.UniqueIDGenerator;
import com.rsa.ims.common.search.FilterCloner;
import com.rsa.ims.common.search.FilterSQL;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.license.LicenseCheckResult;
import com.rsa.ims.license.LicenseService;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditContext;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.simple.SimpleUserDetails;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.smtp.AsyncSMTPService;
import com.rsa.ims.smtp.SMTPMessage;
import com.rsa.license.LicenseException;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.common.ProcessingFailedException;
import com.rsa.ucm.common.UCMEmailI18NHelper;
import com.rsa.ucm.common.WorkflowException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.RequestType;
import com.rsa.ucm.internal.admin.data.SelfServiceOperation;
import com.rsa.ucm.internal.common.IMSProxy;
import com.rsa.ucm.internal.common.UCMAdminActionKey;
import com.rsa.ucm.internal.common.UCMReasonKey;
import com.rsa.ucm.internal.common.UCMSystemActionKey;
import com.rsa.ucm.internal.common.WorkflowAuthenticationInfo;
import com.rsa.ucm.internal.notification.UCMEmailTemplateAdministration;
import com.rsa.ucm.internal.notification.data.UCMEmailTemplate;
import com.rsa.ucm.internal.request.MailComposer;
import com.rsa.ucm.internal.request.RequestAuthorization;
import com.rsa.ucm.internal.request.RequestHandler;
import com.rsa.ucm.internal.request.RequestUtil;
import com.rsa.ucm.internal.request.dal.RequestHandlerAccess;
import com.rsa.ucm.internal.request.dal.UCMRequestAccessDTO;
import com.rsa.ucm.internal.request.dal.UCMRequestDataAccessDTO;
import com.rsa.ucm.internal.workflow.WorkflowService;
import com.rsa.ucm.internal.workflow.data.Activity;
import com.rsa.ucm.internal.workflow.data.ProcessDefinition;
import com.rsa.ucm.internal.workflow.data.ProcessInstance;
import com.rsa.ucm.internal.workflow.data.Workitem;
import com.rsa.ucm.request.RequestManagementConverter;
import com.rsa.ucm.ssointegration.SelfServiceOperationsManager;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.security.PrivilegedExceptionAction;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.security.auth.Subject;

/**
 * This class is used as the proxy for performing all operations with respect to UCM Request entity.
 * 
 */
public class RequestHandlerImpl implements RequestHandler
{

    /**
     * Trace logger for diagnostics. Each error-level write is guarded by isEnabled, so the message
     * is only fetched when that level is on.
     */
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(RequestHandlerImpl.class);
    // Log
    private static AuditLog audit = AuditLogFactory.getLog(RequestHandlerImpl.class);

    // Data Access components
    private RequestHandlerAccess requestHandlerAccess;

    /**
     * Workflow engine used to read process definitions, to create, query and cancel process
     * instances, and to read, annotate and complete workitems.
     */
    private WorkflowService workFlowService;

    /**
     * Decides whether the current principal holds a named permission (VIEW, CANCEL, APPROVE or
     * DISTRIBUTE) in a security domain and identity source. The read, cancel, update and
     * completion paths consult it with different permission names.
     */
    private RequestAuthorization requestAuthorization;

    /**
     * Resource name passed to Authorization.filterVisibleDomains, so that a search covers only the
     * security domains in which this resource is visible to the caller.
     */
    private static final String UCM_RESOURCE = "UCMREQUEST";

    /**
     * This method is used for adding the UCM Request data to underlying data store
     * 
     * @param request
     *            UCMRequest object
     * @return UCMRequest
     * @throws InvalidArgumentException
     * @throws ProcessingFailedException
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     */
    public UCMRequest addUCMRequest(UCMRequest request) throws InvalidArgumentException,
            ProcessingFailedException, DataNotFoundException, InsufficientPrivilegeException
    {
        // The whole body sits in one try, so the catch blocks at the end can sort failures.
        // Argument and license errors pass through unchanged, processing failures are audited and
        // rethrown, and anything else is audited and wrapped in SystemException.
        try
        {
            // Set when the request carries a REQUEST_ID attribute, that is, when it refers to an
            // already stored request. It later routes validation and direct processing to
            // rootRequest instead of the incoming request.
            boolean nonWorkFlowUCMRequest = false;
            String requestID = null;
            UCMRequestAccessDTO requestDetails;
            // Stays null unless a usable process definition is found. Null or empty later means
            // the request is handled without a workflow.
            String processDefinitionID = null;
            // Filled only on the workflow branch and reused there for createProcessInstance and
            // getWorkitems.
            String cmdClient = null;
            String cmdPassword = null;
            Principal principal = null;

            // Object validation
            if (null == request)
            {
                throw new InvalidArgumentException("Request Object is null",
                        "INSUFFICIENT_DATA");
            }

            // Copy of the incoming request enriched with the referenced stored request. It stays
            // null when no REQUEST_ID attribute is present.
            UCMRequest rootRequest = null;
            // If a request ID is passed as attribute, attach the data of that request to a copy of
            // the current request
            if (request.getAttribute() != null)
            {
                UCMAttribute[] attributes = request.getAttribute();
                for (int count = 0; count < attributes.length; count++)
                {
                    if (attributes[count] != null)
                    {
                        if (attributes[count].getName().equals("REQUEST_ID"))
                        {
                            // The value's string form is the referenced ID. The loop does not stop
                            // at a match, so if several REQUEST_ID attributes appear, the last one
                            // determines rootRequest.
                            requestID = attributes[count].getValue().toString();
                            if (requestID != null)
                            {
                                nonWorkFlowUCMRequest = true;
                                rootRequest = (UCMRequest) request.clone();
                                // Reads the referenced request row and its attribute rows from the
                                // store. It rebuilds a UCMRequest from them, with no workitems, to
                                // embed in the copy.
                                UCMRequestAccessDTO ucmRequestDTO = requestHandlerAccess
                                        .getUCMRequestDetails(requestID);
                                UCMRequestDataAccessDTO[] ucmRequestAttDTO = requestHandlerAccess
                                        .getUCMRequestAttributeDetails(requestID);

                                UCMRequest parentRequest = RequestManagementConverter.convert(
                                        ucmRequestDTO, ucmRequestAttDTO, null);

                                // Add UCM Request object as the attribute list
                                UCMAttribute[] tempRootRequestAttributes = rootRequest
                                        .getAttribute();
                                // The copy gets an array one slot longer than the original
                                // attributes. For example, three attributes become a four-element
                                // array: indexes 0 to 2 hold fresh attributes with the same names
                                // and values, and index 3 holds REQUEST_DATA.
                                UCMAttribute[] rootRequestAttributes = new UCMAttribute[tempRootRequestAttributes.length + 1];
                                for (int count1 = 0; count1 < tempRootRequestAttributes.length; count1++)
                                {
                                    rootRequestAttributes[count1] = new UCMAttribute();
                                    rootRequestAttributes[count1]
                                            .setName(tempRootRequestAttributes[count1].getName());
                                    rootRequestAttributes[count1].setValues(tempRootRequestAttributes[count1]
                                            .getValues());
                                }
                                rootRequestAttributes[tempRootRequestAttributes.length] = new UCMAttribute();
                                rootRequestAttributes[tempRootRequestAttributes.length]
                                        .setName("REQUEST_DATA");
                                rootRequestAttributes[tempRootRequestAttributes.length].setValue(parentRequest);

                                // Only rootRequest receives REQUEST_DATA. The incoming request
                                // keeps its own attributes, and it is the one converted and stored
                                // further down.
                                rootRequest.setAttribute(rootRequestAttributes);
                            }
                            else
                            {
                                nonWorkFlowUCMRequest = false;
                            }
                        }
                    }
                }
            }

            // Check License
            LicenseCheckResult licenseCheckResult = checkLicense();
            // The license check runs before any configuration lookup or storage, so an unlicensed
            // call stores nothing. A null result is audited with the amtokenprovisioning feature
            // name and turned into a LicenseException, which the catch below lets through without
            // a second audit.
            if (null == licenseCheckResult)
            {
                audit.logSystemEvent(UCMSystemActionKey.UCM_LICENSE_CHECK, Result.FAIL,
                        UCMReasonKey.UCM_TOKEN_PROVISIONING_NOT_LICENSED,
                        new String[] { "amtokenprovisioning" });
                throw new LicenseException(
                        "License error, TokenProvisioning not found",
                        "UCM_LICENSE_STRATEGY_NOT_FOUND", new Object[0]);
            }

            // Fetch the details of self service operation associated with request
            UCMConfiguration ucmConfiguration = (UCMConfiguration) ComponentUtils
                    .getBean("UCMConfiguration");

            // The self-service operation named by the request supplies the candidate process
            // definitions.
            SelfServiceOperation selfServiceOperationDetails = ucmConfiguration
                    .getSelfServiceOperation(request.getSelfServiceOperationID());
            ProcessDefinition[] processDefinitionArray = selfServiceOperationDetails
                    .getProcessDefinition();

            // A process definition is chosen only when the license result equals 0. With any other
            // result, or when the operation has no definitions, processDefinitionID stays null and
            // the request takes the path without a workflow.
            if (processDefinitionArray != null
                    && processDefinitionArray.length > 0
                    && licenseCheckResult.getResult() == 0)
            {
                for (int count = 0; count < processDefinitionArray.length; count++)
                {
                    // The first definition whose available status is the string "1" wins. Later
                    // definitions are not examined after the break.
                    if (processDefinitionArray[count].getAvailableStatus().equals("1"))
                    {
                        processDefinitionID = processDefinitionArray[count]
                                .getProcessDefinitionID();
                        break;
                    }
                }
            }

            // Load principal data of the requestor
            if (request.getCreatedByGuid() != null)
            {
                // The creator lookup is best effort. If the proxy, the subject or the lookup
                // fails, principal stays null and the create audit event is logged without the
                // creator's details.
                try
                {
                    IMSProxy proxy = (IMSProxy) ComponentUtils
                            .getBean(IMSProxy.BEAN_NAME);
                    Subject subject = proxy.getSubject();

                    principal = loadPrincipal(request.getCreatedByGuid(), subject);

                    // The audit context's user details are filled from the creator only when none
                    // exist or they lack a login name. A caller already identified in the context
                    // is left as it is.
                    SimpleUserDetails userDetails = (SimpleUserDetails) AuditContext
                            .getValue(AuditContext.Key.USER_DETAILS);
                    if (null == userDetails || null == userDetails.getLoginName())
                    {
                        userDetails = new SimpleUserDetails();
                        userDetails.id = principal.getGuid().getId();
                        userDetails.loginName = principal.getUserID();
                        AuditContext.setValue(AuditContext.Key.USER_DETAILS, userDetails);
                    }
                }
                catch (Exception e)
                {
                }
            }

            // Get the Client's IP address
            String clientIP = (String) AuditContext.getValue(AuditContext.Key.CLIENT_ADDRESS);

            // When the audit context has no client address, or holds "Unknown", the first
            // CLIENT_IP attribute of the request becomes the audit address, provided it is not
            // blank.
            if (null == clientIP || clientIP.trim().equals("Unknown"))
            {
                String sourceIPAddress = null;
                String client_ip = null;
                UCMAttribute[] attrs = null;

                attrs = request.getAttribute();
                if (attrs != null && attrs.length > 0)
                {
                    for (int i = 0; i < attrs.length; i++)
                    {
                        if ("CLIENT_IP".equals(attrs[i].getName()))
                        {
                            client_ip = (String) attrs[i].getValue();
                            break;
                        }
                    }

                    sourceIPAddress = client_ip;

                    if (null != sourceIPAddress && !sourceIPAddress.trim().equals(""))
                    {
                        // This will be used for audit purposes
                        AuditContext.setValue(AuditContext.Key.CLIENT_ADDRESS, sourceIPAddress);
                    }
                }
            }

            // Validate request
            SelfServiceOperationsManager selfServiceOperationsManager = (SelfServiceOperationsManager) ComponentUtils
                    .getBean("SelfServiceOperationsManager");

            // Self service operation based validation gets called if no process is associated
            if ((processDefinitionID == null || processDefinitionID.equals("")))
            {
                // Without a process definition, the request is validated once through the
                // self-service operation. A linked request is validated as rootRequest, so the
                // validator also sees its REQUEST_DATA attribute.
                if (nonWorkFlowUCMRequest)
                {
                    selfServiceOperationsManager.validateRequest(rootRequest);
                }
                else
                {
                    selfServiceOperationsManager.validateRequest(request);
                }
            }
            else
            {
                // Initiate validation for all activities associated with process definition
                WorkflowAuthenticationInfo authInfo = (WorkflowAuthenticationInfo) ComponentUtils
                        .getBean(WorkflowAuthenticationInfo.BEAN_NAME);
                // These command-client credentials are reused for the later createProcessInstance
                // and getWorkitems calls on the same request.
                cmdClient = authInfo.getCmdClientUser();
                cmdPassword = authInfo.getCmdClientPassword();

                // The full process definition is fetched so that the PRE_REQUEST user data of each
                // activity, and of the process itself, can be gathered as validator names.
                ProcessDefinition workflowProcessDefinition = workFlowService
                        .getProcessDefinition(processDefinitionID, cmdClient, cmdPassword);

                Activity[] activities = workflowProcessDefinition.getActivities();

                // Collects PRE_REQUEST values into one colon-separated string. Each activity value
                // is appended with a trailing colon, and the process-level value comes last
                // without one. For example, activities A and B with process value C give "A:B:C".
                StringBuffer tempBuffer = new StringBuffer();

                for (int count = 0; count < activities.length; count++)
                {
                    NameValuePair[] userData = activities[count].getUserData();
                    Map activityUserData = NameValuePair.toMap(userData);
                    Object requestUserData = activityUserData.get("PRE_REQUEST");
                    if (requestUserData != null)
                    {
                        tempBuffer.append(requestUserData.toString() + ":");
                    }
                }

                // Fetch validation classes specified at process level
                NameValuePair[] processLevelnameValPairs = workflowProcessDefinition.getUserData();
                // The process-level PRE_REQUEST is read the same way as the activity values and
                // appended last.
                Map processDefinitionData = NameValuePair.toMap(processLevelnameValPairs);
                Object userDataKey = processDefinitionData.get("PRE_REQUEST");

                if (userDataKey != null)
                {
                    tempBuffer.append(userDataKey.toString());
                }

                // Self Service level class
                String uniqueUserData[] = tempBuffer.toString().split(":");
                // The set removes duplicates, so a validator named by several activities runs only
                // once. HashSet iteration order is not the order of the activities.
                Set<String> uniquePreRequests = new HashSet<String>();

                for (int count = 0; count < uniqueUserData.length; count++)
                {
                    // Some values come with the Self Service ID prepended
                    String originalData = uniqueUserData[count];
                    // Example with operation ID op1 and buffer "A:op1|B:op2|C". "A" has no bar and
                    // is kept as is. "op1|B" contains a bar and op1, so "B" is kept. "op2|C"
                    // contains a bar but not op1, so it is dropped. The operation ID is searched
                    // anywhere in the piece.
                    if (originalData.indexOf("|") != -1
                            && originalData.indexOf(request.getSelfServiceOperationID()) != -1)
                    {
                        uniquePreRequests.add(originalData
                                .substring(originalData.indexOf("|") + 1));
                    }
                    else if (originalData.indexOf("|") == -1)
                    {
                        uniquePreRequests.add(originalData);
                    }
                }

                // Initiate validation
                Iterator<String> itr = uniquePreRequests.iterator();
                // Each remaining validator name is passed along with the request. Any exception
                // thrown here aborts creation before the request row is written.
                while (itr.hasNext())
                {
                    selfServiceOperationsManager.validateRequest(request, itr.next().toString());
                }
            }

            // The request is converted to a storage DTO only after validation. If the converter
            // returns null, no row and no attribute rows are written.
            requestDetails = RequestManagementConverter.convertToDalDTO(request);
            if (requestDetails != null)
            {
                // Generate request id. Same request id will be used for both pushing to DB and
                // workflow creation
                requestDetails.setRequestID(UniqueIDGenerator.generate());

                // Create request
                requestID = requestHandlerAccess.addUCMRequest(requestDetails);
                // The ID returned by the data access, not the generated one, is what the request,
                // rootRequest and the attribute rows receive.
                request.setRequestID(requestID);
                if (rootRequest != null)
                {
                    rootRequest.setRequestID(requestID);
                }

                // Add Attributes and its modified values
                UCMAttribute[] tempUcmAttr = null;
                // Modifications are turned into extra attributes appended after the existing ones,
                // leaving out those with operation 3. For example, two attributes plus
                // modifications with operations 1 and 3 give three attributes: the two originals
                // and the one built from operation 1.
                if ((request.getModification() != null) && (request.getModification().length > 0))
                {
                    ArrayList<UCMAttribute> al = new ArrayList<UCMAttribute>();
                    UCMAttribute ucmAttribute = null;
                    Modification modification = null;

                    for (int count = 0; (count < request.getModification().length); count++)
                    {
                        modification = request.getModification()[count];
                        if (modification.getOperation() != 3)
                        {
                            ucmAttribute = new UCMAttribute();
                            ucmAttribute.setName(modification.getName());
                            ucmAttribute.setValues(modification.getValues());
                            al.add(ucmAttribute);
                        }
                    }

                    if (al.size() > 0)
                    {

                        // tempUcmAttr first holds only the converted modifications. It is replaced
                        // by the combined array when the request also has attributes of its own.
                        tempUcmAttr = (UCMAttribute[]) al.toArray(new UCMAttribute[al.size()]);

                        if ((request.getAttribute()) != null && (request.getAttribute().length > 0))
                        {
                            UCMAttribute[] ucmAttributeArray = new UCMAttribute[(request
                                    .getAttribute().length + tempUcmAttr.length)];

                            System.arraycopy(request.getAttribute(), 0, ucmAttributeArray, 0,
                                    request.getAttribute().length);
                            System.arraycopy(tempUcmAttr, 0, ucmAttributeArray, request
                                    .getAttribute().length, tempUcmAttr.length);

                            tempUcmAttr = ucmAttributeArray;
                        }
                    }
                }

                // When no modification produced an attribute, the request's own attributes are
                // stored unchanged. If it has none either, no attribute rows are written.
                if (tempUcmAttr == null)
                {
                    tempUcmAttr = request.getAttribute();
                }

                if (tempUcmAttr != null)
                {
                    // Every attribute is turned into a storage row keyed to the stored request ID.
                    UCMRequestDataAccessDTO[] reqDTOArray = RequestManagementConverter
                            .convertToDalAttributes(requestID, tempUcmAttr);
                    for (int count = 0; count < reqDTOArray.length; count++)
                    {
                        // Rows named PASSWORD, TOKEN_SEED_FILE_PASSWORD, TOKEN_PIN or
                        // SECURITY_QUES_ANSWERS (compared after trimming) are stored only as the
                        // result of RequestUtil.encryptValue on their first value. Any further
                        // values of such a row are not stored.
                        if ((reqDTOArray[count].getRequestAttributeName() != null)
                                && (reqDTOArray[count].getRequestAttributeName().trim()
                                        .equals("PASSWORD")
                                        || reqDTOArray[count].getRequestAttributeName().trim()
                                                .equals("TOKEN_SEED_FILE_PASSWORD")
                                        || reqDTOArray[count].getRequestAttributeName().trim()
                                                .equals("TOKEN_PIN") || reqDTOArray[count]
                                        .getRequestAttributeName().trim().equals("SECURITY_QUES_ANSWERS")))
                        {
                            Object[] values = reqDTOArray[count].getValues();
                            if (values != null && values.length > 0)
                            {

                                // The values are copied into a String array first. A non-string
                                // value makes System.arraycopy throw ArrayStoreException, which
                                // ends in the generic catch.
                                String[] tempArray = new String[values.length];
                                System.arraycopy(values, 0, tempArray, 0, tempArray.length);

                                String tempPassword = (String) tempArray[0];
                                String hashedPassword = null;
                                try
                                {
                                    hashedPassword = RequestUtil.encryptValue(tempPassword);
                                }
                                catch (Exception e)
                                {
                                    if (TRACE_LOG.isEnabled(Level.ERROR))
                                        TRACE_LOG
                                                .log(
                                                        Level.ERROR,
                                                        e
                                                                .getMessage());
                                    // An encryptValue failure is traced and rethrown as
                                    // SystemException. The outer generic catch then audits it and
                                    // wraps it once more. The request row written above stays in
                                    // the store, but no attribute rows are written.
                                    throw new SystemException(e);
                                }
                                (reqDTOArray[count]).setValues(new String[] { hashedPassword });
                            }
                        }
                    }
                    // All attribute rows are written in one call, after the sensitive values have
                    // been replaced.
                    requestHandlerAccess.addUCMRequestAttributes(reqDTOArray);
                }
            }

            // Create workflow
            String processInstanceID = null;
            // If no process is associated, handle the request without workflow
            if ((processDefinitionID == null || processDefinitionID.equals("")))
            {
                // Without a process definition the method returns from inside this block. The
                // workflow creation and the create audit event below are therefore reached only
                // for process-backed requests.
                UCMRequest workflowRequest = null;
                // A fresh request is pre-processed and processed directly. A non-null response
                // gets status 2, is saved through updateRequestInformations and is returned in
                // place of the input. A null response instead sets the stored row itself to status
                // 2, and the input is returned.
                if (!nonWorkFlowUCMRequest)
                {
                    workflowRequest = handleNonWorkflowUCMRequest(request);

                    if (null != workflowRequest)
                    {
                        workflowRequest.setStatus(2);
                        updateRequestInformations(workflowRequest);
                        return workflowRequest;
                    }
                    else
                    {
                        requestDetails = requestHandlerAccess.getUCMRequestDetails(request
                                .getRequestID());

                        requestDetails.setStatus(2);
                        requestHandlerAccess.updateUCMRequestDetails(requestDetails);
                    }
                    return request;
                }

                else
                {
                    // A linked request is processed as rootRequest, so processing sees
                    // REQUEST_DATA. Any response is saved, and the original incoming request is
                    // returned.
                    if (nonWorkFlowUCMRequest && rootRequest != null)
                    {
                        workflowRequest = handleNonWorkflowUCMRequest(rootRequest);
                        if (null != workflowRequest)
                        {
                            updateRequestInformations(workflowRequest);
                        }

                        // Update the existing request for the status as COMPLETE
                        requestDetails = requestHandlerAccess.getUCMRequestDetails(request
                                .getRequestID());
                        // The stored row is re-read and set to status 2 after the response was
                        // saved, so this status write is the last write to the row.
                        requestDetails.setStatus(2);
                        requestHandlerAccess.updateUCMRequestDetails(requestDetails);
                        workflowRequest = request;
                    }
                    return workflowRequest;
                }
            }
            // The process instance is created under the stored request ID, which ties the workflow
            // to the stored row. Workflow failures here become ProcessingFailedException, which
            // the outer catch audits.
            try
            {
                // Create process instance
                processInstanceID = workFlowService.createProcessInstance(processDefinitionID,
                        requestID, cmdClient, cmdPassword);

                ProcessInstance processInstance = new ProcessInstance();

                // Load workitem details associated with the request
                processInstance.setProcessInstanceID(processInstanceID);
                // The workitems of the new instance are read back and attached to the returned
                // request.
                Workitem[] workitems = workFlowService.getWorkitems(processInstance, cmdClient,
                        cmdPassword);
                request.setWorkitem(workitems);

                // Load available activities
                String activityName = "";
                // Display statuses of all workitems are joined with semicolons. Two workitems give
                // "first;second", and none gives an empty string. The result is stored on the row
                // and on the returned request.
                for (int count = 0; count < workitems.length; count++)
                {
                    activityName = activityName + workitems[count].getStatusForDisplay();
                    if (count < workitems.length - 1)
                    {
                        activityName += ";";
                    }
                }

                // Update request table with details like process instance et al
                requestDetails.setProcessInstanceID(processInstanceID);
                // The DTO used for the insert is reused for this update, now carrying the process
                // instance ID and the joined status.
                requestDetails.setActivityStatus(activityName);
                requestHandlerAccess.updateUCMRequestDetails(requestDetails);

                request.setActivityStatus(activityName);
            }
            catch (WorkflowException exception)
            {
                throw new ProcessingFailedException(exception);
            }

            // The create audit event includes the creator's details only when the earlier lookup
            // succeeded.
            if (principal != null)
            {
                audit.logAdminEvent(UCMAdminActionKey.UCM_REQUEST_CREATE, request
                        .getSimpleDomainObjectDetails(), principal.getDomainObjectDetails(),
                        new String[0]);
            }
            else
            {
                audit.logAdminEvent(UCMAdminActionKey.UCM_REQUEST_CREATE, request
                        .getSimpleDomainObjectDetails(), new String[0]);
            }

            return request;
        }
        catch (InvalidArgumentException exception)
        {
            // Argument errors propagate without an audit event.
            throw exception;
        }
        catch (ProcessingFailedException exception)
        {
            // Processing failures, including workflow errors converted above, are audited under
            // UCM_REQUEST_CREATE before being rethrown unchanged.
            audit.logSystemEvent(UCMSystemActionKey.UCM_REQUEST_CREATE, Result.FAIL,
                    UCMReasonKey.UCM_PROCESSING_FAILED_EXCEPTION, exception, new String[0]);
            throw exception;
        }
        catch (LicenseException exception)
        {
            // License errors pass through without a further audit event. A null check result was
            // already audited before its throw.
            throw exception;
        }
        catch (Exception exception)
        {
            // Every other failure, including SystemException from the encryption step and
            // data-access failures, is audited as unexpected and wrapped in a new SystemException.
            audit.logSystemEvent(UCMSystemActionKey.UCM_REQUEST_CREATE, Result.FAIL,
                    UCMReasonKey.UNEXPECTED_EXCEPTION, exception, new String[0]);
            throw new SystemException(exception);
        }
    }

    /**
     * This method is used for fetching all details about a workitem
     * 
     * @param requestID
     *            Request Identifier
     * @return UCMRequest
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     * @throws ProcessingFailedException
     */
    public UCMRequest getWorkitemDetails(String requestID) throws InsufficientPrivilegeException,
            InvalidArgumentException, DataNotFoundException, ProcessingFailedException
    {
        // Stays null when the request has no process instance, so the converter then builds a
        // request without workitems.
        Workitem[] workitems = null;
        try
        {
            // Bail if request id is not provided
            if ((requestID == null) || (requestID.equals("")))
            {
                throw new InvalidArgumentException("Request ID is either null or empty",
                        "INSUFFICIENT_DATA");
            }
            UCMRequestAccessDTO ucmRequest = requestHandlerAccess.getUCMRequestDetails(requestID);

            // A missing row is reported as DataNotFoundException before any permission check, so
            // the check never receives a null DTO.
            if (ucmRequest == null)
            {
                throw new DataNotFoundException("Unable to retrieve request details",
                        "DATA_NOT_FOUND");
            }

            // Check for privileges on "VIEW" based on loggedin user and scope
            if (!requestAuthorization.checkAcessAndScope(ucmRequest.getSecurityDomainID(),
                    ucmRequest.getIdentitySourceID(), "VIEW", false))
            {
                // VIEW is checked against the request's own security domain and identity source
                // with false as the last argument; the search path passes true instead.
                throw new InsufficientPrivilegeException(
                        "View Privilege is not there for the current principal on UCM Request",
                        "INSUFFICIENT_PRIVILEGE");
            }

            // Calling workflow to fetch the complete information of a workitem
            try
            {
                // Only requests with a non-blank process instance ID are queried in the workflow
                // engine.
                if (ucmRequest.getProcessInstanceID() != null
                        && !ucmRequest.getProcessInstanceID().trim().equals(""))
                {
                    ProcessInstance processInstance = new ProcessInstance();

                    WorkflowAuthenticationInfo authInfo = (WorkflowAuthenticationInfo) ComponentUtils
                            .getBean(WorkflowAuthenticationInfo.BEAN_NAME);
                    String cmdClient = authInfo.getCmdClientUser();
                    String cmdPassword = authInfo.getCmdClientPassword();

                    processInstance.setProcessInstanceID(ucmRequest.getProcessInstanceID());
                    workitems = workFlowService.getWorkitems(processInstance, cmdClient,
                            cmdPassword);

                    // Each workitem's resource ID is replaced by RequestUtil.getParticipantString
                    // applied to it, so callers receive the converted participant string.
                    // Workitems with a null resource ID are left untouched.
                    for (int count = 0; count < workitems.length; count++)
                    {
                        String resourceID = workitems[count].getResourceID();

                        if (resourceID != null)
                        {
                            String workItemPrincipal = RequestUtil.getParticipantString(resourceID);
                            workitems[count].setResourceID(workItemPrincipal);
                        }
                    }
                }
            }
            catch (WorkflowException exception)
            {
                throw new ProcessingFailedException(exception);
            }

            // The result combines the stored row, its attribute rows and the workitems (or null)
            // through the converter.
            UCMRequest request = RequestManagementConverter.convert(ucmRequest, requestHandlerAccess
                    .getUCMRequestAttributeDetails(requestID), workitems);

            return request;
        }
        catch (InvalidArgumentException exception)
        {
            // Each failure kind is audited under UCM_REQUEST_RETRIEVE with its own reason key and
            // then rethrown. Unexpected failures are also traced and wrapped in SystemException.
            audit.logSystemEvent(UCMSystemActionKey.UCM_REQUEST_RETRIEVE, Result.FAIL,
                    UCMReasonKey.UCM_INVALID_ARGUMENT_EXCEPTION, exception, new String[0]);
            throw exception;
        }
        catch (DataNotFoundException exception)
        {
            audit.logSystemEvent(UCMSystemActionKey.UCM_REQUEST_RETRIEVE, Result.FAIL,
                    UCMReasonKey.UCM_DATA_NOT_FOUND_EXCEPTION, exception, new String[0]);
            throw exception;
        }
        catch (InsufficientPrivilegeException exception)
        {
            audit.logSystemEvent(UCMSystemActionKey.UCM_REQUEST_RETRIEVE, Result.FAIL,
                    UCMReasonKey.INSUFFICIENT_PRIVILEGE, exception, new String[0]);
            throw exception;
        }
        catch (ProcessingFailedException exception)
        {
            audit.logSystemEvent(UCMSystemActionKey.UCM_REQUEST_RETRIEVE, Result.FAIL,
                    UCMReasonKey.UCM_PROCESSING_FAILED_EXCEPTION, exception, new String[0]);
            throw exception;
        }
        catch (Exception exception)
        {
            if (TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG.log(Level.ERROR, exception.getMessage());
            audit.logSystemEvent(UCMSystemActionKey.UCM_REQUEST_RETRIEVE, Result.FAIL,
                    UCMReasonKey.UNEXPECTED_EXCEPTION, exception, new String[0]);
            throw new SystemException(exception);
        }
    }

    /**
     * This method is used for cancelling an active request
     * 
     * @param requestIDs
     *            List of Request Identifiers
     * @param note
     *            Request specific note
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws ProcessingFailedException
     */
    public void cancelRequests(String[] requestIDs, String note) throws InvalidArgumentException,
            InsufficientPrivilegeException, DataNotFoundException, ProcessingFailedException
    {
        // Reused across loop iterations; each pass overwrites it with the request being cancelled.
        UCMRequest request = null;
        String rejectionTemplateID = null;
        ProcessInstance processInstance = null;
        UCMRequestDataAccessDTO[] currentAttributes = null;
        try
        {
            // A null array is rejected. Null entries inside it are skipped, both when picking the
            // template and in the main loop.
            if (requestIDs == null)
            {
                throw new InvalidArgumentException("No requests provided for cancellation",
                        "INSUFFICIENT_DATA");
            }

            // Load the Rejection/Cancellation template id
            String tempRequestID = null;
            // The rejection template is taken from the first non-null request ID only. It is
            // looked up once and applied to every request in the array, so all requests in one
            // call share one template.
            for (int count = 0; count < requestIDs.length; count++)
            {
                if (requestIDs[count] != null)
                {
                    tempRequestID = requestIDs[count];
                    break;
                }
            }

            WorkflowAuthenticationInfo authInfo = (WorkflowAuthenticationInfo) ComponentUtils
                    .getBean(WorkflowAuthenticationInfo.BEAN_NAME);
            String cmdClient = authInfo.getCmdClientUser();
            String cmdPassword = authInfo.getCmdClientPassword();

            UCMRequestAccessDTO requestDTO = requestHandlerAccess
                    .getUCMRequestDetails(tempRequestID);

            // The template ID is the REJECTION_TEMPLATE_ID user data of that first request's
            // process instance.
            processInstance = workFlowService.getProcessInstance(requestDTO
                    .getProcessInstanceID(), cmdClient, cmdPassword);

            NameValuePair[] userData = processInstance.getUserData();
            Map valueMap = NameValuePair.toMap(userData);
            rejectionTemplateID = (String) valueMap.get("REJECTION_TEMPLATE_ID");

            // Requests are cancelled one at a time. An exception on a later entry stops the loop,
            // and entries handled before it stay cancelled, notified and audited.
            for (int count = 0; count < requestIDs.length; count++)
            {
                if (requestIDs[count] != null)
                {
                    UCMRequestAccessDTO requestDto = requestHandlerAccess
                            .getUCMRequestDetails(requestIDs[count]);

                    // A missing row stops the loop with DataNotFoundException, which the catch
                    // below audits.
                    if (requestDto == null)
                    {
                        throw new DataNotFoundException("Request object not found for id "
                                + requestIDs[count], "DATA_NOT_FOUND");
                    }
                    // On successful retrieval, check for whether logged in user as access/scope on
                    // request
                    if (!requestAuthorization.checkAcessAndScope(requestDto
                            .getSecurityDomainID(), requestDto.getIdentitySourceID(),
                            "CANCEL", false))
                    {
                        // Each request needs CANCEL in its own domain and identity source. The
                        // check runs per entry, inside the loop, after earlier entries were
                        // already cancelled.
                        throw new InsufficientPrivilegeException(
                                "CANCEL Privilege is not there for the current principal on UCM Request",
                                "INSUFFICIENT_PRIVILEGE");
                    }

                    // The current attribute rows are read before any change. They build the
                    // request used for the mail, and they are passed again with the TEMPLATE_ID
                    // modification below.
                    currentAttributes = requestHandlerAccess
                            .getUCMRequestAttributeDetails(requestIDs[count]);
                    request = RequestManagementConverter.convert(requestDto, currentAttributes,
                            null);

                    // Cancel the process by invoking Workflow API
                    // if Job/Process Instance does not exist, do not update request details.
                    try
                    {
                        // A request without a process instance ID is rejected with
                        // DataNotFoundException before the workflow call. A WorkflowException from
                        // the cancel call becomes ProcessingFailedException. In both cases the
                        // stored row is left unchanged.
                        if ((requestDto.getProcessInstanceID() == null)
                                || (requestDto.getProcessInstanceID().equals("")))
                        {
                            throw new DataNotFoundException("job associated with request "
                                    + requestIDs[count] + "not found",
                                    "DATA_NOT_FOUND");
                        }
                        workFlowService.cancelProcessInstance(requestDto.getProcessInstanceID(),
                                cmdClient, cmdPassword);
                    }
                    catch (WorkflowException exception)
                    {
                        throw new ProcessingFailedException(exception);
                    }

                    // A new DTO carries only the request ID, process instance, status 3, notes,
                    // modifier, security domain, identity source and creator. Fields not set here
                    // keep the DTO's defaults.
                    UCMRequestAccessDTO requestData = new UCMRequestAccessDTO();
                    // Request information to be updated
                    requestData.setRequestID(requestDto.getRequestID());
                    requestData.setProcessInstanceID(requestDto.getProcessInstanceID());
                    requestData.setStatus(3);
                    // A non-empty note replaces the stored notes; otherwise the stored notes are
                    // written back. The in-memory request below receives the note exactly as
                    // given, even when it is null or empty.
                    if (note != null && !note.equals(""))
                    {
                        requestData.setNotes(note);
                    }
                    else
                    {
                        requestData.setNotes(requestDto.getNotes());
                    }
                    // The modifier is the GUID of the principal in the current security context.
                    requestData.setModifiedBy(getPrincipalInSession());
                    requestData.setSecurityDomainID(requestDto.getSecurityDomainID());
                    requestData.setIdentitySourceID(requestDto.getIdentitySourceID());
                    requestData.setCreatedBy(requestDto.getCreatedBy());

                    requestHandlerAccess.updateUCMRequestDetails(requestData);

                    // Status and note on the converted request are set, so the rejection mail is
                    // composed from the cancelled state.
                    request.setStatus(3);
                    request.setNotes(note);

                    // Send mail notification for rejection
                    try
                    {
                        // Mail is best effort. A missing template, a composer failure or an SMTP
                        // error does not stop the attribute update or the audit event that follow.
                        MailComposer mailComposer = (MailComposer) ComponentUtils
                                .getBean(MailComposer.BEAN_NAME);
                        mailComposer.loadData(request, null);

                        // constructMailData returns null when no recipient results, in which case
                        // nothing is queued.
                        SMTPMessage message = constructMailData(mailComposer,
                                rejectionTemplateID);

                        if (message != null)
                        {
                            AsyncSMTPService asyncSMTPService = (AsyncSMTPService) ComponentUtils
                                    .getBean("AsyncSMTPService");

                            asyncSMTPService.sendMail(message);
                        }
                    }
                    catch (Exception smtpExc)
                    {
                    }

                    // A single modification records TEMPLATE_ID with the rejection template.
                    // Operation code 2 goes to the data access as is, together with the attributes
                    // read before the update.
                    Modification[] flagModification = new Modification[1];
                    flagModification[0] = new Modification(2,
                            "TEMPLATE_ID", rejectionTemplateID);
                    UCMAttribute[] attributeData = RequestManagementConverter
                            .convert(currentAttributes);

                    requestHandlerAccess.updateUCMRequestAttributes(requestIDs[count],
                            flagModification, attributeData);

                    // Audit log
                    Principal principal = null;
                    // The creator lookup is best effort here as well. On failure, principal stays
                    // null and the cancel event is logged without creator details.
                    if (request.getCreatedByGuid() != null)
                    {
                        try
                        {
                            IMSProxy proxy = (IMSProxy) ComponentUtils
                                    .getBean(IMSProxy.BEAN_NAME);
                            Subject subject = proxy.getSubject();
                            principal = loadPrincipal(request.getCreatedByGuid(), subject);
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    if (principal != null)
                    {
                        audit.logAdminEvent(UCMAdminActionKey.UCM_REQUEST_CANCEL, request
                                .getSimpleDomainObjectDetails(), principal.getDomainObjectDetails(),
                                new String[0]);
                    }
                    else
                    {
                        audit.logAdminEvent(UCMAdminActionKey.UCM_REQUEST_CANCEL, request
                                .getSimpleDomainObjectDetails(), new String[0]);
                    }
                }
            }
        }
        catch (InsufficientPrivilegeException exception)
        {
            // Failures are audited under UCM_REQUEST_CANCEL with a reason matching their kind and
            // then rethrown. Unexpected ones are traced and wrapped in SystemException.
            audit.logSystemEvent(UCMSystemActionKey.UCM_REQUEST_CANCEL, Result.FAIL,
                    UCMReasonKey.INSUFFICIENT_PRIVILEGE, exception, new String[0]);
            throw exception;
        }
        catch (InvalidArgumentException exception)
        {
            audit.logSystemEvent(UCMSystemActionKey.UCM_REQUEST_CANCEL, Result.FAIL,
                    UCMReasonKey.UCM_INVALID_ARGUMENT_EXCEPTION, exception, new String[0]);
            throw exception;
        }
        catch (DataNotFoundException exception)
        {
            audit.logSystemEvent(UCMSystemActionKey.UCM_REQUEST_CANCEL, Result.FAIL,
                    UCMReasonKey.UCM_DATA_NOT_FOUND_EXCEPTION, exception, new String[0]);
            throw exception;
        }
        catch (ProcessingFailedException exception)
        {
            audit.logSystemEvent(UCMSystemActionKey.UCM_REQUEST_CANCEL, Result.FAIL,
                    UCMReasonKey.UCM_PROCESSING_FAILED_EXCEPTION, exception, new String[0]);
            throw exception;
        }
        catch (Exception exception)
        {
            if (TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG.log(Level.ERROR, exception.getMessage());
            audit.logSystemEvent(UCMSystemActionKey.UCM_REQUEST_CANCEL, Result.FAIL,
                    ReasonKey.UNEXPECTED_EXCEPTION, exception, new String[0]);
            throw new SystemException(exception);
        }
    }

    /**
     * This method is used for construct mail data for email notification
     * 
     * @param composer
     *            MailComposer component
     * @param mailTemplateID
     *            Email template configured to be used for mail composition
     * @return SMTPMessage
     * @throws DataNotFoundException
     * @throws Exception
     */
    private SMTPMessage constructMailData(MailComposer composer, String mailTemplateID)
            throws DataNotFoundException, Exception
    {
        // Returns null when no recipient address remains, which lets the caller skip sending.
        SMTPMessage message = null;
        UCMEmailTemplateAdministration emailAdmin = (UCMEmailTemplateAdministration) ComponentUtils
                .getBean("UCMEmailTemplateAdministration");
        UCMEmailTemplate emailTemplate = emailAdmin.getEmailTemplate(mailTemplateID);

        // A TO_ID value from the composer's loaded data overrides the template's To line. Only
        // when it is null or empty is the template value used, after substitution with request
        // data.
        String toID = composer.getAttributeValue("TO_ID");
        if (toID == null || toID.equals(""))
        {
            toID = composer.substituteData(emailTemplate.getTo());
        }
        // Recipients that are blank after trimming produce no message.
        if (toID.trim().length() > 0)
        {
            // The template's cc line is optional. When present, it is substituted with request
            // data and split on commas like the recipients.
            String ccID = emailTemplate.getCc();
            String[] ccIDs = null;
            if (ccID != null && ccID.length() > 0)
            {
                ccIDs = constructStringArray(composer.substituteData(ccID), ",");
            }

            // Recipients are split on commas. Subject and body are substituted with the composer's
            // data, and the message uses an HTML content type with UTF-8.
            message = new SMTPMessage((String) null, constructStringArray(toID,
                    ","), ccIDs, null, composer.substituteData(emailTemplate
                    .getSubject()), composer.substituteData(emailTemplate.getBody()),
                    "text/html;charset=\"UTF-8\"", null, true, true);
        }

        return message;
    }

    /**
     * This method is used for update request information. It updates request details, notes, modified attributes and active workitem comments
     * 
     * @param request
     *            UCMRequest
     * @param validate
     *            Whether the workflow level validation is triggered
     * @param logEvent
     *            Whether audit events are logged
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws ProcessingFailedException
     */
    public void updateUCMRequest(UCMRequest request, boolean validate, boolean logEvent)
            throws InvalidArgumentException, ProcessingFailedException,
            InsufficientPrivilegeException
    {
        // All failures below are rethrown. They are audited under UCM_REQUEST_UPDATE only when
        // logEvent is true.
        try
        {
            // Bail if request is not provided
            if (request == null)
            {
                throw new InvalidArgumentException(
                        "Request values to be updated is provided with empty values",
                        "INSUFFICIENT_DATA");
            }

            // Check for valid rights/scope to update requests on which workitems are active
            if (request.getWorkitem() != null)
            {
                // Every non-null workitem whose selected completion option is 0 requires APPROVE
                // or DISTRIBUTE in the request's domain and identity source. Workitems with any
                // other option skip this check here.
                for (int count = 0; count < request.getWorkitem().length; count++)
                {
                    if (request.getWorkitem()[count] != null)
                    {
                        if (request.getWorkitem()[count].getSelectedCompletionOption() == 0)
                        {
                            if (!requestAuthorization
                                    .checkAcessAndScope(request.getSecurityDomainIDGuid(), request
                                            .getIdentitySourceIDGuid(), "APPROVE", true)
                                    && !requestAuthorization.checkAcessAndScope(request
                                            .getSecurityDomainIDGuid(), request
                                            .getIdentitySourceIDGuid(), "DISTRIBUTE",
                                            true))
                            {
                                throw new InsufficientPrivilegeException(
                                        "APPROVE/DISTRIBUTE Privilege is not there for the current principal to update an active request",
                                        "INSUFFICIENT_PRIVILEGE");
                            }
                        }
                    }
                }
            }

            // Validation is optional. With validate false, the PRE_REQUEST validators of the last
            // workitem are not run.
            if (validate)
            {
                // Trigger the validation request at workflow level
                validateUCMRequest(request);
            }

            // Verify whether the security domain under which the request has been placed changes.
            // If so, a notification has to be sent to the provisionee
            boolean triggerSCUpdateNotification = false;

            // Fetch the current database value
            UCMRequestAccessDTO currentRequestData = requestHandlerAccess
                    .getUCMRequestDetails(request.getRequestID());

            // Check for the condition
            if ((request.getSecurityDomainIDGuid() != null)
                    && !((currentRequestData.getSecurityDomainID()).equals(request
                            .getSecurityDomainIDGuid())))
            {
                // The stored row was read before updateRequestInformations runs, so the comparison
                // uses the domain held before this update. A request whose domain GUID is null
                // never triggers the notification.
                triggerSCUpdateNotification = true;
            }

            // Direct the call to handler method to update request information
            updateRequestInformations(request);

            // Log successs
            if (logEvent)
            {
                // The creator lookup is best effort. On failure the update event is logged without
                // creator details.
                Principal principal = null;
                if (request.getCreatedByGuid() != null)
                {
                    try
                    {
                        IMSProxy proxy = (IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME);
                        Subject subject = proxy.getSubject();
                        principal = loadPrincipal(request.getCreatedByGuid(), subject);
                    }
                    catch (Exception e)
                    {
                    }
                }

                // Same fallback as in addUCMRequest: an unknown audit address is replaced by the
                // first non-blank CLIENT_IP attribute.
                String clientIP = (String) AuditContext
                        .getValue(AuditContext.Key.CLIENT_ADDRESS);

                if (null == clientIP || clientIP.trim().equals("Unknown"))
                {
                    String sourceIPAddress = null;
                    String client_ip = null;
                    UCMAttribute[] attrs = null;

                    attrs = request.getAttribute();
                    if (attrs != null && attrs.length > 0)
                    {
                        for (int i = 0; i < attrs.length; i++)
                        {
                            if ("CLIENT_IP".equals(attrs[i].getName()))
                            {
                                client_ip = (String) attrs[i].getValue();
                                break;
                            }
                        }

                        sourceIPAddress = client_ip;

                        if (null != sourceIPAddress && !sourceIPAddress.trim().equals(""))
                        {
                            // This will be used for audit purposes
                            AuditContext.setValue(AuditContext.Key.CLIENT_ADDRESS,
                                    sourceIPAddress);
                        }
                    }
                }

                if (principal != null)
                {
                    audit.logAdminEvent(UCMAdminActionKey.UCM_REQUEST_UPDATE, request
                            .getSimpleDomainObjectDetails(), principal.getDomainObjectDetails(),
                            new String[0]);
                }
                else
                {
                    audit.logAdminEvent(UCMAdminActionKey.UCM_REQUEST_UPDATE, request
                            .getSimpleDomainObjectDetails(), new String[0]);
                }
            }

            // The notification runs after the update and the audit event, using the activity
            // status from the stored row. A failure here reaches the generic catch and becomes
            // SystemException, although the update is already saved.
            if (triggerSCUpdateNotification)
            {
                // Send notification to provisionee about his request has been placed in new scope
                request.setActivityStatus(currentRequestData.getActivityStatus());
                sendAvailableNotification(request);
            }
        }
        catch (InsufficientPrivilegeException exception)
        {
            // The privilege failure is rethrown whether or not it was audited.
            if (logEvent)
            {
                audit.logSystemEvent(UCMSystemActionKey.UCM_REQUEST_UPDATE, Result.FAIL,
                        UCMReasonKey.INSUFFICIENT_PRIVILEGE, exception, new String[0]);
            }
            throw exception;
        }
        catch (InvalidArgumentException exception)
        {
            if (logEvent)
            {
                audit.logSystemEvent(UCMSystemActionKey.UCM_REQUEST_UPDATE, Result.FAIL,
                        UCMReasonKey.UCM_INVALID_ARGUMENT_EXCEPTION, exception, new String[0]);
            }
            throw exception;
        }
        catch (ProcessingFailedException exception)
        {
            if (logEvent)
            {
                audit.logSystemEvent(UCMSystemActionKey.UCM_REQUEST_UPDATE, Result.FAIL,
                        UCMReasonKey.UCM_PROCESSING_FAILED_EXCEPTION, exception, new String[0]);
            }
            throw exception;
        }
        catch (Exception exception)
        {
            if (TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG.log(Level.ERROR, exception.getMessage());
            if (logEvent)
            {
                audit.logSystemEvent(UCMSystemActionKey.UCM_REQUEST_UPDATE, Result.FAIL,
                        UCMReasonKey.UNEXPECTED_EXCEPTION, exception, new String[0]);
            }
            throw new SystemException(exception);
        }
    }

    /**
     * This method will trigger the validate action defined at workflow level
     * 
     * @param request
     *            UCMRequest
     * @throws InvalidArgumentException
     */
    private void validateUCMRequest(UCMRequest request) throws InvalidArgumentException
    {
        // Validate request
        SelfServiceOperationsManager selfServiceOperationsManager = (SelfServiceOperationsManager) ComponentUtils
                .getBean("SelfServiceOperationsManager");

        // Only the last workitem in the array supplies validator names. A request without
        // workitems is not validated at all.
        if ((request.getWorkitem() != null) && (request.getWorkitem().length > 0))
        {
            // Use the user data of the last workitem associated with the request
            NameValuePair[] userData = request.getWorkitem()[(request.getWorkitem().length - 1)]
                    .getUserData();
            Map valueMap = NameValuePair.toMap(userData);
            if (userData != null && valueMap.get("PRE_REQUEST") != null)
            {
                // Each colon-separated name is passed to validateRequest in order, unchanged and
                // with duplicates. For example, "A:B" runs validator A and then validator B.
                String requestUserData = (String) valueMap.get("PRE_REQUEST");
                String uniqueUserData[] = requestUserData.split(":");

                for (int count = 0; count < uniqueUserData.length; count++)
                {
                    selfServiceOperationsManager.validateRequest(request, uniqueUserData[count]);
                }
            }
        }
    }

    /**
     * This method is used for fetching UCM Request(s) based on various search criterias
     * 
     * @param includeWorkitem
     *            Boolean to indicate whether workitems are loaded for the requests
     * @param selfServiceOperationFilter
     *            Additional filter applied to the search
     * @param primaryFilter
     *            Primary filter specified from search window
     * @param selectedIdentiySourceID
     *            Identity Source to be used for search
     * @param selectedSecurityDomainID
     *            Security Domain to be used for search
     * @param defaultFilter
     *            Default filter applied to the search
     * @param searchLimit
     *            Search limit
     * @return UCMRequest Array
     * @throws ProcessingFailedException
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     */
    public UCMRequest[] getUCMRequests(boolean includeWorkitem, Filter selfServiceOperationFilter,
            Filter primaryFilter, String selectedIdentiySourceID, String selectedSecurityDomainID,
            Filter defaultFilter, int searchLimit) throws ProcessingFailedException,
            InsufficientPrivilegeException, InvalidArgumentException
    {
        // The proxy supplies the subject used for the provisionee principal search inside
        // getUCMRequestsWithFilter.
        IMSProxy proxy = null;
        // The limit is checked before the try, so an invalid limit is thrown without an audit
        // event.
        if (searchLimit <= 0)
        {
            throw new InvalidArgumentException("Search limit must be greater than zero.",
                    "SEARCH_INVALID_LIMIT");
        }

        // VIEW on the selected domain and identity source is required up front.
        // getUCMRequestsWithFilter then narrows the search to the related domains the caller may
        // see.
        try
        {
            // Check for valid view privileges
            if (!requestAuthorization.checkAcessAndScope(GUID.parse(selectedSecurityDomainID),
                    GUID.parse(selectedIdentiySourceID), "VIEW", true))
            {
                throw new InsufficientPrivilegeException(
                        "View Privilege is not there for the current principal on UCM Request",
                        "INSUFFICIENT_PRIVILEGE");
            }

            proxy = (IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME);

            UCMRequest[] requests = getUCMRequestsWithFilter(selfServiceOperationFilter,
                    primaryFilter, selectedIdentiySourceID, selectedSecurityDomainID, defaultFilter,
                    searchLimit, proxy.getSubject());

            // Retrieve all attributes
            if (requests != null && requests.length > 0)
            {
                // Reused for each request found.
                UCMRequestDataAccessDTO[] requestDetailsDTO = null;
                UCMAttribute[] attrs = null;
                // One ProcessInstance object is reused for every workflow query, with its ID
                // overwritten each time.
                ProcessInstance processInstance = new ProcessInstance();
                for (int count = 0; count < requests.length; count++)
                {
                    // Attribute rows are loaded per request, one data-access call each, and
                    // converted with the search-specific converter.
                    requestDetailsDTO = requestHandlerAccess
                            .getUCMRequestAttributeDetails(requests[count].getRequestID());

                    attrs = RequestManagementConverter.convertForRequestSearch(requestDetailsDTO);

                    (requests[count]).setAttribute(attrs);
                }

                // Retrieve workitem details in case of request for workitem is initiated
                if (includeWorkitem)
                {
                    // Workitems are loaded only when includeWorkitem is true. Requests with a null
                    // process instance ID are left without workitems.
                    WorkflowAuthenticationInfo authInfo = (WorkflowAuthenticationInfo) ComponentUtils
                            .getBean(WorkflowAuthenticationInfo.BEAN_NAME);
                    String cmdClient = authInfo.getCmdClientUser();
                    String cmdPassword = authInfo.getCmdClientPassword();
                    for (int count = 0; count < requests.length; count++)
                    {
                        if (requests[count].getProcessInstanceID() != null)
                        {
                            processInstance.setProcessInstanceID(requests[count]
                                    .getProcessInstanceID());

                            Workitem[] workitems = workFlowService.getWorkitems(processInstance,
                                    cmdClient, cmdPassword);

                            // Participant resource IDs are converted in the same way as in
                            // getWorkitemDetails.
                            for (int count1 = 0; count1 < workitems.length; count1++)
                            {
                                String resourceID = workitems[count1].getResourceID();

                                if (resourceID != null)
                                {
                                    String workItemPrincipal = RequestUtil
                                            .getParticipantString(resourceID);
                                    (workitems[count1]).setResourceID(workItemPrincipal);
                                }
                            }
                            requests[count].setWorkitem(workitems);
                        }
                    }
                }
            }
            // May be null, for example when a search by self-service name matched no operation.
            return requests;
        }
        catch (InsufficientPrivilegeException exception)
        {
            audit.logSystemEvent(UCMSystemActionKey.UCM_REQUEST_RETRIEVE, Result.FAIL,
                    UCMReasonKey.INSUFFICIENT_PRIVILEGE, exception, new String[0]);
            throw exception;
        }
        catch (InvalidArgumentException exception)
        {
            audit.logSystemEvent(UCMSystemActionKey.UCM_REQUEST_RETRIEVE, Result.FAIL,
                    UCMReasonKey.UCM_INVALID_ARGUMENT_EXCEPTION, exception, new String[0]);
            throw exception;
        }
        catch (UnexpectedDataStoreException exception)
        {
            // A data-store failure is audited and surfaced as InvalidArgumentException, carrying
            // the store's message and its own message key.
            audit.logSystemEvent(UCMSystemActionKey.UCM_REQUEST_RETRIEVE, Result.FAIL,
                    UCMReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE, exception, new String[0]);
            throw new InvalidArgumentException(exception.getMessage(),
                    "UNEXPECTED_DATASORE_FAILURE");
        }
        catch (ProcessingFailedException exception)
        {
            audit.logSystemEvent(UCMSystemActionKey.UCM_REQUEST_RETRIEVE, Result.FAIL,
                    UCMReasonKey.UCM_PROCESSING_FAILED_EXCEPTION, exception, new String[0]);
            throw exception;
        }
        catch (Exception exception)
        {
            if (TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG.log(Level.ERROR, exception.getMessage());
            audit.logSystemEvent(UCMSystemActionKey.UCM_REQUEST_RETRIEVE, Result.FAIL,
                    UCMReasonKey.UNEXPECTED_EXCEPTION, exception, new String[0]);
            throw new SystemException(exception);
        }
    }

    /**
     * This method will handle bulk approve/reject/distribute operation from workitem UI
     */
    public int completeWorkitems(String[] requestIDs, String notes, int completionOption)
            throws InvalidArgumentException, DataNotFoundException,
            InsufficientPrivilegeException, ProcessingFailedException
    {
        // Requests that passed validation, each reduced to the single workitem to complete. All
        // validation finishes before any completion starts, so an invalid entry aborts the batch
        // with nothing completed.
        ArrayList<UCMRequest> applicableRequest = new ArrayList<UCMRequest>();
        UCMRequest request = null;
        // Number of requests whose completion succeeded; this is the return value.
        int completedRequests = 0;

        try
        {
            // Bail if request id is not provided
            if (requestIDs == null)
            {
                throw new InvalidArgumentException(
                        "No requests are available for bulk approval/rejection",
                        "INSUFFICIENT_DATA");
            }

            // Validate the requests to be approved/rejected for workitems/scope

            for (int count = 0; count < requestIDs.length; count++)
            {
                // getWorkitemDetails applies the VIEW check and audits its own failures. The
                // request it returns carries every workitem of its process instance.
                request = getWorkitemDetails(requestIDs[count]);
                // Records the principal in the current security context as the modifier of each
                // request in the batch.
                request.setModifiedByGuid(getPrincipalInSession());

                Workitem[] workitems = request.getWorkitem();
                Workitem workitem = null;
                for (int count1 = 0; count1 < workitems.length; count1++)
                {
                    // Only AVAILABLE workitems count. Options 1 and 2 accept only approver
                    // workitems, and option 3 only non-approver ones; a mismatch anywhere aborts
                    // the batch. Any other option selects nothing, so the method returns 0.
                    if ((workitems[count1].getStatus()).equals("AVAILABLE"))
                    {
                        // 1 = approve, 2 = reject
                        if ((completionOption == 1)
                                || (completionOption == 2))
                        {
                            if (!workitems[count1].isApproverWorkitem())
                            {
                                throw new InvalidArgumentException(
                                        "Cannot proceed with Bulk Approval/Reject.As some of the workitems are in distribution required state",
                                        "INVALID_STATE_FOR_APPROVAL_OR_REJECTION");
                            }
                            workitem = workitems[count1];
                            workitem.setSelectedCompletionOption(completionOption);
                            workitem.setNotes(notes);
                            // The request is added once, with its workitem array replaced by the
                            // first matching workitem only.
                            if (!applicableRequest.contains(request))
                            {
                                request.setWorkitem(new Workitem[] { workitem });
                                applicableRequest.add(request);
                            }
                        }
                        // 3 = distribute
                        else if (completionOption == 3)
                        {
                            if (workitems[count1].isApproverWorkitem())
                            {
                                throw new InvalidArgumentException(
                                        "Cannot proceed with Bulk Distribution.As some of the workitems are in distribution required state",
                                        "INVALID_STATE_FOR_DISTRIBUTION");
                            }
                            workitem = workitems[count1];
                            workitem.setSelectedCompletionOption(completionOption);
                            workitem.setNotes(notes);
                            if (!applicableRequest.contains(request))
                            {
                                request.setWorkitem(new Workitem[] { workitem });
                                applicableRequest.add(request);
                            }
                        }
                    }
                }
            }

            // Completion runs request by request. Privilege and argument failures are traced, and
            // that request is skipped without being counted. A processing failure stops the batch
            // and is rethrown with the failing request's ID as message argument; earlier
            // completions remain.
            for (int count = 0; count < applicableRequest.size(); count++)
            {
                try
                {
                    completeWorkitem(applicableRequest.get(count));
                    completedRequests++;
                }
                catch (InsufficientPrivilegeException exception)
                {
                    if (TRACE_LOG.isEnabled(Level.ERROR))
                        TRACE_LOG.log(Level.ERROR, exception.getMessage());
                }
                catch (InvalidArgumentException exception)
                {
                    if (TRACE_LOG.isEnabled(Level.ERROR))
                        TRACE_LOG.log(Level.ERROR, exception.getMessage());
                }
                catch (ProcessingFailedException exception)
                {
                    if (TRACE_LOG.isEnabled(Level.ERROR))
                        TRACE_LOG.log(Level.ERROR, exception.getMessage());
                    throw new ProcessingFailedException(exception.getMessage(), exception
                            .getMessageKey(), new Object[] { ((applicableRequest.get(count))
                            .getRequestID()) });
                }
            }
        }
        catch (InvalidArgumentException exception)
        {
            throw exception;
        }
        catch (ProcessingFailedException exception)
        {
            throw exception;
        }
        catch (LicenseException exception)
        {
            throw exception;
        }
        // Returns how many requests were completed. For example, five validated requests with one
        // privilege failure give 4.
        return completedRequests;
    }

    /**
     * This method is used for completing a workitem
     * 
     * @param request
     *            UCMRequest
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws ProcessingFailedException
     */
    public void completeWorkitem(UCMRequest request) throws InsufficientPrivilegeException,
            InvalidArgumentException, ProcessingFailedException
    {
        // Failures are audited under UCM_WORKITEM_COMPLETE. License errors pass through unaudited.
        try
        {
            if (request == null)
            {
                throw new InvalidArgumentException("Request object is NULL",
                        "INSUFFICIENT_DATA");
            }

            // A null workitem array is rejected. An empty one makes the loop do nothing, and the
            // method returns without any update.
            if (request.getWorkitem() == null)
            {
                throw new InvalidArgumentException(
                        "No workitem provided in request object",
                        "INSUFFICIENT_DATA");
            }
            WorkflowAuthenticationInfo authInfo = (WorkflowAuthenticationInfo) ComponentUtils
                    .getBean(WorkflowAuthenticationInfo.BEAN_NAME);
            String cmdClient = authInfo.getCmdClientUser();
            String cmdPassword = authInfo.getCmdClientPassword();

            // Workitems are scanned in order. When no workitem is AVAILABLE, the loop ends without
            // any update, workflow call or audit event.
            for (int count = 0; count < request.getWorkitem().length; count++)
            {
                if ((request.getWorkitem()[count].getStatus())
                        .equals("AVAILABLE"))
                {
                    Workitem workitem = request.getWorkitem()[count];

                    // Check with workflow for the current details of workitem and based on the
                    // same take appropriate actions
                    Workitem checkWorkItem = workFlowService.getWorkitemDetails(request
                            .getWorkitem()[count], cmdClient, cmdPassword);

                    // The engine's current view is checked first. A workitem already COMPLETE
                    // there is rejected, even if the request object still lists it as AVAILABLE.
                    if (checkWorkItem != null
                            && (checkWorkItem.getStatus()).equals("COMPLETE"))
                    {
                        throw new ProcessingFailedException("Workitem already completed",
                                "WF_WORKITEM_ALREADY_COMPLETED");
                    }

                    // Approver workitems require APPROVE and all others require DISTRIBUTE, both
                    // checked with false as the last argument.
                    if ((request.getWorkitem()[count]).isApproverWorkitem())
                    {
                        if (!requestAuthorization.checkAcessAndScope(request
                                .getSecurityDomainIDGuid(), request.getIdentitySourceIDGuid(),
                                "APPROVE", false))
                        {
                            throw new InsufficientPrivilegeException(
                                    "APPROVE Privilege is not there for the current principal to complete an workitem",
                                    "INSUFFICIENT_PRIVILEGE");
                        }
                    }
                    else
                    {
                        if (!requestAuthorization.checkAcessAndScope(request
                                .getSecurityDomainIDGuid(), request.getIdentitySourceIDGuid(),
                                "DISTRIBUTE", false))
                        {
                            throw new InsufficientPrivilegeException(
                                    "DISTRIBUTE Privilege is not there for the current principal to complete an workitem",
                                    "INSUFFICIENT_PRIVILEGE");
                        }
                    }

                    // The option chosen by the caller decides validation and which audit action is
                    // logged.
                    int completionOption = workitem.getSelectedCompletionOption();

                    // Is it a last activity
                    Map activityUserData = NameValuePair.toMap(workitem.getUserData());
                    String lastDefinitionActivity = (String) activityUserData
                            .get("IS_LAST_ACTIVITY");

                    // When the workitem's user data has IS_LAST_ACTIVITY equal to "true", an
                    // IS_LAST_WORKITEM modification with value "1" and operation code 1 is
                    // appended after the request's existing modifications.
                    // updateRequestInformations then stores it together with them.
                    if ((lastDefinitionActivity != null)
                            && (lastDefinitionActivity.equals("true")))
                    {
                        ArrayList<Modification> alMod = new ArrayList<Modification>();

                        Modification[] reqModifications = (Modification[]) request.getModification();
                        if (reqModifications != null)
                        {
                            for (int count1 = 0; count1 < reqModifications.length; count1++)
                            {
                                alMod.add(reqModifications[count1]);
                            }
                        }

                        // Last activity has been completed
                        // Set a flag indicating the same
                        Modification modLastActivity = new Modification(1,
                                "IS_LAST_WORKITEM", "1");
                        alMod.add(modLastActivity);

                        request.setModification((Modification[]) alMod.toArray(new Modification[alMod
                                .size()]));
                    }

                    // 1 = approve, 3 = distribute
                    if ((completionOption == 1)
                            || (completionOption == 3))
                    {
                        // Validation runs for options 1 and 3 only, so a rejection (option 2)
                        // skips the PRE_REQUEST validators.
                        validateUCMRequest(request);
                    }

                    // Request details, attributes and workitem notes are saved before the engine
                    // is asked to complete the workitem. If the completion call fails, these saved
                    // changes remain.
                    updateRequestInformations(request);
                    try
                    {
                        // Workflow API will be called with process instance information
                        workFlowService.completeWorkitem(workitem, cmdClient, cmdPassword);

                        Principal principal = null;

                        // Audit log
                        if (request.getCreatedByGuid() != null)
                        {
                            try
                            {
                                IMSProxy proxy = (IMSProxy) ComponentUtils
                                        .getBean(IMSProxy.BEAN_NAME);
                                Subject subject = proxy.getSubject();
                                principal = loadPrincipal(request.getCreatedByGuid(), subject);
                            }
                            catch (Exception e)
                            {
                            }
                        }

                        // The audit action follows the option: 1 logs approve, 3 logs distribute
                        // and 2 logs reject. Any other option completes the workitem without an
                        // admin audit event.
                        if (completionOption == 1)
                        {
                            if (principal != null)
                            {
                                audit.logAdminEvent(UCMAdminActionKey.UCM_REQUEST_APPROVE, request
                                        .getSimpleDomainObjectDetails(), principal
                                        .getDomainObjectDetails(), new String[0]);
                            }
                            else
                            {
                                audit.logAdminEvent(UCMAdminActionKey.UCM_REQUEST_APPROVE, request
                                        .getSimpleDomainObjectDetails(), new String[0]);
                            }
                        }
                        else if (completionOption == 3)
                        {
                            if (principal != null)
                            {
                                audit.logAdminEvent(UCMAdminActionKey.UCM_REQUEST_DISTRIBUTE,
                                        request.getSimpleDomainObjectDetails(), principal
                                                .getDomainObjectDetails(), new String[0]);
                            }
                            else
                            {
                                audit.logAdminEvent(UCMAdminActionKey.UCM_REQUEST_DISTRIBUTE,
                                        request.getSimpleDomainObjectDetails(), new String[0]);
                            }
                        }
                        else if (completionOption == 2)
                        {
                            if (principal != null)
                            {
                                audit.logAdminEvent(UCMAdminActionKey.UCM_REQUEST_REJECT, request
                                        .getSimpleDomainObjectDetails(), principal
                                        .getDomainObjectDetails(), new String[0]);
                            }
                            else
                            {
                                audit.logAdminEvent(UCMAdminActionKey.UCM_REQUEST_REJECT, request
                                        .getSimpleDomainObjectDetails(), new String[0]);
                            }
                        }
                        // Only the first available workitem is completed
                        return;
                    }
                    catch (WorkflowException exception)
                    {
                        // A ProcessingFailedException nested in the workflow error is unwrapped
                        // and rethrown. Other workflow errors fall through to the generic catch
                        // and become SystemException.
                        Throwable throwable = exception.getDetail();
                        if (throwable != null && throwable instanceof ProcessingFailedException)
                        {
                            throw (ProcessingFailedException) throwable;
                        }
                        throw exception;
                    }
                }
            }
        }
        catch (InsufficientPrivilegeException exception)
        {
            audit.logSystemEvent(UCMSystemActionKey.UCM_WORKITEM_COMPLETE, Result.FAIL,
                    UCMReasonKey.INSUFFICIENT_PRIVILEGE, exception, new String[0]);
            throw exception;
        }
        catch (InvalidArgumentException exception)
        {
            audit.logSystemEvent(UCMSystemActionKey.UCM_WORKITEM_COMPLETE, Result.FAIL,
                    UCMReasonKey.UCM_INVALID_ARGUMENT_EXCEPTION, exception, new String[0]);
            throw exception;
        }
        catch (ProcessingFailedException exception)
        {
            audit.logSystemEvent(UCMSystemActionKey.UCM_WORKITEM_COMPLETE, Result.FAIL,
                    UCMReasonKey.UCM_PROCESSING_FAILED_EXCEPTION, exception, new String[0]);
            // Processing failures are audited and rethrown as a new ProcessingFailedException with
            // the same message and key and one empty message argument. completeWorkitems puts the
            // request ID in its place.
            throw new ProcessingFailedException(exception.getMessage(), exception
                    .getMessageKey(), new Object[] { "" });
        }
        catch (LicenseException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            if (TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG.log(Level.ERROR, exception.getMessage());
            audit.logSystemEvent(UCMSystemActionKey.UCM_WORKITEM_COMPLETE, Result.FAIL,
                    UCMReasonKey.UNEXPECTED_EXCEPTION, exception, new String[0]);
            throw new SystemException(exception);
        }
    }

    /**
     * This method is used for handling non workflow UCM request update
     * 
     * @param request
     *            UCMRequest
     * @return UCMRequest
     * @throws ProcessingFailedException
     * @throws InvalidArgumentException
     */
    private UCMRequest handleNonWorkflowUCMRequest(UCMRequest request)
            throws ProcessingFailedException, InvalidArgumentException
    {
        // Null when pre-processing claims the request; otherwise whatever processRequest returns.
        UCMRequest responseObject = null;
        try
        {
            if (request == null)
            {
                throw new InvalidArgumentException(
                        "Unable to process non workflow request since request is not provided with values for processing",
                        "INSUFFICIENT_DATA");
            }
            SelfServiceOperationsManager selfServiceOperationsManager = (SelfServiceOperationsManager) ComponentUtils
                    .getBean("SelfServiceOperationsManager");

            // Pre process the request
            int preProcessResult = -1;
            UCMConfiguration ucmConfiguration = (UCMConfiguration) ComponentUtils
                    .getBean("UCMConfiguration");
            RequestType[] requestTypes = ucmConfiguration.getRequestTypes(request
                    .getSelfServiceOperationID());

            // Each request type configured for the operation is pre-processed in turn until one
            // returns 1. With three types where the second returns 1, the third is never called
            // and processRequest is skipped. With no request types, the result stays -1 and
            // processing runs.
            for (int count = 0; count < requestTypes.length; count++)
            {
                preProcessResult = selfServiceOperationsManager.preProcessRequest(request,
                        ((requestTypes[count]).getRequestTypeID()));
                if (preProcessResult == 1)
                {
                    break;
                }
            }
            // Process the request only if no request type was mapped during pre processing
            if (preProcessResult != 1)
            {
                // Process the request; call back method
                responseObject = selfServiceOperationsManager.processRequest(request);
            }
        }
        catch (InvalidArgumentException exception)
        {
            // Argument and processing errors pass through unchanged. Anything else is traced and
            // wrapped in SystemException.
            throw exception;
        }
        catch (ProcessingFailedException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            if (TRACE_LOG.isEnabled(Level.ERROR)) TRACE_LOG.log(Level.ERROR, exception.getMessage());
            throw new SystemException(exception);
        }
        return responseObject;
    }

    /**
     * This method is used for fetching UCM request where loggedin user happened to be provisionee and views UCM request
     * 
     * @param loginID
     *            Provisionee loginid
     * @return UCMRequest Array
     * @throws InvalidArgumentException
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws ProcessingFailedException
     */
    public UCMRequest[] getProvisioneeRequests(String loginID) throws InvalidArgumentException,
            InsufficientPrivilegeException, DataNotFoundException, ProcessingFailedException
    {
        UCMRequest[] request = null;
        UCMRequestAccessDTO[] requestDTO = null;
        UCMRequestDataAccessDTO[] requestAttribute = null;
        ArrayList<UCMRequest> al = new ArrayList<UCMRequest>();
        ProcessInstance processInstance = null;
        try
        {
            if (loginID == null || loginID.equals(""))
            {
                throw new InvalidArgumentException(
                        "Principal Login user id is required to view requests status",
                        "INSUFFICIENT_DATA");
            }
            Workitem[] workitems = null;
            // Rows are selected by the provisionee's login ID.
            requestDTO = requestHandlerAccess.getProvisioneeRequests(loginID);

            // Retrieve workitem details in case of if any
            processInstance = new ProcessInstance();

            // The credentials are fetched once and reused for every workitem query in the loop.
            WorkflowAuthenticationInfo authInfo = (WorkflowAuthenticationInfo) ComponentUtils
                    .getBean(WorkflowAuthenticationInfo.BEAN_NAME);
            String cmdClient = authInfo.getCmdClientUser();
            String cmdPassword = authInfo.getCmdClientPassword();

            for (int count = 0; count < requestDTO.length; count++)
            {
                // Rows that are null, or whose process instance ID is null, empty or the literal
                // string "null", are left out of the result entirely rather than returned without
                // workitems.
                if (requestDTO[count] == null
                        || requestDTO[count].getProcessInstanceID() == null
                        || (requestDTO[count].getProcessInstanceID()).equals("")
                        || (requestDTO[count].getProcessInstanceID()).equals("null"))
                {
                    continue;
                }

                // The single ProcessInstance object is re-pointed at each row's instance before
                // querying.
                processInstance.setProcessInstanceID(requestDTO[count].getProcessInstanceID());

                workitems = workFlowService.getWorkitems(processInstance, cmdClient, cmdPassword);

                for (int count1 = 0; count1 < workitems.length; count1++)
                {
                    String resourceID = workitems[count1].getResourceID();

                    if (resourceID != null)
                    {
                        String workItemPrincipal = RequestUtil.getParticipantString(resourceID);
                        workitems[count1].setResourceID(workItemPrincipal);
                    }
                }

                // Each remaining row is converted together with its workitems, after their
                // resource IDs have been converted to participant strings.
                al.add(RequestManagementConverter.convert(requestDTO[count], requestAttribute,
                        workitems));
            }

            request = (UCMRequest[]) al.toArray(new UCMRequest[al.size()]);
        }
        catch (WorkflowException exception)
        {
            // Workflow errors become ProcessingFailedException, and argument errors pass through.
            // This method writes no audit events.
            throw new ProcessingFailedException(exception);
        }
        catch (InvalidArgumentException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            if (TRACE_LOG.isEnabled(Level.ERROR)) TRACE_LOG.log(Level.ERROR, exception.getMessage());
            throw new SystemException(exception);
        }

        return request;
    }

    /**
     * Reads one request and its attribute rows without querying the workflow engine, so the
     * returned request has no workitems. A null or empty ID is rejected, and a missing row is
     * reported as DataNotFoundException; both failures are audited under UCM_REQUEST_RETRIEVE.
     */
    public UCMRequest getUCMRequestDetails(String requestID) throws InvalidArgumentException,
            DataNotFoundException
    {
        try
        {
            UCMRequest request = null;
            UCMRequestAccessDTO ucmRequest = null;
            Workitem[] workitems = null;

            // Bail if request id is not provided
            if ((requestID == null) || (requestID.equals("")))
            {
                throw new InvalidArgumentException("Request ID is either null or empty",
                        "INSUFFICIENT_DATA");
            }

            ucmRequest = requestHandlerAccess.getUCMRequestDetails(requestID);

            if (ucmRequest == null)
            {
                throw new DataNotFoundException("Unable to retrieve request details",
                        "DATA_NOT_FOUND");
            }

            request = RequestManagementConverter.convert(ucmRequest, requestHandlerAccess
                    .getUCMRequestAttributeDetails(requestID), workitems);

            return request;
        }
        catch (InvalidArgumentException exception)
        {
            audit.logSystemEvent(UCMSystemActionKey.UCM_REQUEST_RETRIEVE, Result.FAIL,
                    UCMReasonKey.UCM_INVALID_ARGUMENT_EXCEPTION, exception, new String[0]);
            throw exception;
        }
        catch (DataNotFoundException exception)
        {
            audit.logSystemEvent(UCMSystemActionKey.UCM_REQUEST_RETRIEVE, Result.FAIL,
                    UCMReasonKey.UCM_DATA_NOT_FOUND_EXCEPTION, exception, new String[0]);
            throw exception;
        }
        catch (Exception exception)
        {
            if (TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG.log(Level.ERROR, exception.getMessage());
            audit.logSystemEvent(UCMSystemActionKey.UCM_REQUEST_RETRIEVE, Result.FAIL,
                    UCMReasonKey.UNEXPECTED_EXCEPTION, exception, new String[0]);
            throw new SystemException(exception);
        }
    }

    /**
     * This method is used for fetching details of requestor from principal id
     * 
     * @param principal
     *            GUID
     * @return Principal
     * @throws Exception
     */
    private Principal loadPrincipal(final GUID principal, Subject subject) throws Exception
    {
        // Runs the lookup as the given subject through SecurityContext.doAs. Every caller in this
        // class passes the subject of the IMSProxy bean.
        final PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils
                .getBean("PrincipalAdministration");

        return (Principal) SecurityContext.doAs(subject, new PrivilegedExceptionAction()
        {
            public Object run() throws InsufficientPrivilegeException, DataNotFoundException
            {
                return principalAdmin.lookup(principal);
            }
        });
    }

    /**
     * This method will update requests information that includes request details, attibutes and
     * workitems comments.
     * 
     * @param request
     *            UCMRequest
     * @throws ProcessingFailedException
     */
    private void updateRequestInformations(UCMRequest request) throws ProcessingFailedException
    {
        // Shared by the creation, update and completion paths. It writes the request row, then the
        // attribute modifications, then the workitem notes, in that order; a failure part way
        // leaves the earlier writes in place.
        try
        {
            // Convert request object to DTO
            UCMRequestAccessDTO requestDTO = RequestManagementConverter.convertToDalDTO(request);

            // Update all information
            requestHandlerAccess.updateUCMRequestDetails(requestDTO);

            // If attributes are passed, then update the same to database
            if (request.getModification() != null && request.getModification().length > 0)
            {
                // Modifications are forwarded only when present. Without them, the stored
                // attributes are not touched.
                Modification[] tempModifications = request.getModification();
                List<Modification> modifiedAttributes = new ArrayList<Modification>();
                Modification mod = null;
                // Sensitive names (PASSWORD, TOKEN_SEED_FILE_PASSWORD, TOKEN_PIN and
                // SECURITY_QUES_ANSWERS, compared after trimming) are forwarded only as removals.
                // A modification setting TOKEN_PIN is dropped, while one removing it is kept.
                // Other names are forwarded unchanged.
                for (int count = 0; count < tempModifications.length; count++)
                {
                    mod = tempModifications[count];

                    // Password, PIN and security answer values are only passed on when they are removed
                    if (mod.getName() != null
                            && (mod.getName().trim().equals("PASSWORD")
                                    || mod.getName().trim().equals("TOKEN_SEED_FILE_PASSWORD")
                                    || mod.getName().trim().equals("TOKEN_PIN")
                                    || mod.getName().trim().equals("SECURITY_QUES_ANSWERS"))
                            && !mod.isOperationRemove())
                    {
                        // Skipped
                    }
                    else
                    {
                        modifiedAttributes.add(mod);
                    }
                }

                // The filtered modifications and the request's current attributes are handed to
                // the data access together.
                requestHandlerAccess.updateUCMRequestAttributes(request.getRequestID(),
                        (Modification[]) modifiedAttributes
                                .toArray(new Modification[modifiedAttributes.size()]),
                        request.getAttribute());
            }

            // Update workitem notes
            if (request.getWorkitem() != null)
            {
                // The notes of every attached workitem are sent to the engine, one call each.
                Workitem[] workitems = request.getWorkitem();

                WorkflowAuthenticationInfo authInfo = (WorkflowAuthenticationInfo) ComponentUtils
                        .getBean(WorkflowAuthenticationInfo.BEAN_NAME);
                String cmdClient = authInfo.getCmdClientUser();
                String cmdPassword = authInfo.getCmdClientPassword();

                for (int count = 0; count < workitems.length; count++)
                {
                    workFlowService.editNotes(workitems[count], cmdClient, cmdPassword);
                }
            }
        }
        catch (WorkflowException exception)
        {
            // Workflow errors become ProcessingFailedException. Any other failure, including
            // data-access ones, is traced and wrapped in SystemException.
            if (TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG.log(Level.ERROR, exception.getMessage());
            throw new ProcessingFailedException(exception);
        }
        catch (Exception exception)
        {
            if (TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG.log(Level.ERROR, exception.getMessage());
            throw new SystemException(exception);
        }
    }

    /**
     * This method is used for constructing the filters for DB search
     * 
     * @param selfServiceOperationFilter
     * @param primaryFilter
     * @param selectedIdentiySourceID
     * @param selectedSecurityDomainID
     * @param defaultFilter
     * @param searchLimit
     * @param subject
     * @return UCMRequest array
     * @throws InvalidArgumentException
     */
    private UCMRequest[] getUCMRequestsWithFilter(Filter selfServiceOperationFilter,
            Filter primaryFilter, final String selectedIdentiySourceID, String selectedSecurityDomainID,
            Filter defaultFilter, int searchLimit, Subject subject)
            throws InvalidArgumentException
    {
        // Returned as null only on the self-service-name path when no operation matches.
        UCMRequest[] requests = null;
        GUID securityDomainGUID = null;
        GUID identitySourceGUID = null;
        Collection childDomainCollection = null;
        GUID[] childDomains = null;

        Filter filterForDomainWideSearch = null;
        FilterSQL filter = null;

        Filter temp1 = null;
        try
        {
            UCMConfiguration ucmConfiguration = (UCMConfiguration) ComponentUtils
                    .getBean("UCMConfiguration");

            // Both IDs are parsed as GUIDs here. A parse failure is rethrown to the catches below.
            try
            {
                securityDomainGUID = GUID.parse(selectedSecurityDomainID);
            }
            catch (GUID.UnknownGUIDTypeException e)
            {
                throw e;
            }

            try
            {
                identitySourceGUID = GUID.parse(selectedIdentiySourceID);
            }
            catch (GUID.UnknownGUIDTypeException e)
            {
                throw e;
            }

            SecurityDomainAdministration sdAdmin = (SecurityDomainAdministration) ComponentUtils
                    .getBean("SecurityDomainAdministration");

            Authorization authorization = (Authorization) ComponentUtils
                    .getBean("Authorization");

            // The search covers the relations trustedGetRelations returns for the selected domain.
            // These are then narrowed to the domains where UCM_RESOURCE is visible for the
            // selected identity source.
            childDomainCollection = sdAdmin.trustedGetRelations(securityDomainGUID);
            childDomains = (GUID[]) childDomainCollection
                    .toArray(new GUID[childDomainCollection.size()]);

            // Filter the visible domains, such that search is performed only on the
            // domains where the user has View priviliges
            childDomains = authorization.filterVisibleDomains(UCM_RESOURCE, identitySourceGUID,
                    childDomains);

            // If no security domains are accessible to this user, he shouldnt be
            // allowed to view UCM requests. So throw an exception
            if (childDomains.length <= 0)
            {
                // With no visible domain the search is refused before any request data is queried.
                throw new InsufficientPrivilegeException(
                        "View Privilege is not there for the current principal on UCM Request",
                        "INSUFFICIENT_PRIVILEGE");
            }

            // Construct a dynamic filter for the filtered security domains
            filterForDomainWideSearch = constructDynamicFilterForSecurityDomainsIncludingChildSds(childDomains);

            // Matches requests on the string form of the identity source GUID.
            Filter identitySourceFilter = Filter.equal("IDENTITY_SOURCE_ID", identitySourceGUID
                    .toString());

            // An empty primary filter leaves filter null, which skips the special search paths and
            // falls through to the general search at the end.
            if (!(primaryFilter.checkEmpty()))
            {
                filter = new FilterSQL(primaryFilter);
            }

            if (filter != null)
            {
                // Routing is decided on the SQL text of the primary filter. Any mention of
                // LAST_NAME or LOGINUID means a provisionee search; otherwise SELFSERVICE_NAME
                // means an operation search; otherwise a general search runs. A filter on
                // LAST_NAME alone takes the provisionee path.
                String clonedFilter = filter.toString();

                if ((clonedFilter.indexOf("LAST_NAME") == -1)
                        && (clonedFilter.indexOf("LOGINUID") == -1))
                {
                    // Operation names in the filter are resolved to operation IDs through the
                    // configuration and turned into an OR of SELFSERVICE_ID terms. If that gives
                    // an empty filter, null is returned without querying any request.
                    if (clonedFilter.indexOf("SELFSERVICE_NAME") != -1)
                    {
                        // Self service operation search
                        Filter opClassFilter = constructDynamicFilter(ucmConfiguration
                                .getSelfServiceOperationIDUsingFilter(primaryFilter));

                        if (opClassFilter.checkEmpty())
                        {
                            return requests;
                        }

                        // The operation-ID filter takes the place of the primary filter in the
                        // conjunction, with the identity-source filter added last. No principal
                        // GUIDs are passed.
                        temp1 = Filter.and(defaultFilter, selfServiceOperationFilter, opClassFilter,
                                filterForDomainWideSearch);
                        return RequestManagementConverter.convertToBizObj(requestHandlerAccess
                                .getUCMRequestsWithFilter(Filter.and(temp1, identitySourceFilter),
                                        Filter.empty(), null, searchLimit));
                    }

                    // General search
                    temp1 = Filter.and(defaultFilter, selfServiceOperationFilter, primaryFilter,
                            filterForDomainWideSearch);
                    // The general search combines the default, operation, primary and domain
                    // filters, plus the identity-source filter.
                    return RequestManagementConverter.convertToBizObj(requestHandlerAccess
                            .getUCMRequestsWithFilter(Filter.and(temp1, identitySourceFilter),
                                    Filter.empty(), null, searchLimit));
                }

                // Search on provisionee last name or login id
                if (selectedIdentiySourceID != null && !selectedIdentiySourceID.equals(""))
                {
                    // Passing a copy of the filter object as the search modifies the filter
                    final PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils
                            .getBean("PrincipalAdministration");
                    // Principals matching a copy of the primary filter are searched in the
                    // selected identity source as the proxy subject, with a limit of 10001.
                    final Filter filterCopy = (Filter) FilterCloner.deepCopy(primaryFilter);

                    // Do admin search with system user
                    Principal[] principalArray = (Principal[]) SecurityContext.doAs(subject,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws InsufficientPrivilegeException,
                                        DataNotFoundException, SystemException,
                                        InvalidArgumentException,
                                        GUID.UnknownGUIDTypeException
                                {
                                    // The ID is parsed again inside run, because the GUID parsed
                                    // above is not captured by this anonymous class.
                                    GUID identitySourceGUID = null;
                                    try
                                    {
                                        identitySourceGUID = GUID
                                                .parse(selectedIdentiySourceID);
                                    }
                                    catch (GUID.UnknownGUIDTypeException e)
                                    {
                                        throw e;
                                    }
                                    // One more than the allowed count, to detect overflow
                                    return principalAdmin.search(identitySourceGUID,
                                            filterCopy, 10001, null);
                                }
                            });

                    // Getting 10001 principals means more than 10000 exist, and the search is
                    // refused. Exactly 10000 still proceeds.
                    if (principalArray.length > 10000)
                    {
                        throw new InvalidArgumentException(
                                "The number of users found exceeds the search results limit. Change your search criteria to narrow your search",
                                "CREATED_BY_SEARCH_EXCEEDS_LIMIT");
                    }

                    // Construct the final filter with default filter, sd filter, and
                    // identity source scope
                    temp1 = Filter.and(defaultFilter, filterForDomainWideSearch,
                            selfServiceOperationFilter, identitySourceFilter);

                    // Here the primary filter is passed as its own argument next to the principal
                    // GUIDs, and the identity-source filter sits inside the main conjunction. With
                    // no matching principals, the GUID collection is null.
                    return RequestManagementConverter.convertToBizObj(requestHandlerAccess
                            .getUCMRequestsWithFilter(temp1, primaryFilter,
                                    getPrincipalGUIDs(principalArray), searchLimit));
                }

                // A provisionee search without an identity source ID is rejected.
                throw new InvalidArgumentException(
                        "Identity Source ID has to be specified for performing search on UCM Request based on Provisionee Last Name",
                        "SEARCH_MISSING_IDENTITY_SOURCE");
            }

            temp1 = Filter.and(defaultFilter, selfServiceOperationFilter, primaryFilter,
                    filterForDomainWideSearch);
            return RequestManagementConverter.convertToBizObj(requestHandlerAccess
                    .getUCMRequestsWithFilter(Filter.and(temp1, identitySourceFilter),
                            Filter.empty(), null, searchLimit));
        }
        catch (InvalidArgumentException exception)
        {
            // Argument and data-store errors pass through unchanged, so getUCMRequests can audit
            // them with their own reasons. Anything else is traced and wrapped in SystemException.
            throw exception;
        }
        catch (UnexpectedDataStoreException exception)
        {
            throw exception;
        }
        catch (Exception exception)
        {
            if (TRACE_LOG.isEnabled(Level.ERROR)) TRACE_LOG.log(Level.ERROR, exception.getMessage());
            throw new SystemException(exception);
        }
    }

    /**
     * This method is used for constructing dynamic self service operation filter
     * 
     * @param selfServiceOperationDetails
     *            SelfServiceOperation list to construct dynamic filter
     * @return Filter
     */
    private Filter constructDynamicFilter(SelfServiceOperation[] selfServiceOperationDetails)
    {
        // Starts from an empty filter and ORs in one SELFSERVICE_ID equality per operation; two
        // operations give empty OR id1 OR id2. No operations leave the empty filter, which the
        // caller tests with checkEmpty.
        Filter filter = Filter.empty();
        for (int count = 0; count < (selfServiceOperationDetails).length; count++)
        {
            filter = Filter.or(filter, Filter.equal("SELFSERVICE_ID",
                    (selfServiceOperationDetails)[count].getSelfServiceOperationID()));
        }
        return filter;
    }

    /**
     * This method is used for getting list of GUIDs
     * 
     * @param principals
     *            List of all principals from where GUID has to be retrieved
     * @return String Collection
     */
    private Collection getPrincipalGUIDs(Principal[] principals)
    {
        Collection collection = null;
        // A null or empty array gives null, not an empty collection.
        if (principals == null || (principals.length < 1))
        {
            return null;
        }

        // A HashSet keeps each GUID string once, even if a principal appears twice.
        collection = new HashSet();
        for (int count = 0; count < principals.length; count++)
        {
            collection.add(principals[count].getGuid().toString());
        }
        return collection;
    }

    /**
     * This method is used for constructing dynamic filter for security domain
     * 
     * @param securityDomainGUIDs
     *            List of security domains for which filter has to be constructed
     * @return Filter
     */
    private Filter constructDynamicFilterForSecurityDomainsIncludingChildSds(
            GUID securityDomainGUIDs[])
    {
        // Same OR pattern over SEC_DOMAIN_ID, using each GUID's getId() rather than the toString()
        // used for principals and the identity source.
        Filter filter = Filter.empty();

        for (int count = 0; count < securityDomainGUIDs.length; count++)
        {
            filter = Filter.or(filter, Filter.equal("SEC_DOMAIN_ID",
                    securityDomainGUIDs[count].getId()));
        }
        return filter;
    }

    /**
     * Returns the data access held for request rows and attribute rows.
     */
    public RequestHandlerAccess getRequestHandlerAccess()
    {
        return requestHandlerAccess;
    }

    /**
     * Must be set before the request methods run, as all reading, storing and searching of request
     * rows goes through it.
     */
    public void setRequestHandlerAccess(RequestHandlerAccess requestHandlerAccess)
    {
        this.requestHandlerAccess = requestHandlerAccess;
    }

    public WorkflowService getWorkFlowService()
    {
        return workFlowService;
    }

    /**
     * Must be set before any path that touches process definitions, instances or workitems.
     */
    public void setWorkFlowService(WorkflowService workFlowService)
    {
        this.workFlowService = workFlowService;
    }

    public RequestAuthorization getRequestAuthorization()
    {
        return requestAuthorization;
    }

    /**
     * Must be set before the read, search, update, cancel and completion methods, which all
     * consult it.
     */
    public void setRequestAuthorization(RequestAuthorization requestAuthorization)
    {
        this.requestAuthorization = requestAuthorization;
    }

    /**
     * Asks the LicenseService about the amtokenprovisioning feature, with the string "AM", for the
     * home instance.
     */
    private LicenseCheckResult checkLicense() throws Exception
    {
        // Get the LicenseService
        LicenseService licenseService = (LicenseService) ComponentUtils
                .getBean("LicenseService");

        GUID homeInstanceGUID = HomeInstanceID.get();
        // No principal is passed; currentPrincipal stays null for the check.
        GUID currentPrincipal = null;

        try
        {
            if (TRACE_LOG.isEnabled(Level.INFO))
            {
                TRACE_LOG.log(Level.INFO,
                        "Checking license for: amtokenprovisioning");
            }
            return licenseService.checkLicense(homeInstanceGUID, "AM", currentPrincipal,
                    "amtokenprovisioning");
        }
        catch (InvalidArgumentException e)
        {
            // Argument and missing-data errors become LicenseException with the same message and
            // key, without an audit event.
            throw new LicenseException(e.getMessage(), e.getMessageKey(),
                    (Object[]) null);
        }
        catch (DataNotFoundException e)
        {
            throw new LicenseException(e.getMessage(), e.getMessageKey(),
                    (Object[]) null);
        }
        catch (Exception e)
        {
            // Any other failure is audited with the feature name and rethrown unchanged.
            audit.logSystemEvent(UCMSystemActionKey.UCM_LICENSE_CHECK, Result.FAIL,
                    ReasonKey.LICENSE_UNABLE_TO_LOAD_STRATEGY, e, new String[] { "amtokenprovisioning" });
            throw e;
        }
    }

    /**
     * Returns the GUID of the principal in the current security context. Callers use it as the
     * modifier of cancelled and bulk-completed requests.
     */
    private GUID getPrincipalInSession()
    {
        return ((RSAPrincipal) SecurityContext.getCurrentPrincipal()).getGuid();
    }

    /**
     * This method is used for sending the available notification to the participants.
     * 
     * @param request
     * @throws DataNotFoundException
     * @throws Exception
     */
    private void sendAvailableNotification(UCMRequest request) throws DataNotFoundException,
            Exception
    {
        // Sends the notification for a request whose domain changed. The process instance's user
        // data, plus a REQUEST_HISTORY entry, feed the composer, and the template ID is read from
        // that same data.
        SMTPMessage message = null;
        Map valueMap = null;
        MailComposer mailComposer = (MailComposer) ComponentUtils.getBean(MailComposer.BEAN_NAME);

        WorkflowAuthenticationInfo authInfo = (WorkflowAuthenticationInfo) ComponentUtils
                .getBean(WorkflowAuthenticationInfo.BEAN_NAME);
        String cmdClient = authInfo.getCmdClientUser();
        String cmdPassword = authInfo.getCmdClientPassword();

        // Load process data
        ProcessInstance pInstance = workFlowService.getProcessInstance(request
                .getProcessInstanceID(), cmdClient, cmdPassword);
        // The process-level user data supplies AVAILABLE_TEMPLATE_ID, which is read later when the
        // message is built.
        valueMap = NameValuePair.toMap(pInstance.getUserData());
        // The history is added to the same map that is loaded into the composer and then passed on
        // to select the template.
        valueMap.put("REQUEST_HISTORY", buildRequestHistory(pInstance));

        // Load Request and process details
        mailComposer.loadData(request, (HashMap) valueMap);

        // Construct mail data
        message = constructAvailableNotificationData(mailComposer, valueMap);

        // A null message, meaning no participant addresses, queues nothing.
        if (message != null)
        {
            AsyncSMTPService asyncSMTPService = (AsyncSMTPService) ComponentUtils
                    .getBean("AsyncSMTPService");

            asyncSMTPService.sendMail(message);
        }
    }

    /**
     * This method is used for building request history
     * 
     * @param pInstance
     * @return
     * @throws WorkflowException
     * @throws Exception
     */
    private String buildRequestHistory(ProcessInstance pInstance) throws WorkflowException,
            Exception
    {
        // Builds an HTML fragment with one line per workitem, each ending in <br>. Labels are
        // localised for the JVM's default locale.
        String requestHistory = "";
        Workitem[] workitems = null;
        Locale locale = Locale.getDefault();

        UCMEmailI18NHelper i18NHelper = new UCMEmailI18NHelper(locale);

        String messageString_ON = i18NHelper.getUCMI18NString("STR_ON");
        String messageString_BY = i18NHelper.getUCMI18NString("STR_BY");
        // Timestamps are formatted as two-digit month, day and four-digit year, a literal @, then
        // the 12-hour hour and minute with an AM/PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy '@' hh:mm a");
        String messageString_Comments = i18NHelper.getUCMI18NString("COMMENTS_TO_USER");
        WorkflowAuthenticationInfo authInfo = (WorkflowAuthenticationInfo) ComponentUtils
                .getBean(WorkflowAuthenticationInfo.BEAN_NAME);
        String cmdClient = authInfo.getCmdClientUser();
        String cmdPassword = authInfo.getCmdClientPassword();

        // The workitems are re-read from the engine, and their resource IDs are converted to
        // participant strings before being printed.
        workitems = workFlowService.getWorkitems(pInstance, cmdClient, cmdPassword);

        for (int count = 0; count < workitems.length; count++)
        {
            String resourceID = workitems[count].getResourceID();

            if (resourceID != null)
            {
                String workItemPrincipal = RequestUtil.getParticipantString(resourceID);
                workitems[count].setResourceID(workItemPrincipal);
            }
        }

        String statusString = "";
        // Workitem names and display statuses are themselves passed to the i18n helper as message
        // keys.
        for (int count = 0; count < workitems.length; count++)
        {
            String activityName = i18NHelper.getUCMI18NString( workitems[count].getWorkitemName());
            statusString = i18NHelper.getUCMI18NString(( workitems[count].getStatusForDisplay()));
            // A COMPLETE workitem with notes yields name, status, the ON label and timestamp, and
            // the BY label and participant, followed by a second line with the comments label and
            // the notes.
            if ((workitems[count].getStatus()).equals("COMPLETE")
                    && workitems[count].getNotes() != null)
            {
                requestHistory = requestHistory + activityName
                        + " - "
                        + statusString + " "
                        + messageString_ON
                        + " "
                        + sdf.format(workitems[count].getWorkitemModifiedOn()) + " "
                        + messageString_BY + " " + workitems[count].getResourceID()
                        + "<br>" + messageString_Comments + " "
                        + workitems[count].getNotes() + " " + "<br>";
            }
            else if ((workitems[count].getStatus()).equals("COMPLETE"))
            {
                // A COMPLETE workitem without notes yields the same first line without the
                // comments line.
                requestHistory = requestHistory + activityName
                        + " - "
                        + statusString + " "
                        + messageString_ON
                        + " "
                        + sdf.format(workitems[count].getWorkitemModifiedOn()) + " "
                        + messageString_BY + " " + workitems[count].getResourceID()
                        + "<br>";
            }
            else
            {
                // Any workitem that is not COMPLETE shows only its name and status.
                requestHistory = requestHistory + activityName + " - "
                        + statusString + "<br>";
            }
        }
        return requestHistory;
    }

    /**
     * This method is used for preparing email composition data
     * 
     * @param composer
     * @param valueMap
     * @return
     * @throws DataNotFoundException
     * @throws Exception
     */
    private SMTPMessage constructAvailableNotificationData(MailComposer composer, Map valueMap)
            throws DataNotFoundException, Exception
    {
        // Returns null when the composer reports no participant addresses.
        SMTPMessage message = null;

        UCMEmailTemplateAdministration emailAdmin = (UCMEmailTemplateAdministration) ComponentUtils
                .getBean("UCMEmailTemplateAdministration");
        // The template ID comes from the AVAILABLE_TEMPLATE_ID entry of the map built in
        // sendAvailableNotification.
        UCMEmailTemplate emailTemplate = emailAdmin
                .getEmailTemplate((String) valueMap.get("AVAILABLE_TEMPLATE_ID"));

        String ccID = emailTemplate.getCc();
        String[] ccIDs = null;
        if (ccID != null && ccID.length() > 0)
        {
            ccIDs = constructStringArray(composer.substituteData(ccID), ",");
        }
        // Unlike constructMailData, recipients come only from the composer's participant mail IDs,
        // with no TO_ID override. Blank participants give no message.
        if (composer.getParticipantMailIDs().trim().length() > 0)
        {
            message = new SMTPMessage((String) null, constructStringArray(composer
                    .getParticipantMailIDs(), ","), ccIDs, null, composer
                    .substituteData(emailTemplate.getSubject()), composer.substituteData(emailTemplate
                    .getBody()), "text/html;charset=\"UTF-8\"", null, true, true);
        }

        return message;
    }

    /**
     * Passes the attribute name and the search attributes straight to the data access and converts
     * the rows to requests. Both declared exceptions are rethrown unchanged.
     */
    public UCMRequest[] searchByAttributeValue(String updatedAttrName, UCMAttribute[] searchAttributes)
    throws UnexpectedDataStoreException, SystemException
    {

        try
        {
            return RequestManagementConverter.convertToBizObj(requestHandlerAccess
                    .searchByAttributeValue(updatedAttrName, searchAttributes));
        }
        catch (UnexpectedDataStoreException exception)
        {
            throw exception;
        }
        catch (SystemException exception)
        {
            throw exception;
        }
    }

    /**
     * This method is used to construct a string array
     * 
     * @param content
     *            Contents
     * @param separator
     *            Separator used to segregate the values from content
     * @return String Array
     */
    private String[] constructStringArray(String content, String separator)
    {
        // Splits with StringTokenizer, so each character of separator acts as a delimiter, empty
        // tokens are skipped and whitespace is kept. "a,,b" gives ["a","b"], and "a, b" gives
        // ["a"," b"].
        ArrayList<String> al = new ArrayList<String>();
        // Null content gives an empty array rather than null.
        if (content != null)
        {
            StringTokenizer st = null;
            st = new StringTokenizer(content, separator);
            while (st.hasMoreTokens())
            {
                al.add(st.nextToken());
            }
        }
        return (String[]) al.toArray(new String[al.size()]);
    }
}
