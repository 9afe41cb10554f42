/*
 * A mutable holder for a security domain: ID, name, friendly name, status kept as a String, notes
 * and the realm it belongs to.
 */
package com.rsa.ucm.internal.admin.data;

public final class UCMSecurityDomain
{
  private String securityDomainID;
  private String securityDomainName;
  private String securityDomainFriendlyName;
  private String activeStatus;
  private String notes;
  /**
   * Starts as null; unlike UCMIdentitySource this class carries its own realm, so
   * createSecurityDomains takes only the array.
   */
  private String realmID = null;

  public String getNotes()
  {
    return this.notes;
  }

  public void setNotes(String notes)
  {
    this.notes = notes;
  }

  public String getSecurityDomainFriendlyName()
  {
    return this.securityDomainFriendlyName;
  }

  public void setSecurityDomainFriendlyName(String securityDomainFriendlyName)
  {
    this.securityDomainFriendlyName = securityDomainFriendlyName;
  }

  public String getSecurityDomainID()
  {
    return this.securityDomainID;
  }

  public void setSecurityDomainID(String securityDomainID)
  {
    this.securityDomainID = securityDomainID;
  }

  public String getActiveStatus()
  {
    return this.activeStatus;
  }

  public void setActiveStatus(String activeStatus)
  {
    this.activeStatus = activeStatus;
  }

  public String getSecurityDomainName()
  {
    return this.securityDomainName;
  }

  public void setSecurityDomainName(String securityDomainName)
  {
    this.securityDomainName = securityDomainName;
  }

  public String getRealmID()
  {
    return this.realmID;
  }

  /**
   * Stores the value as given with no check, so a null here leaves the domain without a realm.
   */
  public void setRealmID(String realmID)
  {
    this.realmID = realmID;
  }
}
