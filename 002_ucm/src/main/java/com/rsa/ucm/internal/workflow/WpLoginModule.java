/*
 * JAAS login module that accepts one account: the workflow command client user and password held
 * in the WorkflowAuthenticationInfo bean. initialize fetches that bean plus the password handler,
 * locator and key manager beans; login collects name and password through the callback handler and
 * compares them with the stored values, either directly or after hashing. commit, abort and logout
 * follow the two-phase JAAS protocol, using succeeded and commitSucceeded to track progress and
 * wiping the kept credentials at each end state.
 */
package com.rsa.ucm.internal.workflow;

import com.rsa.ims.authn.AuthenticationObjectLocator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.utils.PasswordHandler;
import com.rsa.ucm.internal.common.WorkflowAuthenticationInfo;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class WpLoginModule implements LoginModule {

	private CallbackHandler callbackHandler;
	private static final TraceLog TRACE_LOG = TraceLog
			.getTraceLogger(WpLoginModule.class);
	/**
	 * succeeded records a passed login and commitSucceeded a later successful commit; abort uses
	 * both to choose how to undo.
	 */
	private boolean succeeded = false;
	private boolean commitSucceeded = false;
	private String username;
	private char[] password;
	private WorkflowAuthenticationInfo info;
	private PasswordHandler passwordHandler;
	private AuthenticationObjectLocator authenticationObjectLocator;
	private KeyManager keyManager;

	public void initialize(Subject subject, CallbackHandler callbackHandler,
			Map sharedState, Map options) {

		this.callbackHandler = callbackHandler;
		info = (WorkflowAuthenticationInfo) ComponentUtils
				.getBean(WorkflowAuthenticationInfo.BEAN_NAME);
		passwordHandler = (PasswordHandler) ComponentUtils
				.getBean("PasswordHandler");
		authenticationObjectLocator = (AuthenticationObjectLocator) ComponentUtils
				.getBean("AuthenticationObjectLocator");
		keyManager = (KeyManager) ComponentUtils.getBean("KeyManager");

	}

	public boolean login() throws LoginException {

		// A handler is required because credentials arrive only through callbacks.
		if (callbackHandler == null) {
			throw new LoginException("No CallbackHandler specified.");
		}

		Callback[] callbacks = new Callback[2];
		callbacks[0] = new NameCallback("username: ");
		callbacks[1] = new PasswordCallback("password: ", false);

		try {
			callbackHandler.handle(callbacks);
			username = ((NameCallback) callbacks[0]).getName();
			char[] tmpPassword = ((PasswordCallback) callbacks[1])
					.getPassword();
			// A null password from the handler is treated as empty.
			if (tmpPassword == null) {

				tmpPassword = new char[0];
			}
			// The password is copied before clearPassword on the callback wipes the handler's
			// array.
			password = new char[tmpPassword.length];
			System.arraycopy(tmpPassword, 0, password, 0, tmpPassword.length);
			((PasswordCallback) callbacks[1]).clearPassword();
		} catch (IOException e) {
			throw new LoginException(
					"Error: "
							+ e.toString()
							+ " This error occurred while attempting to retrieve user and password from the WorkPoint Server.");
		} catch (UnsupportedCallbackException e) {
			throw new LoginException("Error: "
					+ e.getCallback().toString()
					+ " not available to get authentication information.");
		}
		String providedPassword = new String(password);

		authenticationObjectLocator.getConfig()
				.getPasswordHistoryHashAlgorithm();
		boolean getAlgorithmAndPassword = true;
		// If the handler can split the input into algorithm and password, the input is compared as
		// a plain string with the stored value in the else branch; otherwise it is hashed with the
		// key manager and compared.
		try {
			passwordHandler
					.getAlgorithmAndPassword(providedPassword);
		} catch (Exception e) {
			// the provided password is not in hashed form
			getAlgorithmAndPassword = false;
		}
		if (!getAlgorithmAndPassword) {
			// hash the provided password and compare it with the stored one
			boolean passwordmatched = passwordHandler.hashAndCompare(
					providedPassword, info.getCmdClientPassword(), keyManager);

			if (username.equals(info.getCmdClientUser()) && passwordmatched) {
				succeeded = true;

			} else {
				// On mismatch the username and password copy are wiped before FailedLoginException
				// is thrown, so a failed attempt keeps no credentials; login never returns false.
				succeeded = false;
				username = null;
				clearPassword();
				throw new FailedLoginException("Password Incorrect");
			}
		} else {
			if (providedPassword.equals(info.getCmdClientPassword())
					&& username.equals(info.getCmdClientUser())) {
				succeeded = true;

			} else {
				succeeded = false;
				username = null;
				clearPassword();
				throw new FailedLoginException("Password Incorrect");
			}
		}
		return true;
	}

	public boolean commit() throws LoginException {
		if (!succeeded) {
			return false;
		}

		// Credentials are dropped on commit, so getUserName returns null after a committed login.
		username = null;
		clearPassword();

		commitSucceeded = true;
		return true;
	}

	public boolean abort() throws LoginException {
		// Returns false when login did not succeed, resets state if commit never ran, and
		// otherwise undoes a committed login through logout.
		if (!succeeded) {
			return false;
		} else if (succeeded && !commitSucceeded) {

			succeeded = false;
			username = null;
			clearPassword();
		} else {

			logout();
		}
		return true;
	}

	public String getUserName() {
		return username;
	}

	public boolean logout() throws LoginException {
		succeeded = false;
		commitSucceeded = false;
		username = null;
		clearPassword();
		return true;
	}

	/**
	 * Clear the password.
	 */
	private void clearPassword() {

		// Overwrites each char with a space before dropping the reference; repeated calls are
		// harmless because of the null check.
		if (password != null) {
			for (int i = 0; i < password.length; i++) {
				password[i] = ' ';
			}
			password = null;
		}

	}
}
