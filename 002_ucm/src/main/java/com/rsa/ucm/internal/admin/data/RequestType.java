/*
 * A mutable holder for a request type: its ID, description, an active flag kept as a String, and
 * the routines attached to it, each a RequestTypeRoutine.
 */
package com.rsa.ucm.internal.admin.data;

public class RequestType
{
  private String requestTypeID;
  private String requestTypeDesc;
  /**
   * Held as given with no null replacement, so the getter returns null until the setter is called.
   */
  private RequestTypeRoutine[] requestTypeRoutines;
  private String active;
  /**
   * Three distinct int codes, 100, 101 and 102, named for routine kinds; RequestTypeRoutine stores
   * its kind as an int routineType.
   */
  public static int PRE_REQUEST_ROUTINE = 100;
  public static int PRE_PROCESSING_ROUTINE = 101;
  public static int POST_PROCESSING_ROUTINE = 102;

  public String getRequestTypeID()
  {
    return this.requestTypeID;
  }

  public void setRequestTypeID(String requestTypeID)
  {
    this.requestTypeID = requestTypeID;
  }

  public String getRequestTypeDesc()
  {
    return this.requestTypeDesc;
  }

  public void setRequestTypeDesc(String requestTypeDesc)
  {
    this.requestTypeDesc = requestTypeDesc;
  }

  public String getActive()
  {
    return this.active;
  }

  public void setActive(String active)
  {
    this.active = active;
  }

  public RequestTypeRoutine[] getRequestTypeRoutines()
  {
    return this.requestTypeRoutines;
  }

  public void setRequestTypeRoutines(RequestTypeRoutine[] requestTypeRoutines)
  {
    this.requestTypeRoutines = requestTypeRoutines;
  }
}
