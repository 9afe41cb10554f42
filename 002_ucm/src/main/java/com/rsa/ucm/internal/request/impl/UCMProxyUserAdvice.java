/*
 * Spring before-advice that stops the advised call when any argument is an IMSGUID whose ID equals
 * the GUID ID of the proxy subject's first principal. It throws InvalidArgumentException before
 * the target runs. Other argument types are ignored, and a null argument array passes.
 */
package com.rsa.ucm.internal.request.impl;

import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.RSAPrincipal;
import com.rsa.ucm.internal.common.IMSProxy;

import java.lang.reflect.Method;

import javax.security.auth.Subject;

import org.springframework.aop.MethodBeforeAdvice;

public class UCMProxyUserAdvice implements MethodBeforeAdvice {


	public void before(Method method, Object[] args, Object target) throws Throwable {
		IMSProxy proxy = (IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME);
		Subject proxySubject = proxy.getSubject();
		String proxyPrincipalID = ((RSAPrincipal)proxySubject.getPrincipals().iterator().next()).getGuid().getId();
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				if (args[i] instanceof IMSGUID && ((IMSGUID)(args[i])).getId().equals(proxyPrincipalID)) {
					throw new InvalidArgumentException( "This user is required for UCM.", "PROXY_USER_CANNOT_DELETE");	
				}
			}
		}
	}

}
