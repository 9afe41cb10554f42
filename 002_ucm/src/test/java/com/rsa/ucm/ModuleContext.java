package com.rsa.ucm;

import com.rsa.ims.admin.Principal;
import com.rsa.ims.host.HostStore;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;
import java.security.PrivilegedExceptionAction;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The module loaded in the host's stand-in without its licence bean file, so
 * that tests reach the work behind the licence checks.
 */
public final class ModuleContext {

	private static ClassPathXmlApplicationContext context;

	private ModuleContext() {
	}

	/**
	 * Synchronized so that concurrent first calls build only one context. Every later call reuses
	 * it, so all tests share its beans and data.
	 */
	public static synchronized ClassPathXmlApplicationContext get() {
		if (context == null) {
			context = new ClassPathXmlApplicationContext("host-beans.xml", "ucm-beans.xml");
		}
		return context;
	}

	public static Object bean(String name) {
		return get().getBean(name);
	}

	/** Runs the action as the user with this login. */
	public static Object as(String login, PrivilegedExceptionAction action) throws Exception {
		get();
		// get() has run before this, so the host beans have been loaded before the store is read.
		Principal p = HostStore.getInstance().findPrincipalByUserID(login);
		// The subject carries only the user id and guid. The other two principal fields are null.
		return SecurityContext.doAs(SecurityContext.getSubject(new RSAPrincipal(p.getUserID(), p.getGuid(), null, null)), action);
	}
}
