package com.rsa.ucm.internal.common;

import com.rsa.common.Description;
import com.rsa.ims.logging.auditsys.AdminActionKey;

/**
 * UCM admin action keys.
 *
 */
public class UCMAdminActionKey extends AdminActionKey {

	/** Unique serialization identifier. */
	private static final long serialVersionUID = 6458800534129932054L;


	/** Base value for the ucm action keys integer values. */
	private static final int START = 30000;
	
	
    /**
     * Action ids are START plus an offset, so these keys run from 30001 to 30008. Each id must
     * stay unique, and a new key takes the next offset: START + 9 = 30009. The Description
     * annotation supplies the audit title and message.
     */
    @Description(title = "Create a UCM Request", message = "Administrator attempted to create ucm request")
    public static final AdminActionKey UCM_REQUEST_CREATE =
    	new UCMAdminActionKey("UCM_REQUEST_CREATE", START + 1);

    
    @Description(title = "Approve a UCM Request", message = "Administrator attempted to approve a ucm request")
    public static final AdminActionKey UCM_REQUEST_APPROVE =
    	new UCMAdminActionKey("UCM_REQUEST_APPROVE", START + 2);

    
    @Description(title = "Distribute a UCM Request", message = "Administrator attempted to distribute a ucm request")
    public static final AdminActionKey UCM_REQUEST_DISTRIBUTE =
    	new UCMAdminActionKey("UCM_REQUEST_DISTRIBUTE", START + 3);

    
    @Description(title = "Reject a UCM Request", message = "Administrator attempted to reject a ucm request")
    public static final AdminActionKey UCM_REQUEST_REJECT =
    	new UCMAdminActionKey("UCM_REQUEST_REJECT", START + 4);
 
    
    @Description(title = "Cancel a UCM Request", message = "Administrator attempted to cancel a ucm request")
    public static final AdminActionKey UCM_REQUEST_CANCEL =
    	new UCMAdminActionKey("UCM_REQUEST_CANCEL", START + 5);
    
    
    @Description(title = "Update a UCM Request", message = "Administrator attempted to update a ucm request")
    public static final AdminActionKey UCM_REQUEST_UPDATE =
    	new UCMAdminActionKey("UCM_REQUEST_UPDATE", START + 6);

    @Description(title = "Change Token Pin through UCM", message = "Administrator attempted to change token pin through UCM")
    public static final AdminActionKey UCM_TOKEN_PIN_CHANGE =
    	new UCMAdminActionKey("UCM_TOKEN_PIN_CHANGE", START + 7);
    
    @Description(title = "Resend Last Mail", message = "Administrator attempted to resend the last mail")
    public static final AdminActionKey UCM_MAIL_RESEND =
    	new UCMAdminActionKey("UCM_MAIL_RESEND", START + 8);
    
    /**
     * Creates a new AdminActionKey object (for use by subclasses of this
     * class).
     * 
     * @param name
     *            The name of the action (which can be used to generate
     *            internationalized strings about the action).
     * @param id
     *            A unique integer identifier for the action.
     */
    protected UCMAdminActionKey(String name, int id) {
        // The constructor is protected, so keys are created only here or in subclasses. The name
        // and id pass to AdminActionKey unchanged.
        super(name, id);
    }
}
