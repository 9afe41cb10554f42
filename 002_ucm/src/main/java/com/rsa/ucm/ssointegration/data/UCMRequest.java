/*
 * Holds the state of one UCM request: its attributes, identifiers, workflow items, modifications,
 * audit dates and the principals that created and last modified it. The identity source, security
 * domain, creator and modifier are stored only as GUIDs. The typed accessors read and write them
 * directly, while the deprecated String accessors convert through safeGetStringFromGuid and
 * safeGetGuidFromString, so both views always reflect the same field. getSimpleDomainObjectDetails
 * builds audit details from the current request ID, security domain and identity source.
 */
package com.rsa.ucm.ssointegration.data;

import com.rsa.common.GUID;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;
import com.rsa.ucm.internal.common.UCMDomainObjectType;
import com.rsa.ucm.internal.workflow.data.Workitem;

import java.util.Date;

/**
 *
 * This class holds the state of a UCM request
 */
public class UCMRequest implements Cloneable {

    /**
     * The setter stores the caller's array itself, so later changes to its elements are seen by
     * this request and by any clone.
     */
    private UCMAttribute attribute[];
    /**
     * Backs both getIdentitySourceIDGuid and the deprecated String getIdentitySourceID.
     */
    private GUID identitySourceID;
    private String processInstanceID;
    private String selfServiceOperationID;
    private String requestID;
    private GUID securityDomainID;
    /**
     * No range or meaning is enforced here; any int is accepted.
     */
    private int status;
    private String activityStatus;
	private Workitem[] workitem;
	private Modification[] modification;
	private Date createdOn;
	private Date modifiedOn;
	private GUID createdBy;
	private GUID modifiedBy;
	private String notes;
	

	/**
	 * Object.clone copies field references, so the clone shares the same arrays, Dates and GUIDs
	 * as the original. Since the class implements Cloneable, the declared exception is not raised
	 * here.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * @return UCMAttribute[]
	 */
	public UCMAttribute[] getAttribute() {
		return attribute;
	}

	/**
	 * @param attribute
	 */
	public void setAttribute(UCMAttribute attribute[]) {
		this.attribute = attribute;
	}

	/**
	 * @return GUID
	 */
	public GUID getCreatedByGuid() {
		return createdBy;
	}
	
	/**
	 * 
	 * @param createdBy
	 */
	public void setCreatedByGuid(GUID createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * 
	 * @return Date
	 */
	public Date getCreatedOn() {
		return createdOn;
	}

	/**
	 * 
	 * @param createdOn
	 */
	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	/**
	 * @return GUID
	 */
	public GUID getIdentitySourceIDGuid() {
		return identitySourceID;
	}
	/**
	 * 
	 * @param identitySourceID
	 */
	public void setIdentitySourceIDGuid(GUID identitySourceID) {
		this.identitySourceID = identitySourceID;
	}

	/**
	 * @return GUID
	 */
	public GUID getModifiedByGuid() {
		return modifiedBy;
	}
	
	/**
	 * 
	 * @param modifiedBy
	 */
	public void setModifiedByGuid(GUID modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	/**
	 * @return Date
	 */
	public Date getModifiedOn() {
		return modifiedOn;
	}
	
	/**
	 * 
	 * @param modifiedOn
	 */
	public void setModifiedOn(Date modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	/**
	 * @return String
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * @param notes
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * @return String
	 */
	public String getProcessInstanceID() {
		return processInstanceID;
	}

	/**
	 * @param processInstanceID
	 */
	public void setProcessInstanceID(String processInstanceID) {
		this.processInstanceID = processInstanceID;
	}

	/**
	 * @return String
	 */
	public String getRequestID() {
		return requestID;
	}

	/**
	 * @param requestID
	 */
	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}

	/**
	 * @return GUID
	 */
	public GUID getSecurityDomainIDGuid() {
		return securityDomainID;
	}
	
	/**
	 * 
	 * @param securityDomainID
	 */
	public void setSecurityDomainIDGuid(GUID securityDomainID) {
		this.securityDomainID = securityDomainID;
	}

	/**
	 * @return String
	 */
	public String getSelfServiceOperationID() {
		return selfServiceOperationID;
	}

	/**
	 * @param selfServiceOperationID
	 */
	public void setSelfServiceOperationID(String selfServiceOperationID) {
		this.selfServiceOperationID = selfServiceOperationID;
	}

	/**
	 * @return int
	 */
	public int getStatus() {
		return status;
	}
	
	/**
	 * 
	 * @param status
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * @return String
	 */
	public String getActivityStatus() {
		return activityStatus;
	}
	
	/**
	 * 
	 * @param activityStatus
	 */
	public void setActivityStatus(String activityStatus) {
		this.activityStatus = activityStatus;
	}

	/**
     * @return Workitem[]
     */
    public Workitem[] getWorkitem() {
        return workitem;
    }

    /**
     *
     * @param workitem
     */
    public void setWorkitem(Workitem[] workitem) {
        this.workitem = workitem;
    }

    /**
     *
     * @return Modification[]
     */
    public Modification[] getModification() {
        return modification;
    }

    /**
     *
     * @param modification
     */
    public void setModification(Modification[] modification) {
        this.modification = modification;
    }

    /**
	 * @return DomainObjectDetails
	 */
	public DomainObjectDetails getSimpleDomainObjectDetails() {
		// A new details object is built on every call, so it reflects the fields at call time; the
		// third argument is always null.
		return new SimpleDomainObjectDetails(UCMDomainObjectType.UCM_REQUEST, getRequestID(), null, getSecurityDomainIDGuid(), getIdentitySourceIDGuid());
	}
	
	// Legacy String getters and setters, converting to and from the GUID fields
	
	@Deprecated
	public String getIdentitySourceID() {
		// Returns null when the GUID is unset, otherwise its typed string form.
		return safeGetStringFromGuid(this.identitySourceID);
	}

	@Deprecated
	public void setIdentitySourceID(String inIdentitySourceID) {
		// A null or empty string clears the field to null instead of failing.
		this.identitySourceID = safeGetGuidFromString(inIdentitySourceID);
	}

	@Deprecated
	public String getSecurityDomainID() {
		return safeGetStringFromGuid(this.securityDomainID);
	}

	@Deprecated
	public void setSecurityDomainID(String inSecurityDomainID) {
		this.securityDomainID = safeGetGuidFromString(inSecurityDomainID);
	}

	@Deprecated
	public String getCreatedBy() {
		return safeGetStringFromGuid(this.createdBy);
	}

	@Deprecated
	public void setCreatedBy(String inCreatedBy) {
		this.createdBy = safeGetGuidFromString(inCreatedBy);
	}

	@Deprecated
	public String getModifiedBy() {
		return safeGetStringFromGuid(this.modifiedBy);
	}

	@Deprecated
	public void setModifiedBy(String inModifiedBy) {
		this.modifiedBy = safeGetGuidFromString(inModifiedBy);
	}

	@Deprecated
	private String safeGetStringFromGuid(GUID inGUID) {
		// A null GUID passes through as null, so the legacy getters never throw on unset fields.
		if (inGUID == null) {
			return null;
		} else {
			// The typed string form is what the legacy getters hand back to String-based callers.
			return (inGUID.getTypedGuid());
		}
	}

	@Deprecated
	private GUID safeGetGuidFromString(String inString) {
		// Null and empty are treated alike, so a legacy caller can clear a field by passing "".
		if ((inString == null) || (inString.length() == 0)) {
			return null;
		} else {
			// A string with the "ims." prefix is parsed as a typed GUID; any other non-empty
			// string, such as "abc", is wrapped as an IMSGUID without parsing.
			if (inString.startsWith("ims.")) {
				try {
					return GUID.parse(inString);
				} catch (GUID.UnknownGUIDTypeException ex) {
					// An unrecognised GUID type gives null rather than an exception, so the setter
					// quietly clears the field.
					return null;
				}
			}
			// TODO: fix this to be generic and get type from string
			return new IMSGUID(inString);
		}
	}
	
	// END: conversion methods

}
