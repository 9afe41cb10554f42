package com.rsa.ucm.internal.admin.impl;

import com.rsa.authmgr.internal.admin.common.rismgmt.a;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.Event;
import com.rsa.ims.messaging.FormatException;
import com.rsa.ims.messaging.consumer.EventConsumerException;
import com.rsa.ucm.internal.admin.UCMConfiguration;

public class UCMAttributeEventConsumer extends a  {
	/**
	 * This is the name of the bean that can be  
	 * looked up from the application context.
	 */
	public static final String BEAN_NAME = "UCMAttributeEventConsumer";

	/**
	 * The user configuration object used for UCM administrative operations.
	 */
	private UCMConfiguration ucmConfiguration = null;	
	/**
	 * Type of the last received operation.
	 */
	private int OPN_TYPE = -1;
	
	private final int UPDATE_OPN = 1;
	private final int DELETE_OPN = 2;

	@Override
	public void consume(Event event) throws EventConsumerException,
			FormatException {
		// The parent consume runs before any filtering. The cast requires every event delivered
		// here to be a DomainObjectEvent; any other type throws ClassCastException.
		super.consume(event);
		DomainObjectEvent e = (DomainObjectEvent) event;
		// 11 = deleted, 12 = modified
		if ((11 == e.getOperationType()) && (e.getDomainObjectName().equalsIgnoreCase("AttributeDefinition"))) {
			// OPN_TYPE must be set before deleteObject runs, because deleteObject picks its action
			// from this field and not from a parameter.
			OPN_TYPE =DELETE_OPN;
			deleteObject(e.getGUID());
		}else if ((12 == e.getOperationType()) && (e.getDomainObjectName().equalsIgnoreCase("AttributeDefinition"))){
			OPN_TYPE =UPDATE_OPN;
			deleteObject(e.getGUID());
		}
	}

	/**
	 * Only DELETE_OPN removes the UCM attribute. Exceptions thrown by the removal stay inside this
	 * method and never reach consume.
	 */
	protected void deleteObject(String guid) {
		try {
			if(OPN_TYPE == UPDATE_OPN){
				// Updates need no action
			}else if(OPN_TYPE == DELETE_OPN){
				ucmConfiguration.deleteUCMAttribute(guid);
			}				
		} catch (Exception e) {			
			
		}
	}
	
	/**
	 * Get the UCM configuration object.
	 * @return the UCM configuration
	 */
	public UCMConfiguration getUcmConfiguration() {
		return ucmConfiguration;
	}
	
	/**
	 * Set the UCM configuration object.
	 * @param ucmConfiguration the UCM configuration
	 */
	public void setUcmConfiguration(UCMConfiguration ucmConfiguration) {
		this.ucmConfiguration = ucmConfiguration;
	}
}
