/*
 * Runs after an advised method returns, treating its return value as the GUID of a new security
 * domain and its second argument as a collection of identity source GUIDs. It then adds two
 * delegable admin roles, scoped to that domain and those identity sources, while running as the
 * proxy subject.
 */
package com.rsa.ucm.internal.request.impl;

import com.rsa.common.GUID;
import com.rsa.common.PermissionType;
import com.rsa.ims.admin.AdminRole;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.admin.Permission;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.internal.common.IMSProxy;

import java.lang.reflect.Method;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;

import javax.security.auth.Subject;

import org.springframework.aop.AfterReturningAdvice;

/*
 * This class creates two default realm roles for the new security domain
 * 1. Request Approver
 * 2. Token Distributor
 * Both roles will have VIEW permission.
 * Approver will have APPROVE permission.
 * Distributor will have DISTRIBUTE permission.
 * 
 */
public class UCMRealmRoleCreationAdvice implements AfterReturningAdvice{

	@Override
	public void afterReturning(Object returnValue, Method method, Object[] args, Object target) throws Throwable {

		PermissionType view = null;
		PermissionType approve = null;
		PermissionType distribute = null;
		
		// Permission types are looked up by name among all registered types; any name not found
		// falls back to the matching constant from the request package's own PermissionType class.
		PermissionType[] allPermissions = PermissionType.getAllPermissionTypesasArray();
		for (int i = 0; i < allPermissions.length; i++) {
			PermissionType type = allPermissions[i];
			if ("VIEW_UCMREQUEST".equals(type.getName()))
				view = type;
			if ("APPROVE_UCMREQUEST".equals(type.getName()))
				approve = type;
			if ("DISTRIBUTE_UCMREQUEST".equals(type.getName()))
				distribute = type;
		}
		
		if (view == null)
			view = com.rsa.ucm.internal.request.PermissionType.VIEW_UCMREQUEST;
		if (approve == null)
			approve = com.rsa.ucm.internal.request.PermissionType.APPROVE_UCMREQUEST;
		if (distribute == null)
			distribute = com.rsa.ucm.internal.request.PermissionType.DISTRIBUTE_UCMREQUEST;
		
		final AdminRoleAdministration roleAdmin = (AdminRoleAdministration) ComponentUtils.getBean("AdminRoleAdministration");
		final GUID secDomainId = (GUID) returnValue;
		// args[1] must be a Collection of GUIDs; both roles get every identity source in it as
		// their scope.
		final GUID[] allIS = ((Collection<GUID>) args[1]).toArray(new GUID[]{});
		
		final AdminRole role = new AdminRole();
		role.setIdentitySourceScope(allIS);
		role.setSecurityDomain(secDomainId);
		// The security domain scope holds only the new domain itself.
		role.setSecurityDomainScope(new GUID[]{secDomainId});
		role.setName("Request Approver");
		role.setDescription("Grants administrative responsibility to approve,update and reject self-service provisioning requests including newuser accounts,user group membership and token requests.");
		role.setDelegable(true);
		role.setPermissions(createAdminRolePermissions(new PermissionType[]{view, approve}));
		
		IMSProxy proxy = (IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME);
		Subject subject = proxy.getSubject();
		// Any exception from the add propagates out of the advice, so if the first role fails, the
		// second is never attempted.
		SecurityContext.doAs(subject, new PrivilegedExceptionAction() {
			
			@Override
			public Object run() throws Exception {
				return roleAdmin.add(role);
			}
		});
		
		// The same AdminRole object is reused and only its name, description and permissions
		// change, so the second role keeps the first role's domain, scopes and delegable flag.
		role.setName("Token Distributor");
		role.setDescription("Grants administrative responsibility to manage token provisioning requests.Distributor also determines how to assign and deliver tokens to users.");
		role.setDelegable(true);
		role.setPermissions(createAdminRolePermissions(new PermissionType[]{view, distribute}));
		
		SecurityContext.doAs(subject, new PrivilegedExceptionAction() {
			
			@Override
			public Object run() throws Exception {
				return roleAdmin.add(role);
			}
		});
	}
	
	private Permission[] createAdminRolePermissions(PermissionType[] permissions){
		// Builds one Permission per type, in the same order; an empty input gives an empty array.
		Permission[] realmPermissions = new Permission[permissions.length];
		for(int i=0; i<permissions.length; i++) {
			Permission permission = new Permission(permissions[i]);
			realmPermissions[i] = permission;
		}
		return realmPermissions;
	}
}
