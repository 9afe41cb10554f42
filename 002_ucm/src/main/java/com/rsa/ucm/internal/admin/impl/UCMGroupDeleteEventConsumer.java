package com.rsa.ucm.internal.admin.impl;

import com.rsa.authmgr.internal.admin.common.rismgmt.a;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.Event;
import com.rsa.ims.messaging.FormatException;
import com.rsa.ims.messaging.consumer.EventConsumerException;
import com.rsa.ucm.internal.admin.UCMConfiguration;

public class UCMGroupDeleteEventConsumer extends a {
	/**
	 * This is the name of the bean that can be  
	 * looked up from the application context.
	 */
	public static final String BEAN_NAME = "UCMGroupDeleteEventConsumer";

	/**
	 * The user configuration object used for UCM administrative operations.
	 */
	private UCMConfiguration ucmConfiguration = null;	

	@Override
	public void consume(Event event) throws EventConsumerException,
			FormatException {
		// The parent consume runs first. The cast requires every delivered event to be a
		// DomainObjectEvent; any other type throws ClassCastException.
		super.consume(event);
		DomainObjectEvent e = (DomainObjectEvent) event;
		// 11 = deleted
		if ((11 == e.getOperationType()) && (e.getDomainObjectName().equalsIgnoreCase("Group"))) {
			// Only deletions of objects named "Group", compared without regard to case, reach this
			// call. All other events are ignored.
			deleteObject(e.getGUID());
		}
	}

	/**
	 * setUcmConfiguration must have been called first. Any exception from the removal stays inside
	 * this method and never reaches consume.
	 */
	protected void deleteObject(String guid) {
		try {
			ucmConfiguration.deleteUCMGroup(guid);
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
