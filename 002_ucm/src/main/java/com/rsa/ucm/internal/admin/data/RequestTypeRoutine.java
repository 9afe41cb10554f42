/*
 * A mutable holder linking one routine ID to a request type ID with an int routine kind.
 */
package com.rsa.ucm.internal.admin.data;

public class RequestTypeRoutine
{
  private String requestTypeID;
  /**
   * An int field defaults to 0 when never set, which is not one of the codes 100, 101 or 102
   * declared on RequestType.
   */
  private int routineType;
  private String routineID;

  public String getRequestTypeID()
  {
    return this.requestTypeID;
  }

  public void setRequestTypeID(String requestTypeID)
  {
    this.requestTypeID = requestTypeID;
  }

  public void setRoutineType(int routineType)
  {
    this.routineType = routineType;
  }

  public int getRoutineType() {
    return this.routineType;
  }

  public void setRoutineID(String routineID)
  {
    this.routineID = routineID;
  }

  public String getRoutineID()
  {
    return this.routineID;
  }
}
