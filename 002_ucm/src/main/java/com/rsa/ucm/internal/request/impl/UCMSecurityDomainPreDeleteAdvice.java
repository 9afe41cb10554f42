/*
 * Spring before-advice that stops a security domain from being deleted while request records still
 * exist for it. It takes the domain GUID from the advised call's first argument and looks up the
 * domain. As the subject from the IMSProxy bean, it lists the identity sources under the domain's
 * top-level id. For each source, it asks the request handler for at most one request with status
 * 1. A hit adds "REQUEST" to the dependency list, and validateDependencies turns a non-empty list
 * into an ObjectInUseException. A domain with no identity sources is rejected outright.
 */
package com.rsa.ucm.internal.request.impl;

import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.common.ProcessingFailedException;
import com.rsa.ucm.internal.common.IMSProxy;
import com.rsa.ucm.internal.request.RequestHandler;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.lang.reflect.Method;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.Subject;

import org.springframework.aop.MethodBeforeAdvice;

public class UCMSecurityDomainPreDeleteAdvice implements MethodBeforeAdvice
{
	/**
	 * Wraps the request-handler query in a privileged action so it can run under
	 * SecurityContext.doAs with the proxy subject; run simply returns the UCMRequest[] built by
	 * getRequests.
	 */
	private class GetUCMRequestsPrivilegedExceptionActionImpl implements PrivilegedExceptionAction
	{
		String identitySourceID = null;
		String securityDomainID = null;
		Filter statusFilter = null; // filter on request status
		int limit;
				
		GetUCMRequestsPrivilegedExceptionActionImpl
			(String identitySourceID, String securityDomainID, Filter statusFilter, int limit)
		{
			super();
			this.identitySourceID = identitySourceID;
			this.securityDomainID = securityDomainID;
			this.statusFilter = statusFilter;
			this.limit = limit;
		}
		
		public UCMRequest[] getRequests
			() throws ProcessingFailedException, InsufficientPrivilegeException, InvalidArgumentException
		{
			// Passes false and two empty filters, so the query is narrowed only by identity source
			// id, domain id, status filter and the row limit.
			return getRequestHandler().getUCMRequests(false, Filter.empty(), Filter.empty(),
					identitySourceID, securityDomainID, statusFilter, limit);
		}
		
		public Object run() throws Exception
		{
			return getRequests();
		}
		
	} // class GetUCMRequestsPrivilegedExceptionActionImpl
	
	/**
	 * Label added to the dependency list when the domain still has matching requests; it is passed
	 * on as the object array of the ObjectInUseException.
	 */
	public static String REQUEST = "REQUEST";
	
	@SuppressWarnings("unchecked")
	public void before(
			final Method method, final Object[] args, final Object target)
		throws Throwable
	{
		final List dependencies = new ArrayList();
		
		// The advised method's first argument must be the GUID of the domain being deleted; any
		// other type fails here with ClassCastException.
		final GUID guid = (GUID) args[0];
		
		if (guid == null)
			throw new InvalidArgumentException
				("Invalid security domain GUID was received.", 
				 "SECDOMAIN_DELETE_BEFORE_ADVICE_INVALID_GUID");
		
		SecurityDomainAdministration securityDomainAdmin = 
			(SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");
		
		final IdentitySourceAdministration identitySourceAdministration = 
			(IdentitySourceAdministration) ComponentUtils.getBean("IdentitySourceAdministration");
		
		final SecurityDomain domain = securityDomainAdmin.lookup(guid);
		
		Subject subject = ((IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME)).getSubject();
		
		final GUID domainTopLevelId = domain.getTopLevelId();

		// Runs the identity-source lookup as the proxy subject rather than the current caller.
		final IdentitySource[] sources = (IdentitySource[]) SecurityContext.doAs(subject, 
			new PrivilegedExceptionAction()
		{
			public Object run() throws Exception {
				return identitySourceAdministration.getIdentitySources(domainTopLevelId);	
			}			
		});
		
		if (sources != null && sources.length > 0)
		{
			Filter filter = Filter.equal("STATUS", 1);
			
			// One matching request is enough to block the delete, so each query is capped at a
			// single row.
			int limit = 1;
			
			// Stops at the first source that has a match, so "REQUEST" is added at most once.
			for (int i = 0; i < sources.length; i++)
			{
				if (((UCMRequest[]) SecurityContext.doAs(subject,
						new GetUCMRequestsPrivilegedExceptionActionImpl
							(sources[i].getGuid().getTypedGuid(), guid.getTypedGuid(), filter, limit))).length > 0)
				{
					dependencies.add(REQUEST);
					break;
				}
			}
			
			// Returns normally only when no dependency was found, letting the delete go ahead.
			validateDependencies(guid, dependencies);
			
		} else {
			// A null or empty source array means the domain cannot be checked, so the delete is
			// refused.
			throw new InvalidArgumentException("Identity sources are not found", "IDENTITY_SOURCE_NOT_FOUND");
		}			
	}
	
	/**
	 * Copies the collected labels into a String[] that the exception carries alongside its message
	 * and key.
	 */
	private void validateDependencies(GUID domainId, List dependencies) throws ObjectInUseException
	{
		if (!dependencies.isEmpty())
		{
			String[] objectsArray = (String[]) dependencies.toArray(new String[dependencies.size()]);
			throw new ObjectInUseException("UCM domain objects must be emptied from the " +
				"security domain before it could be deleted: " + domainId.toString(),
				"SECURITY_DOMAIN_CANNOT_DELETE_NONEMPTY_DOMAIN", objectsArray);
		}
	}
	
	private RequestHandler getRequestHandler()
	{
		return (RequestHandler) ComponentUtils.getBean("RequestHandler");
	}
	
}
