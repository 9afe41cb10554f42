package com.rsa.ucm.internal.request.dal;

import com.rsa.common.GUID;

import java.io.Serializable;
import java.util.Date;

/**
 * Mutable, serializable holder for one request row. Object fields stay null and status stays 0
 * until a setter runs.
 */
public final class UCMRequestAccessDTO implements Serializable {

	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = -8481609433797167485L;
	private String requestID;
    private String processInstanceID;
    private GUID identitySourceID;
    private GUID securityDomainID;
    private String selfServiceOperationID;
    /**
     * A primitive int, so a status that was never set reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    private int status;
    private GUID createdBy;
    /**
     * Date is mutable. The getter returns and the setter stores the same instance, so a caller
     * changing that Date changes this object too.
     */
    private Date createdOn;
    private GUID modifiedBy;
    /**
     * Same as createdOn: the stored Date is the caller's instance, not a copy.
     */
    private Date modifiedOn;
    private String notes;
    private String activityStatus;
    
    /**
     * Returns the createdBy.
     * @return GUID
     */
    public GUID getCreatedBy() {
        return createdBy;
    }

    /**
     * Sets the createdBy.
     * @param createdBy The createdBy to set
     */
    public void setCreatedBy(GUID createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * Returns the createdOn.
     * @return Date
     */
    public Date getCreatedOn() {
        // Returns the stored reference, so mutating the result alters this DTO.
        return createdOn;
    }

    /**
     * Sets the createdOn.
     * @param createdOn The createdOn to set
     */
    public void setCreatedOn(Date createdOn) {
        // Stores the reference as given, with no copy and no null check.
        this.createdOn = createdOn;
    }

    /**
     * Returns the identitySourceID.
     * @return GUID
     */
    public GUID getIdentitySourceID() {
        return identitySourceID;
    }

    /**
     * Sets the identitySourceID.
     * @param identitySourceID The identitySourceID to set
     */
    public void setIdentitySourceID(GUID identitySourceID) {
        this.identitySourceID = identitySourceID;
    }

    /**
     * Returns the modifiedBy.
     * @return GUID
     */
    public GUID getModifiedBy() {
        return modifiedBy;
    }

    /**
     * Sets the modifiedBy.
     * @param modifiedBy The modifiedBy to set
     */
    public void setModifiedBy(GUID modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    /**
     * Returns the modifiedOn.
     * @return Date
     */
    public Date getModifiedOn() {
        return modifiedOn;
    }

    /**
     * Sets the modifiedOn.
     * @param modifiedOn The modifiedOn to set
     */
    public void setModifiedOn(Date modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    /**
     * Returns the requestID.
     * @return String
     */
    public String getRequestID() {
        return requestID;
    }

    /**
     * Sets the requestID.
     * @param requestID The requestID to set
     */
    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    /**
     * Returns the securityDomainID.
     * @return GUID
     */
    public GUID getSecurityDomainID() {
        return securityDomainID;
    }

    /**
     * Sets the securityDomainID.
     * @param securityDomainID The securityDomainID to set
     */
    public void setSecurityDomainID(GUID securityDomainID) {
        this.securityDomainID = securityDomainID;
    }

    /**
     * Returns the selfServiceOperationID.
     * @return String
     */
    public String getSelfServiceOperationID() {
        return selfServiceOperationID;
    }

    /**
     * Sets the selfServiceOperationID.
     * @param selfServiceOperationID The selfServiceOperationID to set
     */
    public void setSelfServiceOperationID(String selfServiceOperationID) {
        this.selfServiceOperationID = selfServiceOperationID;
    }

    /**
     * Returns the status.
     * @return int
     */
    public int getStatus() {
        return status;
    }

    /**
     * Sets the status.
     * @param status The status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the processInstanceID.
     * @return String
     */
    public String getProcessInstanceID() {
        return processInstanceID;
    }

    /**
     * Sets the processInstanceID.
     * @param processInstanceID The processInstanceID to set
     */
    public void setProcessInstanceID(String processInstanceID) {
        this.processInstanceID = processInstanceID;
    }

    /**
     * Returns the notes.
     * @return String
     */
    public String getNotes() {
        return notes;
    }

    /**
     * Sets the notes.
     * @param notes The notes to set
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Returns the activityStatus.
     * @return String
     */
    public String getActivityStatus() {
        return activityStatus;
    }

    /**
     * Sets the activityStatus.
     * @param activityStatus The activityStatus to set
     */
    public void setActivityStatus(String activityStatus) {
        this.activityStatus = activityStatus;
    }

}
