package com.rsa.ucm.request.data;

import com.rsa.admin.data.ModificationDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * This class defines a DTO for a UCM request that has the following
 * properties: status int, arrays of attributes, workitems and modifications
 */
@SuppressWarnings("serial")
public final class UCMRequestDTO implements Serializable {
    /**
     * private static final long versionUID
     */
    private static final long    serialVersionUID = -5053968639557754040L;
    /**
     * UCMAttributeDTO[]
     */
    private UCMAttributeDTO[]    attributeDTO;
    /**
     * processInstanceID
     */
    private String               processInstanceID;
    /**
     * requestID
     */
    private String               requestID;
    /**
     * Status of the request.
     */
    private int                  status;
    /**
     * Identity Source Id.
     */
    private String               identitySourceID;
    /**
     * Security Domain Id.
     */
    private String               securityDomainID;
    /**
     * Identity Source Display Name.
     */
    private String               identitySourceDisplayName;
    /**
     * Security Domain Display Name.
     */
    private String               securityDomainDisplayName;
    /**
     * Identity Source Name.
     */
    private String               identitySourceName;
    /**
     * Security Domain Name.
     */
    private String               securityDomainName;
    /**
     * Who created the request.
     */
    private String               createdBy;
    /**
     * Date on which the request was created.
     */
    private Date                 createdOn;
    /**
     * Name of the user who last modified the request
     */
    private String               modifiedBy;
    /**
     * Last Modified on the request.
     */
    private Date                 modifiedOn;
    /**
     * Notes associated with the request.
     */
    private String               notes;
    /**
     * Operation Id.
     */
    private String               selfServiceOperationID;
    /**
     * Self service Operation Name whose instance is the request.
     */
    private String               selfServiceOperationName;
    /**
     * WorkitemDTO[] of the request..
     */
    private WorkitemDTO[]        workitemDTO;
    /**
     * ModificationDTO[]
     */
    private ModificationDTO[]    modificationDTO;
    /**
     * statusText
     */
    private String               statusText;
    /**
     * name of the user.
     */
    private String               requestedBy;

    /**
     * May have the full name of the user who last modified the request
     */
    private String               modifiedByText;

    /**
     * Status texts of the request's activities
     */
    private String[]             activityStatus;

    /**
     * Get method for UCMAttributeDTO[]
     * @return UCMAttributeDTO[]
     */
    public UCMAttributeDTO[] getAttributeDTO() {
        // The serialVersionUID is fixed, so renaming a field keeps streams compatible but silently
        // drops that field's value when older serialized data is read. The array itself is
        // returned, so changing its elements changes this DTO.
        return this.attributeDTO;
    }

    /**
     * Set method for UCMAttributeDTO[]
     * @param pUCMRequestAttributeDTO UCMAttributeDTO[]
     */
    public void setAttributeDTO(UCMAttributeDTO[] pUCMRequestAttributeDTO) {
        // The array is kept by reference and may be null; later changes by the caller show through
        // the getter.
        this.attributeDTO = pUCMRequestAttributeDTO;
    }

    /**
     * Get method for createdBy
     * @return createdBy String
     */
    public String getCreatedBy() {
        return this.createdBy;
    }

    /**
     * Set method for createdBy
     * @param pCreatedBy String
     */
    public void setCreatedBy(String pCreatedBy) {
        this.createdBy = pCreatedBy;
    }

    /**
     * Get method for createdOn
     * @return createdOn Date
     */
    public Date getCreatedOn() {
        return this.createdOn;
    }

    /**
     * Set method for createdOn
     * @param pCreatedOn Date
     */
    public void setCreatedOn(Date pCreatedOn) {
        // Date is mutable and stored by reference; changing the passed Date afterwards changes
        // createdOn here too.
        this.createdOn = pCreatedOn;
    }

    /**
     * Get method for identitySourceID
     * @return identitySourceID String
     */
    public String getIdentitySourceID() {
        return this.identitySourceID;
    }

    /**
     * Set method for identitySourceID
     * @param pIdentitySourceID String
     */
    public void setIdentitySourceID(String pIdentitySourceID) {
        // The identity source ID, name and display name are three independent fields; setting one
        // never updates the others.
        this.identitySourceID = pIdentitySourceID;
    }

    /**
     * Get method for modifiedBy
     * @return modifiedBy String
     */
    public String getModifiedBy() {
        return this.modifiedBy;
    }

    /**
     * Set method for modifiedBy
     * @param pModifiedBy String
     */
    public void setModifiedBy(String pModifiedBy) {
        this.modifiedBy = pModifiedBy;
    }

    /**
     * Get method for modifiedOn
     * @return modifiedOn Date
     */
    public Date getModifiedOn() {
        return this.modifiedOn;
    }

    /**
     * Set method for modifiedOn
     * @param pModifiedOn Date
     */
    public void setModifiedOn(Date pModifiedOn) {
        // Stored by reference, like createdOn; nothing here checks that it is not before
        // createdOn.
        this.modifiedOn = pModifiedOn;
    }

    /**
     * Get method for notes
     * @return notes String
     */
    public String getNotes() {
        return this.notes;
    }

    /**
     * Set method for notes
     * @param pNotes String
     */
    public void setNotes(String pNotes) {
        this.notes = pNotes;
    }

    /**
     * Get method for requestID
     * @return requestID String
     */
    public String getRequestID() {
        return this.requestID;
    }

    /**
     * Set method for requestID
     * @param pRequestID String
     */
    public void setRequestID(String pRequestID) {
        this.requestID = pRequestID;
    }

    /**
     * Get method for securityDomainID
     * @return securityDomainID String
     */
    public String getSecurityDomainID() {
        return this.securityDomainID;
    }

    /**
     * Set method for securityDomainID
     * @param pSecurityDomainID String
     */
    public void setSecurityDomainID(String pSecurityDomainID) {
        // The security domain ID, name and display name are independent fields that are not kept
        // consistent here.
        this.securityDomainID = pSecurityDomainID;
    }

    /**
     * Get method for selfServiceOperationID
     * @return selfServiceOperationID String
     */
    public String getSelfServiceOperationID() {
        return this.selfServiceOperationID;
    }

    /**
     * Set method for selfServiceOperationID
     * @param pSelfServiceOperationID String
     */
    public void setSelfServiceOperationID(String pSelfServiceOperationID) {
        this.selfServiceOperationID = pSelfServiceOperationID;
    }

    /**
     * Get method for status
     * @return status int
     */
    public int getStatus() {
        // The states in RequestStateConstants run from 1 to 8; a status that was never set reads
        // 0, which matches none of them.
        return this.status;
    }

    /**
     * Set method for status
     * @param pStatus int
     */
    public void setStatus(int pStatus) {
        // Any int is accepted, including values outside RequestStateConstants.
        this.status = pStatus;
    }

    /**
     * Get method for ModificationDTO[]
     * @return ModificationDTO[]
     */
    public ModificationDTO[] getModificationDTO() {
        return this.modificationDTO;
    }

    /**
     * set method for ModificationDTO[]
     * @param pModificationDTO ModificationDTO[]
     */
    public void setModificationDTO(ModificationDTO[] pModificationDTO) {
        // The array is stored as given, not copied, and may be null.
        this.modificationDTO = pModificationDTO;
    }

    /**
     * get method for selfServiceOperationNAme String
     * @return selfServiceOperationNAme String
     */
    public String getSelfServiceOperationName() {
        return this.selfServiceOperationName;
    }

    /**
     * set method for selfServiceOperationNAme String
     * @param pSelfServiceOperationName String
     */
    public void setSelfServiceOperationName(String pSelfServiceOperationName) {
        this.selfServiceOperationName = pSelfServiceOperationName;
    }

    /**
     * get method for WorkitemDTO[]
     * @return WorkitemDTO[]
     */
    public WorkitemDTO[] getWorkitemDTO() {
        return this.workitemDTO;
    }

    /**
     * set method for WorkitemDTO[]
     * @param pWorkitemDTO WorkitemDTO[]
     */
    public void setWorkitemDTO(WorkitemDTO[] pWorkitemDTO) {
        // The array is stored as given, not copied; caller changes to its elements show through
        // getWorkitemDTO.
        this.workitemDTO = pWorkitemDTO;
    }

    /**
     * get method for getProcessInstanceID String
     * @return processInstanceID String
     */
    public String getProcessInstanceID() {
        return this.processInstanceID;
    }

    /**
     * set method for SetProcessInstanceID String
     * @param pProcessInstanceID String
     */
    public void setProcessInstanceID(String pProcessInstanceID) {
        this.processInstanceID = pProcessInstanceID;
    }

    /**
     * @return the identitySourceDisplayName
     */
    public String getIdentitySourceDisplayName() {
        return this.identitySourceDisplayName;
    }

    /**
     * @param pIdentitySourceDisplayName the identitySourceDisplayName to set
     */
    public void setIdentitySourceDisplayName(String pIdentitySourceDisplayName) {
        this.identitySourceDisplayName = pIdentitySourceDisplayName;
    }

    /**
     * @return the securityDomainDisplayName
     */
    public String getSecurityDomainDisplayName() {
        return this.securityDomainDisplayName;
    }

    /**
     * @param pSecurityDomainDisplayName the securityDomainDisplayName to set
     */
    public void setSecurityDomainDisplayName(String pSecurityDomainDisplayName) {
        this.securityDomainDisplayName = pSecurityDomainDisplayName;
    }

    /**
     * @return the statusText
     */
    public String getStatusText() {
        return this.statusText;
    }

    /**
     * @param pStatusText the statusText to set
     */
    public void setStatusText(String pStatusText) {
        // statusText is set on its own and is not derived from status; nothing here keeps the two
        // in step.
        this.statusText = pStatusText;
    }

    /**
     * @return the requestedBy
     */
    public String getRequestedBy() {
        return this.requestedBy;
    }

    /**
     * @param pRequestedBy the requestedBy to set
     */
    public void setRequestedBy(String pRequestedBy) {
        this.requestedBy = pRequestedBy;
    }

    /**
     * @return the modifiedByText
     */
    public String getModifiedByText() {
        return this.modifiedByText;
    }

    /**
     * @param pModifiedByText the modifiedByText to set
     */
    public void setModifiedByText(String pModifiedByText) {
        // Kept separately from modifiedBy; setting one does not change the other.
        this.modifiedByText = pModifiedByText;
    }

    /**
     * @return the identitySourceName
     */
    public String getIdentitySourceName() {
        return this.identitySourceName;
    }

    /**
     * @param pIdentitySourceName the identitySourceName to set
     */
    public void setIdentitySourceName(String pIdentitySourceName) {
        this.identitySourceName = pIdentitySourceName;
    }

    /**
     * @return the securityDomainName
     */
    public String getSecurityDomainName() {
        return this.securityDomainName;
    }

    /**
     * @param pSecurityDomainName the securityDomainName to set
     */
    public void setSecurityDomainName(String pSecurityDomainName) {
        this.securityDomainName = pSecurityDomainName;
    }

    /**
     * @return the activityStatus
     */
    public String[] getActivityStatus() {
        return this.activityStatus;
    }

    /**
     * @param pActivityStatus the activityStatus to set
     */
    public void setActivityStatus(String[] pActivityStatus) {
        // The array is stored as given, not copied, and may be null.
        this.activityStatus = pActivityStatus;
    }
}
