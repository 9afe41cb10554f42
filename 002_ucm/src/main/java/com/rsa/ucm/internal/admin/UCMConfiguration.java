package com.rsa.ucm.internal.admin;

import com.rsa.command.TargetableCommand;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ucm.common.WorkflowException;
import com.rsa.ucm.internal.admin.data.RequestType;
import com.rsa.ucm.internal.admin.data.SelfServiceOperation;
import com.rsa.ucm.internal.admin.data.UCMAttributeDefinition;
import com.rsa.ucm.internal.admin.data.UCMGroup;
import com.rsa.ucm.internal.admin.data.UCMIdentitySource;
import com.rsa.ucm.internal.admin.data.UCMSecurityDomain;
import com.rsa.ucm.internal.workflow.data.Activity;
import com.rsa.ucm.internal.workflow.data.ProcessDefinition;

import java.util.Map;

/**
 * Store of UCM settings covering self-service operations, request types, groups, security domains,
 * identity sources, attribute definitions, named configuration maps and workflow data. Identity
 * sources are passed as GUID in some methods and as String in others.
 */
public interface UCMConfiguration {

	/**
	 * Bean name used to look up the implementation.
	 */
	public static final String BEAN_NAME = "UCMConfiguration";

	/**
	 * Retrieve the Self Service Operations known to the UCM configuration.
	 */
	public SelfServiceOperation[] getSelfServiceOperations()
			throws UnexpectedDataStoreException, WorkflowException;

	/**
	 * Single-operation form of getSelfServiceOperations, keyed by an id string, which can also
	 * fail with WorkflowException as well as a data store error.
	 */
	public SelfServiceOperation getSelfServiceOperation(
			String selfServiceOperationId) throws UnexpectedDataStoreException,
			WorkflowException;
	
	/**
	 * Retrieve the Request Type known to the UCM configuration for a self service operations.
	 */
	public RequestType[] getRequestTypes(String selfServiceOperationId)
		throws UnexpectedDataStoreException;	

	/**
	 * Retrieve the Request Type known to the UCM configuration.
	 */
	public RequestType[] getRequestTypes()
		throws UnexpectedDataStoreException;	

	/**
	 * Retrieve the Request Type known to the UCM configuration.
	 */
	public RequestType getRequestType(String requestTypeId)
		throws UnexpectedDataStoreException;	

	/**
	 * Update Self Service Operations Details.
	 */
	public void updateSelfServiceOperations(
			SelfServiceOperation[] selfServiceOperation)
			throws DuplicateDataException, UnexpectedDataStoreException,
			InsufficientPrivilegeException, InvalidArgumentException;

	/**
	 * Retrieve the UCM Groups known to the UCM configuration.
	 */
	public UCMGroup[] getUCMGroups(String identitySourceGuid,
			String securityDomain, Filter lookupFilter, int maxEntriesToReturn)
			throws InvalidArgumentException, DataNotFoundException,
			UnexpectedDataStoreException;

	/**
	 * Takes the same identity source, filter and entry limit as getUCMGroups, but no security
	 * domain.
	 */
	public UCMGroup[] getUCMGroupsFriendlyName(String identitySourceGuid,
			Filter lookupFilter, int maxEntriesToReturn)
			throws InvalidArgumentException, DataNotFoundException,
			UnexpectedDataStoreException;

	/**
	 * Update UCM Groups.
	 */
	public void updateUCMGroups(UCMGroup[] ucmGroups)
			throws DuplicateDataException, UnexpectedDataStoreException,
			InsufficientPrivilegeException, InvalidArgumentException;

	/**
	 * Retrieve UCM Security Domains.
	 */
	public UCMSecurityDomain[] getUCMSecurityDomains(String identitySourceGuid,
			String securityDomainName) throws UnexpectedDataStoreException;

	/**
	 * Retrieve UCM Security Domain.
	 */
	public UCMSecurityDomain getUCMSecurityDomain(String securityDomainName)
			throws DataNotFoundException, UnexpectedDataStoreException;

	/**
	 * Update UCM Security Domains.
	 */
	public void updateUCMSecurityDomains(
			UCMSecurityDomain[] ucmSecurityDomains)
			throws DuplicateDataException, UnexpectedDataStoreException,
			InsufficientPrivilegeException, InvalidArgumentException;

	/**
	 * Retrieve the UCM Identity Source known to the UCM configuration.
	 */
	public UCMIdentitySource[] getUCMIdentitySources(GUID identitySourceGuid)
			throws UnexpectedDataStoreException;

	/**
	 * Update UCM Identity Source.
	 */
	public void updateUCMIdentitySources(
			UCMIdentitySource[] ucmIdentitySources, String lookupFilter)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			DuplicateDataException, UnexpectedDataStoreException;

	/**
	 * Retrieve the shipping UCM Attributes for a given identity source.
	 */
	public UCMAttributeDefinition[] getShippingAttributesForIS(GUID realmGuid,
			boolean isAM)
	        throws UnexpectedDataStoreException;

	/**
	 * Retrieve the UCM Attribute Definitions for a given identity source.
	 */
	public UCMAttributeDefinition[] getUCMAttributesForIS(GUID realmGuid,
			boolean isAM)
	        throws UnexpectedDataStoreException;
	
	/**
	 * Update UCM Attributes.
	 */
	public void updateUCMAttributesForIS(UCMAttributeDefinition[] ucmAttributes)
	        throws DuplicateDataException, UnexpectedDataStoreException,
	        InsufficientPrivilegeException, InvalidArgumentException;

	/**
	 * Retrieve the Self Service Operations matching the given filter.
	 */
	public SelfServiceOperation[] getSelfServiceOperationIDUsingFilter(Filter filter);

	/**
	 * Delete the UCM Security Domain known to the UCM configuration.
	 */
	public void deleteUCMSecurityDomains(String name)
	        throws UnexpectedDataStoreException, InsufficientPrivilegeException,
			InvalidArgumentException;

	/**
	 * Delete the UCM Identity Source known to the UCM configuration.
	 */
	public void deleteUCMIdentitySources(String GUID)
	        throws UnexpectedDataStoreException, InsufficientPrivilegeException,
			InvalidArgumentException;

	/**
	 * LookUp the UCM Identity Source known to the UCM configuration.
	 */
	public UCMIdentitySource lookupUCMIdentitySource(GUID identitySourceGUID)
			throws DataNotFoundException;

	/**
	 * Update the shipping UCM Attribute Definitions.
	 * @param ucmAttributes UCMAttributeDefinitions.
	 * @param isAM boolean
	 */
	public void updateUCMShippingAttributeDefinitions(UCMAttributeDefinition[] ucmAttributes, boolean isAM)
			throws DuplicateDataException, UnexpectedDataStoreException,
			InsufficientPrivilegeException, InvalidArgumentException;

	/**
	 * Delete the UCM Identity Source known to the UCM configuration.
	 */
	public void deleteUCMIdentitySource(String GUID) throws DuplicateDataException,
			InsufficientPrivilegeException, InvalidArgumentException;

	/**
	 * UnLink the UCM Identity Source known to the UCM configuration.
	 */
	public void unlinkUCMIdentitySource(String GUID) throws DuplicateDataException,
			InsufficientPrivilegeException, InvalidArgumentException;

	/**
	 * Delete the UCM Security Domain known to the UCM configuration.
	 */
	public void deleteUCMSecurityDomain(String name) throws DuplicateDataException,
			InsufficientPrivilegeException, InvalidArgumentException;

	/**
	 * Delete the UCM Group known to the UCM configuration.
	 */
	public void deleteUCMGroup(String name) throws DuplicateDataException,
			InsufficientPrivilegeException, InvalidArgumentException;

	/**
	 * Delete the UCM Attribute from the UCM Realm.
	 */
	public void deleteUCMAttribute(String name) throws DuplicateDataException,
			InsufficientPrivilegeException, InvalidArgumentException;

	/**
	 * Delete the UCM Realm.
	 */
	public void deleteUCMRealm(String name) throws DuplicateDataException,
			InsufficientPrivilegeException, InvalidArgumentException;	

	/**
	 * Access the given configuration from persistence mechanism.
	 */
	public Map getConfiguration(String configName) throws DataNotFoundException, InsufficientPrivilegeException;
	
	/**
	 * Update the given configuration in persistence mechanism.
	 */
	public void setConfiguration(Map configProperties) throws DataNotFoundException, InsufficientPrivilegeException, InvalidConfigurationException;

    /**
     * Reading workflow definitions can be refused for lack of privilege, while
     * getWorkflowActivities declares no privilege check.
     */
    public ProcessDefinition[] getWorkflowDefinitions()
            throws WorkflowException, InsufficientPrivilegeException;

    /**
     * Activities are read for one process definition, named by its id string.
     */
    public Activity[] getWorkflowActivities(String processDefinitionId)
            throws WorkflowException;

	/**
	 * The updated activity is passed as a whole object together with the id of the process
	 * definition it belongs to.
	 */
	public void updateWorkflowActivityData(String processDefinitionId,
			Activity updatedActivity) throws WorkflowException,
			InsufficientPrivilegeException;

	/**
	 * The process definition is passed as a whole object, and the update can be refused for lack
	 * of privilege.
	 */
	public void updateProcessDefinitionData(
			ProcessDefinition updatedProcessDefinition)
			throws WorkflowException, InsufficientPrivilegeException;

	/**
	 * Returns a boolean for the given command, and also declares exceptions for invalid arguments
	 * and for data that is not found.
	 */
	public boolean checkProxyCommandConfiguration(TargetableCommand command) throws InvalidArgumentException,
			DataNotFoundException;
}
