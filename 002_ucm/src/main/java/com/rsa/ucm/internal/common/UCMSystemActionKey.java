package com.rsa.ucm.internal.common;

import com.rsa.common.Description;
import com.rsa.ims.logging.auditsys.SystemActionKey;

/**
 * This class represents all the key related to auditable system action. The
 * value for numeric key is reserved between 36000- 36999 for each IMS
 * components. Each component reserves the block of 1000 keys and must ensure
 * that block of key values is not overlapping with other component and with any
 * component of IMS. This also applies to INTERNAL and EXTERNAL versions of the
 * monitored component or service.
 */
public class UCMSystemActionKey extends SystemActionKey {
    /**
     * uID.
     */
    private static final long serialVersionUID = 6534758192606022455L;

    /**
     * Constructor has been made protected so that only this class and its
     * subclasses create keys.
     * 
     * @param pStrKeyName
     *        Name of the key.
     * @param pIntKeyValue
     *        Integer value associated with the key.
     */
    protected UCMSystemActionKey(final String pStrKeyName,
                                 final int pIntKeyValue) {
        // Each key value must stay inside this component's reserved block of 36000 to 36999 and
        // must not repeat. Other components and IMS hold their own blocks, so a value outside this
        // range can collide with one of their keys. The constants below run without gaps from
        // START + 1 (36001) to START + 24 (36024). A new key should therefore take START + 25
        // (36025), and the last usable value is START + 999 (36999). Existing values should not be
        // renumbered or reused, because audit records identify the action by this number. START is
        // declared below the constructor but is a compile-time constant. The key constants
        // therefore see 36000 at class initialization, not zero.
        super(pStrKeyName, pIntKeyValue);
    }

    /**
     * Start value which is in the range 36000 - 36999.
     */
    private static final int START = 36000;

    /**
     * Key value : Constant used for creating key for mail sent event.
     */
    @Description(title = "Mail send event key.")
    public static final SystemActionKey UCM_SEND_MAIL = new UCMSystemActionKey(
            "UCM_SEND_MAIL",
            START + 1);

    /**
     * Key value : Constant used for creating key for UCM security Domain
     * operation.
     */
    @Description(title = "update UCM security Domain System Action Key.")
    public static final SystemActionKey UCM_SECURITY_DOMAIN_UPDATE = new UCMSystemActionKey(
            "UCM_SECURITY_DOMAIN_UPDATE",
            START + 2);

    /**
     * Key value : Constant used for creating key for UCM DB or Directory
     * Service identity source operation.
     */
    @Description(title = "update UCM Identity Source System Action Key.")
    public static final SystemActionKey UCM_IDENTITY_SOURCE_UPDATE = new UCMSystemActionKey(
            "UCM_IDENTITY_SOURCE_UPDATE",
            START + 3);

    /**
     * Key value : Constant used for creating key for UCM user profile
     * operation.
     */
    @Description(title = "update UCM User Profile System Action Key.")
    public static final SystemActionKey UCM_USER_PROFILE_UPDATE = new UCMSystemActionKey(
            "UCM_USER_PROFILE_UPDATE",
            START + 4);

    /**
     * Key value : Constant used for creating key for UCM group operation.
     */
    @Description(title = "update UCM User Group System Action Key.")
    public static final SystemActionKey UCM_USER_GROUP_UPDATE = new UCMSystemActionKey(
            "UCM_USER_GROUP_UPDATE",
            START + 5);

    /**
     * Key value : Constant used for creating key for UCM mail notification
     * template operation.
     */
    @Description(title = "update UCM mail notification template Action Key.")
    public static final SystemActionKey UCM_MAIL_NOTIFICATION_TEMPLATE_UPDATE = new UCMSystemActionKey(
            "UCM_MAIL_NOTIFICATION_TEMPLATE_UPDATE",
            START + 6);

    /**
     * Key value : Constant used for creating key for UCM mail server connection
     * operation.
     */
    @Description(title = "update UCM Mail server connection System Action Key.")
    public static final SystemActionKey UCM_MAIL_SERVER_CONNECTION_UPDATE = new UCMSystemActionKey(
            "UCM_MAIL_SERVER_CONNECTION_UPDATE",
            START + 7);

    /**
     * Key value : Constant used for creating key for UCM shipping address
     * attribute definition operation.
     */
    @Description(title = "update UCM Shipping Address Attribute Definition System Action Key.")
    public static final SystemActionKey UCM_SHIPPING_ADDRESS_UPDATE = new UCMSystemActionKey(
            "UCM_SHIPPING_ADDRESS_UPDATE",
            START + 8);

    /**
     * Key value : Constant used for creating key for UCM self service
     * operation mapping.
     */
    @Description(title = "update UCM workflow definition  Action Key.")
    public static final SystemActionKey UCM_SELFSERVICE_OPERATION_MAPPING_UPDATE = new UCMSystemActionKey(
            "UCM_SELFSERVICE_OPERATION_MAPPING_UPDATE",
            START + 9);

    /**
     * Key value : Constant used for creating key for UCM authentication
     * configuration operation.
     */
    @Description(title = "update UCM authentication configuration  Action Key.")
    public static final SystemActionKey UCM_AUTHENTICATION_CONFIGURATION_UPDATE = new UCMSystemActionKey(
            "UCM_AUTHENTICATION_CONFIGURATION_UPDATE",
            START + 10);

    /**
     * Key value : Constant used for creating key for UCM process definition
     * read only.
     */
    @Description(title = "Retrieve UCM process definition  Action Key.")
    public static final SystemActionKey UCM_PROCESS_DEFINITON_RETRIEVE = new UCMSystemActionKey(
            "UCM_PROCESS_DEFINITON_RETRIEVE",
            START + 11);

    /**
     * Key value : Constant used for retrieving for UCM user group properties
     * operation.
     */
    @Description(title = "Retrieve UCM User Group System Action Key.")
    public static final SystemActionKey UCM_USER_GROUP_RETRIEVE = new UCMSystemActionKey(
            "UCM_USER_GROUP_RETRIEVE",
            START + 12);

    /**
     * Key value : Constant used for retrieving for UCM security Domain
     * operation.
     */
    @Description(title = "Retrieve UCM security Domain System Action Key.")
    public static final SystemActionKey UCM_SECURITY_DOMAIN_RETRIEVE = new UCMSystemActionKey(
            "UCM_SECURITY_DOMAIN_RETRIEVE",
            START + 13);

    /**
     * Key value : Constant used for retrieving for UCM DB or Directory Service
     * identity source operation.
     */
    @Description(title = "Retrieve UCM Identity Source System Action Key.")
    public static final SystemActionKey UCM_IDENTITY_SOURCE_RETRIEVE = new UCMSystemActionKey(
            "UCM_IDENTITY_SOURCE_RETRIEVE",
            START + 14);

    /**
     * Key value : Constant used for retrieving for UCM user profile operation.
     */
    @Description(title = "Retrieve UCM User Profile System Action Key.")
    public static final SystemActionKey UCM_USER_PROFILE_RETRIEVE = new UCMSystemActionKey(
            "UCM_USER_PROFILE_RETRIEVE",
            START + 15);

    /**
     * Key value : Constant used for creating key for UCM process request
     * operation.
     */
    @Description(title = "Process a UCM Request.")
    public static final SystemActionKey UCM_REQUEST_PROCESS = new UCMSystemActionKey(
            "UCM_REQUEST_PROCESS",
            START + 16);

    /**
     * Key value : Constant used for creating key for UCM cancel request
     * operation.
     */
    @Description(title = "Cancel a UCM Request.")
    public static final SystemActionKey UCM_REQUEST_CANCEL = new UCMSystemActionKey(
            "UCM_REQUEST_CANCEL",
            START + 17);

    /**
     * Key value : Constant used for creating key for UCM update request
     * operation.
     */
    @Description(title = "Update a UCM Request.")
    public static final SystemActionKey UCM_REQUEST_UPDATE = new UCMSystemActionKey(
            "UCM_REQUEST_UPDATE",
            START + 18);

    /**
     * Key value : Constant used for creating key for UCM retrieve request
     * operation.
     */
    @Description(title = "Retrieve a UCM Request.")
    public static final SystemActionKey UCM_REQUEST_RETRIEVE = new UCMSystemActionKey(
            "UCM_REQUEST_RETRIEVE",
            START + 19);

    /**
     * Key value : Constant used for creating key for UCM create request
     * operation.
     */
    @Description(title = "Create a UCM Request.")
    public static final SystemActionKey UCM_REQUEST_CREATE = new UCMSystemActionKey(
            "UCM_REQUEST_CREATE",
            START + 20);

    /**
     * Key value : Constant used for creating key for UCM complete work item
     * operation.
     */
    @Description(title = "Create a UCM Request.")
    public static final SystemActionKey UCM_WORKITEM_COMPLETE = new UCMSystemActionKey(
            "UCM_WORKITEM_COMPLETE",
            START + 21);

    /**
     * Key value : Constant used for creating key for license check operation.
     */
    @Description(title = "License Check.")
    public static final SystemActionKey UCM_LICENSE_CHECK = new UCMSystemActionKey(
            "UCM_LICENSE_CHECK",
            START + 22);

    /**
     * Key value : Constant used for creating key for UCM workflow activity
     * definition.
     */
    @Description(title = "Update UCM workflow activity Action Key.")
    public static final SystemActionKey UCM_WORKFLOW_ACTIVITY_UPDATE = new UCMSystemActionKey(
            "UCM_WORKFLOW_ACTIVITY_UPDATE",
            START + 23);

    /**
     * Key value : Constant used for creating key for UCM process definition.
     */
    @Description(title = "Update UCM process definition Action Key.")
    public static final SystemActionKey UCM_PROCESS_DEFINITON_UPDATE = new UCMSystemActionKey(
            "UCM_PROCESS_DEFINITON_UPDATE",
            START + 24);
}
