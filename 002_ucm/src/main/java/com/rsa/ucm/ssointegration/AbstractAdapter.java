package com.rsa.ucm.ssointegration;

import com.rsa.ucm.common.ProcessingFailedException;
import com.rsa.ucm.ssointegration.data.UCMRequest;

/**
 * Every method has a default body, so a subclass overrides only the steps it needs.
 */
public abstract class AbstractAdapter {

    /**
     * Handles the ucm request; the default does nothing and returns null.
     */
    public UCMRequest handleRequest(UCMRequest ucmRequest) throws ProcessingFailedException {
        // Callers must handle null from adapters that do not override this.
        return null;
    }

    /**
     * Sends a mail of the given type for the ucm request. The default does
     * nothing.
     * @param  mailType the type of email being generated
     * @param  ucmRequest object containing the request data
     * 
     */
    
    public void sendMail(String mailType, UCMRequest ucmRequest) {

    }

    /**
     * Pre-handles the ucm request for the self service operation this adapter
     * is subscribed to and returns a status code.
     * 
     */
    public int preHandleRequest(UCMRequest ucmRequest) throws ProcessingFailedException {
        // Adapters that do not override this always report 3.
        return 3;
    }
    
    /**
     * Post-handles the ucm request. The default does nothing.
     * 
     */
    public void postHandleRequest(UCMRequest ucmRequest) {
    }
    
}
