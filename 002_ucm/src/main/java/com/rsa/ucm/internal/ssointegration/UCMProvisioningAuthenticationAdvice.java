/*
 * Before-advice on Validator beans that checks who may submit a request whenever validateRequest
 * is called. Six listed operation ids are exempt. For any other operation, an anonymous caller is
 * audit-logged and rejected. When the request has no work items, the principal from its created-by
 * GUID must exist and be enabled and unlocked. The caller must then be a system or super admin, or
 * that same principal. All other calls pass without checks.
 */
package com.rsa.ucm.internal.ssointegration;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.internal.common.UCMSystemActionKey;
import com.rsa.ucm.ssointegration.Validator;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.lang.reflect.Method;

import org.springframework.aop.MethodBeforeAdvice;

/**
 * UCM-specific implementation
 */

public class UCMProvisioningAuthenticationAdvice implements MethodBeforeAdvice 
{
	// ********** Data Members ***************************************************

	protected static AuditLog audSysLogger = AuditLogFactory
	.getLog(UCMProvisioningAuthenticationAdvice.class);
	
	/**
	 * Injected through setAuthorization; consulted only for the system-or-super-admin shortcut.
	 */
	private Authorization authorization;

	/**
	 * Returns false for the six listed ids, compared after trimming, which turns off the caller
	 * checks; e.g. " ENR " trims to "ENR" and gives false. The id is expected to be non-null,
	 * since trim is called on it.
	 */
	private boolean checkSelfServiceOperation(UCMRequest req) 
	{
		boolean check = true;
		String ssoId = req.getSelfServiceOperationID();
		
		if (ssoId.trim().equals("ENR"))
			check = false;
		else if (ssoId.trim().equals("ENRSWTKN"))
			check = false;
		else if (ssoId.trim().equals("ENRHWTKN"))
			check = false;
		else if (ssoId.trim().equals("ENRSMSTKN"))
			check = false;
		else if (ssoId.trim().equals("ACTTKN"))
			check = false;
		else if (ssoId.trim().equals("ACTREPTKN"))
			check = false;
	
		return check;		
	}

	public void before(Method method, Object[] args, Object target) throws Throwable 
	{
		
		UCMRequest req;
		
		boolean ssocheck = false;
		
		String methodName = method.getName().trim();
		
		boolean provisioning = false;
		
		// only validateRequest calls on a Validator are checked
		if (target instanceof Validator && methodName.equals("validateRequest"))
		{
			try 
			{
				// A first argument that is not a UCMRequest is reported as
				// InvalidArgumentException with key INCORRECT_DATA.
				req = (UCMRequest) args[0];
				// A request with a null or empty work-item array is treated as provisioning and
				// gets the account checks below.
				if ((req.getWorkitem() == null) || (req.getWorkitem().length < 1) )
					provisioning = true; 
				ssocheck = checkSelfServiceOperation(req); 
			}
			catch (ClassCastException e) 
			{
				throw new InvalidArgumentException
				( "Authentication Error, UCMRequest is expected as an input argument",
					"INCORRECT_DATA" );
			}		
			
			if(ssocheck)
			{
				// The failure is written to the audit log before the exception is thrown.
				if (SecurityContext.isAnonymous(SecurityContext.getCurrentPrincipal())) {
						audSysLogger.logSystemEvent(UCMSystemActionKey.UCM_REQUEST_CREATE,
						Result.FAIL, ReasonKey.AUTHN_METHOD_FAILED, new String[0]);
					throw new InvalidArgumentException(
							"Anonymous User cannot perform current SelfService Operation",
							"ACCESS_DENIED");
				}
				else 
					if (provisioning)
					{
						PrincipalAdministration ADMINISTRATION = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
		
						Principal princ;
						GUID guid = req.getCreatedByGuid();
						if(guid == null)
							throw new InvalidArgumentException
								("Provisionee's account not specified","INVALID_GUID");
						try
						{
							// trustedLookup's DataNotFoundException is mapped to
							// InvalidArgumentException with key PRINCIPAL_NOT_FOUND.
							princ = ADMINISTRATION.trustedLookup(guid);
						}
						catch(DataNotFoundException e)
						{
							throw new InvalidArgumentException
								("Provisionee's account not found by GUID: " + guid.getTypedGuid(),"PRINCIPAL_NOT_FOUND");
						}
						if (!princ.isEnabled())
								throw new InvalidArgumentException(
									"Provisionee's account is disabled","AUTHN_FAILURE_DISABLED");
						
						if (princ.isLockoutFlag())
								throw new InvalidArgumentException(
									"Provisionee's account is locked","AUTHN_FAILURE_LOCKED");
	
						// Admins pass at once; anyone else passes only if the account GUID equals
						// the current principal's GUID.
						if ( authorization.isSystemOrSuperAdmin() )
							return;
						else 
						{	
							if (guid.equals(((RSAPrincipal) SecurityContext.getCurrentPrincipal()).getGuid()))
								return;
							else
							throw new InvalidArgumentException(
								"User have no privilege to perform this SelfService Operation","ACCESS_DENIED");				
						}					
					}
					else
						return;
			}
			else 
				return;
		}
		else
			return;
	}

	public UCMProvisioningAuthenticationAdvice() 
	{
	}

	

	/**
	 * Must be set before before runs, since the admin check uses this field.
	 */
	public void setAuthorization(Authorization authorization) {
		this.authorization = authorization;
	}

		
}
