/*
 * A mutable holder for a group: its names, status and default flag kept as Strings, notes, the
 * security domain and identity source it belongs to, and an int operation code. The operation code
 * is meant to carry one of the ADD_GROUP, REPLACE_GROUP or REMOVE_GROUP values declared here.
 */
package com.rsa.ucm.internal.admin.data;

public final class UCMGroup
{
  private String groupID;
  private String groupName;
  private String groupFriendlyName;
  private String activeStatus;
  private String defaultGroup;
  private String notes;
  /**
   * Both owner IDs start as null, so a group not yet tied to a security domain or identity source
   * reports null for that link.
   */
  private String securityDomainID = null;

  private String identitySourceID = null;
  /**
   * Starts at -1, which differs from ADD_GROUP 1, REPLACE_GROUP 2 and REMOVE_GROUP 3, so a group
   * whose operation was never set can be told apart.
   */
  private int operation = -1;
  public static final int ADD_GROUP = 1;

  public static final int REPLACE_GROUP = 2;

  public static final int REMOVE_GROUP = 3;

  public String getNotes()
  {
    return this.notes;
  }

  public void setNotes(String notes)
  {
    this.notes = notes;
  }

  public String getSecurityDomainID()
  {
    return this.securityDomainID;
  }

  public void setSecurityDomainID(String securityDomainID)
  {
    this.securityDomainID = securityDomainID;
  }

  public String getGroupFriendlyName()
  {
    return this.groupFriendlyName;
  }

  public void setGroupFriendlyName(String groupFriendlyName)
  {
    this.groupFriendlyName = groupFriendlyName;
  }

  public String getGroupID()
  {
    return this.groupID;
  }

  public void setGroupID(String groupID)
  {
    this.groupID = groupID;
  }

  public String getActiveStatus()
  {
    return this.activeStatus;
  }

  public void setActiveStatus(String activeStatus)
  {
    this.activeStatus = activeStatus;
  }

  public String getDefaultGroup()
  {
    return this.defaultGroup;
  }

  public void setDefaultGroup(String defaultGroup)
  {
    this.defaultGroup = defaultGroup;
  }

  public String getGroupName()
  {
    return this.groupName;
  }

  public void setGroupName(String groupName)
  {
    this.groupName = groupName;
  }

  public String getIdentitySourceID() {
    return this.identitySourceID;
  }

  public void setIdentitySourceID(String identitySourceID)
  {
    this.identitySourceID = identitySourceID;
  }

  public int getOperation() {
    return this.operation;
  }

  /**
   * Stores any int without checking it against the three declared codes.
   */
  public void setOperation(int operation)
  {
    this.operation = operation;
  }
}
