/*
 * Decides whether the current caller may perform a request operation on a given security domain
 * and identity source. The system subject is always allowed. Otherwise each admin role of the
 * calling principal is tested in turn. The call is allowed by the first role that is a super-admin
 * role, or that holds a matching permission and covers both the domain and the identity source.
 * Data store failures become processing-failure exceptions, and any other error becomes a system
 * exception.
 */
package com.rsa.ucm.internal.request.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.AdminRole;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.admin.Permission;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.common.ProcessingFailedException;
import com.rsa.ucm.internal.request.RequestAuthorization;

public class RequestAuthorizationImpl implements RequestAuthorization {

	public boolean checkAcessAndScope(GUID securityDomainID, GUID identitySourceID, String operation, boolean isCancelOperation) throws ProcessingFailedException {
		// The system subject skips the role lookup, so none of the permission or scope checks
		// below apply to it.
		if(SecurityContext.isSystem(SecurityContext.getCurrentSubject())) 
			return true;
		
		try {
			RSAPrincipal principal = (RSAPrincipal)SecurityContext.getCurrentPrincipal();
			GUID currentUser = principal.getGuid();
			// A principal without a GUID cannot have its roles looked up, so it is denied.
			if(currentUser == null)
				return false;
			
			AdminRoleAdministration adminRoleAdmin = (AdminRoleAdministration)ComponentUtils.getBean("AdminRoleAdministration");
			AdminRole[] roles = adminRoleAdmin.getAdminRolesForPrincipal(currentUser);
			AdminRole role = null;
			for(int i=0; i<roles.length; i++) {
				role = roles[i];
				if(role.isSuperAdminRole()) {
					return true;
				}
					
				// A failing check moves on to the next role, so all three checks must pass within
				// the same role; a permission from one role never combines with the scope of
				// another.
				if(!checkPermissions(role.getPermissions(),operation))
					continue;
				
				if(!checkSecDomainScope(role.getSecurityDomainScope(),securityDomainID, isCancelOperation))
					continue;
									
				if(!checkIdentitySourceScope(role.getIdentitySourceScope(),identitySourceID))
					continue;
								
				return true;
			}
			return false;
		} catch (UnexpectedDataStoreException e) {
			throw new ProcessingFailedException(e.getMessage(),"UNEXPECTED_DATASORE_FAILURE");
		}  catch (DataNotFoundException e) {
			throw new ProcessingFailedException(e);
		} catch (Exception e) {
			throw new SystemException(e);
		}
	}

	
	/**
	 * @param permissions
	 * @param operation 
	 * @return whether the permissions allow the operation
	 */
	private boolean checkPermissions(Permission[] permissions, String operation) {
		
		// Operation names are compared case-sensitively and operation must not be null; any other
		// name, for example "view", is denied.
		if(operation.equals("VIEW"))
		    return checkViewPermissions(permissions);
		else if(operation.equals("APPROVE"))
			return checkApprovePermissions(permissions);
		else if(operation.equals("DISTRIBUTE"))
		    return checkDistributePermissions(permissions);
		else if(operation.equals("CANCEL"))
			return checkCancelPermissions(permissions);

		return false;
	}
	
	private boolean checkViewPermissions(Permission[] permissions) {
		
		for(int i=0; i<permissions.length; i++) {
			if(permissions[i].getPermissionType().getName().equals("VIEW_UCMREQUEST"))
				return true;
		}
		// Approve, distribute or cancel permission also implies view, so a role holding only
		// CANCEL_UCMREQUEST passes a VIEW check.
		return checkApprovePermissions(permissions) || checkDistributePermissions(permissions) || checkCancelPermissions(permissions); 
	}
	
	private boolean checkApprovePermissions(Permission[] permissions) {
		
		for(int i=0; i<permissions.length; i++) {
			if(permissions[i].getPermissionType().getName().equals("APPROVE_UCMREQUEST"))
				return true;
		}
		return false;
	}
	
	private boolean checkDistributePermissions(Permission[] permissions){
		
		for(int i=0; i<permissions.length; i++) {
			if(permissions[i].getPermissionType().getName().equals("DISTRIBUTE_UCMREQUEST"))
				return true;
		}
		return false;
	}
		
	private boolean checkCancelPermissions(Permission[] permissions){

		for(int i=0; i<permissions.length; i++) {
			if(permissions[i].getPermissionType().getName().equals("CANCEL_UCMREQUEST"))
				return true;
		}
		return false;
	}
	
	
	/**
	 * @param identitySourceScope
	 * @param identitySourceID
	 * @return whether the identity source is in the scope
	 */
	private boolean checkIdentitySourceScope(GUID[] identitySourceScope, GUID identitySourceID) {

		for(int i=0; i<identitySourceScope.length; i++) {
			// Matches by comparing the string IDs of the GUIDs; an empty scope array denies, and
			// identitySourceID must not be null.
			if(identitySourceScope[i].getId().equals(identitySourceID.getId()))
				return true;
		}
		return false;
	}

	
	/**
	 * @param securityDomainScope
	 * @param securityDomainID
	 * @param isCancel
	 * @return whether the security domain is related to the scope
	 * @throws ProcessingFailedException
	 */
	private boolean checkSecDomainScope(GUID[] securityDomainScope, GUID securityDomainID, boolean isCancel) throws ProcessingFailedException {
		// Cancel operations are not restricted by security domain, only by permission and identity
		// source scope.
		if(isCancel)
			return true;
		
		try {
			SecurityDomainAdministration securityDomainAdministration = (SecurityDomainAdministration)ComponentUtils.getBean("SecurityDomainAdministration");
			boolean found = false;
			for(int i=0; i<securityDomainScope.length; i++) {
				
				// A role covers the target domain when the target is among the relations returned
				// for any domain in its scope. The lookup runs once per scope entry until one
				// matches, and an empty scope denies.
				found = securityDomainAdministration.trustedGetRelations(securityDomainScope[i]).contains(securityDomainID);
				if(found)
					return true;
			}
			return false;
		} catch (UnexpectedDataStoreException e) {
			throw new ProcessingFailedException(e.getMessage(),"UNEXPECTED_DATASORE_FAILURE");
		} catch (Exception e) {
			throw new SystemException(e);
		}
	}

}
