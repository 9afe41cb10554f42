/*
 * Carries one identity group's details to presentation. The details are IDs, names, status
 * strings, notes, and links to a security domain and identity source by ID. An int operation field
 * can mark the group for add, replace or remove, using the codes defined here. Every accessor only
 * reads or writes a field.
 */
package com.rsa.ucm.admin.data;

import java.io.Serializable;

/**
 * Wraps User Identity group information for transfer to presentation.
 */
public final class UCMGroupDTO implements Serializable
{
	
	private static final long serialVersionUID = -5116767943893250528L;
	private String groupID;
	private String groupName;
	private String groupFriendlyName;
	// Active Status of the groupMeta object.
	private String activeStatus;
	// Identifies whether or not the groupMeta is a default groupMeta in the system
	private String defaultGroup;
	private String notes;
	private String securityDomainID = null;
	private String identitySourceID = null;

	/**
	 * Starts at -1, which is none of the codes 1 to 3, so a DTO whose operation is never set
	 * carries no group operation.
	 */
	private int operation = -1;

	/**
	 * Codes for operation. setOperation accepts any int without checking it against these codes.
	 */
	public final static int ADD_GROUP = 1;

	public final static int REPLACE_GROUP = 2;

	public final static int REMOVE_GROUP = 3;



	public String getGroupFriendlyName() {
		return groupFriendlyName;
	}

	public void setGroupFriendlyName(String pGroupFriendlyName) {
		groupFriendlyName = pGroupFriendlyName;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String pGroupID) {
		groupID = pGroupID;
	}

	public String getActiveStatus() {
		return activeStatus;
	}

	public void setActiveStatus(String pActiveStatus) {
		activeStatus = pActiveStatus;
	}

	public String getDefaultGroup() {
		return defaultGroup;
	}

	public void setDefaultGroup(String pDefaultGroup) {
		defaultGroup = pDefaultGroup;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String pGroupName) {
		groupName = pGroupName;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String pNotes) {
		notes = pNotes;
	}

	public String getSecurityDomainID()
	{
		return securityDomainID;
	}

	public void setSecurityDomainID(String pSecurityDomainID)
	{
		this.securityDomainID = pSecurityDomainID;
	}

	public String getIdentitySourceID()
	{
		return identitySourceID;
	}

	public void setIdentitySourceID(String pIdentitySourceID)
	{
		this.identitySourceID = pIdentitySourceID;
	}

	public int getOperation()
	{
		return operation;
	}

	public void setOperation(int aOperation)
	{
		this.operation = aOperation;
	}

}
