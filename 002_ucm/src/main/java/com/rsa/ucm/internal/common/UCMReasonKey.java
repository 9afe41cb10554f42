/*
 * Defines reason keys for UCM audit records, one static constant per failure cause. Each is built
 * from a key string equal to its constant name, and its Description annotation carries a readable
 * title. The constants are created once, when the class is first loaded.
 */
package com.rsa.ucm.internal.common;

import com.rsa.common.Description;
import com.rsa.ims.logging.auditsys.ReasonKey;

public class UCMReasonKey extends ReasonKey {
    
    private static final long serialVersionUID = 2405079183073283670L;
    
    @Description(title = "Feature found is not licensed")
    public static final ReasonKey SMS_FEATURE_NOT_LICENSED = 
         new UCMReasonKey("SMS_FEATURE_NOT_LICENSED");

	@Description(title = "Invalid argument")
	public static final ReasonKey UCM_INVALID_ARGUMENT_EXCEPTION = 
		new UCMReasonKey("UCM_INVALID_ARGUMENT_EXCEPTION");


	@Description(title = "Processing failed")
	public static final ReasonKey UCM_PROCESSING_FAILED_EXCEPTION = 
		new UCMReasonKey("UCM_PROCESSING_FAILED_EXCEPTION");


	@Description(title = "Required Data Not FoundAttempt failed due to insufficient administrative permission(s")
	public static final ReasonKey UCM_DATA_NOT_FOUND_EXCEPTION = 
		new UCMReasonKey("UCM_DATA_NOT_FOUND_EXCEPTION");


	@Description(title = "Unknown host")
	public static final ReasonKey UCM_UNKNOWN_HOST_EXCEPTION = 
		new UCMReasonKey("UCM_UNKNOWN_HOST_EXCEPTION");


	@Description(title = "Invalid GUID")
	public static final ReasonKey UCM_INVALID_GUID_EXCEPTION = 
		new UCMReasonKey("UCM_INVALID_GUID_EXCEPTION");	
	

    @Description(title = "Token Provisioning Feature not licensed")
    public static final ReasonKey UCM_TOKEN_PROVISIONING_NOT_LICENSED = 
         new UCMReasonKey("UCM_TOKEN_PROVISIONING_NOT_LICENSED");
    

    @Description(title = "Selfservice Feature Not Licensed")
    public static final ReasonKey UCM_SELFSERVICE_NOT_LICENSED = 
         new UCMReasonKey("UCM_SELFSERVICE_NOT_LICENSED");
    
    @Description(title = "UCM workflow processing exception")
    public static final ReasonKey UCM_WORKFLOW_EXCEPTION = 
         new UCMReasonKey("UCM_WORKFLOW_EXCEPTION");
    
    @Description(title = "Duplicate data")
    public static final ReasonKey UCM_DUPLICATE_DATA_EXCEPTION = 
         new UCMReasonKey("UCM_DUPLICATE_DATA_EXCEPTION");
    
    
    /**
     * Protected, so new keys come only from this class, its subclasses or this package; the key
     * string goes straight to ReasonKey.
     */
    protected UCMReasonKey(String keyString) {
        super(keyString);
    }
}
