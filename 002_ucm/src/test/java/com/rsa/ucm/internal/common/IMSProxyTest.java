package com.rsa.ucm.internal.common;

import static org.junit.Assert.assertEquals;

import com.rsa.security.RSAPrincipal;
import com.rsa.ucm.ModuleContext;
import org.junit.Test;

public class IMSProxyTest {

	@Test
	public void resolvesTheProxyUserFromTheConfiguration() {
		IMSProxy proxy = (IMSProxy) ModuleContext.bean(IMSProxy.BEAN_NAME);
		RSAPrincipal p = (RSAPrincipal) proxy.getSubject().getPrincipals().iterator().next();
		assertEquals("ucmproxy", p.getGuid().getId());
		assertEquals("ucmproxy", p.getName());
	}
}
