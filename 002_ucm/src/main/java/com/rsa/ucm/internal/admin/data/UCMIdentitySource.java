/*
 * A mutable holder for an identity source: ID, name, friendly name, status kept as a String, notes
 * and a read-only flag.
 */
package com.rsa.ucm.internal.admin.data;

public final class UCMIdentitySource
{
  private String identitySourceID;
  private String identitySourceName;
  private String identitySourceFriendlyName;
  /**
   * No initializer, so the status is null until set, unlike the "0" and "1" defaults on other
   * holders.
   */
  private String activeStatus;
  private String notes;
  /**
   * A boolean field defaults to false, so a new source is not read-only unless setReadOnly(true)
   * is called.
   */
  private boolean readOnly;

  public boolean isReadOnly()
  {
    return this.readOnly;
  }

  public void setReadOnly(boolean readOnly)
  {
    this.readOnly = readOnly;
  }

  public String getNotes()
  {
    return this.notes;
  }

  public void setNotes(String notes)
  {
    this.notes = notes;
  }

  public String getIdentitySourceFriendlyName()
  {
    return this.identitySourceFriendlyName;
  }

  public void setIdentitySourceFriendlyName(String identitySourceFriendlyName)
  {
    this.identitySourceFriendlyName = identitySourceFriendlyName;
  }

  public String getIdentitySourceID()
  {
    return this.identitySourceID;
  }

  public void setIdentitySourceID(String identitySourceID)
  {
    this.identitySourceID = identitySourceID;
  }

  public String getActiveStatus()
  {
    return this.activeStatus;
  }

  public void setActiveStatus(String activeStatus)
  {
    this.activeStatus = activeStatus;
  }

  /**
   * There is no realm field here, which is why createIdentitySources takes the realm ID as a
   * separate argument.
   */
  public String getIdentitySourceName()
  {
    return this.identitySourceName;
  }

  public void setIdentitySourceName(String identitySourceName)
  {
    this.identitySourceName = identitySourceName;
  }
}
