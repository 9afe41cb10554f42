package com.rsa.ucm.request.data;

import com.rsa.common.NameValuePair;

import java.io.Serializable;
import java.util.Date;

/**
 * This Class WorkitemDTO models a DTO for a Request Workitem that
 * include: String workitemID String processInstance String resourceID int
 * selectedCompletionOption String status
 */
@SuppressWarnings("serial")
public final class WorkitemDTO implements Serializable {
    /**
     * private static final long versionUID
     */
    private static final long     serialVersionUID = -5043914358267116222L;
    /**
     * String workitemID
     */
    private String                workitemID;
    /**
     * String activityID
     */
    private String                activityID;
    /**
     * String processInstanceID
     */
    private String                processInstanceID;
    /**
     * String status
     */
    private String                status;
    /**
     * int selectedCompletionOption
     */
    private int                   selectedCompletionOption;
    /**
     * Name of the Resource on which the workitem is currently waiting.
     */
    private String                resourceID;
    /**
     * String name of the workitem.
     */
    private String                workitemName;
    /**
     * Whether the workitem is a approver workitem or not.
     */
    private boolean               isApproverWorkitem;
    /**
     * workitemModifiedOn
     */
    private Date                  workitemModifiedOn;
    /**
     * Notes of the workitem
     */
    private String                notes;
    /**
     * Status for display purpose
     */
    private String                statusForDisplay;
    /**
     * User attribute
     */
    private NameValuePair[]       userData;

    /**
     * Get method for getStatusForDisplay String
     * @return status String
     */
    public String getStatusForDisplay() {
        // statusForDisplay is independent of status; nothing here derives one from the other or
        // keeps them in step.
        return this.statusForDisplay;
    }

    /**
     * Sets statusForDisplay
     * @param pStatusForDisplay String
     */
    public void setStatusForDisplay(String pStatusForDisplay) {
        this.statusForDisplay = pStatusForDisplay;
    }

    /**
     * Get method for getProcessInstanceID String
     * @return processInstanceID String
     */
    public String getProcessInstanceID() {
        return this.processInstanceID;
    }

    /**
     * Sets processInstanceID
     * @param pProcessInstanceID String
     */
    public void setProcessInstanceID(String pProcessInstanceID) {
        // This ID is held separately from the request's own processInstanceID; nothing in this
        // class ties a workitem to its request.
        this.processInstanceID = pProcessInstanceID;
    }

    /**
     * Get method for getResourceID String
     * @return resourceID String
     */
    public String getResourceID() {
        return this.resourceID;
    }

    /**
     * Sets resourceID
     * @param pResourceID String
     */
    public void setResourceID(String pResourceID) {
        this.resourceID = pResourceID;
    }

    /**
     * Get method for getSelectedCompletionOption int
     * @return selectedCompletionOption int
     */
    public int getSelectedCompletionOption() {
        // Reads 0 until set.
        return this.selectedCompletionOption;
    }

    /**
     * Sets selectedCompletionOption
     * @param pSelectedCompletionOption int
     */
    public void setSelectedCompletionOption(int pSelectedCompletionOption) {
        // Any int is accepted with no range check.
        this.selectedCompletionOption = pSelectedCompletionOption;
    }

    /**
     * Get method for getStatus String
     * @return status String
     */
    public String getStatus() {
        return this.status;
    }

    /**
     * Sets status
     * @param pStatus String
     */
    public void setStatus(String pStatus) {
        this.status = pStatus;
    }

    /**
     * Get method for getWorkitemID String
     * @return workitemID String
     */
    public String getWorkitemID() {
        // The serialVersionUID is fixed, so renaming a field keeps streams compatible but leaves
        // that field at its default when older serialized data is read.
        return this.workitemID;
    }

    /**
     * Sets workitemID
     * @param pWorkitemID String
     */
    public void setWorkitemID(String pWorkitemID) {
        this.workitemID = pWorkitemID;
    }

    /**
     * Get method for activityID String
     * @return activityID String
     */
    public String getActivityID() {
        return this.activityID;
    }

    /**
     * Sets activityID
     * @param pActivityID String
     */
    public void setActivityID(String pActivityID) {
        this.activityID = pActivityID;
    }

    /**
     * Get method for workitemName String
     * @return workitemName String
     */
    public String getWorkitemName() {
        return this.workitemName;
    }

    /**
     * Sets workitemName
     * @param pWorkitemName String
     */
    public void setWorkitemName(String pWorkitemName) {
        this.workitemName = pWorkitemName;
    }

    /**
     * @return true if the workitem is approver, false otherwise.
     */
    public boolean isApproverWorkitem() {
        // Together with setApproverWorkitem this forms the JavaBeans boolean property
        // approverWorkitem. Renaming either method to follow the field name would change the
        // property name that bean tools see. It reads false until set.
        return this.isApproverWorkitem;
    }

    /**
     * @param pIsApproverWorkitem
     */
    public void setApproverWorkitem(boolean pIsApproverWorkitem) {
        this.isApproverWorkitem = pIsApproverWorkitem;
    }

    /**
     * Get method for workitemModifiedOn Date
     * @return workitemModifiedOn Date
     */
    public Date getWorkitemModifiedOn() {
        return this.workitemModifiedOn;
    }

    /**
     * Sets workitemModifiedOn
     * @param pWorkitemModifiedOn Date
     */
    public void setWorkitemModifiedOn(Date pWorkitemModifiedOn) {
        // Date is mutable and stored by reference, so later changes to the passed Date show here.
        this.workitemModifiedOn = pWorkitemModifiedOn;
    }

    /**
     * Get method for notes String
     * @return notes String
     */
    public String getNotes() {
        return this.notes;
    }

    /**
     * Sets notes
     * @param pNotes String
     */
    public void setNotes(String pNotes) {
        this.notes = pNotes;
    }

    /**
     * Get method for userData[]
     * @return NameValuePair[]
     */
    public NameValuePair[] getUserData() {
        // The array itself is returned, so changing its elements changes this workitem; it is null
        // until set.
        return this.userData;
    }

    /**
     * Set method for userData[]
     * @param pUserData NameValuePair[]
     */
    public void setUserData(NameValuePair[] pUserData) {
        // The array is stored as given, not copied, and may be null.
        this.userData = pUserData;
    }
}
