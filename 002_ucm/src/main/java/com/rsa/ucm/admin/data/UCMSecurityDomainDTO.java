/*
 * Carries one security domain's details to presentation. The details are an ID, two names, an
 * active status string, notes, the ID of the owning realm, and the policies that apply to the
 * domain as policy-type/GUID pairs. Each accessor only reads or writes one field, with no checks.
 */
package com.rsa.ucm.admin.data;

import com.rsa.admin.data.PolicyTypeGuidPair;

import java.io.Serializable;

/**
 * User Identity DTO for the Security Domain.
 */
public final class UCMSecurityDomainDTO implements Serializable
{
	private static final long serialVersionUID = -4625409526498329650L;
	private String securityDomainID;
	private String securityDomainName;
	private String securityDomainFriendlyName;
	// Active Status of the securitydomain object.
	private String activeStatus;
	/**
	 * Null until set. The array is stored and returned by reference, so a caller's later edits
	 * show through.
	 */
	private PolicyTypeGuidPair[] policies;
	private String notes;
	/**
	 * Null until setRealmID is called.
	 */
	private String realmID = null;

	public PolicyTypeGuidPair[] getPolicies() {
		return policies;
	}

	public void setPolicies(PolicyTypeGuidPair[] pPolicies) {
		policies = pPolicies;
	}

	public String getSecurityDomainFriendlyName() {
		return securityDomainFriendlyName;
	}

	public void setSecurityDomainFriendlyName(String pSecurityDomainFriendlyName) {
		securityDomainFriendlyName = pSecurityDomainFriendlyName;
	}

	public String getSecurityDomainID() {
		return securityDomainID;
	}

	public void setSecurityDomainID(String pSecurityDomainID) {
		securityDomainID = pSecurityDomainID;
	}
	/**
	 * Returns the status string exactly as it was set. Nothing here limits which values it may
	 * hold.
	 */
	public String getActiveStatus() {
		return activeStatus;
	}

	public void setActiveStatus(String pActiveStatus) {
		activeStatus = pActiveStatus;
	}


	public String getSecurityDomainName() {
		return securityDomainName;
	}

	public void setSecurityDomainName(String pSecurityDomainName) {
		securityDomainName = pSecurityDomainName;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String pNotes) {
		notes = pNotes;
	}

	public String getRealmID() {
		return realmID;
	}

	public void setRealmID(String pRealmID) {
		realmID = pRealmID;
	}

}
