/*
 * Carries one group's data as a plain serializable bean: identifiers, display names, status and
 * default flags kept as strings, notes, and the security domain and identity source the group
 * belongs to, plus an operation code that tells a receiver what to do with the group. Every getter
 * returns the stored field as is, and every setter stores its argument without checks, so null or
 * any string is accepted.
 */
package com.rsa.ucm.admin.data;

import java.io.Serializable;

public final class UCMGroupDTO
    implements Serializable
{

    private static final long serialVersionUID = -5116767943893250528L;

    private String groupID;
    
    private String groupName;
    
    private String groupFriendlyName;
    
    private String activeStatus;
    
    private String defaultGroup;
    
    private String notes;
    
    /**
     * Both the domain ID and the identity source ID start as null, so readers must handle a group
     * whose scope was never set.
     */
    private String securityDomainID=null;
    
    private String identitySourceID=null;
    
    /**
     * Starts at -1, which matches none of ADD_GROUP, REPLACE_GROUP or REMOVE_GROUP, so a group
     * with no chosen operation can be told apart from one with a chosen operation.
     */
    private int operation = -1;
    
    /**
     * The operation codes are 1, 2 and 3. setOperation does not limit its argument to these
     * values, so callers must pass one of the constants.
     */
    public static final int ADD_GROUP = 1;
    
    public static final int REPLACE_GROUP = 2;
    
    public static final int REMOVE_GROUP = 3;
    
    public String getGroupFriendlyName()
    {
        return groupFriendlyName;
    }

    public void setGroupFriendlyName(String groupFriendlyName)
    {
        this.groupFriendlyName = groupFriendlyName;
    }

    public String getGroupID()
    {
        return groupID;
    }

    public void setGroupID(String groupID)
    {
        this.groupID = groupID;
    }
    
    public String getActiveStatus()
    {
        return activeStatus;
    }

    public void setActiveStatus(String activeStatus)
    {
        this.activeStatus = activeStatus;
    }

    public String getDefaultGroup()
    {
        return defaultGroup;
    }

    public void setDefaultGroup(String defaultGroup)
    {
        this.defaultGroup = defaultGroup;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    public String getNotes()
    {
        return notes;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    public String getSecurityDomainID()
    {
        return securityDomainID;
    }
    
    public void setSecurityDomainID(String securityDomainID)
    {
        this.securityDomainID = securityDomainID;
    }

    public String getIdentitySourceID() {
        return identitySourceID;
    }

    public void setIdentitySourceID(String identitySourceID) {
        this.identitySourceID = identitySourceID;
    }
    
    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }
}
