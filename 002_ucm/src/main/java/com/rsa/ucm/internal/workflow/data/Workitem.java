package com.rsa.ucm.internal.workflow.data;

import com.rsa.common.NameValuePair;

import java.util.Date;

/**
 * Plain data holder for one workitem. Primitive fields default to 0 or false until set.
 */
public class Workitem {

	/**
	 * @uml.property  name="workitemID"
	 */
	private String workitemID;

	/**
	 * @uml.property  name="activityID"
	 */
	private String activityID;
	
	/**
	 * @uml.property  name="processInstanceID"
	 */
	private String processInstanceID;
	
	/**
	 * @uml.property  name="status"
	 */
	private String status;
	
	
	/**
	 * @uml.property  name="selectedCompletionOption"
	 */
	private int selectedCompletionOption;
	
	
	/**
	 * @uml.property  name="resourceID"
	 */
	private String resourceID;
	
	/**
	 * @uml.property  name="workitemName"
	 */
	private String workitemName;
	
	/**
	 * @uml.property  name="isApproverWorkitem"
	 */
	private boolean isApproverWorkitem;
	
	/**
	 * @uml.property  name="workitemModifiedOn"
	 */
	private Date workitemModifiedOn;
	
	/**
	 * @uml.property  name="workitemAvailableOn"
	 */
	private Date workitemAvailableOn;
	
	/**
	 * @uml.property  name="notes"
	 */
	private String notes;
	
	
	/**
	 * @uml.property  name="statusForDisplay"
	 */
	private String statusForDisplay;
	
	/**
	 * @uml.property  name="userData"
	 */
	private NameValuePair[] userData;
	
	
	/**
	 * @uml.property  name="completionCode"
	 */
	private int completionCode;

	/**
	 * Setting status does not update this value, or the reverse.
	 */
	public String getStatusForDisplay() {
		return statusForDisplay;
	}

	public void setStatusForDisplay(String statusForDisplay) {
		this.statusForDisplay = statusForDisplay;
	}

	public String getProcessInstanceID() {
		return processInstanceID;
	}

	public void setProcessInstanceID(String processInstanceID) {
		this.processInstanceID = processInstanceID;
	}

	public String getResourceID() {
		return resourceID;
	}

	public void setResourceID(String resourceID) {
		this.resourceID = resourceID;
	}

	public int getSelectedCompletionOption() {
		return selectedCompletionOption;
	}

	public void setSelectedCompletionOption(int selectedCompletionOption) {
		this.selectedCompletionOption = selectedCompletionOption;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * No check on the value; any string, including null, is stored.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return  the activityID
	 * @uml.property  name="activityID"
	 */
	public String getActivityID() {
		return activityID;
	}

	/**
	 * @param activityID  the activityID to set
	 * @uml.property  name="activityID"
	 */
	public void setActivityID(String activityID) {
		this.activityID = activityID;
	}

	/**
	 * @return  the workitemID
	 * @uml.property  name="workitemID"
	 */
	public String getWorkitemID() {
		return workitemID;
	}

	/**
	 * @param workitemID  the workitemID to set
	 * @uml.property  name="workitemID"
	 */
	public void setWorkitemID(String workitemID) {
		this.workitemID = workitemID;
	}

	/**
	 * @return  the workitemName
	 * @uml.property  name="workitemName"
	 */
	public String getWorkitemName() {
		return workitemName;
	}

	/**
	 * @param workitemName  the workitemName to set
	 * @uml.property  name="workitemName"
	 */
	public void setWorkitemName(String workitemName) {
		this.workitemName = workitemName;
	}

	/**
	 * @return  the isApproverWorkitem
	 * @uml.property  name="isApproverWorkitem"
	 */
	public boolean isApproverWorkitem() {
		return isApproverWorkitem;
	}

	/**
	 * @param isApproverWorkitem  the isApproverWorkitem to set
	 * @uml.property  name="isApproverWorkitem"
	 */
	public void setApproverWorkitem(boolean isApproverWorkitem) {
		this.isApproverWorkitem = isApproverWorkitem;
	}

	/**
	 * @return  the workitemModifiedOn
	 * @uml.property  name="workitemModifiedOn"
	 */
	public Date getWorkitemModifiedOn() {
		return workitemModifiedOn;
	}

	/**
	 * @param workitemModifiedOn  the workitemModifiedOn to set
	 * @uml.property  name="workitemModifiedOn"
	 */
	public void setWorkitemModifiedOn(Date workitemModifiedOn) {
		this.workitemModifiedOn = workitemModifiedOn;
	}

	/**
	 * @return  the workitemAvailableOn
	 * @uml.property  name="workitemAvailableOn"
	 */
	public Date getWorkitemAvailableOn() {
		return workitemAvailableOn;
	}

	/**
	 * @param workitemAvailableOn  the workitemAvailableOn to set
	 * @uml.property  name="workitemAvailableOn"
	 */
	public void setWorkitemAvailableOn(Date workitemAvailableOn) {
		this.workitemAvailableOn = workitemAvailableOn;
	}

	/**
	 * @return  the notes
	 * @uml.property  name="notes"
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * @param notes  the notes to set
	 * @uml.property  name="notes"
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * @return  the userData
	 * @uml.property  name="userData"
	 */
	public NameValuePair[] getUserData() {
		return userData;
	}

	/**
	 * @param userData  the userData to set
	 * @uml.property  name="userData"
	 */
	public void setUserData(NameValuePair[] userData) {
		this.userData = userData;
	}

	/**
	 * @return  the completionCode
	 * @uml.property  name="completionCode"
	 */
	public int getCompletionCode() {
		return completionCode;
	}

	/**
	 * @param completionCode  the completionCode to set
	 * @uml.property  name="completionCode"
	 */
	public void setCompletionCode(int completionCode) {
		this.completionCode = completionCode;
	}
	
}
