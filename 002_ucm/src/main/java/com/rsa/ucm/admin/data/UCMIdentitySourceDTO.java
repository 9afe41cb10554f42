/*
 * Carries one identity source's details to presentation. The details are an ID, two names, an
 * active status string, notes and a read-only flag. Each accessor only reads or writes one field.
 * The class is Serializable so it can be passed between tiers.
 */
package com.rsa.ucm.admin.data;

import java.io.Serializable;

/**
 * Wraps User Identity Source information for transfer to presentation.
 */
public final class UCMIdentitySourceDTO
	implements Serializable
{
	private static final long serialVersionUID = 2210443474788842856L;
	private String identitySourceID;
	private String identitySourceName;
	private String identitySourceFriendlyName;
	// Active Status of the Identity Source object.
	private String activeStatus;

	private String notes;

	/**
	 * A Java boolean, so false until setReadOnly is called.
	 */
	private boolean readOnly;

	public String getNotes() {
		return notes;
	}

	public void setNotes(String pNotes) {
		notes = pNotes;
	}

	public String getIdentitySourceFriendlyName() {
		return identitySourceFriendlyName;
	}

	public void setIdentitySourceFriendlyName(String pIdentitySourceFriendlyName) {
		identitySourceFriendlyName = pIdentitySourceFriendlyName;
	}

	public String getIdentitySourceID() {
		return identitySourceID;
	}

	public void setIdentitySourceID(String pIdentitySourceID) {
		identitySourceID = pIdentitySourceID;
	}

	public String getActiveStatus() {
		return activeStatus;
	}

	public void setActiveStatus(String pActiveStatus) {
		activeStatus = pActiveStatus;
	}

	public String getIdentitySourceName() {
		return identitySourceName;
	}

	public void setIdentitySourceName(String pIdentitySourceName) {
		identitySourceName = pIdentitySourceName;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean pReadOnly) {
		readOnly = pReadOnly;
	}

}
