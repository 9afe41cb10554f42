/*
 * Administers self-service configuration: self-service operations with their workflow process
 * definitions, request types, groups, security domains, identity sources, attribute definitions
 * and a key/value configuration store. Reads of single records go through adminConfigCache with a
 * get-then-refill pattern. A miss raises IMSCacheEntryNeedsRefreshException, the value is loaded
 * through ucmConfigurationAccess and put back, and cancelUpdate runs if loading threw. List reads
 * merge stored rows with live records from the administration beans and keep only rows found on
 * both sides. Writes pass checkAccess, call the data layer, flush affected cache keys and audit.
 * The configuration map is guarded by configLock, and change events go out only after a
 * ContextRefreshedEvent.
 */
package com.rsa.ucm.internal.admin.impl;

import com.rsa.command.TargetableCommand;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.search.FilterSQL;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigValidator;
import com.rsa.ims.configuration.ConfigurationChangeEvent;
import com.rsa.ims.configuration.impl.MetaDataEntry;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.utils.DatabaseCryptoKey;
import com.rsa.ims.security.utils.PasswordHandler;
import com.rsa.ims.topology.TopologyHelper;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.common.WorkflowException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.dal.UCMConfigurationAccess;
import com.rsa.ucm.internal.admin.dal.UCMSSOProcessDefinitionDataAccessDTO;
import com.rsa.ucm.internal.admin.data.RequestType;
import com.rsa.ucm.internal.admin.data.SelfServiceOperation;
import com.rsa.ucm.internal.admin.data.UCMAttributeDefinition;
import com.rsa.ucm.internal.admin.data.UCMGroup;
import com.rsa.ucm.internal.admin.data.UCMIdentitySource;
import com.rsa.ucm.internal.admin.data.UCMSecurityDomain;
import com.rsa.ucm.internal.common.IMSProxy;
import com.rsa.ucm.internal.common.UCMReasonKey;
import com.rsa.ucm.internal.common.UCMSystemActionKey;
import com.rsa.ucm.internal.common.WorkflowAuthenticationInfo;
import com.rsa.ucm.internal.workflow.WorkflowService;
import com.rsa.ucm.internal.workflow.data.Activity;
import com.rsa.ucm.internal.workflow.data.ProcessDefinition;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Implements the configuration interface and, as a Spring listener and publisher-aware bean,
 * receives the context refresh event and the publisher used for change events. Its collaborators
 * (data access, both caches, authorization, topology helper) are injected through setters, and
 * most public methods dereference them directly, so those setters must have run before the bean is
 * used.
 */
public class UCMConfigurationImpl implements UCMConfiguration, ApplicationListener, ApplicationEventPublisherAware {
	
	private static TraceLog trace = TraceLog.getTraceLogger(UCMConfigurationImpl.class);
	
	private static AuditLog audit = AuditLogFactory.getLog(UCMConfigurationImpl.class);
	
	/**
	 * Cache key prefix for one self-service operation; the operation ID is appended, so operation
	 * "7" is cached under "SSO7".
	 */
	private static final String SSO_PREFIX = "SSO";
	
	/**
	 * Single cache key for the whole array built by getSelfServiceOperations;
	 * updateSelfServiceOperations flushes it after every write.
	 */
	private static final String SSO_LIST_PREFIX = "SSO_LIST";
	
	/**
	 * Prefix for one request type looked up by its name in getRequestType.
	 */
	private static final String REQUESTTYPE_PREFIX = "RequestType";
	
	/**
	 * Prefix for the request types bound to one operation, keyed by operation ID in
	 * getRequestTypes(String).
	 */
	private static final String SSO_REQUESTTYPE_PREFIX = "SSORequestTypeRelation";
	
	/**
	 * Prefix for identity-source cache entries, read in lookupUCMIdentitySource and flushed after
	 * identity sources are updated, deleted or bulk-deleted.
	 */
	private static final String IDENTITY_SOURCE_PREFIX = "IdentitySource";
	
	/**
	 * Prefix for security-domain cache entries, read in getUCMSecurityDomain and flushed by the
	 * update and delete methods.
	 */
	private static final String SECURITY_DOMAIN_PREFIX = "SecurityDomain";
	
	/**
	 * Prefix for the validated process-definition array of an operation; the cached value can be
	 * null when an operation has no stored mappings.
	 */
	private static final String SSO_PROCESS_DEFINITION_PREFIX = "SSOProcessDefinition";
	
	/**
	 * Data access layer for every stored record and the configuration table; injected by
	 * setUcmConfigurationAccess.
	 */
	private UCMConfigurationAccess ucmConfigurationAccess = null;
	
	/**
	 * Workflow process definitions fetched most recently by getSelfServiceOperation or
	 * getSelfServiceOperations. validateProcessDefinition reads this shared field, so it has to be
	 * refreshed before that method runs; each call overwrites it for all threads using this bean.
	 */
	private ProcessDefinition[] pdBizDTOs = null;
	
	/**
	 * Consulted only by checkAccess; when it is null or throws, every privileged method is
	 * refused.
	 */
	private Authorization authorization = null;
	
	/**
	 * Cache for operations, process definitions, request types, security domains and identity
	 * sources, each under one of the prefixes above.
	 */
	private IMSCacheManager adminConfigCache;
	
	/**
	 * Separate cache for the key/value configuration: one map per scope under "scope:" plus the
	 * prefix, and the metadata map under "ucm" plus METADATA_ENTRY_CACHE_KEY_SUFFIX.
	 */
	private IMSCacheManager configCache;
	   
    /**
     * Optional ConfigValidator list used by validateConfig; when it is null no validation runs.
     */
    private List validators;
	    
    /**
     * When true, internalizeConfigurationValues rejects any key without a metadata entry; when
     * false such keys fall back to DEFAULT_METADATA_ENTRY.
     */
    private boolean strictSchema = true;
	    
    /**
     * Fallback metadata for keys absent from the metadata map, used on both the read path and the
     * write path.
     */
    static private final MetaDataEntry DEFAULT_METADATA_ENTRY = new MetaDataEntry();
	    
    /**
     * Passed to every MetaDataEntry encode and decode call on the configuration paths.
     */
    private DatabaseCryptoKey key = null;
	    
	/**
	 * Appended to the category name to form the metadata cache key, giving
	 * "ucm.__METADATA_ENTRIES__" for the fixed category used here.
	 */
	private static final String METADATA_ENTRY_CACHE_KEY_SUFFIX = ".__METADATA_ENTRIES__";
	       
	/**
	 * Injected by setApplicationEventPublisher; fireChangeEvent publishes
	 * ConfigurationChangeEvents through it.
	 */
	public ApplicationEventPublisher publisher;
	    
	/**
	 * Set to true by onApplicationEvent on ContextRefreshedEvent; until then fireChangeEvent drops
	 * all change events.
	 */
	private boolean refreshed;
	
	/**
	 * getConfiguration takes the read lock around loading; setConfiguration takes the write lock
	 * and reloadCacheAndUnlock releases it, so both must run on the same thread.
	 */
	private ReadWriteLock configLock = new ReentrantReadWriteLock();
	
	/**
	 * Decides in validateAttributes whether this instance may insert newly found attribute
	 * definitions.
	 */
	private TopologyHelper topologyHelper;
	
	/**
	 * Loads one operation from the cache or store, refreshes the shared process-definition list
	 * from the workflow service, then attaches the operation's validated process definitions,
	 * which are cached under their own key. The workflow service is called on every request, even
	 * when both cache entries are hits, because validateProcessDefinition needs the current list
	 * whenever the second entry has to be rebuilt.
	 */
	public SelfServiceOperation getSelfServiceOperation(final String operationID)
			throws WorkflowException, UnexpectedDataStoreException {
		SelfServiceOperation ssoDTO = null;
		String cacheKey = SSO_PREFIX + operationID;
		try {
			ssoDTO = (SelfServiceOperation) adminConfigCache.get(cacheKey);
		} catch (IMSCacheEntryNeedsRefreshException ex) {
			// failed stays true until put succeeds, so if the store read or put throws, the
			// finally block cancels the pending update for this key before the exception leaves
			// the method.
			boolean failed = true;
			try {
				ssoDTO = ucmConfigurationAccess
						.getSelfServiceOperation(operationID);
				adminConfigCache
						.put(cacheKey, ssoDTO);
				failed = false;
			} finally {
				if (failed) {
					adminConfigCache
							.cancelUpdate(cacheKey);
				}
			}
		}
		// Must come before the process-definition cache lookup below, since a miss there calls
		// validateProcessDefinition, which compares against the pdBizDTOs field. The catch only
		// rethrows.
		try {
			pdBizDTOs = getProcessDefinitions();
		}catch(WorkflowException e) {
			throw e;
		}
		ProcessDefinition[] pdBizs = null;
		String processDefinitionCacheKey = SSO_PROCESS_DEFINITION_PREFIX + operationID;
		try {
			pdBizs = (ProcessDefinition[]) adminConfigCache.get(processDefinitionCacheKey);
		} catch (IMSCacheEntryNeedsRefreshException ex) {
			boolean failed = true;
			try {
				UCMSSOProcessDefinitionDataAccessDTO[] pdDTOs = ucmConfigurationAccess.getUCMProcessDefinitions(operationID);
				// With no stored mappings pdBizs stays null and that null is what gets cached, so
				// later calls return null definitions for this operation without reading the
				// store.
				if(pdDTOs.length>0){
					pdBizs = validateProcessDefinition(pdDTOs);
				}
				adminConfigCache.put(processDefinitionCacheKey, pdBizs);
				failed = false;
			} finally {
				if (failed) {
					adminConfigCache.cancelUpdate(processDefinitionCacheKey);
				}
			}
		}
		// The attached array is either the cached one or the freshly validated one; null means no
		// mappings or none matching the workflow list.
		ssoDTO.setProcessDefinition(pdBizs);
		return ssoDTO;
	}
	
	/**
	 * Asks the workflow bean for all process definitions, authenticating with the command-client
	 * user and password from the WorkflowAuthenticationInfo bean. A WorkflowException is audited
	 * and rethrown unchanged; any other failure, including a failed bean lookup, is audited and
	 * wrapped in a WorkflowException with code WF_PROCESS_DEFINITION_RETRIVAL_FAILURE. The local
	 * array shadows the field; callers store the result in the field themselves.
	 */
	private ProcessDefinition[] getProcessDefinitions()
			throws WorkflowException {
		WorkflowService workflowService = null;
		WorkflowAuthenticationInfo workflowAuthInfo = null;
		ProcessDefinition[] pdBizDTOs = null;
		try {
			workflowService = (WorkflowService) ComponentUtils
					.getBean("WorkflowService");
			workflowAuthInfo = (WorkflowAuthenticationInfo) ComponentUtils
					.getBean(WorkflowAuthenticationInfo.BEAN_NAME);
			pdBizDTOs = workflowService.getProcessDefinitions(
					workflowAuthInfo.getCmdClientUser(),
					workflowAuthInfo.getCmdClientPassword());
		} catch (WorkflowException we) {
			audit.logSystemEvent(
					UCMSystemActionKey.UCM_PROCESS_DEFINITON_RETRIEVE,
					Result.FAIL, UCMReasonKey.UCM_WORKFLOW_EXCEPTION, we);
			throw we;
		} catch (Exception e) {
			audit.logSystemEvent(
					UCMSystemActionKey.UCM_PROCESS_DEFINITON_RETRIEVE,
					Result.FAIL, UCMReasonKey.UCM_WORKFLOW_EXCEPTION, e);
			throw new WorkflowException(
					e.getMessage(),
					"WF_PROCESS_DEFINITION_RETRIVAL_FAILURE");

		}
		return pdBizDTOs;
	}

	/**
	 * Returns all operations, each with its validated process definitions. On a list-cache miss it
	 * reloads the array from the store and also seeds the single-operation SSO entries, so later
	 * getSelfServiceOperation calls for these IDs hit the cache.
	 */
	public SelfServiceOperation[] getSelfServiceOperations()
			throws WorkflowException, UnexpectedDataStoreException {
		SelfServiceOperation[] ssoDTOs = null;
		String cacheKey = SSO_LIST_PREFIX;
		try {
			ssoDTOs = (SelfServiceOperation[]) adminConfigCache
					.get(cacheKey);
		} catch (IMSCacheEntryNeedsRefreshException ex) {
			boolean failed = true;
			try {
				ssoDTOs = ucmConfigurationAccess.getSelfServiceOperations();
				adminConfigCache.put(cacheKey, ssoDTOs);
				SelfServiceOperation ssoDTO = null;
				// Each operation is cached under its own SSO key right after the list key is
				// filled.
				for(int i=0; i<ssoDTOs.length; i++){
					ssoDTO = ssoDTOs[i];
					cacheKey = SSO_PREFIX + ssoDTO.getSelfServiceOperationID();
					adminConfigCache
							.put(cacheKey, ssoDTO);
				}
				failed = false;
			} finally {
				if (failed) {
					adminConfigCache
							.cancelUpdate(cacheKey);
				}
			}
		}
		try {
			// Refreshed before the loop so every process-definition rebuild below compares against
			// the same workflow list.
			pdBizDTOs = getProcessDefinitions();
		}catch(WorkflowException e) {
			throw e;
		}
		ProcessDefinition[] pdBizs = null;
		// Definitions are resolved per operation; pdBizs is reset each pass so an operation never
		// inherits the previous one's array.
		for(int j=0; j<ssoDTOs.length; j++){
			pdBizs = null;
			String processDefinitionCacheKey = SSO_PROCESS_DEFINITION_PREFIX + ssoDTOs[j].getSelfServiceOperationID();
			try {
				pdBizs = (ProcessDefinition[]) adminConfigCache.get(processDefinitionCacheKey);
			} catch (IMSCacheEntryNeedsRefreshException ex) {
				boolean failed = true;
				try {
					UCMSSOProcessDefinitionDataAccessDTO[] pdDTOs = ucmConfigurationAccess.getUCMProcessDefinitions(ssoDTOs[j].getSelfServiceOperationID());
					// Unlike getSelfServiceOperation, an empty mapping is not cached here: failed
					// stays true, the update is cancelled, and the operation gets null
					// definitions, so the store is asked again on the next call.
					if(pdDTOs.length>0){
						pdBizs = validateProcessDefinition(pdDTOs);
						adminConfigCache.put(processDefinitionCacheKey, pdBizs);
						failed = false;
					}
				} finally {
					if (failed) {
						adminConfigCache.cancelUpdate(processDefinitionCacheKey);
					}
				}
			}
			ssoDTOs[j].setProcessDefinition(pdBizs);
		}
		return ssoDTOs;
	}
	
	/**
	 * Keeps only stored mappings whose IDs appear in the workflow's current list (the pdBizDTOs
	 * field) and builds a new ProcessDefinition from the stored ID and available status plus the
	 * workflow's name. Example: stored IDs A, B, C against workflow IDs B, C, D yield B and C, in
	 * stored order. The cost is stored times workflow comparisons.
	 */
	private ProcessDefinition[] validateProcessDefinition(
			UCMSSOProcessDefinitionDataAccessDTO[] pdDTOs) {
		ArrayList newRTs = new ArrayList();
		ProcessDefinition pdBizDTO = null;
		for (int i = 0; i < pdDTOs.length; i++) {
			boolean rtFound = false;
			int k = 0;
			// After break, k still points at the matching workflow entry, which supplies the
			// display name below.
			for (k = 0; k < pdBizDTOs.length; k++) {
				if (pdBizDTOs[k].getProcessDefinitionID().equals(
						pdDTOs[i].getProcessDefinitionID())) {
					rtFound = true;
					break;
				}
			}
			if (rtFound) {
				pdBizDTO = new ProcessDefinition();
				pdBizDTO
						.setProcessDefinitionID(pdDTOs[i].getProcessDefinitionID());
				pdBizDTO.setAvailableStatus(pdDTOs[i].getAvailableStatus());
				pdBizDTO
						.setProcessDefinitionName(pdBizDTOs[k].getProcessDefinitionName());
				newRTs.add(pdBizDTO);
			}
		}
		return (ProcessDefinition[]) newRTs
			.toArray(new ProcessDefinition[newRTs.size()]);
	}

	/**
	 * Request types of one operation, cached per operation ID. failed is declared before the cache
	 * read but only the miss path changes it, so a hit never reaches the finally block.
	 */
	public RequestType[] getRequestTypes(final String sssoID)
			throws UnexpectedDataStoreException {
		boolean failed = true;
		RequestType[] reqTypes = null;
		String reqTypeCacheKey = SSO_REQUESTTYPE_PREFIX
				+ sssoID;
		try {
			reqTypes = (RequestType[]) adminConfigCache
					.get(reqTypeCacheKey);
		} catch (IMSCacheEntryNeedsRefreshException ex1) {
			try {
				reqTypes = ucmConfigurationAccess.getRequestTypes(sssoID);
				adminConfigCache
						.put(reqTypeCacheKey, reqTypes);
				failed = false;
			} finally {
				if (failed) {
					adminConfigCache
							.cancelUpdate(reqTypeCacheKey);
				}
			}
		}
		return reqTypes;
	}

	/**
	 * One request type by name, cached under REQUESTTYPE_PREFIX; whatever the store returns, null
	 * included, is put into the cache.
	 */
	public RequestType getRequestType(String requestType)
			throws UnexpectedDataStoreException {
		boolean failed = true;
		RequestType reqType = null;
		String reqTypeCacheKey = REQUESTTYPE_PREFIX + requestType;
		try {
			reqType = (RequestType) adminConfigCache.get(reqTypeCacheKey);
		} catch (IMSCacheEntryNeedsRefreshException ex1) {
			try {
				reqType = ucmConfigurationAccess.getRequestType(requestType);
				adminConfigCache.put(reqTypeCacheKey,
						reqType);
				failed = false;
			} finally {
				if (failed) {
					adminConfigCache
							.cancelUpdate(reqTypeCacheKey);
				}
			}
		}
		return reqType;
	}

	/**
	 * Reads straight from the store with no cache and no access check.
	 */
	public RequestType[] getRequestTypes()
			throws UnexpectedDataStoreException {
		return ucmConfigurationAccess.getRequestTypes();
	}

	/**
	 * Admin-only: writes the operations, then flushes the list key and, per operation, the
	 * single-operation key and the process-definition key, so the next reads reload from the
	 * store. Flushing follows the store write, so a failed write leaves the caches untouched. The
	 * privilege failure is thrown inside the try so its own catch audits it; each known exception
	 * is audited with its reason and rethrown, and any other is traced, audited and wrapped in
	 * SystemException.
	 */
	public void updateSelfServiceOperations(
			SelfServiceOperation[] ssoDTOs) throws DuplicateDataException,
			UnexpectedDataStoreException, InsufficientPrivilegeException, InvalidArgumentException {
		try {
			if (!checkAccess()) {
				throw new InsufficientPrivilegeException(
						"Only Admin can perform update operation on self-service operation",
						"INSUFFICIENT_PRIVILEGE");
			}
			ucmConfigurationAccess.updateSelfServiceOperations(ssoDTOs);
			adminConfigCache.flushEntry(SSO_LIST_PREFIX);
			SelfServiceOperation ssoDTO = null;
			for (int i = 0; i < ssoDTOs.length; i++) {
				ssoDTO = ssoDTOs[i];
				String cacheKey = SSO_PREFIX
						+ ssoDTO.getSelfServiceOperationID();
				adminConfigCache.flushEntry(cacheKey);
				String processDefCacheKey = SSO_PROCESS_DEFINITION_PREFIX
						+ ssoDTO.getSelfServiceOperationID();
				adminConfigCache.flushEntry(processDefCacheKey);
			}
			// The success event is written only after the store write and every flush have
			// returned.
			audit.logSystemEvent(
					UCMSystemActionKey.UCM_SELFSERVICE_OPERATION_MAPPING_UPDATE);
		} catch (InsufficientPrivilegeException e) {
			audit
					.logSystemEvent(
							UCMSystemActionKey.UCM_SELFSERVICE_OPERATION_MAPPING_UPDATE,
							Result.FAIL,
							UCMReasonKey.INSUFFICIENT_PRIVILEGE, e);
			throw e;
		} catch (DuplicateDataException e) {
			audit
					.logSystemEvent(
							UCMSystemActionKey.UCM_SELFSERVICE_OPERATION_MAPPING_UPDATE,
							Result.FAIL,
							UCMReasonKey.UCM_DUPLICATE_DATA_EXCEPTION, e);
			throw e;
		} catch (InvalidArgumentException e) {
			audit
					.logSystemEvent(
							UCMSystemActionKey.UCM_SELFSERVICE_OPERATION_MAPPING_UPDATE,
							Result.FAIL,
							UCMReasonKey.UCM_INVALID_ARGUMENT_EXCEPTION, e);
			throw e;
		} catch (UnexpectedDataStoreException e) {
			audit
					.logSystemEvent(
							UCMSystemActionKey.UCM_SELFSERVICE_OPERATION_MAPPING_UPDATE,
							Result.FAIL, UCMReasonKey.UNEXPECTED_EXCEPTION, e);
			throw e;
		} catch (Exception ex) {
			if(trace.isEnabled(Level.ERROR)){
				trace.log(Level.ERROR, "Inside calling BIZ layer - Unknown Exception" + ex.getMessage(), ex);
			}
			   audit
			   .logSystemEvent(
					   UCMSystemActionKey.UCM_SELFSERVICE_OPERATION_MAPPING_UPDATE,
					   Result.FAIL, UCMReasonKey.UNEXPECTED_EXCEPTION, ex);
			   throw new SystemException(ex);
		}
	}

	/**
	 * Returns stored groups of an identity source with active status "1", without checking them
	 * against live groups. The caller's filter reaches the store only when its SQL text mentions
	 * DISPLAY_NAME; otherwise an empty filter is used.
	 */
	public UCMGroup[] getUCMGroupsFriendlyName(
			String identitySourceID, Filter userFilter,
			int maxResultSetSize) throws InvalidArgumentException,
			DataNotFoundException {
		UCMGroup[] ucmGroups = null;
		try {
			GUID identitySrcGuid = GUID.parse(identitySourceID);
			String displayName = "";
			FilterSQL filterSQL = null;
			boolean done = true;
			// An empty filter leaves done true. Otherwise the filter is turned into SQL text and
			// its whitespace-separated tokens are scanned; the first token containing DISPLAY_NAME
			// clears done. Example: a filter touching only other columns leaves done true, so the
			// store receives the empty filter.
			if (!userFilter.checkEmpty()) {
				filterSQL = new FilterSQL(userFilter);
				if (filterSQL != null) {
					displayName = filterSQL.toString();
				}
				StringTokenizer stringTokenizer = new StringTokenizer(
						displayName);
				while (stringTokenizer.hasMoreTokens()) {
					if (stringTokenizer.nextToken()
							.indexOf("DISPLAY_NAME") != -1) {
						done = false;
						break;
					}
				}
			}
			// A fresh empty filter, used whenever the caller's filter does not involve
			// DISPLAY_NAME.
			Filter newOne = Filter.empty();
			if (done) {
				ucmGroups = ucmConfigurationAccess
						.getGroups(identitySrcGuid
								.getId(), "1", newOne, maxResultSetSize);
			} else {
				ucmGroups = ucmConfigurationAccess
						.getGroups(identitySrcGuid
								.getId(), "1", userFilter, maxResultSetSize);
			}
		} catch (GUID.UnknownGUIDTypeException ug) {
			if(trace.isEnabled(Level.ERROR)){
				trace.log(Level.ERROR, "Inside calling BIZ layer - UnknownGUIDTypeException" + ug.getMessage(), ug);
			}
			   audit
			   .logSystemEvent(
					   UCMSystemActionKey.UCM_USER_GROUP_RETRIEVE,
					   Result.FAIL,
					   UCMReasonKey.UCM_INVALID_GUID_EXCEPTION, ug);
			   // An identity source ID that GUID.parse cannot read becomes
			   // InvalidArgumentException with code INVALID_GUID.
			   throw new InvalidArgumentException(ug.getMessage(),
					   "INVALID_GUID",
					   new Object[1]);
		} catch (UnexpectedDataStoreException ex) {
			audit
			.logSystemEvent(
					UCMSystemActionKey.UCM_USER_GROUP_RETRIEVE,
					Result.FAIL,
					UCMReasonKey.UNEXPECTED_EXCEPTION, ex);
			throw ex;
		} catch (Exception ex) {
			if(trace.isEnabled(Level.ERROR)){
				trace.log(Level.ERROR, "Inside calling BIZ layer - Unknown Exception" + ex.getMessage(), ex);
			}
			audit
			.logSystemEvent(
					UCMSystemActionKey.UCM_USER_GROUP_RETRIEVE,
					Result.FAIL,
					UCMReasonKey.UNEXPECTED_EXCEPTION, ex);
			// Any other failure is reported as a data store error with a fixed message; the cause
			// appears only in the trace and audit logs.
			throw new UnexpectedDataStoreException(
					"Error while getting Groups");
		}
		return ucmGroups;
	}
	   /**
	    * Returns the active UCM groups of the identity source that also exist in IMS.
	    * 
	    * @param parentGroupGUID the search base; when null, the top level domain of the identity source is used
	    * @param identitySourceID the identity source of the groups
	    */
	   public UCMGroup[] getUCMGroups(String parentGroupGUID, String identitySourceID,
	            Filter userFilter, int maxResultSetSize) throws InvalidArgumentException, DataNotFoundException {
			// Fetches stored active groups first, then the live groups under the parent, and keeps
			// only stored groups whose ID matches a live group's GUID.
			UCMGroup[] ucmgroups = null;
		   try{
			   GUID identitySrcGuid = GUID.parse(identitySourceID);
			   String displayName = "";
			   FilterSQL filterSQL = null;
			   boolean done = true;
			   // Same DISPLAY_NAME test as getUCMGroupsFriendlyName; it decides which filter goes
			   // to the store and, below, which goes to the live search.
			   if (!userFilter.checkEmpty()) {
					filterSQL = new FilterSQL(userFilter);
					if (filterSQL != null) {
						displayName = filterSQL.toString();
					}
					StringTokenizer stringTokenizer = new StringTokenizer(displayName);
					while (stringTokenizer.hasMoreTokens()) {
						if (stringTokenizer.nextToken().indexOf("DISPLAY_NAME") != -1) {
							done = false;
							break;
						}
					}
				}
			   Filter newOne = Filter.empty();
			   if(done){
				   ucmgroups = ucmConfigurationAccess.getGroups(identitySrcGuid.getId(), "1", newOne, maxResultSetSize);
			   }else{
				   ucmgroups = ucmConfigurationAccess.getGroups(identitySrcGuid.getId(), "1", userFilter, maxResultSetSize);
			   }
			   // With no parentGroupGUID the identity source's related domain from getTopLevlId is
			   // the search base; that method returns null on any failure, and the live search
			   // then runs with a null base.
			   GUID parentGUID = null;
			   if(parentGroupGUID == null){
				   if(identitySourceID != null){
					   parentGUID = getTopLevlId(identitySrcGuid);   
				   }				   
			   } else {
				   parentGUID = GUID.parse(parentGroupGUID);
			   }
			   Group[] updateUcmGroups = null;
			   // The live search receives the user filter when the store query used the empty
			   // filter, and the empty filter when the store query already applied the user
			   // filter.
			   if(done) {
				   updateUcmGroups = getIMSGroups(parentGUID, identitySrcGuid, userFilter);
			   } else {
				   updateUcmGroups = getIMSGroups(parentGUID, identitySrcGuid, newOne);
			   }
			   // validateGroups updates the stored group objects in place and returns the matched
			   // subset.
			   ucmgroups = validateGroups(ucmgroups, updateUcmGroups);			   
		   }catch(GUID.UnknownGUIDTypeException ug){
			   if(trace.isEnabled(Level.ERROR)){
				   trace.log(Level.ERROR, "Inside calling BIZ layer - UnknownGUIDTypeException" + ug.getMessage(), ug);	
			   }
			   audit
			   .logSystemEvent(
					   UCMSystemActionKey.UCM_USER_GROUP_RETRIEVE,
					   Result.FAIL,
					   UCMReasonKey.UCM_INVALID_GUID_EXCEPTION, ug);
			   throw new InvalidArgumentException(ug.getMessage(),
					   "INVALID_GUID",
					   new Object[1]);
		   }catch(UnexpectedDataStoreException ex){
				   audit
				   .logSystemEvent(
						   UCMSystemActionKey.UCM_USER_GROUP_RETRIEVE,
						   Result.FAIL,
						   UCMReasonKey.UNEXPECTED_EXCEPTION, ex);
				   throw ex;
		   }catch(Exception ex){
			   if(trace.isEnabled(Level.ERROR)){
					   trace.log(Level.ERROR, "Inside calling BIZ layer - Unknown Exception" + ex.getMessage(), ex);
				   }
			   audit
					   .logSystemEvent(
							   UCMSystemActionKey.UCM_USER_GROUP_RETRIEVE,
							   Result.FAIL,
							   UCMReasonKey.UNEXPECTED_EXCEPTION, ex);
				   throw new UnexpectedDataStoreException("Error while getting Groups");
		   }
		   return ucmgroups;
		   
	   }
	   /**
	    * Inner join on ID: a stored group survives only if its group ID equals the string form of
	    * a live group's GUID; the survivor takes the live name and description and is marked
	    * active "1". Output follows stored order. Example: stored g1, g2 and live g2, g3 give only
	    * g2, now named as in the live record.
	    */
	   private UCMGroup[] validateGroups(UCMGroup[] ucmGroupDTOs, Group[] updateUcmGroupDTOs){
		    UCMGroup[] newGroups = null;
			ArrayList newGRPs = new ArrayList();
			for(int i=0; i<ucmGroupDTOs.length; i++){
				for(int j=0; j< updateUcmGroupDTOs.length; j++){
					if(ucmGroupDTOs[i].getGroupID().equals(updateUcmGroupDTOs[j].getGuid().toString())){
						ucmGroupDTOs[i].setGroupName(updateUcmGroupDTOs[j].getName());
						ucmGroupDTOs[i].setNotes(updateUcmGroupDTOs[j].getDescription());
						ucmGroupDTOs[i].setActiveStatus("1");
						newGRPs.add(ucmGroupDTOs[i])  ;
						break;
					}
				}
			}
			newGroups = (UCMGroup[]) newGRPs.toArray(new UCMGroup[newGRPs.size()]);
			return newGroups;
		   
	   }

	/**
	 * Admin-only. Sorts the given groups by operation code into create (1), update (2) and delete
	 * (3), then runs deletes, creates and updates in that order. The success event is written only
	 * if all three steps return; a failed step stops the rest.
	 */
	public void updateUCMGroups(UCMGroup[] ucmGroups)
			throws DuplicateDataException, UnexpectedDataStoreException, InsufficientPrivilegeException, InvalidArgumentException {
		if(checkAccess()){
			UCMGroup[] groups = null; 
			ArrayList updateGroups = new ArrayList();
			ArrayList createUGroups = new ArrayList();
			ArrayList deleteUGroups = new ArrayList();
			String identitySrcGuid = null;
			// The identity source of the first group is taken for the whole batch; with an empty
			// array it stays null.
			if(ucmGroups.length > 0){
				identitySrcGuid = ucmGroups[0].getIdentitySourceID();
			}
			groups = ucmConfigurationAccess.getGroups(identitySrcGuid);
			UCMGroup ucmGroup = null;
			for (int i = 0; i < ucmGroups.length; i++) {
				ucmGroup = ucmGroups[i];
				// Codes other than 1, 2 and 3 are ignored. Example: codes 1, 3, 2, 5 put one group
				// in each list and drop the group with code 5.
				if (ucmGroup.getOperation() == 1) {
					createUGroups.add(ucmGroup);
				} else if (ucmGroup.getOperation() == 2) {
					updateGroups.add(ucmGroup);
				} else if (ucmGroup.getOperation() == 3) {
					deleteUGroups.add(ucmGroup);
				}
			}
			try{
				UCMGroup[] deleteGRPs = (UCMGroup[]) deleteUGroups
						.toArray(new UCMGroup[deleteUGroups.size()]);
				// Deletes take only the group IDs; empty lists skip their store call.
				if (deleteGRPs.length > 0) {
					String[] parameters = new String[deleteGRPs.length];
					for(int i=0; i< deleteGRPs.length ; i++){
						parameters[i] = deleteGRPs[i].getGroupID();
					}
					ucmConfigurationAccess
							.deleteUCMGroups(parameters);
				}
				UCMGroup[] createGRPs = (UCMGroup[]) createUGroups
						.toArray(new UCMGroup[createUGroups.size()]);
				if (createGRPs.length > 0) {
					ucmConfigurationAccess.createGroups(createGRPs);
				}
				UCMGroup[] updateGRPs = (UCMGroup[]) updateGroups
						.toArray(new UCMGroup[updateGroups.size()]) ;
				if (updateGRPs.length > 0) {
					ucmConfigurationAccess.updateGroups(updateGRPs);
				}
			}catch(DuplicateDataException du){
				audit.logSystemEvent(UCMSystemActionKey.UCM_USER_GROUP_UPDATE,
						Result.FAIL,
						UCMReasonKey.UCM_DUPLICATE_DATA_EXCEPTION, du);
				throw du;
			}catch(InvalidArgumentException ia){
				audit.logSystemEvent(UCMSystemActionKey.UCM_USER_GROUP_UPDATE,
						Result.FAIL,
						UCMReasonKey.UCM_INVALID_ARGUMENT_EXCEPTION, ia);
				throw ia;
			}catch(UnexpectedDataStoreException ud){
				audit.logSystemEvent(UCMSystemActionKey.UCM_USER_GROUP_UPDATE,
						Result.FAIL,
						UCMReasonKey.UNEXPECTED_EXCEPTION, ud);
				throw ud;
			}catch(Exception ex){
				if(trace.isEnabled(Level.ERROR)){
					trace.log(Level.ERROR, "Inside calling BIZ layer - Unknown Exception - update Groups" + ex.getMessage(), ex);
				}
				audit.logSystemEvent(UCMSystemActionKey.UCM_USER_GROUP_UPDATE,
						Result.FAIL,
						UCMReasonKey.UNEXPECTED_EXCEPTION, ex);
				throw new SystemException(ex);
			}
			audit.logSystemEvent(UCMSystemActionKey.UCM_USER_GROUP_UPDATE);
		}else{
			// The privilege failure is audited without an exception object, unlike the other
			// failures of this method.
			audit.logSystemEvent(UCMSystemActionKey.UCM_USER_GROUP_UPDATE, Result.FAIL,
					UCMReasonKey.INSUFFICIENT_PRIVILEGE);
			throw new InsufficientPrivilegeException("Only Admin can perform update operation on UCM groups",
					"INSUFFICIENT_PRIVILEGE");
		}	
	}

	/**
	 * Joins stored active domains of the realm with live domains searched under realmID, or under
	 * domainUUID when realmID is null. If both are null no live search runs, imsSecurityDomains
	 * stays null, and with any stored domain present the join fails and reaches the caller as
	 * UnexpectedDataStoreException.
	 */
	public UCMSecurityDomain[] getUCMSecurityDomains(String realmID, String domainUUID)
			throws UnexpectedDataStoreException {
		UCMSecurityDomain[] ucmSecurityDomains = null;
		SecurityDomain[] imsSecurityDomains = null;
		try{
			ucmSecurityDomains = ucmConfigurationAccess.getSecurityDomains(realmID, "1");
			if(realmID != null){
				imsSecurityDomains = getIMSSecurityDomains(realmID);
			}else if(domainUUID != null){
				imsSecurityDomains = getIMSSecurityDomains(domainUUID);
			}
		   return validateSecurityDomains(ucmSecurityDomains, imsSecurityDomains);
		}catch(UnexpectedDataStoreException ex){
			   audit
			   .logSystemEvent(
					   UCMSystemActionKey.UCM_SECURITY_DOMAIN_RETRIEVE,
					   Result.FAIL,
					   UCMReasonKey.UNEXPECTED_EXCEPTION, ex);
			   throw ex;
		   }catch(Exception ex){
			   if(trace.isEnabled(Level.ERROR)){
					   trace.log(Level.ERROR, "Inside calling BIZ layer - Unknown Exception - Get security domains" + ex.getMessage(), ex);
				   }
			   audit
					   .logSystemEvent(
							   UCMSystemActionKey.UCM_SECURITY_DOMAIN_RETRIEVE,
							   Result.FAIL,
							   UCMReasonKey.UNEXPECTED_EXCEPTION, ex);
				   throw new UnexpectedDataStoreException("Unhandled exception while getting IMS IdentitySources");
			   
		   }
	}

	/**
	 * Looks up the live domain first, then the stored row through the cache, and replaces the
	 * stored name with the live one. If either lookup throws DataNotFoundException, an inactive
	 * placeholder with status "0" and no friendly name is returned instead, carrying the live name
	 * only when the live lookup had already succeeded.
	 */
	public UCMSecurityDomain getUCMSecurityDomain(String securityDomainID)
			throws  DataNotFoundException, UnexpectedDataStoreException {
		UCMSecurityDomain ucmSecurityDomain = null;
		SecurityDomain imsSD = null;
		try{
			SecurityDomainAdministration securityDomainAdmin = (SecurityDomainAdministration) ComponentUtils
			.getBean("SecurityDomainAdministration");
			// If this throws DataNotFoundException, imsSD stays null and the placeholder below
			// gets a null name.
			imsSD = securityDomainAdmin.trustedLookup(new IMSGUID(securityDomainID));
			String cacheKey = SECURITY_DOMAIN_PREFIX + securityDomainID;
			try {
				ucmSecurityDomain = (UCMSecurityDomain)adminConfigCache.get(cacheKey);
			} catch (IMSCacheEntryNeedsRefreshException ex_sdd) {
				boolean failed = true;
				try {
					// A store-side DataNotFoundException cancels the cache update in finally and
					// then lands in the placeholder branch, so nothing is cached for a missing
					// row.
					ucmSecurityDomain = ucmConfigurationAccess.getUCMSecurityDomain(securityDomainID);
					adminConfigCache.put(cacheKey, ucmSecurityDomain);
					failed = false;
				} finally{
					if(failed){
						adminConfigCache.cancelUpdate(cacheKey);
					}
				}
			}
			ucmSecurityDomain.setSecurityDomainName(imsSD.getName());
		}catch(DataNotFoundException ex){
			if(trace.isEnabled(Level.INFO)){
				trace.log(Level.INFO, "While calling getUCMSecurityDomain" + ex.getMessage(), ex);
			}
			ucmSecurityDomain = new UCMSecurityDomain();
			ucmSecurityDomain.setSecurityDomainID(securityDomainID);
			ucmSecurityDomain.setSecurityDomainName(imsSD != null ? imsSD.getName() : null);
			ucmSecurityDomain.setSecurityDomainFriendlyName(null);
			ucmSecurityDomain.setActiveStatus("0");
		}catch(UnexpectedDataStoreException un){
			audit
			.logSystemEvent(
					UCMSystemActionKey.UCM_SECURITY_DOMAIN_RETRIEVE,
					Result.FAIL,
					UCMReasonKey.UNEXPECTED_EXCEPTION, un);
			throw un;
		}
		return ucmSecurityDomain;
	}
	
	   /**
	    * Admin-only sync of a realm's stored domains with the given list: stored domains also in
	    * the list are updated from the list entry and set active "1", stored ones not in the list
	    * are kept but set "0", and list entries with no stored match are created. The realm comes
	    * from the first entry. Example: stored A, B and given B, C update A to "0" and B to "1"
	    * and create C.
	    */
	   public void updateUCMSecurityDomains(UCMSecurityDomain[] securityDomainDTOs)
				throws DuplicateDataException, UnexpectedDataStoreException, InsufficientPrivilegeException, InvalidArgumentException {
			if(checkAccess()){
				String realmID = null;
				if(securityDomainDTOs.length > 0){
					realmID = securityDomainDTOs[0].getRealmID();
				}
				UCMSecurityDomain[] oldVersions;
				oldVersions = ucmConfigurationAccess.getSecurityDomains(realmID);
				ArrayList updatesList = new ArrayList();
				ArrayList createList = new ArrayList();
				int sdIndex = 0;
				// Every given domain starts as a create candidate and is removed once matched to a
				// stored row.
				for(int j=0;j<securityDomainDTOs.length; j++){
					createList.add(securityDomainDTOs[j]);
				}
				for (int i = 0; i < oldVersions.length; i++) {
					boolean found = false;
					for (int j = 0; j < securityDomainDTOs.length; j++) {
						// sdIndex records the first given entry with the same ID; it is only read
						// when found is true.
						if ((securityDomainDTOs[j].getSecurityDomainID()).equals(oldVersions[i].getSecurityDomainID())) {
							sdIndex = j;
							found = true;
							break;
						}
					}
					if (!found) {
						oldVersions[i].setActiveStatus("0");
						updatesList.add(oldVersions[i]);
					} else {
						securityDomainDTOs[sdIndex].setActiveStatus("1");
						updatesList.add(securityDomainDTOs[sdIndex]);
						// ArrayList.remove uses equals and removes the first equal element.
						createList.remove(securityDomainDTOs[sdIndex]);
					}
				}

				if (updatesList.size() > 0) {
					try{
						ucmConfigurationAccess.updateSecurityDomains((UCMSecurityDomain[])updatesList.toArray(new UCMSecurityDomain[updatesList.size()]));
						// Only the updated domains are flushed; created ones are not.
						for(int k=0; k<updatesList.size();k++){
							String cacheKey = SECURITY_DOMAIN_PREFIX+((UCMSecurityDomain)updatesList.get(k)).getSecurityDomainID();
							adminConfigCache.flushEntry(cacheKey);
						}
					}catch(DuplicateDataException du){
						audit.logSystemEvent(UCMSystemActionKey.UCM_SECURITY_DOMAIN_UPDATE,
								Result.FAIL,
								UCMReasonKey.UCM_DUPLICATE_DATA_EXCEPTION, du);
						throw du;
					}catch(InvalidArgumentException ia){
						audit.logSystemEvent(UCMSystemActionKey.UCM_SECURITY_DOMAIN_UPDATE,
								Result.FAIL,
								UCMReasonKey.UCM_INVALID_ARGUMENT_EXCEPTION, ia);
						throw ia;
					}catch(UnexpectedDataStoreException ud){
						audit.logSystemEvent(UCMSystemActionKey.UCM_SECURITY_DOMAIN_UPDATE,
								Result.FAIL,
								UCMReasonKey.UNEXPECTED_EXCEPTION, ud);
						throw ud;
					}catch(Exception ex){
						if(trace.isEnabled(Level.ERROR)){
							trace.log(Level.ERROR, "Inside calling BIZ layer - Unknown Exception - Update security domains" + ex.getMessage(), ex);
						}
						audit.logSystemEvent(UCMSystemActionKey.UCM_SECURITY_DOMAIN_UPDATE,
								Result.FAIL,
								UCMReasonKey.UNEXPECTED_EXCEPTION, ex);
						throw new SystemException(ex);
					}

				}
				if (createList.size() > 0) {
					try{
						ucmConfigurationAccess.createSecurityDomains((UCMSecurityDomain[])createList.toArray(new UCMSecurityDomain[createList.size()]));
					}catch(DuplicateDataException du){
						audit.logSystemEvent(UCMSystemActionKey.UCM_SECURITY_DOMAIN_UPDATE,
								Result.FAIL,
								UCMReasonKey.UCM_DUPLICATE_DATA_EXCEPTION, du);
						throw du;
					}catch(InvalidArgumentException ia){
						audit.logSystemEvent(UCMSystemActionKey.UCM_SECURITY_DOMAIN_UPDATE,
								Result.FAIL,
								UCMReasonKey.UCM_INVALID_ARGUMENT_EXCEPTION, ia);
						throw ia;
					}catch(UnexpectedDataStoreException ud){
						audit.logSystemEvent(UCMSystemActionKey.UCM_SECURITY_DOMAIN_UPDATE,
								Result.FAIL,
								UCMReasonKey.UNEXPECTED_EXCEPTION, ud);
						throw ud;
					}catch(Exception ex){
						if(trace.isEnabled(Level.ERROR)){
							trace.log(Level.ERROR, "Inside calling BIZ layer - Unknown Exception - Create security domains" + ex.getMessage(), ex);
						}
						audit.logSystemEvent(UCMSystemActionKey.UCM_SECURITY_DOMAIN_UPDATE,
								Result.FAIL,
								UCMReasonKey.UNEXPECTED_EXCEPTION, ex);
						throw new SystemException(ex);
					}
				}
				audit.logSystemEvent(UCMSystemActionKey.UCM_SECURITY_DOMAIN_UPDATE);
			}else{
				audit.logSystemEvent(UCMSystemActionKey.UCM_SECURITY_DOMAIN_UPDATE,
						Result.FAIL,
						UCMReasonKey.INSUFFICIENT_PRIVILEGE);
				throw new InsufficientPrivilegeException("Only Admin can perform update operation on security domains",
						"INSUFFICIENT_PRIVILEGE");
			}
			
		}
	   
	/**
	 * Same join as validateGroups, but the stored ID is compared with the live domain's key ID
	 * rather than a GUID string.
	 */
	private UCMSecurityDomain[] validateSecurityDomains(UCMSecurityDomain[] ucmSecurityDomainDTOs, SecurityDomain[] updateSecurityDomainDTOs){
		UCMSecurityDomain[] newSDS = null;
		ArrayList newSDs = new ArrayList();
		for(int i=0; i<ucmSecurityDomainDTOs.length; i++){
			for(int j=0; j< updateSecurityDomainDTOs.length; j++){
				if(ucmSecurityDomainDTOs[i].getSecurityDomainID().equals(updateSecurityDomainDTOs[j].getKey().getId())){
					ucmSecurityDomainDTOs[i].setSecurityDomainName(updateSecurityDomainDTOs[j].getName());
					ucmSecurityDomainDTOs[i].setNotes(updateSecurityDomainDTOs[j].getDescription());
					ucmSecurityDomainDTOs[i].setActiveStatus("1");
					newSDs.add(ucmSecurityDomainDTOs[i])  ;
					break;
				}
			}
		}
		newSDS = (UCMSecurityDomain[]) newSDs.toArray(new UCMSecurityDomain[newSDs.size()]);
		return newSDS;
	}

	/**
	 * Joins stored active identity sources of the domain with live ones. A null domain GUID passes
	 * a null realm to the store and asks for every live identity source.
	 */
	public UCMIdentitySource[] getUCMIdentitySources(GUID securityDomainGuid)
			throws UnexpectedDataStoreException {
		UCMIdentitySource[] ucmds =null;
		IdentitySource[] imsids = null;
		try{
			String realmID = null;
			if(securityDomainGuid != null){
				realmID = securityDomainGuid.getId();
			}
			ucmds = ucmConfigurationAccess.getIdentitySources(realmID, "1");
			imsids = getIMSIdentitySources(securityDomainGuid);
			return validateIdentitySources(ucmds, imsids);
		}catch(UnexpectedDataStoreException ex){
			   audit
			   .logSystemEvent(
					   UCMSystemActionKey.UCM_IDENTITY_SOURCE_RETRIEVE,
					   Result.FAIL,
					   UCMReasonKey.UNEXPECTED_EXCEPTION, ex);
			   throw ex;
		   }catch(Exception ex){
			   if(trace.isEnabled(Level.ERROR)){
					   trace.log(Level.ERROR, "Inside calling BIZ layer - Unknown Exception - Get Identity sources" + ex.getMessage(), ex);
				   }
			   audit
					   .logSystemEvent(
							   UCMSystemActionKey.UCM_IDENTITY_SOURCE_RETRIEVE,
							   Result.FAIL,
							   UCMReasonKey.UNEXPECTED_EXCEPTION, ex);
				   throw new UnexpectedDataStoreException("Unhandled exception while getting IMS IdentitySources");
		   }
	}

	/**
	 * Admin-only sync with the same rules as updateUCMSecurityDomains: matched stored sources are
	 * updated from the given entry and set "1", unmatched stored ones set "0", unmatched given
	 * ones created. Here the realm is a parameter, and creates receive it. Example: stored X, Y
	 * and given Y, Z update X to "0" and Y to "1" and create Z in the realm.
	 */
	public void updateUCMIdentitySources(UCMIdentitySource[] ucmIdentitySourceDTOs, String realmID)
			throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException, UnexpectedDataStoreException{
		if(checkAccess()){
			UCMIdentitySource[] oldVersions;
			oldVersions = ucmConfigurationAccess.getIdentitySources(realmID);
			ArrayList updatesList = new ArrayList();
			ArrayList createList = new ArrayList();
			int isIndex = 0;
			for(int j=0;j<ucmIdentitySourceDTOs.length; j++){
				createList.add(ucmIdentitySourceDTOs[j]);
			}
			for (int i = 0; i < oldVersions.length; i++) {
				boolean found = false;
				for (int j = 0; j < ucmIdentitySourceDTOs.length; j++) {
					if ((ucmIdentitySourceDTOs[j].getIdentitySourceID()).equals(oldVersions[i].getIdentitySourceID())) {
						isIndex = j;
						found = true;
						break;
					}
				}
				if (!found) {
					oldVersions[i].setActiveStatus("0");
					updatesList.add(oldVersions[i]);
				} else {
					ucmIdentitySourceDTOs[isIndex].setActiveStatus("1");
					updatesList.add(ucmIdentitySourceDTOs[isIndex]);
					createList.remove(ucmIdentitySourceDTOs[isIndex]);
				}
			}

			if (updatesList.size() > 0) {
				try{
					ucmConfigurationAccess.updateIdentitySources((UCMIdentitySource[])updatesList.toArray(new UCMIdentitySource[updatesList.size()]));
					// Every updated source has its cache entry flushed, including those just
					// deactivated.
					for(int k=0; k<updatesList.size();k++){
						String cacheKey = IDENTITY_SOURCE_PREFIX + ((UCMIdentitySource)updatesList.get(k)).getIdentitySourceID();
						adminConfigCache.flushEntry(cacheKey);
					}
				}catch(DuplicateDataException du){
					audit.logSystemEvent(UCMSystemActionKey.UCM_IDENTITY_SOURCE_UPDATE,
							Result.FAIL,
							UCMReasonKey.UCM_DUPLICATE_DATA_EXCEPTION, du);
					throw du;
				}catch(InvalidArgumentException ia){
					audit.logSystemEvent(UCMSystemActionKey.UCM_IDENTITY_SOURCE_UPDATE,
							Result.FAIL,
							UCMReasonKey.UCM_INVALID_ARGUMENT_EXCEPTION, ia);
					throw ia;
				}catch(UnexpectedDataStoreException ud){
					audit.logSystemEvent(UCMSystemActionKey.UCM_IDENTITY_SOURCE_UPDATE,
							Result.FAIL,
							UCMReasonKey.UNEXPECTED_EXCEPTION, ud);
					throw ud;
				}catch(Exception ex){
					audit.logSystemEvent(UCMSystemActionKey.UCM_IDENTITY_SOURCE_UPDATE,
							Result.FAIL,
							UCMReasonKey.UNEXPECTED_EXCEPTION, ex);
					throw new SystemException(ex);
				}

			}
			if (createList.size() > 0) {
				try{
					ucmConfigurationAccess.createIdentitySources((UCMIdentitySource[])createList.toArray(new UCMIdentitySource[createList.size()]), realmID);
				}catch(DuplicateDataException du){
					audit.logSystemEvent(UCMSystemActionKey.UCM_IDENTITY_SOURCE_UPDATE,
							Result.FAIL,
							UCMReasonKey.UCM_DUPLICATE_DATA_EXCEPTION, du);
					throw du;
				}catch(InvalidArgumentException ia){
					audit.logSystemEvent(UCMSystemActionKey.UCM_IDENTITY_SOURCE_UPDATE,
							Result.FAIL,
							UCMReasonKey.UCM_INVALID_ARGUMENT_EXCEPTION, ia);
					throw ia;
				}catch(UnexpectedDataStoreException ud){
					audit.logSystemEvent(UCMSystemActionKey.UCM_IDENTITY_SOURCE_UPDATE,
							Result.FAIL,
							UCMReasonKey.UNEXPECTED_EXCEPTION, ud);
					throw ud;
				}catch(Exception ex){
					if(trace.isEnabled(Level.ERROR)){
						trace.log(Level.ERROR, "Inside calling BIZ layer - Unknown Exception - Update Identity sources" + ex.getMessage(), ex);
					}
					audit.logSystemEvent(UCMSystemActionKey.UCM_IDENTITY_SOURCE_UPDATE,
							Result.FAIL,
							UCMReasonKey.UNEXPECTED_EXCEPTION, ex);
					throw new SystemException(ex);
				}
			}
			audit.logSystemEvent(UCMSystemActionKey.UCM_IDENTITY_SOURCE_UPDATE);
		}else{
			audit.logSystemEvent(UCMSystemActionKey.UCM_IDENTITY_SOURCE_UPDATE,
					Result.FAIL,
					UCMReasonKey.INSUFFICIENT_PRIVILEGE);
			throw new InsufficientPrivilegeException("Only Admin can perform update operation on identity sources",
					"INSUFFICIENT_PRIVILEGE");
		}
	}
	
	/**
	 * Join on identity source ID and live GUID string; matched stored sources take the live name
	 * and description and become active "1", in stored order.
	 */
	private UCMIdentitySource[] validateIdentitySources(UCMIdentitySource[] ucmDTOs, IdentitySource[] updateUcmDTOs){
		UCMIdentitySource[] newUIDs = null;
		ArrayList newUIDNs = new ArrayList();
		for(int i=0; i<ucmDTOs.length; i++){
			for(int j=0; j< updateUcmDTOs.length; j++){
				if(ucmDTOs[i].getIdentitySourceID().equals(updateUcmDTOs[j].getGuid().toString())){
					ucmDTOs[i].setIdentitySourceName(updateUcmDTOs[j].getName());
					ucmDTOs[i].setNotes(updateUcmDTOs[j].getDescription());
					ucmDTOs[i].setActiveStatus("1");
					newUIDNs.add(ucmDTOs[i]);
					break;
				}
			}
		}
		newUIDs = (UCMIdentitySource[]) newUIDNs.toArray(new UCMIdentitySource[newUIDNs.size()]);
		return newUIDs;
	}
	
	
	public void setUcmConfigurationAccess(
			UCMConfigurationAccess ucmConfigurationAccess) {
		this.ucmConfigurationAccess = ucmConfigurationAccess;
	}


	public UCMConfigurationAccess getUcmConfigurationAccess() {
		return ucmConfigurationAccess;
	}

	   /**
	    * Builds the attribute list for an identity source from live attribute definitions merged
	    * with stored settings; validateAttributes also inserts attributes it has not seen before.
	    * The identity source's read-only flag is passed on and decides the field types of new
	    * attributes.
	    */
	   public UCMAttributeDefinition[] getUCMAttributesForIS (
				GUID IdentitySourceGuid
				, boolean includeCoreAttributes)
				throws UnexpectedDataStoreException{
		   UCMAttributeDefinition[] ucmattributes = null;
		   AttributeDefinition[] imsatns = null;
		   IdentitySource imsIS = null;
		   try{
			   // A null GUID fails here and reaches the caller as UnexpectedDataStoreException
			   // through the generic branch.
			   ucmattributes = ucmConfigurationAccess.getAttributeDefinitions(IdentitySourceGuid.getId());
			   imsatns = getIMSAttributes(IdentitySourceGuid, includeCoreAttributes);
			   IdentitySourceAdministration isA = (IdentitySourceAdministration) ComponentUtils
	           .getBean("IdentitySourceAdministration");
	           imsIS = isA.trustedLookup(IdentitySourceGuid);
	           boolean isreadyOnly = imsIS.isReadOnly();
			   return validateAttributes(ucmattributes, imsatns, IdentitySourceGuid, imsIS.getSecurityDomainGuid(),isreadyOnly);
		   }catch(UnexpectedDataStoreException ex){
			   audit
			   .logSystemEvent(
					   UCMSystemActionKey.UCM_USER_PROFILE_RETRIEVE,
					   Result.FAIL,
					   UCMReasonKey.UNEXPECTED_EXCEPTION, ex);
			   throw ex;
		   }catch(DataNotFoundException ex){
			   // A DataNotFoundException from the identity-source lookup is turned into
			   // UnexpectedDataStoreException without an audit entry.
			   throw new UnexpectedDataStoreException("LDAP CONNECTION FAILURE");
		   }
		   catch(Exception ex){
			   if(trace.isEnabled(Level.ERROR)){
					   trace.log(Level.ERROR, "Inside calling BIZ layer - Unknown Exception getEnrollAttributesForIS" + ex.getMessage(), ex);
				   }
			   audit
					   .logSystemEvent(
							   UCMSystemActionKey.UCM_USER_PROFILE_RETRIEVE,
							   Result.FAIL,
							   UCMReasonKey.UNEXPECTED_EXCEPTION, ex);
				   throw new UnexpectedDataStoreException("Unhandled exception while getting IMS Attributes");
		   }
	   }
	   
	   /**
	    * Same merge as getUCMAttributesForIS, but read-only is always passed as false, so new
	    * attributes take their field type from their own flags. A DataNotFoundException here goes
	    * through the generic branch and is audited.
	    */
	   public UCMAttributeDefinition[] getShippingAttributesForIS (
				GUID IdentitySourceGuid
				, boolean includeCoreAttributes)
				throws UnexpectedDataStoreException{
		   UCMAttributeDefinition[] ucmattributes = null;
		   AttributeDefinition[] imsatns = null;
		   IdentitySource imsIS = null;
		   try{
			   ucmattributes = ucmConfigurationAccess.getAttributeDefinitions(IdentitySourceGuid.getId());
			   imsatns = getIMSAttributes(IdentitySourceGuid, includeCoreAttributes);
			   IdentitySourceAdministration isA = (IdentitySourceAdministration) ComponentUtils
	           .getBean("IdentitySourceAdministration");
	           imsIS = isA.trustedLookup(IdentitySourceGuid);
			   return validateAttributes(ucmattributes, imsatns, IdentitySourceGuid, imsIS.getSecurityDomainGuid(), false);
		   }catch(UnexpectedDataStoreException ex){
			   audit
			   .logSystemEvent(
					   UCMSystemActionKey.UCM_USER_PROFILE_RETRIEVE,
					   Result.FAIL,
					   UCMReasonKey.UNEXPECTED_EXCEPTION, ex);
			   throw ex;
		   }
		   catch(Exception ex){
			   if(trace.isEnabled(Level.ERROR)){
					   trace.log(Level.ERROR, "Inside calling BIZ layer - Unknown Exception getEnrollAttributesForIS" + ex.getMessage(), ex);
				   }
			   audit
					   .logSystemEvent(
							   UCMSystemActionKey.UCM_USER_PROFILE_RETRIEVE,
							   Result.FAIL,
							   UCMReasonKey.UNEXPECTED_EXCEPTION, ex);
				   throw new UnexpectedDataStoreException("Unhandled exception while getting IMS Attributes");
		   }
	   }
	   
	   /**
	    * Walks the live attributes, skipping any bound to a different security domain. Matched
	    * stored attributes are refreshed from the live definition; unmatched ones get a new stored
	    * definition. Both go into the result in live order, and new ones are also inserted unless
	    * this is a non-primary instance of a replicated system. PASSWORD also brings in a "Confirm
	    * Password" entry.
	    */
	   private UCMAttributeDefinition[] validateAttributes(UCMAttributeDefinition[] ucmAttrDTOs,
			   AttributeDefinition[] imsAttributeDTOs, GUID identitysourceGuid, GUID secDomainGUID, boolean isReadOnly) throws InvalidArgumentException{
		   UCMAttributeDefinition[] newIDs = null;
		   ArrayList newADs = new ArrayList();
		   ArrayList createADs = new ArrayList();
		   for(int i=0; i<imsAttributeDTOs.length; i++){
				   // An attribute with no security domain is taken for every identity source;
				   // otherwise its domain must equal the identity source's domain.
				   if(imsAttributeDTOs[i].getSecurityDomain() == null || imsAttributeDTOs[i].getSecurityDomain().equals(secDomainGUID)){
					   boolean found = false;
					   int attrIndex = 0;
					   for(int j=0; j< ucmAttrDTOs.length; j++){
					    // The live attribute GUID's ID is matched against stored attribute IDs;
					    // attrIndex is only read when found is true.
					    if(imsAttributeDTOs[i].getGuid().getId().equals(ucmAttrDTOs[j].getAttributeID())){
						   found = true;
						   attrIndex = j;
						   break;
					    }
					   }
					   try{
						   if(found){   
//						 if the attribute already exists in UCM, refresh its IMS-derived properties and 
//						 add it to the result list.
							ucmAttrDTOs[attrIndex].setAttributeName(imsAttributeDTOs[i].getName());
							ucmAttrDTOs[attrIndex].setAttributeDataType(parseAttributeDataType(imsAttributeDTOs[i].getDataType()));
							ucmAttrDTOs[attrIndex].setMultiValue(imsAttributeDTOs[i].isMultiValue());
							ucmAttrDTOs[attrIndex].setPickList(formatPickList(imsAttributeDTOs[i].getPickList()));
							ucmAttrDTOs[attrIndex].setCoreOrExtAttribute(imsAttributeDTOs[i].isCoreAttribute());
							ucmAttrDTOs[attrIndex].setIntrinsic (imsAttributeDTOs[i].isIntrinsic ());
							newADs.add(ucmAttrDTOs[attrIndex])  ;
						   }else{// If the IMS attribute doesn't exist in UCM, create its Attributedefinition object and add it to the arraylist. 
//						 It is also queued for insertion into the UCM attribute table. 
							AttributeDefinition attrDef = imsAttributeDTOs[i];
							UCMAttributeDefinition attribute = new UCMAttributeDefinition();
							attribute.setAttributeID(attrDef.getGuid().getId());
							attribute.setAttributeName(attrDef.getName());
							// A read-only identity source wins over the name rule. Example: on a
							// writable source a core EMAIL gets 2 REQUIRED, while a non-core
							// attribute named EMAIL falls through and gets 4 EDITABLE unless it is
							// itself read-only.
							if(isReadOnly){
								attribute.setMakeFieldTypeID(1);
								attribute.setMakeFieldTypeValue("READONLY");
							}else if(((attrDef.getName().equals("LAST_NAME")) ||
									(attrDef.getName().equals("EMAIL")) ||
									(attrDef.getName().equals("PASSWORD")) ||
									(attrDef.getName().equals("LOGINUID")))
									&& (attrDef.isCoreAttribute())
											){
//							 if the attribute is of the name (LAST_NAME, EMAIL, PASSWORD, LOGINUID) and if its of the type Core Attribute, 
//							 make its make field required.
								attribute.setMakeFieldTypeID(2);
								attribute.setMakeFieldTypeValue("REQUIRED");
							}else{
//							 if other attribute, the make field follows the read-only flag of the attribute
								if(attrDef.isReadOnly()){
									attribute.setMakeFieldTypeID(1);
									attribute.setMakeFieldTypeValue("READONLY");
								}else{
									attribute.setMakeFieldTypeID(4);
									attribute.setMakeFieldTypeValue("EDITABLE");
								}
							}
							// New attributes always start with update field type 1 READONLY,
							// whatever their make field type.
							attribute.setUpdateFieldTypeID(1);
							attribute.setUpdateFieldTypeValue("READONLY");
							attribute.setAttributeDataType(parseAttributeDataType(attrDef.getDataType()));
							attribute.setDescription(attrDef.getNotes());
							attribute.setCoreOrExtAttribute(attrDef.isCoreAttribute());
							attribute.setIntrinsic(attrDef.isIntrinsic());
							attribute.setLastUpdatedBy(attrDef.getLastUpdatedBy());
							attribute.setLastUpdatedOn(attrDef.getLastUpdatedOn());
							attribute.setMultiValue(attrDef.isMultiValue());
							attribute.setPickList(formatPickList(attrDef.getPickList()));
							attribute.setIdentitySourceID(identitysourceGuid.getId());
							createADs.add(attribute);
							newADs.add(attribute);
						   }
						   // The password attribute is accompanied by a "Confirm Password" entry
						   if (
								   imsAttributeDTOs[i].getName().equals("PASSWORD")){
								// Looks for a stored row whose attribute ID is the literal
								// "Confirm Password". If found it is refreshed from the PASSWORD
								// definition and added; otherwise a new row with that literal ID
								// is created, REQUIRED unless the identity source is read-only.
								// The search runs whether PASSWORD itself was matched or new.
								boolean passwordConfirmation = false;
								for(int p = 0; p< ucmAttrDTOs.length; p++){
									if((ucmAttrDTOs[p].getAttributeID() != null) && (ucmAttrDTOs[p].getAttributeID().equals("Confirm Password"))){
										ucmAttrDTOs[p].setAttributeName("Confirm Password");
										ucmAttrDTOs[p].setAttributeDataType(parseAttributeDataType(imsAttributeDTOs[i].getDataType()));
										ucmAttrDTOs[p].setMultiValue(imsAttributeDTOs[i].isMultiValue());
										ucmAttrDTOs[p].setPickList(formatPickList(imsAttributeDTOs[i].getPickList()));
										ucmAttrDTOs[p].setCoreOrExtAttribute(imsAttributeDTOs[i].isCoreAttribute());
										ucmAttrDTOs[p].setIntrinsic(imsAttributeDTOs[i].isIntrinsic());
										newADs.add(ucmAttrDTOs[p]);
										passwordConfirmation = true;
										break;
									}
								}
								if(!passwordConfirmation){
									AttributeDefinition attrDef = imsAttributeDTOs[i];
									UCMAttributeDefinition attribute = new UCMAttributeDefinition();
									attribute.setAttributeID("Confirm Password");
									attribute.setAttributeName("Confirm Password");
									if(isReadOnly){
										attribute.setMakeFieldTypeID(1);
										attribute.setMakeFieldTypeValue("READONLY");
									} else {
										attribute.setMakeFieldTypeID(2);
										attribute.setMakeFieldTypeValue("REQUIRED");
									}
									attribute.setUpdateFieldTypeID(1);
									attribute.setUpdateFieldTypeValue("READONLY");
									attribute.setAttributeDataType(parseAttributeDataType(attrDef.getDataType()));
									// The description copies the PASSWORD notes with each
									// "Password" replaced, so "User Password" becomes "User
									// Confirm Password".
									attribute.setDescription((attrDef.getNotes()).replaceAll("Password","Confirm Password"));
									attribute.setCoreOrExtAttribute(attrDef.isCoreAttribute());
									attribute.setIntrinsic (attrDef.isIntrinsic());
									attribute.setLastUpdatedBy(attrDef.getLastUpdatedBy());
									attribute.setLastUpdatedOn(attrDef.getLastUpdatedOn());
									attribute.setMultiValue(attrDef.isMultiValue());
									attribute.setPickList(formatPickList(attrDef.getPickList()));
									attribute.setIdentitySourceID(identitysourceGuid.getId());
									createADs.add(attribute);
									newADs.add(attribute);
								}
						   }
					   }catch(InvalidArgumentException ia){
						   if(trace.isEnabled(Level.ERROR)){
								trace.log(Level.ERROR, "Validate Attributes exception "+ia.getMessage(),ia);
							}
						   throw ia;
					   }
				   }
		   }
		   if( createADs.size() > 0){
			   // Inserts only on a standalone system or on the primary of a replicated one. A
			   // failed insert is only traced, and the new attributes are still returned, so the
			   // same attributes are offered for insertion again on the next call.
			   if(!(topologyHelper.isReplicationSystem()) || (topologyHelper.isPrimaryInstance())){
				   try{
					   ucmConfigurationAccess.insertAttributeDefinitions((UCMAttributeDefinition[]) createADs.toArray(new UCMAttributeDefinition[createADs.size()]));
				   }catch(Exception ex){
					   if(trace.isEnabled(Level.ERROR)){
							trace.log(Level.ERROR, "Inside calling exeption insertAttributeDefinitions" + ex.getMessage(), ex);
					  }
				   }
			   }
		   }
		   newIDs = (UCMAttributeDefinition[]) newADs.toArray(new UCMAttributeDefinition[newADs.size()]);
		   return newIDs;
	     }
		
		
	  /**
	   * Admin-only pass-through to the store. The privilege failure is thrown inside the try so
	   * that its catch audits it; each failure is audited with its reason and rethrown, and
	   * success is audited after the store call.
	   */
	  public void updateUCMAttributesForIS(UCMAttributeDefinition[] attributeDefinitions)
			throws DuplicateDataException, UnexpectedDataStoreException, InsufficientPrivilegeException, InvalidArgumentException{
		  try{
			  if(checkAccess()){
				  ucmConfigurationAccess.updateAttributeDefinitions(attributeDefinitions);
				  audit.logSystemEvent(UCMSystemActionKey.UCM_USER_PROFILE_UPDATE); 
			  }else{
				  throw new InsufficientPrivilegeException("Only Admin can perform update operation on enrollment attributes",
						  "INSUFFICIENT_PRIVILEGE");
			  }
		  }catch(InsufficientPrivilegeException ip){
			  audit.logSystemEvent(UCMSystemActionKey.UCM_USER_PROFILE_UPDATE,
					  Result.FAIL,
					  UCMReasonKey.INSUFFICIENT_PRIVILEGE, ip);
			  throw ip;
		  }catch(DuplicateDataException du){
			   audit.logSystemEvent(UCMSystemActionKey.UCM_USER_PROFILE_UPDATE,
					   Result.FAIL,
					   UCMReasonKey.UCM_DUPLICATE_DATA_EXCEPTION, du);
			   throw du;
		  }catch(InvalidArgumentException ia){
			  audit.logSystemEvent(UCMSystemActionKey.UCM_USER_PROFILE_UPDATE,
					  Result.FAIL,
					  UCMReasonKey.UCM_INVALID_ARGUMENT_EXCEPTION, ia);
			  throw ia;
		  }catch(UnexpectedDataStoreException ud){
			  audit.logSystemEvent(UCMSystemActionKey.UCM_USER_PROFILE_UPDATE,
					  Result.FAIL,
					  UCMReasonKey.UNEXPECTED_EXCEPTION, ud);
			  throw ud;
		  }
	  }
	   
	/**
	 * Copies each pair's value as a string; a null or empty list gives null rather than an empty
	 * array. Any value longer than 256 characters throws InvalidArgumentException with the value
	 * and the limit as parameters, so a 300-character value fails with ("...", "256") and aborts
	 * the caller.
	 */
	private String[] formatPickList(NameValuePair[] pickList) throws InvalidArgumentException{
		   String[] pickListValues = null;
		   int maxPickSize = 256;
		   if(pickList == null || pickList.length==0){
			   return null;
		   }else{
			   pickListValues = new String[pickList.length];
			   for(int k=0;k<pickList.length;k++){
				   pickListValues[k] = new String((String)pickList[k].getValue());
				   if(pickListValues[k].length()>maxPickSize){
					   throw new InvalidArgumentException("Pick list too long.",
							   "COREMGT_ATTRIBUTE_PICK_LIST_TOO_LONG",
							   new Object[] { pickListValues[k], String.valueOf(maxPickSize) });
				   }
			   }
		   }
		   return pickListValues;
	   }
	// Maps the IMS attribute data type codes to their display names
	private String parseAttributeDataType(char dt){
		// Codes outside the six listed cases give "Unknown" rather than an error.
		switch (dt) {
		case '\u01f4':
			return "Boolean";
		case '\u01f8':
			return "Date";
		case '\u01f6':
			return "Float";
		case '\u01f7':
			return "String";
		case '\u01f5':
			return "Integer";
		case '\u01f9':
			return "Time";
		}
		return "Unknown";
	   }
	/**
	 * Asks the security domain bean for the domain related to the identity source. Every exception
	 * is traced and swallowed, so callers get null instead of an error despite the declared
	 * checked exceptions.
	 */
	private GUID getTopLevlId(GUID encapsulatedGuid) throws UnexpectedDataStoreException, InvalidArgumentException, DataNotFoundException {
		   try{
			   SecurityDomainAdministration securityDomainAdmin = (SecurityDomainAdministration) ComponentUtils
						.getBean("SecurityDomainAdministration");
			   return securityDomainAdmin.trustedGetDomainRelation(encapsulatedGuid);
		   }catch(Exception e){
			   if(trace.isEnabled(Level.ERROR)){
					trace.log(Level.ERROR, "Get Top level ID error for given identity source "+encapsulatedGuid.getId()+e.getMessage(), e);
				}
		   }
		   return null;
	   }

	public void setAuthorization(Authorization authBean) {
		this.authorization = authBean;
	}	   
	
	   /**
	    * True only when authorization reports a system or super admin; a null authorization field
	    * or any exception from the check gives false, so the privileged methods then refuse.
	    */
	   private boolean checkAccess() {
			try {
				if(!authorization.isSystemOrSuperAdmin()) return false; 
			} catch (Exception e) {
				return false;
			}
			return true;
		}
	   
	/**
	 * Runs the attribute query under the subject of the IMSProxy bean through
	 * SecurityContext.doAs, asking for PRINCIPAL attributes of the identity source; legacy is
	 * passed on as the core-attribute switch. The anonymous action captures final copies of the
	 * bean and flag. A DataNotFoundException and every other failure both become
	 * UnexpectedDataStoreException, the latter keeping its cause.
	 */
	private AttributeDefinition[] getIMSAttributes(
			final GUID identitySourceGUID, boolean legacy)
			throws UnexpectedDataStoreException {
		AttributeDefinitionAdministration atrAdm;
		final boolean includeCoreAttributes = legacy;
		try {
			atrAdm = (AttributeDefinitionAdministration) ComponentUtils
					.getBean("AttributeDefinitionAdministration");

			final AttributeDefinitionAdministration attDefAdmin = atrAdm;

			Object result = SecurityContext.doAs(((IMSProxy) ComponentUtils
					.getBean(com.rsa.ucm.internal.common.IMSProxy.BEAN_NAME))
					.getSubject(), new PrivilegedExceptionAction() {
				public Object run() throws Exception {
					return attDefAdmin.getAttributesForIdentitySource(
							identitySourceGUID, "PRINCIPAL",
							includeCoreAttributes, true);
				}
			});

			return (AttributeDefinition[]) result;
		} catch (DataNotFoundException e) {
			throw new UnexpectedDataStoreException(
					"DataNotFoundException: while getting IMS Attributes");
		} catch (Exception e) {
			throw new UnexpectedDataStoreException(
					"Error while getting IMS Attributes", e);
		}

	}
	
	/**
	 * Same privileged pattern as getIMSAttributes: a null domain GUID lists every identity source,
	 * otherwise only those of that domain.
	 */
	private IdentitySource[] getIMSIdentitySources(
			final GUID securityDomainGUID)
			throws UnexpectedDataStoreException {
		IdentitySourceAdministration identitySrcAdm;
		try {
			identitySrcAdm = (IdentitySourceAdministration) ComponentUtils
					.getBean("IdentitySourceAdministration");

			final IdentitySourceAdministration identitySrcAdmin = identitySrcAdm;

			Object result = SecurityContext.doAs(((IMSProxy) ComponentUtils
					.getBean(com.rsa.ucm.internal.common.IMSProxy.BEAN_NAME))
					.getSubject(), new PrivilegedExceptionAction() {
				public Object run() throws Exception {
					if (securityDomainGUID != null) {
						return identitySrcAdmin
								.getIdentitySources(securityDomainGUID);
					}
					return identitySrcAdmin.getIdentitySources();
				}
			});

			return (IdentitySource[]) result;
		} catch (DataNotFoundException e) {
			throw new UnexpectedDataStoreException(
					"DataNotFoundException.. while getting IMS Identity Sources");
		} catch (Exception e) {
			throw new UnexpectedDataStoreException(
					"Error while getting IMS IdentitySources", e);
		}
	}
	
	/**
	 * Searches security domains under the subject of the IMSProxy bean with an empty filter, scope
	 * "sub" and 0 as the count argument, based at the domain whose ID is realmID; a null realmID
	 * gives a null search base. The temporary final locals exist only so the anonymous action can
	 * capture them.
	 */
	private SecurityDomain[] getIMSSecurityDomains(String realmID)
			throws UnexpectedDataStoreException {
		SecurityDomainAdministration securityDomainAdmin;
		try {
			securityDomainAdmin = (SecurityDomainAdministration) ComponentUtils
					.getBean("SecurityDomainAdministration");

			final SecurityDomainAdministration sdAdmin = securityDomainAdmin;
			IMSGUID searchBaseGuid = null;
			if (realmID != null) {
				searchBaseGuid = new IMSGUID(realmID);
			}
			final IMSGUID searchGuidBaseGuid = searchBaseGuid;
			String searchScope = "sub";
			final String tmpSearchScope = searchScope;
			Filter filter = Filter.empty();
			int totalSecurityDomainsCount = 0;
			final int tmpTotalSecurityDomainsCount = totalSecurityDomainsCount;
			final Filter tmpFilter = filter;

			Object result = SecurityContext.doAs(((IMSProxy) ComponentUtils
					.getBean(com.rsa.ucm.internal.common.IMSProxy.BEAN_NAME))
					.getSubject(), new PrivilegedExceptionAction() {
				public Object run() throws Exception {
					return sdAdmin.search(tmpFilter, tmpTotalSecurityDomainsCount,
							(GUID) searchGuidBaseGuid, tmpSearchScope);
				}
			});
			return (SecurityDomain[]) result;
		} catch (DataNotFoundException e) {
			throw new UnexpectedDataStoreException(
					"DataNotFoundException.. while getting IMS Security Domains");
		} catch (Exception e) {
			throw new UnexpectedDataStoreException(
					"Error while getting IMS Security Domains", e);
		}
	}

	/**
	 * Searches groups under secDomainGUID within the identity source, as the IMSProxy subject,
	 * with true as the second argument, the given filter, and Integer.MAX_VALUE as the last
	 * argument. Failures become UnexpectedDataStoreException.
	 */
	private Group[] getIMSGroups(
			final GUID secDomainGUID, final GUID identitySourceGUID, Filter filter)
			throws UnexpectedDataStoreException {
		GroupAdministration groupAdmin;
		final Filter tempFilter = filter;
		try {
			groupAdmin = (GroupAdministration) ComponentUtils
					.getBean("GroupAdministration");

			final GroupAdministration grpAdm = groupAdmin;
			Object result = SecurityContext.doAs(((IMSProxy) ComponentUtils
					.getBean(com.rsa.ucm.internal.common.IMSProxy.BEAN_NAME))
					.getSubject(), new PrivilegedExceptionAction() {
				public Object run() throws Exception {
					return grpAdm.search(secDomainGUID, true,
							identitySourceGUID, tempFilter, Integer.MAX_VALUE);
				}
			});

			return (Group[]) result;
		} catch (DataNotFoundException e) {
			throw new UnexpectedDataStoreException(
					"DataNotFoundException.. while getting IMS Groups");
		} catch (Exception e) {
			throw new UnexpectedDataStoreException(
					"Error while getting IMS Groups", e);
		}
	}

	/**
	 * Pass-through to the store with no cache and no access check.
	 */
	public SelfServiceOperation[] getSelfServiceOperationIDUsingFilter(
			Filter filter) {
		return ucmConfigurationAccess.getSelfServiceOperationIDUsingFilter(filter);

	}

	/**
	 * Admin-only. Reads the realm's stored domains before deleting them so their IDs are still
	 * known for the cache flush afterwards; a failed delete skips the flush. Failures are audited
	 * under the security-domain update key and rethrown, unknown ones wrapped in SystemException.
	 */
	public void deleteUCMSecurityDomains(String realmID)
			throws UnexpectedDataStoreException, InsufficientPrivilegeException, InvalidArgumentException {
		try {
			if (!checkAccess()) {
				throw new InsufficientPrivilegeException(
						"Only Admin can perform delete operation on security domains",
						"INSUFFICIENT_PRIVILEGE");
			}
			UCMSecurityDomain[] ucmsds = ucmConfigurationAccess.getSecurityDomains(realmID);
			ucmConfigurationAccess.deleteUCMSecurityDomains(realmID);
			for(int i=0; i<ucmsds.length; i++){
				String cacheKey = SECURITY_DOMAIN_PREFIX + ucmsds[i].getSecurityDomainID();
				adminConfigCache.flushEntry(cacheKey);
			}
		} catch (InsufficientPrivilegeException e) {
			audit.logSystemEvent(UCMSystemActionKey.UCM_SECURITY_DOMAIN_UPDATE,
					Result.FAIL, UCMReasonKey.INSUFFICIENT_PRIVILEGE, e);
			throw e;
		} catch (InvalidArgumentException e) {
			audit.logSystemEvent(
					UCMSystemActionKey.UCM_SECURITY_DOMAIN_UPDATE, Result.FAIL,
					UCMReasonKey.UCM_INVALID_ARGUMENT_EXCEPTION, e);
			throw e;
		} catch (UnexpectedDataStoreException e) {
			audit.logSystemEvent(
					UCMSystemActionKey.UCM_SECURITY_DOMAIN_UPDATE, Result.FAIL,
					UCMReasonKey.UNEXPECTED_EXCEPTION, e);
			throw e;
		} catch (Exception ex) {
			if (trace.isEnabled(Level.ERROR)) {
				trace.log(Level.ERROR,
						"Inside calling BIZ layer - Unknown Exception - Update security domains"
								+ ex.getMessage(), ex);
			}
			audit.logSystemEvent(
					UCMSystemActionKey.UCM_SECURITY_DOMAIN_UPDATE, Result.FAIL,
					UCMReasonKey.UNEXPECTED_EXCEPTION, ex);
			throw new SystemException(ex);
		}
	}

	/**
	 * Admin-only bulk delete with the same read-delete-flush order as deleteUCMSecurityDomains,
	 * applied to the realm's identity sources.
	 */
	public void deleteUCMIdentitySources(String realmID)
			throws UnexpectedDataStoreException, InsufficientPrivilegeException, InvalidArgumentException {
		try {
			if (!checkAccess()) {
				throw new InsufficientPrivilegeException(
						"Only Admin can perform delete operation on identity sources",
						"INSUFFICIENT_PRIVILEGE");
			}
			UCMIdentitySource[] ucmidss = ucmConfigurationAccess.getIdentitySources(realmID);
			ucmConfigurationAccess.deleteAllUCMIdentitySources(realmID);
			for(int i=0; i<ucmidss.length; i++){
				String cacheKey = IDENTITY_SOURCE_PREFIX + ucmidss[i].getIdentitySourceID();
				adminConfigCache.flushEntry(cacheKey);
			}
		} catch (InsufficientPrivilegeException e) {
			audit.logSystemEvent(UCMSystemActionKey.UCM_IDENTITY_SOURCE_UPDATE,
					Result.FAIL, UCMReasonKey.INSUFFICIENT_PRIVILEGE, e);
			throw e;
		} catch (InvalidArgumentException e) {
			audit.logSystemEvent(UCMSystemActionKey.UCM_IDENTITY_SOURCE_UPDATE, Result.FAIL,
					UCMReasonKey.UCM_INVALID_ARGUMENT_EXCEPTION, e);
			throw e;
		} catch (UnexpectedDataStoreException e) {
			audit.logSystemEvent(UCMSystemActionKey.UCM_IDENTITY_SOURCE_UPDATE, Result.FAIL,
					UCMReasonKey.UNEXPECTED_EXCEPTION, e);
			throw e;
		} catch (Exception ex) {
			if (trace.isEnabled(Level.ERROR)) {
				trace
						.log(Level.ERROR,
								"Inside calling Delete UCM Groups BIZ layer - Unknown Exception" + ex.getMessage(),
								ex);
			}
			audit.logSystemEvent(UCMSystemActionKey.UCM_IDENTITY_SOURCE_UPDATE, Result.FAIL,
					UCMReasonKey.UNEXPECTED_EXCEPTION, ex);
			throw new SystemException(ex);
		}
	}

	/**
	 * Live lookup first, then the stored row through the cache, then the live name and read-only
	 * flag are copied onto it. Store errors become DataNotFoundException; a DataNotFoundException
	 * yields an inactive placeholder instead; any other failure also becomes
	 * DataNotFoundException.
	 */
	public UCMIdentitySource lookupUCMIdentitySource(GUID iDentitySourceGuid)
			throws DataNotFoundException {
		IdentitySource imsIS = null;
		UCMIdentitySource ucmIDS = null;
		try {
			IdentitySourceAdministration isA = (IdentitySourceAdministration) ComponentUtils
					.getBean("IdentitySourceAdministration");
			imsIS = isA.trustedLookup(iDentitySourceGuid);
			// The key appends the GUID object, so its string form decides the key text.
			String cacheKey = IDENTITY_SOURCE_PREFIX + iDentitySourceGuid;
			try {
				ucmIDS = (UCMIdentitySource) adminConfigCache.get(cacheKey);
			} catch (IMSCacheEntryNeedsRefreshException ex_ids) {
				boolean failed = true;
				try {
					ucmIDS = ucmConfigurationAccess.getUCMIdentitySource(iDentitySourceGuid.getId());
					adminConfigCache.put(cacheKey, ucmIDS);
					failed = false;
				} finally {
					if (failed) {
						adminConfigCache.cancelUpdate(cacheKey);
					}
				}
			}
			ucmIDS.setIdentitySourceName(imsIS.getName());
			ucmIDS.setReadOnly(imsIS.isReadOnly());
		} catch (UnexpectedDataStoreException e) {
			audit.logSystemEvent(
				UCMSystemActionKey.UCM_IDENTITY_SOURCE_RETRIEVE,
				Result.FAIL, UCMReasonKey.UNEXPECTED_EXCEPTION, e);
			
			// A non-null live record means the live lookup succeeded and the failure came from the
			// stored-row read, which selects the message.
			if(imsIS!=null) {
				throw new DataNotFoundException("Unable to get an LDAP connection from the connection pool", e.getLocalizedMessage());
			}else {
				throw new DataNotFoundException("Unexpected data store exception while calling lookup Identity source", e.getLocalizedMessage());	
			}
		} catch (DataNotFoundException e) {
			audit.logSystemEvent(
					UCMSystemActionKey.UCM_IDENTITY_SOURCE_RETRIEVE,
					Result.FAIL,
					UCMReasonKey.UCM_DATA_NOT_FOUND_EXCEPTION, e);
			// Placeholder for a source missing from either side: status "0", no friendly name, and
			// the live name only if the live lookup returned.
			ucmIDS = new UCMIdentitySource();
			ucmIDS.setIdentitySourceID(iDentitySourceGuid.getId());
			ucmIDS.setIdentitySourceName(imsIS != null ? imsIS.getName() : null);
			ucmIDS.setIdentitySourceFriendlyName(null);
			ucmIDS.setActiveStatus("0");
		} catch (Exception e) { 
			audit.logSystemEvent(
					UCMSystemActionKey.UCM_IDENTITY_SOURCE_RETRIEVE,
					Result.FAIL,
					UCMReasonKey.UNEXPECTED_EXCEPTION, e);
			throw new DataNotFoundException("Unexpected exception while calling lookup Identity source", e.getLocalizedMessage());
		}
		return ucmIDS;
	}
	
	/**
	 * Returns false when the command's class name hashes to one of the comma-separated entries
	 * stored under ucm.proxy.command.config, true otherwise. getConfiguration throws
	 * DataNotFoundException when no key under that prefix exists; if keys exist but this one is
	 * absent, InvalidArgumentException follows.
	 */
	public boolean checkProxyCommandConfiguration(TargetableCommand command) throws InvalidArgumentException,
	DataNotFoundException {
		Map properties = null;
		properties = getConfiguration("ucm.proxy.command.config");
		boolean isProxied = true;
		String tempCmd = (String)properties.get("ucm.proxy.command.config");
		if(tempCmd==null){
			throw new InvalidArgumentException("Targetable Command cannot be executed",
					"INVALID_COMMAND");
		}
		StringTokenizer stringTokenizer = new StringTokenizer(tempCmd,",");
		// Both beans are fetched before the loop, even when the command is null.
		PasswordHandler ichangePasswordHandler = (PasswordHandler)ComponentUtils.getBean("PasswordHandler");
		KeyManager keyManager = (KeyManager)ComponentUtils.getBean("KeyManager"); 
		String commandKey = null;
		while (stringTokenizer.hasMoreTokens()) {
			commandKey = stringTokenizer.nextToken();
			
			// A null command matches no entry, so the loop runs out and the method returns true.
			if(command == null){
				continue;
			}
			// The configured entries are hashes of the command class names
			String[] commandParts = command.getClass().toString().split(" ");
			// Class.toString gives "class " or "interface " followed by the fully qualified name,
			// so "class a.b.Cmd" splits into "class" and "a.b.Cmd" and element 1 is the name that
			// is hashed.
			if(commandParts.length>0 && commandParts[1]!=null){
				if(ichangePasswordHandler.hashAndCompare(commandParts[1],
					commandKey, keyManager)){
					// The first matching entry ends the scan; remaining entries are not checked.
					isProxied = false;
					break;
				}
			}
		}
		return isProxied;
	}
	
	public IMSCacheManager getAdminConfigCache() {
		return adminConfigCache;
	}

	/**
	 * @param adminConfigCache
	 *            The adminConfigCache to set.
	 */
	public void setAdminConfigCache(IMSCacheManager adminConfigCache) {
		this.adminConfigCache = adminConfigCache;
	}
	

	public IMSCacheManager getConfigCache() {
		return configCache;
	}

	/**
	 * @param configCache
	 *            The configCache to set.
	 */
	public void setConfigCache(IMSCacheManager configCache) {
		this.configCache = configCache;
	}
	
	/**
	 * Admin-only pass-through to the store with the shipping flag; no cache is flushed. Failures
	 * are audited under the shipping-address key and rethrown, and success is audited after the
	 * store call.
	 */
	public void updateUCMShippingAttributeDefinitions(UCMAttributeDefinition[] aDTOs, boolean isShippingAttributes)
		throws DuplicateDataException, UnexpectedDataStoreException, InsufficientPrivilegeException, InvalidArgumentException{
		try{
		  if(checkAccess()){
			  ucmConfigurationAccess.updateUCMShippingAttributeDefinitions(aDTOs, isShippingAttributes);
			  audit.logSystemEvent(UCMSystemActionKey.UCM_SHIPPING_ADDRESS_UPDATE); 
		  }else{
			  throw new InsufficientPrivilegeException("Only Admin can perform update operation on UCM shipping attribute definition",
					  "INSUFFICIENT_PRIVILEGE");
		  }
		}catch(InsufficientPrivilegeException ip){
			  audit.logSystemEvent(UCMSystemActionKey.UCM_SHIPPING_ADDRESS_UPDATE,
					  Result.FAIL,
					  UCMReasonKey.INSUFFICIENT_PRIVILEGE, ip);
			  throw ip;
		  }catch(DuplicateDataException du){
			   audit.logSystemEvent(UCMSystemActionKey.UCM_SHIPPING_ADDRESS_UPDATE,
					   Result.FAIL,
					   UCMReasonKey.UCM_DUPLICATE_DATA_EXCEPTION, du);
			   throw du;
		  }catch(InvalidArgumentException ia){
			  audit.logSystemEvent(UCMSystemActionKey.UCM_SHIPPING_ADDRESS_UPDATE,
					  Result.FAIL,
					  UCMReasonKey.UCM_INVALID_ARGUMENT_EXCEPTION, ia);
			  throw ia;
		  }catch(UnexpectedDataStoreException ud){
			  audit.logSystemEvent(UCMSystemActionKey.UCM_SHIPPING_ADDRESS_UPDATE,
					  Result.FAIL,
					  UCMReasonKey.UNEXPECTED_EXCEPTION, ud);
			  throw ud;
		  }
		
	}

	/**
	 * Admin-only: deletes one stored identity source and flushes its cache entry. Only privilege
	 * and argument failures are audited.
	 */
	public void deleteUCMIdentitySource(String identitysourceID) throws
		InsufficientPrivilegeException, InvalidArgumentException {
		try{
			  if(checkAccess()){
				  ucmConfigurationAccess.deleteUCMIdentitySource(identitysourceID);
				  String cacheKey = IDENTITY_SOURCE_PREFIX + identitysourceID;
					adminConfigCache.flushEntry(cacheKey);
			  }else{
				  throw new InsufficientPrivilegeException("Only Admin can perform delete operation on identity source",
						  "INSUFFICIENT_PRIVILEGE");
			  }
			}catch(InsufficientPrivilegeException ip){
				  audit.logSystemEvent(UCMSystemActionKey.UCM_IDENTITY_SOURCE_UPDATE,
						  Result.FAIL,
						  UCMReasonKey.INSUFFICIENT_PRIVILEGE, ip);
				  throw ip;
			  }catch(InvalidArgumentException ia){
				  audit.logSystemEvent(UCMSystemActionKey.UCM_IDENTITY_SOURCE_UPDATE,
						  Result.FAIL,
						  UCMReasonKey.UCM_INVALID_ARGUMENT_EXCEPTION, ia);
				  throw ia;
			  }
	}

	/**
	 * Admin-only. Fetches the identity sources related to the given ID through the security domain
	 * bean; an empty collection is rejected as INVALID REALM ID before anything is unlinked. A
	 * DataNotFoundException from the lookup is audited and turned into InvalidArgumentException
	 * with code DATA_NOT_FOUND.
	 */
	public void unlinkUCMIdentitySource(String identitysourceID)
		throws InsufficientPrivilegeException, InvalidArgumentException {
		try{
			  if(checkAccess()){
				    SecurityDomainAdministration securityDomainAdmin = (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");
					Collection identitysources = securityDomainAdmin.trustedGetIdentitySources(new IMSGUID(identitysourceID));
					if(!(identitysources.size()>0)){
						throw new InvalidArgumentException("INVALID REALM ID", "SECURITY_DOMAIN_IDENTSRC_INVALID_GUID");
					}
				    ucmConfigurationAccess.unlinkUCMIdentitySource(identitysourceID, identitysources);
			  }else{
				  throw new InsufficientPrivilegeException("Only Admin can perform unlink operation on identity source",
						  "INSUFFICIENT_PRIVILEGE");
			  }
			}catch(InsufficientPrivilegeException ip){
				  audit.logSystemEvent(UCMSystemActionKey.UCM_IDENTITY_SOURCE_UPDATE,
						  Result.FAIL,
						  UCMReasonKey.INSUFFICIENT_PRIVILEGE, ip);
				  throw ip;
			  }catch(DataNotFoundException ia){
				  audit.logSystemEvent(UCMSystemActionKey.UCM_IDENTITY_SOURCE_UPDATE,
						  Result.FAIL,
						  UCMReasonKey.UCM_DATA_NOT_FOUND_EXCEPTION, ia);
				  throw new InvalidArgumentException("DataNotFound", "DATA_NOT_FOUND");
			  }catch(InvalidArgumentException ia){
				  audit.logSystemEvent(UCMSystemActionKey.UCM_IDENTITY_SOURCE_UPDATE,
						  Result.FAIL,
						  UCMReasonKey.UCM_INVALID_ARGUMENT_EXCEPTION, ia);
				  throw ia;
			  }
		
	}

	/**
	 * Admin-only: deletes one stored security domain and flushes its cache entry, in that order.
	 */
	public void deleteUCMSecurityDomain(String securityDomainID)
		throws InsufficientPrivilegeException, InvalidArgumentException {
		try{
			  if(checkAccess()){
				  ucmConfigurationAccess.deleteUCMSecurityDomain(securityDomainID);
				  String cacheKey = SECURITY_DOMAIN_PREFIX + securityDomainID;
				  adminConfigCache.flushEntry(cacheKey);
			  }else{
				  throw new InsufficientPrivilegeException("Only Admin can perform delete operation on security domain",
						  "INSUFFICIENT_PRIVILEGE");
			  }
			}catch(InsufficientPrivilegeException ip){
				  audit.logSystemEvent(UCMSystemActionKey.UCM_SECURITY_DOMAIN_UPDATE,
						  Result.FAIL,
						  UCMReasonKey.INSUFFICIENT_PRIVILEGE, ip);
				  throw ip;
			  }catch(InvalidArgumentException ia){
				  audit.logSystemEvent(UCMSystemActionKey.UCM_SECURITY_DOMAIN_UPDATE,
						  Result.FAIL,
						  UCMReasonKey.UCM_INVALID_ARGUMENT_EXCEPTION, ia);
				  throw ia;
			  }

	}

	/**
	 * Admin-only: deletes one stored group; groups have no adminConfigCache entry in this class,
	 * so nothing is flushed.
	 */
	public void deleteUCMGroup(String groupID) throws
		InsufficientPrivilegeException, InvalidArgumentException {
		try{
			  if(checkAccess()){
				  ucmConfigurationAccess.deleteUCMGroup(groupID);
			  }else{
				  throw new InsufficientPrivilegeException("Only Admin can perform delete operation on UCM group",
						  "INSUFFICIENT_PRIVILEGE");
			  }
			}catch(InsufficientPrivilegeException ip){
				  audit.logSystemEvent(UCMSystemActionKey.UCM_USER_GROUP_UPDATE,
						  Result.FAIL,
						  UCMReasonKey.INSUFFICIENT_PRIVILEGE, ip);
				  throw ip;
			  }catch(InvalidArgumentException ia){
				  audit.logSystemEvent(UCMSystemActionKey.UCM_USER_GROUP_UPDATE,
						  Result.FAIL,
						  UCMReasonKey.UCM_INVALID_ARGUMENT_EXCEPTION, ia);
				  throw ia;
			  }
	}

	/**
	 * Admin-only: deletes one stored attribute definition; nothing is flushed, and failures are
	 * audited under the user-profile update key.
	 */
	public void deleteUCMAttribute(String attributeId) throws
		InsufficientPrivilegeException, InvalidArgumentException {
		try{
			  if(checkAccess()){
				  ucmConfigurationAccess.deleteUCMAttribute(attributeId);
			  }else{
				  throw new InsufficientPrivilegeException("Only Admin can perform delete operation on UCM attribute",
						  "INSUFFICIENT_PRIVILEGE");
			  }
			}catch(InsufficientPrivilegeException ip){
				  audit.logSystemEvent(UCMSystemActionKey.UCM_USER_PROFILE_UPDATE,
						  Result.FAIL,
						  UCMReasonKey.INSUFFICIENT_PRIVILEGE, ip);
				  throw ip;
			  }catch(InvalidArgumentException ia){
				  audit.logSystemEvent(UCMSystemActionKey.UCM_USER_PROFILE_UPDATE,
						  Result.FAIL,
						  UCMReasonKey.UCM_INVALID_ARGUMENT_EXCEPTION, ia);
				  throw ia;
			  }
	}

	/**
	 * Admin-only delete of a stored realm; the privilege failure is thrown without an audit entry.
	 */
	public void deleteUCMRealm(String realmId) throws
		DuplicateDataException, InsufficientPrivilegeException,
		InvalidArgumentException {
		if(checkAccess()){
			ucmConfigurationAccess.deleteUCMRealm(realmId);
		  }else{
			  throw new InsufficientPrivilegeException("Only Admin can perform delete operation on realm",
					  "INSUFFICIENT_PRIVILEGE");
		  }
	}

	/**
	 * Reads the configuration while holding the read lock so that writers are
	 * excluded, and returns only the entries whose keys start with the given
	 * prefix.
	 */

	public Map getConfiguration(String scopePrefix) throws DataNotFoundException {

		Map outboundMap = null;
		Map inboundMap = null;
		// Filled by loadConfiguration when the scope had to be reloaded. Events fire after the
		// read lock is released, so a listener that calls setConfiguration does not try to take
		// the write lock while this thread still holds the read lock.
		Set changedParameters = new HashSet();

		try {
			// Hold the read lock to exclude writers.
			configLock.readLock().lock();
			inboundMap = loadConfiguration(scopePrefix, changedParameters);
		} finally {
			configLock.readLock().unlock();

		}

		//
		// Fire events for any changed parameters
		if (!changedParameters.isEmpty()) {
			fireChangeEvent(scopePrefix, changedParameters);
		}

		// Make sure the returned results are only the ones the user
		// asked for
		if (inboundMap != null) {
			outboundMap = new HashMap();
			for (Iterator i = inboundMap.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				String key = (String) entry.getKey();
				// A null prefix keeps every entry. Example: prefix "ucm.proxy" keeps
				// "ucm.proxy.command.config" and drops "ucm.mail.host".
				if (scopePrefix != null && !key.startsWith(scopePrefix)) {
					continue;
				}
				outboundMap.put(key, entry.getValue());
			}
		}

		// An empty result, including a scope with no matching keys, is reported as
		// DataNotFoundException, never as an empty map.
		if (outboundMap == null || outboundMap.isEmpty()) {
			throw new DataNotFoundException("No data found",
					"CONFIGURATION_DATA_NOT_FOUND",
					new Object[] { scopePrefix });
		}

		return outboundMap;
	}

	/**
	 * Loads the configuration of a scope from the cache, or from the DB when
	 * the cache entry needs a refresh.
	 */

	protected Map loadConfiguration(String scopePrefix, Set changedParameters)
			throws DataNotFoundException {

		Map dbEntries = null;
		String cacheKey = "scope:" + scopePrefix;
		try {
			dbEntries = (Map) configCache
					.get(cacheKey);
		} catch (IMSCacheEntryNeedsRefreshException ex) {
			// The stale map, if the cache hands one back, is kept so the fresh map can be compared
			// with it to find changed keys.
			Map oldInboundSettings = (Map) ex.getCacheContent();
			boolean failed = true;
			try {

				// We now want to read and update the entries.
				Map metaData = getInternalMetadata();
				// Metadata is loaded first so each stored value can be decoded according to its
				// entry.
				Map configData = ucmConfigurationAccess
						.getConfigData(scopePrefix);
				dbEntries = externalizeConfigValues(metaData, configData);
				configCache.put(
						cacheKey, dbEntries, new String[] { scopePrefix });

				failed = false;
			} finally {
				if (failed) {
					configCache.cancelUpdate(cacheKey);
				}
				// Runs even when loading failed; dbEntries is then null, compareMaps returns at
				// once and changedParameters stays empty.
				compareMaps(oldInboundSettings, dbEntries, changedParameters);
			}
		}

		return dbEntries;
	}

	/**
	 * Util that will allow us to recgnize when values have been changed and
	 * therefore fire appropiate events. This method is unsynchronized so the
	 * calling methods need to be aware of that.
	 */

	private void compareMaps(Map oldMap, Map newMap, Set changedParameters) {
		// No comparison on a first load without a stale map or after a failed reload, so no events
		// are raised in those cases.
		if (oldMap == null || newMap == null) {
			return;
		}

		if (oldMap.equals(newMap)) {
			return;
		}

		// Changed keys are those only in the old map, those only in the new map, and shared keys
		// whose values differ. Example: old {a=1, b=2} and new {b=3, c=4} add a, c and b.
		Set removedKeys = new HashSet(oldMap.keySet());
		Set addedKeys = new HashSet(newMap.keySet());
		Set intersectionKeys = new HashSet(oldMap.keySet());
		removedKeys.removeAll(newMap.keySet());
		addedKeys.removeAll(oldMap.keySet());
		changedParameters.addAll(removedKeys);
		changedParameters.addAll(addedKeys);
		intersectionKeys.retainAll(newMap.keySet());

		for (Iterator i = intersectionKeys.iterator(); i.hasNext();) {
			String key = (String) i.next();
			Object o1 = oldMap.get(key);
			Object o2 = newMap.get(key);
			if (o1 == null ? o2 != null : !o1.equals(o2)) {
				changedParameters.add(key);
			}
		}
	}

	/**
	 * Take the stored values and turn them into something useful.
	 */
	protected Map externalizeConfigValues(Map metaData, Map configData) {
		// Null store data gives the shared immutable empty map.
		if (configData == null)
			return Collections.EMPTY_MAP;

		Map result = new HashMap();
		for (Iterator i = configData.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			String key = (String) entry.getKey();
			Object value = entry.getValue();
			MetaDataEntry mde = (MetaDataEntry) metaData.get(key);
			if (mde == null) {
				mde = DEFAULT_METADATA_ENTRY;
			}

			// A single-valued key whose value is null or not a collection is decoded directly. A
			// multi-valued null becomes an empty list; any collection, even for a single-valued
			// key, becomes a list of decoded elements with null results dropped; a lone value for
			// a multi-valued key becomes a list of at most one element.
			if (!mde.isMulti()
					&& (value == null || !(value instanceof Collection))) {
				if(value instanceof List){
					trace.log(Level.WARN, "Collection found when single value expected for parameter " + key);
					if(((List)value).isEmpty()) {
						continue;
					}
					else{
						 value = ((List)value).get(0);
					}
				}
				result.put(key, mde.decodeSingleValue(this.key, (String) value));
			} else if (value == null) {
				result.put(key, Collections.EMPTY_LIST);
			} else if (value instanceof Collection) {
				List list = new ArrayList();
				for (Iterator it = ((Collection) value).iterator(); it.hasNext();) {
					Object decodedValue = mde.decodeSingleValue(this.key,
							(String) it.next());
					if (decodedValue == null) {
						continue;
					} else {
						list.add(decodedValue);
					}
				}
				result.put(key, list);

			} else {
				List list = new ArrayList();
				Object decodedValue = mde.decodeSingleValue(this.key,
						(String) value);
				if (decodedValue != null) {
					list.add(decodedValue);
				}
				result.put(key, list);

			}
		}

		return result;
	}

	/**
	 * Only generates the event if the system has completely started. We do this
	 * by recognizing the contextRefreshEvent
	 */

	private void fireChangeEvent(String category, Set changedParameters) {
		// Events before the context refresh are dropped, not queued.
		if (!refreshed)
			return;

		if (!changedParameters.isEmpty()) {
			ConfigurationChangeEvent evt = new ConfigurationChangeEvent(this,
					category, changedParameters);
			publisher.publishEvent(evt);
		}
	}

	/**
	 * Collects into one new map, through MetaDataEntry.toMapEntries, every metadata entry whose
	 * name starts with the category.
	 */
	protected Map externalizeMetaData(Collection metaData, String category) {
		Map tempHash = new HashMap();
		for (Iterator i = metaData.iterator(); i.hasNext();) {
			MetaDataEntry mde = (MetaDataEntry) i.next();
			if (mde.getName().startsWith(category)) {
				mde.toMapEntries(tempHash);
			}
		}
		return tempHash;
	}


	/**
	 *
	 * write lock so that users read of the DB cannot take place. At end of this method, we *always*
	 * refresh the dbCache with the new values.
	 *
	 * <br>
	 * The cache has one entry per category of parameters.
	 */

	public void setConfiguration(Map configuration) throws DataNotFoundException, InsufficientPrivilegeException,
			InvalidConfigurationException {

		// The access check and validation both run before the write lock is taken, so a rejected
		// request never blocks readers.
		if (!checkAccess()) {
			throw new InsufficientPrivilegeException("Only Admin can update UCM Configuration values",
				"INSUFFICIENT_PRIVILEGE");
		}
		 
		validateConfig(configuration);
		Map encodedConfiguration = null;

		try {
			// We need to prevent readers (i.e. getConfiguration) while we
			// manipulate the data
			configLock.writeLock().lock();

 			Map metaData = getInternalMetadata();

			// Unknown keys abort here under strictSchema, while the write lock is held; the
			// finally block still reloads and unlocks.
			encodedConfiguration = internalizeConfigurationValues(metaData,
					configuration);

			//
			// Remove all the entries that were the same as those in the DB
			encodedConfiguration.entrySet().removeAll(
					ucmConfigurationAccess.getConfigData(null).entrySet());
			// Only changed or new entries reach the store. Example: stored {a=1, b=2} and encoded
			// {a=1, b=3} write only b=3.
			ucmConfigurationAccess.setConfigData(encodedConfiguration);
		} finally {
			// And now we read it again so the cache refreshes properly
			reloadCacheAndUnlock("ucm", false);
		}
	}


	/**
	 * Must be called by the thread holding the write lock, since it always unlocks it in finally.
	 * It flushes the category's scope entry, and the metadata entry when forceCDBLoad is true,
	 * then reloads the scope to detect changes. setConfiguration passes "ucm", so only the
	 * "scope:ucm" entry is reloaded here.
	 */
	protected void reloadCacheAndUnlock(String category,boolean forceCDBLoad) {
		Set changedParameters = new HashSet();

		try {
			if (forceCDBLoad) {
				// Force a reload of the metaData.
				String cacheKey = category + METADATA_ENTRY_CACHE_KEY_SUFFIX;
				configCache.flushEntry(cacheKey);
			}

			String cacheKey = "scope:" + category;
			// Force a reload of the config DB for the category
			configCache.flushEntry(cacheKey);
			loadConfiguration(category,
					changedParameters);
		} catch (Exception w) {
			trace.log(Level.WARN,
					"Unable to reload configuration for instance " + category
			);
		} finally {
			configLock.writeLock().unlock();
		}
		// Events fire only after the write lock is released, so listeners can read the new values
		// through getConfiguration.
		if (!changedParameters.isEmpty()) {
			fireChangeEvent(category, changedParameters);
		}
	}

	/**
	 * Runs each validator at most once, last to first, when any key starts with its section name,
	 * and hands it the whole map rather than just its section. Null validators, a null map or an
	 * empty map skip validation. Example: keys ucm.a and ucm.b with a validator for "ucm" call it
	 * once.
	 */
	private void validateConfig(Map configuration)
			throws InvalidConfigurationException {
		if (validators == null || configuration == null || configuration.size() == 0) {
			return;
		}

		for (int x = validators.size() - 1; x >= 0; --x) {
			ConfigValidator val = (ConfigValidator) validators.get(x);
			String category = val.getSectionName();
			for (Iterator it = configuration.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				if (key.startsWith(category)) {
					val.validate(null,configuration);
					break;
				}
			}
		}
		return;
	}


	/**
	 * Metadata for every key, cached under the fixed "ucm" category. A refresh exception leaves
	 * metaData null, and a null cached value does the same, so either case reads the store and
	 * caches the result.
	 */
	protected Map getInternalMetadata()
			throws DataNotFoundException {
		boolean failed = true;

		Map metaData = null;

		String cacheKey = "ucm"
				+ METADATA_ENTRY_CACHE_KEY_SUFFIX;

		try {

			metaData = (Map) configCache.get(cacheKey);
			failed = false;
		} catch (IMSCacheEntryNeedsRefreshException cq) {
		}

		if (metaData == null) {
			try {

				metaData = ucmConfigurationAccess.getMetaData();
				configCache.put(cacheKey, metaData,
						new String[] { "ucm" });
				
				failed = false;
			} finally {
				if (failed) {
					configCache.cancelUpdate(cacheKey);
				}
			}
		}


		return metaData;

	}
	/**
	 * Change the exposed values into something that makes sense to the mapper.
	 */
	protected Map internalizeConfigurationValues(Map metaData, Map inboundMap)
			throws InvalidConfigurationException {
		Map result = new HashMap();
		try {
			for (Iterator i = inboundMap.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				String key = (String) entry.getKey();
				Object value = entry.getValue();
				MetaDataEntry mde = (MetaDataEntry) metaData.get(key);
				// Under strictSchema the first unknown key aborts the whole conversion and nothing
				// is written.
				if (mde == null) {
					if (strictSchema) {
						throw new InvalidConfigurationException(
								"Unknown configuration parameter " + key,
								"INVALID_CONFIGURATION_VALUE",
								new Object[] { key });
					}
					mde = DEFAULT_METADATA_ENTRY;
				}

				// Collections are encoded element by element only for multi-valued keys; otherwise
				// the value, collection or not, is encoded as one.
				if (mde.isMulti() && value instanceof Collection) {
					List tmp = new ArrayList(((Collection) value).size());
					for (Iterator it = ((Collection) value).iterator(); it
							.hasNext();) {
						tmp.add(mde.encodeSingleValue(this.key, it.next()));
					}
					result.put(key, tmp);
				} else {
					result.put(key, mde.encodeSingleValue(this.key, value));
				}
			}
		} catch (InvalidArgumentException iae) {
			// The argument exception's first parameter goes into the log and the new message, and
			// all its parameters are passed on.
			trace.log(Level.WARN,
					"Error parsing configuration value "
							+ iae.getParameters()[0], iae);
			throw new InvalidConfigurationException("Invalid value for "
					+ iae.getParameters()[0], "INVALID_CONFIGURATION_VALUE",
					iae.getParameters());
		}

		return result;
	}
	
	public void setApplicationEventPublisher(ApplicationEventPublisher publisher) {
		this.publisher = publisher;
	}
	
	/**
	 * Reads the activities of one process definition with the command-client credentials, with no
	 * access check. Errors are audited under the process-definition retrieve key and surface as
	 * WorkflowException.
	 */
	public Activity[] getWorkflowActivities(String processDefinitionId)
			throws WorkflowException {
		WorkflowService workflowService = null;
		WorkflowAuthenticationInfo workflowAuthInfo = null;
		Activity[] activities = null;
		try {
			workflowService = (WorkflowService) ComponentUtils
					.getBean("WorkflowService");
			workflowAuthInfo = (WorkflowAuthenticationInfo) ComponentUtils
					.getBean(WorkflowAuthenticationInfo.BEAN_NAME);
			activities = workflowService.getActivities(processDefinitionId,
					workflowAuthInfo.getCmdClientUser(), workflowAuthInfo
							.getCmdClientPassword());
		} catch (WorkflowException we) {
			audit.logSystemEvent(
					UCMSystemActionKey.UCM_PROCESS_DEFINITON_RETRIEVE,
					Result.FAIL, UCMReasonKey.UCM_WORKFLOW_EXCEPTION, we);
			throw we;
		} catch (Exception e) {
			audit.logSystemEvent(
					UCMSystemActionKey.UCM_PROCESS_DEFINITON_RETRIEVE,
					Result.FAIL, UCMReasonKey.UCM_WORKFLOW_EXCEPTION, e);
			throw new WorkflowException(e.getMessage(),
					"WF_PROCESS_DEFINITION_RETRIVAL_FAILURE");

		}
		return activities;
	}
	
	/**
	 * Admin-only path to getProcessDefinitions; it returns the list without touching the pdBizDTOs
	 * field.
	 */
	public ProcessDefinition[] getWorkflowDefinitions() throws WorkflowException, InsufficientPrivilegeException{
		if (!checkAccess()) {
			throw new InsufficientPrivilegeException("Only Super Admin can perform this operation",
				"INSUFFICIENT_PRIVILEGE");
		}
		return getProcessDefinitions();
	}
	
	/**
	 * Admin-only update of one activity through the workflow service; failures are audited and
	 * surface as WorkflowException, other errors with code WF_UPDATE_ACTIVITY_FAILURE, and success
	 * is not audited.
	 */
	public void updateWorkflowActivityData(String processDefinitionId, com.rsa.ucm.internal.workflow.data.Activity activityBizDTO) throws WorkflowException, InsufficientPrivilegeException
	{
		if (!checkAccess()) {
			throw new InsufficientPrivilegeException("Only Super Admin can perform this update",
				"INSUFFICIENT_PRIVILEGE");
		}
		WorkflowService workflowService = null;
		WorkflowAuthenticationInfo workflowAuthInfo = null;
		
		try {
			workflowService = (WorkflowService) ComponentUtils.getBean("WorkflowService");
			workflowAuthInfo = (WorkflowAuthenticationInfo) ComponentUtils.getBean(WorkflowAuthenticationInfo.BEAN_NAME);
			workflowService.updateActivityData(processDefinitionId, activityBizDTO, workflowAuthInfo.getCmdClientUser(), workflowAuthInfo.getCmdClientPassword());
		} catch (WorkflowException we) {
			audit.logSystemEvent(UCMSystemActionKey.UCM_WORKFLOW_ACTIVITY_UPDATE, Result.FAIL, UCMReasonKey.UCM_WORKFLOW_EXCEPTION, we);
			throw we;
		} catch (Exception e) {
			audit.logSystemEvent(UCMSystemActionKey.UCM_WORKFLOW_ACTIVITY_UPDATE, Result.FAIL, UCMReasonKey.UCM_WORKFLOW_EXCEPTION, e);
			throw new WorkflowException(e.getMessage(), "WF_UPDATE_ACTIVITY_FAILURE");
		}
	}

	/**
	 * Admin-only update of one process definition; same error handling as
	 * updateWorkflowActivityData with code WF_UPDATE_PROCESS_DEFINITION_FAILURE. The pdBizDTOs
	 * field and cached process-definition arrays are not refreshed here.
	 */
	public void updateProcessDefinitionData(ProcessDefinition pdBizDTO) throws WorkflowException, InsufficientPrivilegeException
	{
		{
			if (!checkAccess()) {
				throw new InsufficientPrivilegeException("Only Super Admin can perform this update",
					"INSUFFICIENT_PRIVILEGE");
			}
			WorkflowService workflowService = null;
			WorkflowAuthenticationInfo workflowAuthInfo = null;
			
			try {
				workflowService = (WorkflowService) ComponentUtils.getBean("WorkflowService");
				workflowAuthInfo = (WorkflowAuthenticationInfo) ComponentUtils.getBean(WorkflowAuthenticationInfo.BEAN_NAME);
				workflowService.updateProcessDefinitionData(pdBizDTO, workflowAuthInfo.getCmdClientUser(), workflowAuthInfo.getCmdClientPassword());
			} catch (WorkflowException we) {
				audit.logSystemEvent(UCMSystemActionKey.UCM_PROCESS_DEFINITON_UPDATE, Result.FAIL, UCMReasonKey.UCM_WORKFLOW_EXCEPTION, we);
				throw we;
			} catch (Exception e) {
				audit.logSystemEvent(UCMSystemActionKey.UCM_PROCESS_DEFINITON_UPDATE, Result.FAIL, UCMReasonKey.UCM_WORKFLOW_EXCEPTION, e);
				throw new WorkflowException(e.getMessage(), "WF_UPDATE_PROCESS_DEFINITION_FAILURE");
			}
		}
	}
	
	/**
	 * Only ContextRefreshedEvent has an effect: it enables fireChangeEvent. Every other event,
	 * including the ConfigurationChangeEvents this bean publishes, returns without action.
	 */
	public synchronized void onApplicationEvent(ApplicationEvent event) {
		if (event instanceof ContextRefreshedEvent) {
			refreshed = true;
			return;
		}

		if (!(event instanceof ConfigurationChangeEvent)) {
			return;
		}
		return;
	}

	public void setTopologyHelper(TopologyHelper topologyHelper) {
	    this.topologyHelper = topologyHelper;
    }
}
