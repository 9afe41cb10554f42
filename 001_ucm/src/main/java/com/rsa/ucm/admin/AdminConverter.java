/*
 * Copies admin and workflow records field by field between the internal business types and their
 * DTO counterparts, in both directions, through one overloaded static convert for each pair of
 * types. The single-object converters return null for null input. The array converters build a new
 * array of the same length and fill it index by index through the single-object form. Conversions
 * nest: a self-service operation carries a process definition, which carries an array of
 * activities, each with its agents. Identifiers going out are wrapped in IMSGUID and stored in
 * typed GUID form; identifiers coming in are read back with GUID.parse(...).getId(), and several
 * reverse conversions throw DataNotFoundException when a required reference parses to null.
 */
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
 * The class has only static methods, and the overload that runs is picked from the argument's
 * static type at compile time, so a bare null argument needs a cast to say which convert is meant.
 */
public final class AdminConverter {

	/**
	 * Converts a business self-service operation to its DTO. The nested process definition goes
	 * through convert(ProcessDefinition), which in turn converts its activities, so the whole tree
	 * is copied in one call.
	 */
	public static SelfServiceOperationDTO convert(SelfServiceOperation bizDTO) {
		if (bizDTO == null) {
			return null;
		}
		SelfServiceOperationDTO out = new SelfServiceOperationDTO();
		out.setSelfServiceOperationID(bizDTO.getSelfServiceOperationID());
		out.setSelfServiceOperationName(bizDTO.getSelfServiceOperationName());
		out.setEnabled(bizDTO.getEnabled());
		out.setProcessDefinitionDTO(convert(bizDTO.getProcessDefinition()));
		return out;
	}

	/**
	 * Keeps input order and length, and a null element stays null because the single-object
	 * converter maps null to null; for example {op, null} becomes {dto, null}.
	 */
	public static SelfServiceOperationDTO[] convert(SelfServiceOperation[] bizDTOs) {
		if (bizDTOs == null) {
			return null;
		}
		SelfServiceOperationDTO[] out = new SelfServiceOperationDTO[bizDTOs.length];
		for (int i = 0; i < bizDTOs.length; i++) {
			out[i] = convert(bizDTOs[i]);
		}
		return out;
	}

	/**
	 * Does the reverse of the operation-to-DTO conversion: the process definition DTO and its
	 * activity DTOs are rebuilt as new business objects.
	 */
	public static SelfServiceOperation convert(SelfServiceOperationDTO cmdDTO) {
		if (cmdDTO == null) {
			return null;
		}
		SelfServiceOperation out = new SelfServiceOperation();
		out.setSelfServiceOperationID(cmdDTO.getSelfServiceOperationID());
		out.setSelfServiceOperationName(cmdDTO.getSelfServiceOperationName());
		out.setEnabled(cmdDTO.getEnabled());
		out.setProcessDefinition(convert(cmdDTO.getProcessDefinitionDTO()));
		return out;
	}

	public static SelfServiceOperation[] convert(
			SelfServiceOperationDTO[] cmdDTOs) {
		if (cmdDTOs == null) {
			return null;
		}
		SelfServiceOperation[] out = new SelfServiceOperation[cmdDTOs.length];
		for (int i = 0; i < cmdDTOs.length; i++) {
			out[i] = convert(cmdDTOs[i]);
		}
		return out;
	}

	public static UCMGroupDTO convert(UCMGroup bizDTO) {
		if (bizDTO == null) {
			return null;
		}
		UCMGroupDTO out = new UCMGroupDTO();
		// Each raw id from the business object is wrapped in IMSGUID and exported in its typed
		// GUID form; the security domain and identity source ids below are handled the same way.
		out.setGroupID(new IMSGUID(bizDTO.getGroupID()).getTypedGuid());
		out.setGroupFriendlyName(bizDTO.getGroupFriendlyName());
		out.setActiveStatus(bizDTO.getActiveStatus());
		out.setDefaultGroup(bizDTO.getDefaultGroup());
		out.setGroupName(bizDTO.getGroupName());
		out.setNotes(bizDTO.getNotes());
		out.setSecurityDomainID(new IMSGUID(bizDTO.getSecurityDomainID()).getTypedGuid());
		out.setIdentitySourceID(new IMSGUID(bizDTO.getIdentitySourceID()).getTypedGuid());
		out.setOperation(bizDTO.getOperation());
		return out;
	}

	public static UCMGroupDTO[] convert(UCMGroup[] bizDTOs) {
		if (bizDTOs == null) {
			return null;
		}
		UCMGroupDTO[] out = new UCMGroupDTO[bizDTOs.length];
		for (int i = 0; i < bizDTOs.length; i++) {
			out[i] = convert(bizDTOs[i]);
		}
		return out;
	}

	/**
	 * In the reverse group conversion the security domain and identity source references are
	 * required. If GUID.parse returns null for either one, the method throws DataNotFoundException
	 * with code DATA_NOT_FOUND, so no partly filled group is handed back. The declared
	 * GUID.UnknownGUIDTypeException is not caught here and reaches the caller.
	 */
	public static UCMGroup convert(UCMGroupDTO cmdDTO) throws GUID.UnknownGUIDTypeException, DataNotFoundException {
		if (cmdDTO == null) {
			return null;
		}
		UCMGroup out = new UCMGroup();
		out.setGroupID(GUID.parse(cmdDTO.getGroupID()).getId());
		out.setGroupFriendlyName(cmdDTO.getGroupFriendlyName());
		out.setActiveStatus(cmdDTO.getActiveStatus());
		out.setDefaultGroup(cmdDTO.getDefaultGroup());
		out.setGroupName(cmdDTO.getGroupName());
		out.setNotes(cmdDTO.getNotes());
		// The security domain is checked before the identity source, so a group missing both
		// reports the security domain.
		GUID securityDomainID = GUID.parse(cmdDTO.getSecurityDomainID());
		if(securityDomainID != null){
			out.setSecurityDomainID(securityDomainID.getId());
		}
		else{
			throw new DataNotFoundException("Security Domain Missing while updating the Group ID"+cmdDTO.getGroupID(),"DATA_NOT_FOUND" );
		}
		GUID identitySourceID = GUID.parse(cmdDTO.getIdentitySourceID());
		
		if(identitySourceID != null){
			out.setIdentitySourceID(identitySourceID.getId());
		}
		else{
			throw new DataNotFoundException("Identity Source Missing while updating the Group ID"+cmdDTO.getGroupID(),"DATA_NOT_FOUND" );
		}
		out.setOperation(cmdDTO.getOperation());
		return out;
	}

	/**
	 * An exception on any element ends the whole conversion, and nothing is returned for the
	 * elements already converted.
	 */
	public static UCMGroup[] convert(UCMGroupDTO[] cmdDTOs) throws GUID.UnknownGUIDTypeException, DataNotFoundException {
		if (cmdDTOs == null) {
			return null;
		}
		UCMGroup[] out = new UCMGroup[cmdDTOs.length];
		for (int i = 0; i < cmdDTOs.length; i++) {
			out[i] = convert(cmdDTOs[i]);
		}
		return out;
	}

	public static UCMIdentitySourceDTO convert(UCMIdentitySource bizDTO) {
		if (bizDTO == null) {
			return null;
		}
		UCMIdentitySourceDTO out = new UCMIdentitySourceDTO();
		out.setIdentitySourceFriendlyName(bizDTO.getIdentitySourceFriendlyName());
		out.setIdentitySourceID(new IMSGUID(bizDTO.getIdentitySourceID()).getTypedGuid());
		out.setIdentitySourceName(bizDTO.getIdentitySourceName());
		out.setActiveStatus(bizDTO.getActiveStatus());
		out.setNotes(bizDTO.getNotes());
		out.setReadOnly(bizDTO.isReadOnly());
		return out;
	}

	public static UCMIdentitySourceDTO[] convert(UCMIdentitySource[] bizDTOs) {
		if (bizDTOs == null) {
			return null;
		}
		UCMIdentitySourceDTO[] out = new UCMIdentitySourceDTO[bizDTOs.length];
		for (int i = 0; i < bizDTOs.length; i++) {
			out[i] = convert(bizDTOs[i]);
		}
		return out;
	}

	/**
	 * Converts an identity source DTO to the business type: the id is parsed with GUID.parse, and
	 * the names, status and notes are copied beside it.
	 */
	public static UCMIdentitySource convert(UCMIdentitySourceDTO cmdDTO) throws GUID.UnknownGUIDTypeException {
		if (cmdDTO == null) {
			return null;
		}
		UCMIdentitySource out = new UCMIdentitySource();
		out.setIdentitySourceFriendlyName(cmdDTO.getIdentitySourceFriendlyName());
		out.setIdentitySourceID(GUID.parse(cmdDTO.getIdentitySourceID()).getId());
		out.setIdentitySourceName(cmdDTO.getIdentitySourceName());
		out.setActiveStatus(cmdDTO.getActiveStatus());
		out.setNotes(cmdDTO.getNotes());
		return out;
	}

	public static UCMIdentitySource[] convert(UCMIdentitySourceDTO[] cmdDTOs) throws GUID.UnknownGUIDTypeException {
		if (cmdDTOs == null) {
			return null;
		}
		UCMIdentitySource[] out = new UCMIdentitySource[cmdDTOs.length];
		for (int i = 0; i < cmdDTOs.length; i++) {
			out[i] = convert(cmdDTOs[i]);
		}
		return out;
	}

	/**
	 * Exports both the security domain id and its realm id as typed GUIDs.
	 */
	public static UCMSecurityDomainDTO convert(UCMSecurityDomain bizDTO) {
		if (bizDTO == null) {
			return null;
		}
		UCMSecurityDomainDTO out = new UCMSecurityDomainDTO();
		out.setSecurityDomainFriendlyName(bizDTO.getSecurityDomainFriendlyName());
		out.setSecurityDomainID(new IMSGUID(bizDTO.getSecurityDomainID()).getTypedGuid());
		out.setActiveStatus(bizDTO.getActiveStatus());
		out.setNotes(bizDTO.getNotes());
		out.setSecurityDomainName(bizDTO.getSecurityDomainName());
		out.setRealmID(new IMSGUID(bizDTO.getRealmID()).getTypedGuid());
		return out;
	}

	/**
	 * In the reverse security domain conversion the realm reference is required, and a null parse
	 * result throws DataNotFoundException tagged DATA_NOT_FOUND.
	 */
	public static UCMSecurityDomain convert(UCMSecurityDomainDTO cmdDTO) throws GUID.UnknownGUIDTypeException, DataNotFoundException {
		if (cmdDTO == null) {
			return null;
		}
		UCMSecurityDomain out = new UCMSecurityDomain();
		out.setSecurityDomainFriendlyName(cmdDTO.getSecurityDomainFriendlyName());
		out.setSecurityDomainID(GUID.parse(cmdDTO.getSecurityDomainID()).getId());
		out.setSecurityDomainName(cmdDTO.getSecurityDomainName());
		out.setNotes(cmdDTO.getNotes());
		out.setActiveStatus(cmdDTO.getActiveStatus());
		GUID tempID = GUID.parse(cmdDTO.getRealmID());
		if(tempID != null){
			out.setRealmID(tempID.getId());
		}
		else{
			throw new DataNotFoundException("Realm ID is Missing while updating the Security Domain ID"+cmdDTO.getSecurityDomainID(),"DATA_NOT_FOUND" );
		}
		return out;
	}

	public static UCMSecurityDomain[] convert(UCMSecurityDomainDTO[] cmdDTOs) throws GUID.UnknownGUIDTypeException, DataNotFoundException {
		if (cmdDTOs == null) {
			return null;
		}
		UCMSecurityDomain[] out = new UCMSecurityDomain[cmdDTOs.length];
		for (int i = 0; i < cmdDTOs.length; i++) {
			out[i] = convert(cmdDTOs[i]);
		}
		return out;
	}

	/**
	 * In the DTO-to-business attribute definition conversion the identity source is mandatory. A
	 * null parse result throws DataNotFoundException before the fields after it are set.
	 */
	public static UCMAttributeDefinition convert(UCMAttributeDefinitionDTO cmdDTO) throws GUID.UnknownGUIDTypeException, DataNotFoundException {
		if (cmdDTO == null) {
			return null;
		}
		UCMAttributeDefinition out = new UCMAttributeDefinition();
		out.setAttributeDataType(cmdDTO.getAttributeDataType());
		out.setAttributeID(GUID.parse(cmdDTO.getAttributeID()).getId());
		out.setAttributeName(cmdDTO.getAttributeName());
		out.setCoreOrExtAttribute(cmdDTO.isCoreOrExtAttribute());
		out.setIntrinsic(cmdDTO.isIntrinsic());
		out.setDescription(cmdDTO.getDescription());
		GUID tempID = GUID.parse(cmdDTO.getIdentitySourceID());
		if(tempID != null){
			out.setIdentitySourceID(tempID.getId());
		}
		else{
			throw new DataNotFoundException("Identity Source ID missing while updating the Attributes"+cmdDTO.getAttributeID(),"DATA_NOT_FOUND" );
		}
		out.setLabel(cmdDTO.getLabel());
		out.setLastUpdatedBy(cmdDTO.getLastUpdatedBy());
		out.setLastUpdatedOn(cmdDTO.getLastUpdatedOn());
		out.setMakeFieldTypeID(cmdDTO.getMakeFieldTypeID());
		out.setMakeFieldTypeValue(cmdDTO.getMakeFieldTypeValue());
		out.setUpdateFieldTypeID(cmdDTO.getUpdateFieldTypeID());
		out.setUpdateFieldTypeValue(cmdDTO.getUpdateFieldTypeValue());
		out.setMultiValue(cmdDTO.isMultiValue());
		out.setPickList(cmdDTO.getPickList());
		out.setIncludeShipping(cmdDTO.getIncludeShipping());
		return out;
	}

	public static UCMAttributeDefinition[] convert(UCMAttributeDefinitionDTO[] cmdDTOs) throws GUID.UnknownGUIDTypeException, DataNotFoundException {
		if (cmdDTOs == null) {
			return null;
		}
		UCMAttributeDefinition[] out = new UCMAttributeDefinition[cmdDTOs.length];
		for (int i = 0; i < cmdDTOs.length; i++) {
			out[i] = convert(cmdDTOs[i]);
		}
		return out;
	}

	public static UCMAttributeDefinitionDTO convert(UCMAttributeDefinition bizDTO) {
		if (bizDTO == null) {
			return null;
		}
		UCMAttributeDefinitionDTO out = new UCMAttributeDefinitionDTO();
		out.setAttributeDataType(bizDTO.getAttributeDataType());
		out.setAttributeID(new IMSGUID(bizDTO.getAttributeID()).getTypedGuid());
		out.setAttributeName(bizDTO.getAttributeName());
		out.setCoreOrExtAttribute(bizDTO.isCoreOrExtAttribute());
		out.setIntrinsic(bizDTO.isIntrinsic());
		out.setDescription(bizDTO.getDescription());
		// The identity source id is optional in this direction. When the business object has none,
		// the DTO's identity source is left unset and is not wrapped in IMSGUID.
		if (bizDTO.getIdentitySourceID() != null) {
			out.setIdentitySourceID(new IMSGUID(bizDTO.getIdentitySourceID()).getTypedGuid());
		}
		out.setLabel(bizDTO.getLabel());
		out.setLastUpdatedBy(bizDTO.getLastUpdatedBy());
		out.setLastUpdatedOn(bizDTO.getLastUpdatedOn());
		out.setMakeFieldTypeID(bizDTO.getMakeFieldTypeID());
		out.setMakeFieldTypeValue(bizDTO.getMakeFieldTypeValue());
		out.setUpdateFieldTypeID(bizDTO.getUpdateFieldTypeID());
		out.setUpdateFieldTypeValue(bizDTO.getUpdateFieldTypeValue());
		out.setMultiValue(bizDTO.isMultiValue());
		out.setPickList(bizDTO.getPickList());
		out.setIncludeShipping(bizDTO.getIncludeShipping());
		return out;
	}

	public static UCMAttributeDefinitionDTO[] convert(UCMAttributeDefinition[] bizDTOs) {
		if (bizDTOs == null) {
			return null;
		}
		UCMAttributeDefinitionDTO[] out = new UCMAttributeDefinitionDTO[bizDTOs.length];
		for (int i = 0; i < bizDTOs.length; i++) {
			out[i] = convert(bizDTOs[i]);
		}
		return out;
	}
	
	
	/**
	 * Follows the same element-by-element contract as the other array converters, written as a
	 * while loop; for example, three activities give a three-element DTO array in the same order.
	 */
	public static ActivityDTO[] convert(Activity[] activities){
		if(activities == null)
			return null;
		
		ActivityDTO[] out = new ActivityDTO[activities.length];
		int i = 0;
		while(i<activities.length){
			out[i]=convert(activities[i]);
			i++;
		}
		return out;
	}
	
	public static ActivityDTO convert(Activity activity){		
		if(activity == null)
			return null;
		
		ActivityDTO activityDTO = new ActivityDTO();
		activityDTO.setActivityID(activity.getActivityID());
		activityDTO.setActivityName(activity.getActivityName());
		activityDTO.setState(activity.getState());
		activityDTO.setUserData(activity.getUserData());
		// Agents are copied field by field (id, order, stateToAssociate) into new ActivityAgentDTO
		// objects. When the activity has no agents array, the DTO's agents stay unset and do not
		// become an empty array.
		if(activity.getAgents()!=null){
			ActivityAgentDTO[] agents = new ActivityAgentDTO[activity.getAgents().length];
			int i=0;
			while(i<agents.length){
				ActivityAgentDTO agent = new ActivityAgentDTO();
				agent.setId(activity.getAgents()[i].getId());
				agent.setOrder(activity.getAgents()[i].getOrder());
				agent.setStateToAssociate(activity.getAgents()[i].getStateToAssociate());
				agents[i]=agent;
				i++;
			}
			activityDTO.setAgents(agents);
		}
		
		return activityDTO;
	}
	
	
	/**
	 * Works like the Activity[] converter in the other direction, with the same length, order and
	 * null handling.
	 */
	public static Activity[] convert(ActivityDTO[] activities){
				
		if(activities == null)
			return null;
		
		Activity[] out = new Activity[activities.length];
		int i = 0;
		while(i<activities.length){
			out[i]=convert(activities[i]);
			i++;
		}
		return out;
		
	}
	
	
	public static Activity convert(ActivityDTO activityDTO){
		
		if(activityDTO == null)
			return null;
		
		Activity activity = new Activity();
		activity.setActivityID(activityDTO.getActivityID());
		activity.setActivityName(activityDTO.getActivityName());
		activity.setState(activityDTO.getState());
		activity.setUserData(activityDTO.getUserData());
		if(activityDTO.getAgents()!=null){
			Activity.Agent[] agents = new Activity.Agent[activityDTO.getAgents().length];
			int i=0;
			while(i<agents.length){
				// Agent is an inner class of Activity, so each agent is created through the owning
				// activity instance with activity.new Agent(), which binds it to that activity.
				Activity.Agent agent = activity.new Agent();
				agent.setId(activityDTO.getAgents()[i].getId());
				agent.setOrder(activityDTO.getAgents()[i].getOrder());
				agent.setStateToAssociate(activityDTO.getAgents()[i].getStateToAssociate());
				agents[i]=agent;
				i++;
			}
			activity.setAgents(agents);
		}
		
		return activity;		
	}
	
	
	
	/**
	 * Activities go through the Activity[] overload, which returns null for a null array, so a
	 * definition without activities yields a DTO whose activities are null.
	 */
	public static ProcessDefinitionDTO convert(ProcessDefinition bizDTO) {
		if (bizDTO == null) {
			return null;
		}
		ProcessDefinitionDTO out = new ProcessDefinitionDTO();
		out.setProcessDefinitionID(bizDTO.getProcessDefinitionID());
		out.setProcessDefinitionName(bizDTO.getProcessDefinitionName());
		out.setAvailableStatus(bizDTO.getAvailableStatus());
		out.setUserData(bizDTO.getUserData());
		out.setActivities(convert(bizDTO.getActivities()));
		return out;
	}
	
	public static ProcessDefinition[] convert(ProcessDefinitionDTO[] cmdDTOs) {
		if (cmdDTOs == null) {
			return null;
		}
		ProcessDefinition[] out = new ProcessDefinition[cmdDTOs.length];
		for (int i = 0; i < cmdDTOs.length; i++) {
			out[i] = convert(cmdDTOs[i]);
		}
		return out;
	}

	/**
	 * Reverses convert(ProcessDefinition): activity DTOs become new Activity objects, and their
	 * agents are rebuilt as inner Agent instances.
	 */
	public static ProcessDefinition convert(ProcessDefinitionDTO cmdDTO) {
		if (cmdDTO == null) {
			return null;
		}
		ProcessDefinition out = new ProcessDefinition();
		out.setProcessDefinitionID(cmdDTO.getProcessDefinitionID());
		out.setProcessDefinitionName(cmdDTO.getProcessDefinitionName());
		out.setAvailableStatus(cmdDTO.getAvailableStatus());
		out.setUserData(cmdDTO.getUserData());
		out.setActivities(convert(cmdDTO.getActivities()));
		return out;
	}
	
	/**
	 * Sizes the output from bizDTOs.length and converts each element through
	 * convert(ProcessDefinition).
	 */
	public static ProcessDefinitionDTO[] convert(ProcessDefinition[] bizDTOs) {
		ProcessDefinitionDTO[] out = new ProcessDefinitionDTO[bizDTOs.length];
		for (int i = 0; i < bizDTOs.length; i++) {
			out[i] = convert(bizDTOs[i]);
		}
		return out;
	}

}
