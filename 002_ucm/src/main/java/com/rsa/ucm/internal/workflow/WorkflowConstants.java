/*
 * Shared constants for the workflow code: process instance state codes, work item completion
 * codes, keys under which values are stored in workflow user data, template ID keys, status
 * strings and display formatting strings. Declared in an interface, so implementing classes can
 * use them unqualified.
 */
package com.rsa.ucm.internal.workflow;

/**
 * The Interface WorkflowConstants.
 */
public interface WorkflowConstants {
	/**
	 * Process instance state codes occupy 1 to 7 with no gaps.
	 */
	public final static int PROCESSINSTANCE_STATE_PLANNED = 1;

	public final static int PROCESSINSTANCE_STATE_ACTIVE = 2;
	
	public final static int PROCESSINSTANCE_STATE_ERROR = 3;

	public final static int PROCESSINSTANCE_STATE_CANCELLED = 4;

	public final static int PROCESSINSTANCE_STATE_COMPLETE = 5;

	public final static int PROCESSINSTANCE_STATE_SUSPENDED = 6;
	
	public final static int PROCESSINSTANCE_STATE_CREATED = 7;

	public final static String DATABASE = "WPDS";

	public final static String DEFAULT_PASSWORD = "workpoint";

	public final static String DEFAULT_USER = "workpoint";

	/**
	 * Completion codes run from 0 to 6; WorkflowUtil.string2IntCompletionCode maps option 0 to
	 * NO_DECISION (3) and option 3 to DISTRIBUTE (4), so option numbers and completion codes
	 * differ.
	 */
	public final static int DEFAULT_COMPLETION_CODE = 0;

	public final static int APPROVE_COMPLETION_CODE = 1;

	public final static int REJECT_COMPLETION_CODE = 2;

	public final static int NO_DECISION_COMPLETION_CODE = 3;

	public final static int DISTRIBUTE_COMPLETION_CODE = 4;

	public final static int THIRD_PARTY_ASSIGNMENT_COMPLETION_CODE = 5;

	public final static int DISTRIBUTOR_ASSIGNMENT_COMPLETION_CODE = 6;

	public final static String USER_DATA_SELECTED_COMPLETION_OPTION = "SELECTED_COMPLETION_OPTION";

	public final static String DEFAULT_COMPLETION_OPTION = "DEFAULT";

	public final static String USER_DATA_WORKITEM_COMPLETION_OPTION_KEY = "COMPLETION_OPTION";

	public final static String USER_DATA_IS_FIRST_ACTIVITY = "IS_FIRST_ACTIVITY";

	public final static String USER_DATA_IS_LAST_ACTIVITY = "IS_LAST_ACTIVITY";

	public final static String USER_DATA_ACTIVITY_STATUS = "ACTIVITY_STATUS";

	public final static String USER_DATA_REJECTION_REASON = "REJECTION_REASON";

	public final static String USER_DATA_FAILURE_REASON = "FAILURE_REASON";

	public final static String USER_DATA_REQUEST_ID = "REQUEST_ID";

	public final static String PRE_REQUEST = "PRE_REQUEST";

	public final static String PRE_PROCESSING = "PRE_PROCESSING";

	public final static String POST_PROCESSING = "POST_PROCESSING";

	public final static String USER_DATA_AVAILABLE_TEMPLATE_ID = "AVAILABLE_TEMPLATE_ID";

	public final static String USER_DATA_SUBMISSION_TEMPLATE_ID = "SUBMISSION_TEMPLATE_ID";

	public final static String USER_DATA_REJECTION_TEMPLATE_ID = "REJECTION_TEMPLATE_ID";

	public final static String USER_DATA_FAILURE_TEMPLATE_ID = "FAILURE_TEMPLATE_ID";
	
	public final static String USER_DATA_HARDWARE_TEMPLATE_ID = "HARDWARE_TEMPLATE_ID";
	
	public final static String USER_DATA_SOFTWARE_TEMPLATE_ID = "SOFTWARE_TEMPLATE_ID";
	
	public final static String USER_DATA_ENROLL_TEMPLATE_ID = "ENROLL_TEMPLATE_ID";

	public final static String USER_DATA_SMS_SUBMISSION_TEMPLATE_ID = "SMS_SUBMISSION_TEMPLATE_ID";

	public final static String USER_DATA_SMS_APPROVAL_TEMPLATE_ID = "SMS_APPROVAL_TEMPLATE_ID";
	
	public final static String USER_DATA_NOTIFY_TO = "NOTIFY_TO";

	public final static String APPROVER = "APPROVER";

	public final static String DISTRIBUTOR = "DISTRIBUTOR";

	public final static String SUCCESS = "SUCCESS";

	/**
	 * The value is FAILED, not the constant's name.
	 */
	public final static String FAILURE = "FAILED";

	public final static String RESULT = "RESULT";

	/**
	 * Lowercase, so they match what Boolean.toString produces and Boolean.parseBoolean accepts.
	 */
	public final static String TRUE = "true";

	public final static String FALSE = "false";

	/**
	 * Date pattern in SimpleDateFormat syntax: two-digit month, day, four-digit year, a literal @,
	 * then 12-hour hour and minutes with an AM/PM marker.
	 */
	public final static String DATE_FORMATTER = "MM/dd/yyyy '@' hh:mm a";

	public final static String STR_ON = "STR_ON";

	public final static String STR_BR = "<br>";

	public final static String STR_BY = "STR_BY";

	public final static String USER_DATA_SEPARATOR = ":";

	public final static String PRE_PROCESSING_STATUS_CODE = "PRE_PROCESSING_STATUS_CODE";

	/**
	 * User data key read by WorkflowUtil.getOrderedNodeDataArray; a value of true keeps a
	 * server-automated node in the ordered list.
	 */
	public static final String NODE_AUTO_COMPLETED = "NODE_AUTO_COMPLETED";

	
}
