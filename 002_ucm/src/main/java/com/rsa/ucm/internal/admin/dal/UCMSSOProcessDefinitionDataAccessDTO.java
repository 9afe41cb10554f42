/*
 * A mutable holder tying a self-service ID to a process definition ID with an availability status
 * string; it is the element type returned by getUCMProcessDefinitions.
 */
package com.rsa.ucm.internal.admin.dal;

public final class UCMSSOProcessDefinitionDataAccessDTO
{
  private String selfServiceID = null;
  private String processDefinitionID = null;
  /**
   * Starts as "0" rather than null, so an instance whose status is never set still reports "0".
   */
  private String availableStatus = "0";

  public String getAvailableStatus()
  {
    return this.availableStatus;
  }

  public void setAvailableStatus(String availableStatus)
  {
    this.availableStatus = availableStatus;
  }

  public String getProcessDefinitionID()
  {
    return this.processDefinitionID;
  }

  public void setProcessDefinitionID(String processDefinitionID)
  {
    this.processDefinitionID = processDefinitionID;
  }

  public String getSelfServiceID()
  {
    return this.selfServiceID;
  }

  public void setSelfServiceID(String selfServiceID)
  {
    this.selfServiceID = selfServiceID;
  }
}
