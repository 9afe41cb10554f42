// Stands in for the Workpoint engine class com.workpoint.client.ClientContext.
package com.workpoint.client;

import java.rmi.RemoteException;
import java.util.Collections;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * A session with the engine. open() logs in through JAAS with the module's own login module;
 * afterwards the resource id is the login user name.
 */
public class ClientContext {
	private static final String LOGIN_MODULE = "com.rsa.ucm.internal.workflow.WpLoginModule";

	private String resourceID;

	public static ClientContext createEJBContext() {
		return new ClientContext();
	}

	/** dbName is not used: the stand-in has one in-memory store. */
	public void open(String dbName, final String user, final String password)
			throws RemoteException, LoginException {
		Configuration config = new Configuration() {
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return new AppConfigurationEntry[] { new AppConfigurationEntry(LOGIN_MODULE,
						LoginModuleControlFlag.REQUIRED, Collections.<String, Object>emptyMap()) };
			}
		};
		LoginContext login = new LoginContext("WorkPoint", new Subject(), callbacks -> {
			for (Callback callback : callbacks) {
				if (callback instanceof NameCallback) {
					((NameCallback) callback).setName(user);
				} else if (callback instanceof PasswordCallback) {
					((PasswordCallback) callback).setPassword(password == null ? null : password.toCharArray());
				} else {
					throw new UnsupportedCallbackException(callback);
				}
			}
		}, config);
		login.login();
		resourceID = user;
	}

	public boolean isOpen() {
		return resourceID != null;
	}

	public void close() {
		resourceID = null;
	}

	public String getResourceID() {
		return resourceID;
	}
}
