/*
 * Looks up IMS domain objects for UCM and checks attribute values against patterns. Reads that
 * need raised rights run inside SecurityContext.doAs under the subject of the IMSProxy bean, while
 * getSecurityDomainsInScope works from the caller's own principal and admin roles. Beans are
 * fetched by name from ComponentUtils on each call, so no state is kept between calls. IMS
 * failures are mostly rewrapped as SystemException, UnexpectedDataStoreException or
 * InvalidArgumentException, with a few checked types passed through unchanged.
 */
package com.rsa.ucm.internal.common;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.PermissionType;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AdminRole;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.Permission;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.common.ProcessingFailedException;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IMSDomainObjectUtil {

	
	/**
	 * Fetches a principal by GUID as the IMS proxy user. GUID.UnknownGUIDTypeException is rethrown
	 * as is; any other failure, including the ProcessingFailedException that the lookup action
	 * raises for missing data or insufficient privilege, is wrapped in SystemException.
	 */
	public static Principal lookupPrincipal(GUID principalGuid) throws GUID.UnknownGUIDTypeException {

		IMSProxy imsProxy = (IMSProxy)ComponentUtils.getBean(IMSProxy.BEAN_NAME);
		Principal principal = null;
		try {
			principal = (Principal) SecurityContext.doAs(imsProxy.getSubject(),
					new GetPrincipalPrivilegedExceptionActionImpl(principalGuid));
		} catch (GUID.UnknownGUIDTypeException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemException(e);
		}
		return principal;

	}
	
	/**
	 * Checks whether a particular permission is present in the List.
	 *
	 * @param permArray The list of permissions.
	 * @param checkPermType the permission type to look for.
	 * @return true if permission exist, false otherwise
	 */
	public static boolean checkPermissions(Permission[] permArray, PermissionType checkPermType) {
		
		// Linear scan that returns on the first match; permArray must be non-null, and an empty
		// array gives false.
		for (int i = 0; i < permArray.length; i++) {
			
			if (permArray[i].getPermissionType().equals(checkPermType)) {
				return true;
			}
		}
		
		return false; 
	}

	/**
	 * Collects the security domains the current caller may act on with the given permission. Only
	 * admin roles that hold permType count; each GUID in their scope is expanded through
	 * trustedGetRelations, and a HashSet merges the results so a domain reached from two roles
	 * appears once. For example, roles scoped to {A} and {A, B}, with relations {A1} and {A1, B1},
	 * yield {A1, B1}.
	 */
	public static GUID[] getSecurityDomainsInScope(PermissionType permType) throws UnexpectedDataStoreException, DataNotFoundException {
	    
		// The current principal must be an RSAPrincipal, or the cast fails.
		GUID principalGuid = ((RSAPrincipal) SecurityContext.getCurrentPrincipal()).getGuid();

		// Get the role admin and Security Domain administration instances.
		AdminRoleAdministration adminRoleAdministration = (AdminRoleAdministration) ComponentUtils
				.getBean("AdminRoleAdministration");
		SecurityDomainAdministration securityDomainAdministration = (SecurityDomainAdministration) ComponentUtils
				.getBean("SecurityDomainAdministration");


		// Get all the admin roles associated with the principal.
		AdminRole[] adminRoles = adminRoleAdministration.getAdminRolesForPrincipal(principalGuid);
		
		// Get all the admin roles that have permissionType in permissions.
		List tempList = new ArrayList();
		for (int i = 0; i < adminRoles.length; i++) {

			// check permissions
			if (checkPermissions(adminRoles[i].getPermissions(), permType)) {

				tempList.add(adminRoles[i]);
			}
		}
		AdminRole[] adminRolesList = (AdminRole[]) tempList.toArray(new AdminRole[tempList.size()]);
		
		// Retrieve security domain GUIDs from all the admin roles.
		Set<GUID> secDomainGuids = new HashSet<GUID>();
		for (int i = 0; i < adminRolesList.length; i++) {

			GUID[] scopeList = adminRolesList[i].getSecurityDomainScope();
			if (scopeList != null) {

				for (int j = 0; j < scopeList.length; j++) {

					secDomainGuids.addAll(securityDomainAdministration.trustedGetRelations(scopeList[j]));
				}
			}
		}

		// Callers get null, not an empty array, when no role grants a scope.
		if (secDomainGuids.size() < 1) {
			return null;

		} else {
			return secDomainGuids.toArray(new GUID[secDomainGuids.size()]);
		}
	}


	// Searches all IMS groups of the identity source, keyed by typed GUID.
    public static Map getIMSGroups(GUID identitySourceGUID)throws DataNotFoundException, UnexpectedDataStoreException {
		

		Map groupsMap;

		try {

			// The group search is scoped by the top-level security domain of the identity source,
			// so that is resolved first.
			GUID securityDomainGUID = getTopLevelId(identitySourceGUID);

			final GroupAdministration groupAdmin = (GroupAdministration) ComponentUtils.getBean("GroupAdministration"); 			
            // Final copies let the anonymous action below capture these values.
            final GUID securityDomainGUID2 = securityDomainGUID;
            final GUID identitySourceGUID2;
            identitySourceGUID2 = identitySourceGUID;
            final Filter emptyFilter  = Filter.empty();
            final IMSProxy    imsProxy    = (IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME);
			// Runs as the proxy subject with an empty filter and Integer.MAX_VALUE as the limit,
			// so every group of the identity source is asked for.
			final Group[] groups = (Group[]) SecurityContext.doAs(imsProxy.getSubject(), new PrivilegedExceptionAction() {
		        public Object run() throws Exception {
		            Group[] groups = groupAdmin.search(securityDomainGUID2,true,identitySourceGUID2,emptyFilter,Integer.MAX_VALUE);
		            return groups;
		        }
		    });

			groupsMap  = new HashMap();
			for (int i = 0; i < groups.length; i++) {
				// An empty search gives an empty map; a repeated typed GUID would keep the later
				// group.
				groupsMap.put(groups[i].getGuid().getTypedGuid(), groups[i]);
			}


		} catch (DataNotFoundException e) {

			// DataNotFoundException passes through unchanged; every other failure is wrapped in
			// UnexpectedDataStoreException.
			throw e;
		} catch (Exception e) {			

			throw new UnexpectedDataStoreException("Error while getting IMS Groups", e);
		}
						
		
		return groupsMap;
	}
    
    
    /**
	 * This method is used to get the top level security domain id if the roots is specified with identity  source id.
	 *
	 * @param guid - the GUID
	 * @return the top level id
	 */	
	private static GUID getTopLevelId(GUID guid) throws DataNotFoundException {

		GUID topLevelId = null;

		try {

			SecurityDomainAdministration admin = (SecurityDomainAdministration) ComponentUtils
					.getBean("SecurityDomainAdministration");
			topLevelId = admin.trustedGetDomainRelation(guid);

		} catch (Exception e) {
			// Any failure from the lookup, whatever its type, is wrapped here in
			// UnexpectedDataStoreException.
			throw new UnexpectedDataStoreException("Error while getting top level id of identity source", e);
		}

		return topLevelId;
	}
	
	
	/**
	 * The whole value must match, since Matcher.matches is used rather than find, and null is
	 * accepted without a check. For example, with the pattern [a-z]+ the value abc passes but ab1
	 * throws InvalidArgumentException. The pattern is compiled again on every call.
	 */
	public static void validateAttributeValue(String strtolookup, String pattern) throws InvalidArgumentException {

	    if(strtolookup == null){
	    	return;
	    }
	    
		Pattern r = Pattern.compile(pattern);
		// Now create matcher object.
		Matcher m = r.matcher(strtolookup);
	 
		if (!m.matches()){
			throw new InvalidArgumentException("Invalid charcter", "INCORRECT_DATA");
		}
		
	}	
	
	
	
	/**
	 * Principal lookup run inside SecurityContext.doAs, so the bean call carries the given
	 * subject; missing data and insufficient privilege both become ProcessingFailedException.
	 */
	static class GetPrincipalPrivilegedExceptionActionImpl implements PrivilegedExceptionAction {

		PrincipalAdministration principalAdmin = null;
		GUID principalGUID = null;
		
		GetPrincipalPrivilegedExceptionActionImpl(GUID _principalGUID) {

			super();
			principalGUID = _principalGUID;
		}

		/* (non-Javadoc)
		 * @see java.security.PrivilegedExceptionAction#run()
		 */
		public Object run() throws ProcessingFailedException {

			Principal principal = null;
			try {
			
				principalAdmin = (PrincipalAdministration)ComponentUtils.getBean("PrincipalAdministration");
				
				
				principal = principalAdmin.lookup(principalGUID);
				
			} catch (InsufficientPrivilegeException e) {
				throw new ProcessingFailedException(e);			
				
			} catch (DataNotFoundException e) {
				throw new ProcessingFailedException(e);				
				
			}
		
			return principal;
		}
		
		
		
	}
}
