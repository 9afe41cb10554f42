package com.rsa.ucm.internal.admin.impl;

import com.rsa.authmgr.internal.admin.common.rismgmt.a;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.Event;
import com.rsa.ims.messaging.FormatException;
import com.rsa.ims.messaging.consumer.EventConsumerException;
import com.rsa.ucm.internal.admin.UCMConfiguration;

/**
 * Handles delete event for Domains in UCM.
 *
 */
public class UCMSecurityDomainDeleteEventConsumer extends a {

    public static final String BEAN_NAME = "UCMSecurityDomainDeleteEventConsumer";
    
    /** The UCM configuration. */
    private UCMConfiguration ucmConfiguration = null;
    
    /* (non-Javadoc)
     * @see com.rsa.ims.messaging.consumer.EventConsumer#consume(com.rsa.ims.messaging.Event)
     */
    public void consume(Event event) throws EventConsumerException, FormatException {
        // The superclass handles every event first, before the operation and object-type filter
        // below.
        super.consume(event);

        //this event is expected as DomainObjectEvent and the domain object type can be SecurityDomain.
        DomainObjectEvent domEvent = (DomainObjectEvent)event;
        // operation type 11 is a deletion
        if (11 == domEvent.getOperationType() && domEvent.getDomainObjectName().equalsIgnoreCase("SecurityDomain")) {
        	// Only operation type 11 on a "SecurityDomain" object starts a delete. The name match
        	// ignores case, and any other event is passed over without action.
        	deleteSecurityDomain(domEvent.getGUID());
        }
    } 
    
    /**
     * Deletes the ucm security domain; failures are ignored.
     * @param GUID Security Domain GUID
     */
    protected void deleteSecurityDomain(String GUID) {
    	
        // Any exception from the delete is caught and dropped, so a failed delete never reaches
        // the caller of consume.
        try {
        	// delete ucm security domain
        	ucmConfiguration.deleteUCMSecurityDomain(GUID);
        	
        } catch(Exception ex) {
        	// do nothing
        }
        
        return;
    }

	/**
	 * @return the ucmConfiguration
	 */
	public UCMConfiguration getUcmConfiguration() {
		return ucmConfiguration;
	}

	/**
	 * @param ucmConfiguration the ucmConfiguration to set
	 */
	public void setUcmConfiguration(UCMConfiguration ucmConfiguration) {
		this.ucmConfiguration = ucmConfiguration;
	}
  
}
