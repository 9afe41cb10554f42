/*
 * A mutable holder for a self-service operation: its ID and name, the process definitions attached
 * to it, and an enabled flag kept as a String.
 */
package com.rsa.ucm.internal.admin.data;

import com.rsa.ucm.internal.workflow.data.ProcessDefinition;

public class SelfServiceOperation
{
  private String selfServiceOperationID;
  private String selfServiceOperationName;
  private ProcessDefinition[] processDefinition;
  /**
   * Defaults to "1", so an operation built without calling setEnabled reports "1".
   */
  private String enabled = "1";

  public String getSelfServiceOperationID()
  {
    return this.selfServiceOperationID;
  }

  public void setSelfServiceOperationID(String selfServiceOperationID)
  {
    this.selfServiceOperationID = selfServiceOperationID;
  }

  public String getSelfServiceOperationName()
  {
    return this.selfServiceOperationName;
  }

  public void setSelfServiceOperationName(String selfServiceOperationName)
  {
    this.selfServiceOperationName = selfServiceOperationName;
  }

  public ProcessDefinition[] getProcessDefinition()
  {
    return this.processDefinition;
  }

  /**
   * Replaces null with an empty array, so the getter never returns null after this setter runs;
   * before any call, though, the field is still null.
   */
  public void setProcessDefinition(ProcessDefinition[] processDefinition)
  {
    if (processDefinition == null)
      this.processDefinition = new ProcessDefinition[0];
    else
      this.processDefinition = processDefinition;
  }

  public String getEnabled()
  {
    return this.enabled;
  }

  public void setEnabled(String enabled)
  {
    this.enabled = enabled;
  }
}
