package com.rsa.ucm.internal.admin.impl;

import com.rsa.authmgr.internal.admin.common.rismgmt.a;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.Event;
import com.rsa.ims.messaging.FormatException;
import com.rsa.ims.messaging.consumer.EventConsumerException;
import com.rsa.ucm.internal.admin.UCMConfiguration;

/**
 * The Class UCMUnlinkIdentitySourceEventConsumer.
 *
 */
public class UCMUnlinkIdentitySourceEventConsumer extends a {
	
    /**
     * The bean is registered under this string, which differs from the class name, so lookups must
     * use this value.
     */
    public static final String BEAN_NAME = "IdentitySourceDeleteEventConsumer";
    
    /** The UCM configuration. */
    private UCMConfiguration ucmConfiguration = null;
    
    /* (non-Javadoc)
     * @see com.rsa.ims.messaging.consumer.EventConsumer#consume(com.rsa.ims.messaging.Event)
     */
    public void consume(Event event) throws EventConsumerException, FormatException {
        // The superclass handles every event first, before the operation and object-type filter
        // below.
        super.consume(event);

        //this event is expected as DomainObjectEvent and the domain object type can be RealmDomain.
        DomainObjectEvent domEvent = (DomainObjectEvent)event;
        // operation type 12 is an unlink
        if (12 == domEvent.getOperationType() && domEvent.getDomainObjectName().equalsIgnoreCase("RealmDomain")) {
        	// Only operation type 12 on a "RealmDomain" object starts an unlink. The name match
        	// ignores case, and other events are ignored.
        	unlinkIdentitySource(domEvent.getGUID());
        }
    } 
    
    /**
     * Update ucm identity source to unlink as the domain is unlinked from ucm.
     * @param GUID Identity Source GUID
     */
    protected void unlinkIdentitySource(String GUID) {
    	
        // Any exception from the unlink is caught and dropped, so consume never fails because of
        // it.
        try {
        	// unlink ucm identity source
        	ucmConfiguration.unlinkUCMIdentitySource(GUID);
        	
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
