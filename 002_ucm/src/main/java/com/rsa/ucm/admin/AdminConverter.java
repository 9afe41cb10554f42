package com.rsa.ucm.admin;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ucm.admin.data.ActivityAgentDTO;
import com.rsa.ucm.admin.data.ActivityDTO;
import com.rsa.ucm.admin.data.ProcessDefinitionDTO;
import com.rsa.ucm.admin.data.SelfServiceOperationDTO;
import com.rsa.ucm.admin.data.UCMAttributeDefinitionDTO;
import com.rsa.ucm.admin.data.UCMGroupDTO;
import com.rsa.ucm.admin.data.UCMIdentitySourceDTO;
import com.rsa.ucm.admin.data.UCMSecurityDomainDTO;
import com.rsa.ucm.internal.admin.data.SelfServiceOperation;
import com.rsa.ucm.internal.admin.data.UCMAttributeDefinition;
import com.rsa.ucm.internal.admin.data.UCMGroup;
import com.rsa.ucm.internal.admin.data.UCMIdentitySource;
import com.rsa.ucm.internal.admin.data.UCMSecurityDomain;
import com.rsa.ucm.internal.workflow.data.Activity;
import com.rsa.ucm.internal.workflow.data.ProcessDefinition;

/**
 * Static converters between the internal admin and workflow objects and their DTOs, picked by
 * argument type. Every overload returns null for null input. The array overloads keep length and
 * index order, and a null element stays null in the output.
 */
public final class AdminConverter {

	/**
	 * This will take the internal data object and convert it into the External 
	 * DTO object.
	 * @param selfServiceOperation
	 * @return the DTO, or null if the input is null
	 */
	public static SelfServiceOperationDTO convert(SelfServiceOperation selfServiceOperation) {
		if (selfServiceOperation == null) {
			return null;
		}
		
		SelfServiceOperationDTO selfServiceOperationDTO = new SelfServiceOperationDTO();
		selfServiceOperationDTO.setSelfServiceOperationID(selfServiceOperation.getSelfServiceOperationID());
		selfServiceOperationDTO.setSelfServiceOperationName(selfServiceOperation.getSelfServiceOperationName());		
		selfServiceOperationDTO.setEnabled(selfServiceOperation.getEnabled());	
	    // The nested process definition goes through the ProcessDefinition overload, so a missing
	    // definition becomes a null DTO field rather than an error. Its activities are converted
	    // with it.
	    selfServiceOperationDTO.setProcessDefinitionDTO(convert(selfServiceOperation.getProcessDefinition() ));		
		return selfServiceOperationDTO;
	}
	/**
	 * This will take the internal data objects and convert them into the External 
	 * DTO objects.
	 * @param selfServiceOperation
	 * @return the DTOs, or null if the input is null
	 */
	public static SelfServiceOperationDTO[] convert(SelfServiceOperation[] selfServiceOperation) {
		if (selfServiceOperation == null) {
			return null;
		}		
		// The output array has the input's length, so an empty input gives an empty array, not
		// null.
		SelfServiceOperationDTO[] selfServiceOperationDTO = new SelfServiceOperationDTO[selfServiceOperation.length];
		for (int i = 0; i < selfServiceOperation.length; i++) 
		{
			selfServiceOperationDTO[i] = convert(selfServiceOperation[i]);
		}		
		return selfServiceOperationDTO;
	}

	/**
	 * This will take the Command data object and convert it into the Internal 
	 * object.
	 * @param selfServiceOperationDTO
	 * @return the internal object, or null if the input is null
	 */
	public static SelfServiceOperation convert(
		SelfServiceOperationDTO selfServiceOperationDTO) {
		if (selfServiceOperationDTO == null) {
			return null;
		}
		
		SelfServiceOperation selfServiceOperation = new SelfServiceOperation();
		selfServiceOperation.setSelfServiceOperationID(selfServiceOperationDTO.getSelfServiceOperationID());
		selfServiceOperation.setSelfServiceOperationName(selfServiceOperationDTO.getSelfServiceOperationName());
		selfServiceOperation.setEnabled(selfServiceOperationDTO.getEnabled());
		// Uses the DTO-to-internal overload, which is the reverse of the step in the method above.
		selfServiceOperation.setProcessDefinition(AdminConverter.convert(selfServiceOperationDTO.getProcessDefinitionDTO())); 
		return selfServiceOperation;
	}
	
	/**
	 * This will take the Command data objects and convert them into the Internal 
	 * objects.
	 * @param selfServiceOperationDTO
	 * @return the internal objects, or null if the input is null
	 */
	public static SelfServiceOperation[] convert(SelfServiceOperationDTO[] selfServiceOperationDTO) {
		if (selfServiceOperationDTO == null) {
			return null;
		}		
		SelfServiceOperation[] selfServiceOperation = new SelfServiceOperation[selfServiceOperationDTO.length];
		for (int i = 0; i < selfServiceOperationDTO.length; i++) 
		{
		    selfServiceOperation[i] = convert(selfServiceOperationDTO[i]);			
		}		
		return selfServiceOperation;
	}

	/**
	 * This will take the internal data object and convert it into the External 
	 * DTO object.
	 * @param ucmGroup
	 * @return the DTO, or null if the input is null
	 */
	public static UCMGroupDTO convert(UCMGroup ucmGroup) {
		if (ucmGroup == null) {
			return null;
		}
		UCMGroupDTO ucmGroupDTO = new UCMGroupDTO();
		// Internal objects hold bare IDs and DTOs hold typed GUID strings. Every ID is wrapped in
		// IMSGUID on the way out, and GUID.parse(...).getId() turns it back on the way in. Both
		// directions must change together.
		GUID guid = new IMSGUID(ucmGroup.getGroupID());
		ucmGroupDTO.setGroupID(guid.getTypedGuid());		
		ucmGroupDTO.setGroupFriendlyName(ucmGroup.getGroupFriendlyName());
		ucmGroupDTO.setActiveStatus(ucmGroup.getActiveStatus());
		ucmGroupDTO.setDefaultGroup(ucmGroup.getDefaultGroup());
		ucmGroupDTO.setGroupName(ucmGroup.getGroupName());
		ucmGroupDTO.setNotes(ucmGroup.getNotes());
		// The same guid variable is reused for each ID field. Each field needs a new IMSGUID
		// before its typed form is read.
		guid = new IMSGUID(ucmGroup.getSecurityDomainID());
		ucmGroupDTO.setSecurityDomainID(guid.getTypedGuid());
		guid = new IMSGUID(ucmGroup.getIdentitySourceID());
		ucmGroupDTO.setIdentitySourceID(guid.getTypedGuid());
		ucmGroupDTO.setOperation(ucmGroup.getOperation());
		return ucmGroupDTO;
	}
	/**
	 * This will take the internal data objects and convert them into the External 
	 * DTO objects.
	 * @param ucmGroup
	 * @return the DTOs, or null if the input is null
	 */
	
	public static UCMGroupDTO[] convert(UCMGroup[] ucmGroup) {
		if (ucmGroup == null) {
			return null;
		}
		
		UCMGroupDTO[] ucmGroupDTO = new UCMGroupDTO[ucmGroup.length];
		for ( int i = 0; i < ucmGroup.length; i++ ) 
		{			
			ucmGroupDTO[i] = convert(ucmGroup[i]);
		}
		return ucmGroupDTO;
	}
	/**
	 * This will take the Command data object and convert it into the Internal 
	 * object.
	 * @param ucmGroupDTO
	 * @return the internal object, or null if the input is null
	 * @throws GUID.UnknownGUIDTypeException
	 * @throws DataNotFoundException if the security domain or identity source is missing
	 */
	public static UCMGroup convert(UCMGroupDTO ucmGroupDTO) throws GUID.UnknownGUIDTypeException, DataNotFoundException {
		if (ucmGroupDTO == null) {
			return null;
		}
		
		UCMGroup ucmGroup = new UCMGroup();		
		// The group ID's parse result is dereferenced directly. Only the security domain and
		// identity source IDs below are checked for a null parse result.
		ucmGroup.setGroupID((GUID.parse(ucmGroupDTO.getGroupID())).getId());
		ucmGroup.setGroupFriendlyName(ucmGroupDTO.getGroupFriendlyName());
		ucmGroup.setActiveStatus(ucmGroupDTO.getActiveStatus());
		ucmGroup.setDefaultGroup(ucmGroupDTO.getDefaultGroup());
		ucmGroup.setGroupName(ucmGroupDTO.getGroupName());
		ucmGroup.setNotes(ucmGroupDTO.getNotes());
		// The security domain is checked before the identity source. When both are missing, the
		// exception names the security domain. The operation is set only after both IDs are
		// present.
		GUID guid = GUID.parse(ucmGroupDTO.getSecurityDomainID());
		if(guid!=null){
			ucmGroup.setSecurityDomainID(guid.getId());
			guid = GUID.parse(ucmGroupDTO.getIdentitySourceID());
			if(guid!=null){
				ucmGroup.setIdentitySourceID(guid.getId());
				ucmGroup.setOperation(ucmGroupDTO.getOperation());
			}else{
				// The group ID is appended to the message with no separator.
				throw new DataNotFoundException("Identity Source Missing while updating the Group ID"+ucmGroupDTO.getGroupID(), "DATA_NOT_FOUND");
			}
		}else{
			throw new DataNotFoundException("Security Domain Missing while updating the Group ID"+ucmGroupDTO.getGroupID(), "DATA_NOT_FOUND");
		}
		return ucmGroup;
	}

	/**
	 * This will take the Command data objects and convert them into the Internal 
	 * objects.
	 * @param ucmGroupDTO command dtos
	 * @return core objects
	 * @throws GUID.UnknownGUIDTypeException
	 * @throws DataNotFoundException 
	 */
	
	public static UCMGroup[] convert(UCMGroupDTO[] ucmGroupDTO) throws GUID.UnknownGUIDTypeException, DataNotFoundException {
		if (ucmGroupDTO == null) {
			return null;
		}
		
		UCMGroup[] ucmGroup = new UCMGroup[ucmGroupDTO.length];
		for ( int i = 0; i < ucmGroupDTO.length; i++ ) 
		{			
			// The first element that throws ends the whole conversion. No partly filled array is
			// returned.
			ucmGroup[i] = convert(ucmGroupDTO[i]);
		}
		return ucmGroup;
	}
	/**
	 * This will take the internal data object and convert it into the External 
	 * DTO object.
	 * @param ucmIdentitySource
	 * @return the DTO, or null if the input is null
	 */
	public static UCMIdentitySourceDTO convert(UCMIdentitySource ucmIdentitySource) {
		if (ucmIdentitySource == null) {
			return null;
		}
		
		UCMIdentitySourceDTO ucmIdentitySourceDTO = new UCMIdentitySourceDTO();		
		ucmIdentitySourceDTO.setIdentitySourceFriendlyName(ucmIdentitySource.getIdentitySourceFriendlyName());
		GUID guid = new IMSGUID(ucmIdentitySource.getIdentitySourceID());
		ucmIdentitySourceDTO.setIdentitySourceID(guid.getTypedGuid());
		ucmIdentitySourceDTO.setIdentitySourceName(ucmIdentitySource.getIdentitySourceName());
		ucmIdentitySourceDTO.setActiveStatus(ucmIdentitySource.getActiveStatus());
		ucmIdentitySourceDTO.setNotes(ucmIdentitySource.getNotes());
		// readOnly is copied only in this direction. The DTO-to-internal overload does not set it.
		ucmIdentitySourceDTO.setReadOnly(ucmIdentitySource.isReadOnly());
		return ucmIdentitySourceDTO;
	}
	
	/**
	 * This will take the internal data objects and convert them into the External 
	 * DTO objects.
	 * @param ucmSourceDTO
	 * @return the DTOs, or null if the input is null
	 */
	public static UCMIdentitySourceDTO[] convert(UCMIdentitySource[] ucmSourceDTO) {
		if (ucmSourceDTO == null) {
			return null;
		}
		
		UCMIdentitySourceDTO[] ucmIdentitySourceDTO = new UCMIdentitySourceDTO[ucmSourceDTO.length];
		for ( int i = 0; i < ucmSourceDTO.length; i++ ) 
		{			
			ucmIdentitySourceDTO[i] = convert(ucmSourceDTO[i]);
		}
		return ucmIdentitySourceDTO;
	}
	
	/**
	 * This will take the Command data object and convert it into the Internal 
	 * object.
	 * @param ucmSourceDTO
	 * @return the internal object, or null if the input is null
	 * @throws GUID.UnknownGUIDTypeException
	 */
	public static UCMIdentitySource convert(UCMIdentitySourceDTO ucmSourceDTO) throws GUID.UnknownGUIDTypeException {
		
		if (ucmSourceDTO == null) {
			return null;
		}
		
		UCMIdentitySource ucmSource = new UCMIdentitySource();
		ucmSource.setIdentitySourceFriendlyName(ucmSourceDTO.getIdentitySourceFriendlyName());
		// The parsed identity source ID is used without a null check. This overload throws only
		// GUID.UnknownGUIDTypeException and never DataNotFoundException.
		ucmSource.setIdentitySourceID((GUID.parse(ucmSourceDTO.getIdentitySourceID())).getId());		
		ucmSource.setIdentitySourceName(ucmSourceDTO.getIdentitySourceName());
		ucmSource.setActiveStatus(ucmSourceDTO.getActiveStatus());
		ucmSource.setNotes(ucmSourceDTO.getNotes());
		
		return ucmSource;
	}
	
	/**
	 * This will take the Command data objects and convert them into the Internal 
	 * objects.
	 * @param ucmSourceDTO command source dtos
	 * @return core objects
	 * @throws GUID.UnknownGUIDTypeException
	 */
	
	public static UCMIdentitySource[] convert(UCMIdentitySourceDTO[] ucmSourceDTO) throws GUID.UnknownGUIDTypeException {
		if (ucmSourceDTO == null) {
			return null;
		}
		
		UCMIdentitySource[] ucmSource = new UCMIdentitySource[ucmSourceDTO.length];
		for ( int i = 0; i < ucmSourceDTO.length; i++ ) 
		{			
			ucmSource[i] = convert(ucmSourceDTO[i]);
		}
		return ucmSource;
	}

	/**
	 * This will take the internal data object and convert it into the External 
	 * DTO object.
	 * @param ucmSecurityDomain
	 * @return the DTO, or null if the input is null
	 */
	public static UCMSecurityDomainDTO convert(UCMSecurityDomain ucmSecurityDomain) {
		if (ucmSecurityDomain == null) {
			return null;
		}
		
		UCMSecurityDomainDTO ucmSecurityDomainDTO = new UCMSecurityDomainDTO();
		
		ucmSecurityDomainDTO.setSecurityDomainFriendlyName(ucmSecurityDomain.getSecurityDomainFriendlyName());
		GUID guid = new IMSGUID(ucmSecurityDomain.getSecurityDomainID());
		ucmSecurityDomainDTO.setSecurityDomainID(guid.getTypedGuid());
		ucmSecurityDomainDTO.setActiveStatus(ucmSecurityDomain.getActiveStatus());
		ucmSecurityDomainDTO.setNotes(ucmSecurityDomain.getNotes());
		ucmSecurityDomainDTO.setSecurityDomainName(ucmSecurityDomain.getSecurityDomainName());
		// The realm ID is always wrapped here. The reverse conversion requires a parseable realm
		// ID and rejects a DTO without one.
		guid = new IMSGUID(ucmSecurityDomain.getRealmID());
		ucmSecurityDomainDTO.setRealmID(guid.getTypedGuid());
		return ucmSecurityDomainDTO;		
	}
	/**
	 * This will take the Command data object and convert it into the Internal 
	 * object.
	 * @param ucmSecurityDomainDTO command security domain dto 
	 * @return the internal object, or null if the input is null
	 */
	public static UCMSecurityDomain convert(UCMSecurityDomainDTO ucmSecurityDomainDTO) throws GUID.UnknownGUIDTypeException, DataNotFoundException {
		if (ucmSecurityDomainDTO == null) {
			return null;
		}
		
		UCMSecurityDomain ucmSecurityDomain = new UCMSecurityDomain();		
		ucmSecurityDomain.setSecurityDomainFriendlyName(ucmSecurityDomainDTO.getSecurityDomainFriendlyName());
		// The security domain ID itself is not checked for a null parse result. Only the realm ID
		// below raises DataNotFoundException.
		ucmSecurityDomain.setSecurityDomainID((GUID.parse(ucmSecurityDomainDTO.getSecurityDomainID())).getId());
		ucmSecurityDomain.setActiveStatus(ucmSecurityDomainDTO.getActiveStatus());
		ucmSecurityDomain.setNotes(ucmSecurityDomainDTO.getNotes());
		ucmSecurityDomain.setSecurityDomainName(ucmSecurityDomainDTO.getSecurityDomainName());
		GUID guid = GUID.parse(ucmSecurityDomainDTO.getRealmID());
		if(guid!=null){
			ucmSecurityDomain.setRealmID(guid.getId());
		}else{
			throw new DataNotFoundException("Realm ID is Missing while updating the Security Domain ID"+ucmSecurityDomainDTO.getSecurityDomainID(), "DATA_NOT_FOUND");
		}
		
		return ucmSecurityDomain;		
	}
	
	/**
	 * This will take the Command data objects and convert them into the Internal 
	 * objects.
	 * @param ucmSecurityDomainDTO command security domains dtos
	 * @return core security domains
	 * @throws GUID.UnknownGUIDTypeException
	 * @throws DataNotFoundException 
	 */
	
	public static UCMSecurityDomain[] convert(UCMSecurityDomainDTO[] ucmSecurityDomainDTO) throws GUID.UnknownGUIDTypeException, DataNotFoundException {
		if (ucmSecurityDomainDTO == null) {
			return null;
		}
		
		UCMSecurityDomain[] ucmSecurityDomain = new UCMSecurityDomain[ucmSecurityDomainDTO.length];
		for ( int i = 0; i < ucmSecurityDomainDTO.length; i++ ) 
		{			
			ucmSecurityDomain[i] = convert(ucmSecurityDomainDTO[i]);
		}
		return ucmSecurityDomain;
	}

	
	/**
	 * Converts an attribute definition DTO to the internal form. An identity source ID is
	 * required: when it is missing or parses to null, DataNotFoundException is thrown and nothing
	 * is returned. The attribute ID is parsed without a null check.
	 */
	public static UCMAttributeDefinition convert(UCMAttributeDefinitionDTO ucmAttributeDefinitionDTO) throws GUID.UnknownGUIDTypeException, DataNotFoundException 
	{
		if (ucmAttributeDefinitionDTO == null) 
		{
			return null;
		}
		
		UCMAttributeDefinition ucmAttributeDefinition = new UCMAttributeDefinition();
		ucmAttributeDefinition.setAttributeDataType(ucmAttributeDefinitionDTO.getAttributeDataType());
		ucmAttributeDefinition.setAttributeID((GUID.parse(ucmAttributeDefinitionDTO.getAttributeID())).getId());
		ucmAttributeDefinition.setAttributeName(ucmAttributeDefinitionDTO.getAttributeName());
		ucmAttributeDefinition.setCoreOrExtAttribute(ucmAttributeDefinitionDTO.isCoreOrExtAttribute());
		ucmAttributeDefinition.setIntrinsic(ucmAttributeDefinitionDTO.isIntrinsic());
		ucmAttributeDefinition.setDescription(ucmAttributeDefinitionDTO.getDescription());
		// The fields from label onward are copied only inside this branch. Since the other branch
		// throws, the net effect is all or nothing.
		GUID guid = GUID.parse(ucmAttributeDefinitionDTO.getIdentitySourceID());
		if(guid!=null){
			ucmAttributeDefinition.setIdentitySourceID(guid.getId());
			ucmAttributeDefinition.setLabel(ucmAttributeDefinitionDTO.getLabel());
			ucmAttributeDefinition.setLastUpdatedBy( ucmAttributeDefinitionDTO.getLastUpdatedBy());
			ucmAttributeDefinition.setLastUpdatedOn(ucmAttributeDefinitionDTO.getLastUpdatedOn());
			ucmAttributeDefinition.setMakeFieldTypeID(ucmAttributeDefinitionDTO.getMakeFieldTypeID());
			ucmAttributeDefinition.setMakeFieldTypeValue(ucmAttributeDefinitionDTO.getMakeFieldTypeValue());
			ucmAttributeDefinition.setUpdateFieldTypeID(ucmAttributeDefinitionDTO.getUpdateFieldTypeID());
			ucmAttributeDefinition.setUpdateFieldTypeValue(ucmAttributeDefinitionDTO.getUpdateFieldTypeValue());
			ucmAttributeDefinition.setMultiValue(ucmAttributeDefinitionDTO.isMultiValue());
			ucmAttributeDefinition.setPickList(ucmAttributeDefinitionDTO.getPickList());
			ucmAttributeDefinition.setIncludeShipping(ucmAttributeDefinitionDTO.getIncludeShipping());
		}else{
			throw new DataNotFoundException("Identity Source ID missing while updating the Attributes"+ucmAttributeDefinitionDTO.getAttributeID(), "DATA_NOT_FOUND");
		}
		return ucmAttributeDefinition;		
	}
	
	/**
	 * Converts each element in order. It fails as a whole on the first element that throws.
	 */
	public static UCMAttributeDefinition[] convert(UCMAttributeDefinitionDTO[] ucmAttributeDefinitionDTO) throws GUID.UnknownGUIDTypeException, DataNotFoundException 
	{
		if (ucmAttributeDefinitionDTO == null) 
		{
			return null;
		}
		UCMAttributeDefinition[] ucmAttributeDefinition = new UCMAttributeDefinition[ucmAttributeDefinitionDTO.length];
		for (int i = 0; i < ucmAttributeDefinitionDTO.length; i++) 
		{				
			ucmAttributeDefinition[i] = convert(ucmAttributeDefinitionDTO[i]);			
		}		
		return ucmAttributeDefinition;
	}
	/**
	 * Converts an internal attribute definition to a DTO. The attribute ID is always wrapped, so
	 * it must be present.
	 */
	public static UCMAttributeDefinitionDTO convert(UCMAttributeDefinition ucmAttributeDefinition) 
	{
		if (ucmAttributeDefinition == null) 
		{
			return null;
		}
		
		UCMAttributeDefinitionDTO ucmAttributeDefinitionDTO = new UCMAttributeDefinitionDTO();
		ucmAttributeDefinitionDTO.setAttributeDataType(ucmAttributeDefinition.getAttributeDataType());
		GUID guid = new IMSGUID(ucmAttributeDefinition.getAttributeID());
		ucmAttributeDefinitionDTO.setAttributeID(guid.getTypedGuid());
		ucmAttributeDefinitionDTO.setAttributeName(ucmAttributeDefinition.getAttributeName());
		ucmAttributeDefinitionDTO.setCoreOrExtAttribute(ucmAttributeDefinition.isCoreOrExtAttribute());
		ucmAttributeDefinitionDTO.setIntrinsic(ucmAttributeDefinition.isIntrinsic());
		ucmAttributeDefinitionDTO.setDescription(ucmAttributeDefinition.getDescription());
		// The identity source ID is optional in this direction and is left unset on the DTO when
		// null. The reverse conversion treats the same absence as an error.
		if(ucmAttributeDefinition.getIdentitySourceID()!=null){
			guid = new IMSGUID(ucmAttributeDefinition.getIdentitySourceID());
			ucmAttributeDefinitionDTO.setIdentitySourceID(guid.getTypedGuid());
		}
		ucmAttributeDefinitionDTO.setLabel(ucmAttributeDefinition.getLabel());
		ucmAttributeDefinitionDTO.setLastUpdatedBy( ucmAttributeDefinition.getLastUpdatedBy());
		ucmAttributeDefinitionDTO.setLastUpdatedOn(ucmAttributeDefinition.getLastUpdatedOn());
		ucmAttributeDefinitionDTO.setMakeFieldTypeID(ucmAttributeDefinition.getMakeFieldTypeID());
		ucmAttributeDefinitionDTO.setMakeFieldTypeValue(ucmAttributeDefinition.getMakeFieldTypeValue());
		ucmAttributeDefinitionDTO.setUpdateFieldTypeID(ucmAttributeDefinition.getUpdateFieldTypeID());
		ucmAttributeDefinitionDTO.setUpdateFieldTypeValue(ucmAttributeDefinition.getUpdateFieldTypeValue());
		ucmAttributeDefinitionDTO.setMultiValue(ucmAttributeDefinition.isMultiValue());
		ucmAttributeDefinitionDTO.setPickList(ucmAttributeDefinition.getPickList());
		ucmAttributeDefinitionDTO.setIncludeShipping(ucmAttributeDefinition.getIncludeShipping());
		return ucmAttributeDefinitionDTO;		
	}
	
	public static UCMAttributeDefinitionDTO[] convert(UCMAttributeDefinition[] ucmAttributeDefinition) 
	{
		if (ucmAttributeDefinition == null) 
		{
			return null;
		}
		
		UCMAttributeDefinitionDTO[] ucmAttributeDefinitionDTO = new UCMAttributeDefinitionDTO[ucmAttributeDefinition.length];
		for (int i = 0; i < ucmAttributeDefinition.length; i++) 
		{				
			ucmAttributeDefinitionDTO[i] = convert(ucmAttributeDefinition[i]);			
		}		
		return ucmAttributeDefinitionDTO;
	}
	/**
	 * Converting Activity <Internal> to Activity <DTO>
	 * @param <Internal>
	 * @return <DTO>
	 */
	public static ActivityDTO[] convert(Activity[] activity){
		if(activity==null){
			return null;
		}
		ActivityDTO[] activityDTO=new ActivityDTO[activity.length];
		for(int i=0;i<activity.length;i++){
			activityDTO[i]=convert(activity[i]);
		}
		return activityDTO;
	}
	/**
	 * Copies the activity and builds new agent DTOs field by field, keeping the agent order. When
	 * the activity has no agents array, the DTO's agents are left unset. Each element of the
	 * agents array must be non-null.
	 */
	public static ActivityDTO convert(Activity activity){
		if(activity==null){
			return null;
		}
		ActivityDTO activityDTO=new ActivityDTO();
		activityDTO.setActivityID(activity.getActivityID());
		activityDTO.setActivityName(activity.getActivityName());
		activityDTO.setState(activity.getState());
		activityDTO.setUserData(activity.getUserData());
		
		// getAgents() is called again on every access below. The loop relies on it returning the
		// same array each time.
		if(activity.getAgents()!=null){
		    ActivityAgentDTO[] agentDTO=new ActivityAgentDTO[activity.getAgents().length];
		    for(int a=0;a<agentDTO.length;a++){
		    	ActivityAgentDTO activityAgentDTO=new ActivityAgentDTO();
		    	activityAgentDTO.setId(activity.getAgents()[a].getId());
		    	activityAgentDTO.setOrder(activity.getAgents()[a].getOrder());
		    	activityAgentDTO.setStateToAssociate(activity.getAgents()[a].getStateToAssociate());
		    	agentDTO[a]=activityAgentDTO;
		    }
		    activityDTO.setAgents(agentDTO);
		}
		return activityDTO;
	}
	/**
	 * Converting Activity <DTO> to Activity <Internal>
	 * @param <DTO>
	 * @return <Internal>
	 */
	public static Activity[] convert(ActivityDTO[] activityDTO){
		if(activityDTO==null){
			return null;
		}
		Activity[] activity=new Activity[activityDTO.length];
		for(int i=0;i<activityDTO.length;i++){
			activity[i]=convert(activityDTO[i]);
		}
		return activity;
	}
	/**
	 * Activity and process definition IDs are copied as they are, with no GUID wrapping, unlike
	 * the admin objects above.
	 */
	public static Activity convert(ActivityDTO activityDTO){
		if(activityDTO==null){
			return null;
		}
		Activity activity =new Activity();
		activity.setActivityID(activityDTO.getActivityID());
		activity.setActivityName(activityDTO.getActivityName());
		activity.setState(activityDTO.getState());
		activity.setUserData(activityDTO.getUserData());
		if(activityDTO.getAgents()!=null){
			Activity.Agent[] agent=new Activity.Agent[activityDTO.getAgents().length];
			for(int a=0;a<agent.length;a++){
				// Agent is an inner class of Activity, so each one is created through the activity
				// that will own it. A standalone new Agent() would not compile here.
				Activity.Agent activityAgent=activity.new Agent();
				activityAgent.setId(activityDTO.getAgents()[a].getId());
				activityAgent.setOrder(activityDTO.getAgents()[a].getOrder());
				activityAgent.setStateToAssociate(activityDTO.getAgents()[a].getStateToAssociate());
				agent[a]=activityAgent;
			}
			activity.setAgents(agent);
		}
		return activity;	
	}
	
	/**
	 * Converting ProcessDefinition <Internal> to ProcessDefinition <DTO>
	 * @param <Internal>
	 * @return <DTO>
	 */
	public static ProcessDefinitionDTO convert(ProcessDefinition processDefinition){
		
		if(processDefinition==null)
			return null;
		ProcessDefinitionDTO processDefinitionDTO=new ProcessDefinitionDTO();
		processDefinitionDTO.setProcessDefinitionID(processDefinition.getProcessDefinitionID());
		processDefinitionDTO.setProcessDefinitionName(processDefinition.getProcessDefinitionName());
		processDefinitionDTO.setAvailableStatus(processDefinition.getAvailableStatus());
		processDefinitionDTO.setUserData(processDefinition.getUserData());
		// Goes through the Activity array overload, so null activities stay null and an empty
		// array stays empty.
		processDefinitionDTO.setActivities(convert(processDefinition.getActivities()));
		return processDefinitionDTO;
		
	}
	public static ProcessDefinition[] convert(ProcessDefinitionDTO[] processDefinitionDTO){
		if(processDefinitionDTO==null)
			return null;
		ProcessDefinition[] processDefinition=new ProcessDefinition[processDefinitionDTO.length];
		for(int i=0;i<processDefinitionDTO.length;i++){
			processDefinition[i]=convert(processDefinitionDTO[i]);
		}
		return processDefinition;
	}
	
	/**
	 * Converting ProcessDefinition <DTO> to ProcessDefinition <Internal>
	 * @param <DTO>
	 * @return <Internal>
	 */
	
	public static ProcessDefinition convert(ProcessDefinitionDTO processDefinitionDTO){
	
		if(processDefinitionDTO==null)
			return null;
		ProcessDefinition processDefinition=new ProcessDefinition();
		processDefinition.setProcessDefinitionID(processDefinitionDTO.getProcessDefinitionID());
		processDefinition.setProcessDefinitionName(processDefinitionDTO.getProcessDefinitionName());
		processDefinition.setAvailableStatus(processDefinitionDTO.getAvailableStatus());
		processDefinition.setUserData(processDefinitionDTO.getUserData());
		// Activities are rebuilt as internal Activity objects. Each agent created here belongs to
		// its new activity.
		processDefinition.setActivities(convert(processDefinitionDTO.getActivities()));
		return processDefinition;
		
	}
	
	public static ProcessDefinitionDTO[] convert(ProcessDefinition[] processDefinition){
		if(processDefinition==null)
			return null;
		ProcessDefinitionDTO processDefinitionDTO[]=new ProcessDefinitionDTO[processDefinition.length];
		for(int i=0;i<processDefinition.length;i++){
			processDefinitionDTO[i]=convert(processDefinition[i]);
		}
		return processDefinitionDTO;
	}
	
	
}
