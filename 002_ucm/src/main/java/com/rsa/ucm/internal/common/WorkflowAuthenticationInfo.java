/*
 * Holds the command-client user name and password read from server access info, and hands the
 * password out only in hashed form. init must run first; until then both fields are null. The
 * password handler, authentication object locator and key manager must all be set before the first
 * getCmdClientPassword call, which uses each of them to hash the password with the configured
 * password-history algorithm.
 */
package com.rsa.ucm.internal.common;

import com.rsa.ims.authn.AuthenticationObjectLocator;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.keymanager.sys.PermissionDeniedException;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.ims.security.keymanager.sys.SystemFingerprintException;
import com.rsa.ims.security.utils.PasswordHandler;

import java.io.FileNotFoundException;

public class WorkflowAuthenticationInfo
{
    public static String BEAN_NAME = "WorkflowAuthenticationInfo";
	private String cmdClientUser;
	private String cmdClientPassword;
	private PasswordHandler passwordHandler;
	private AuthenticationObjectLocator authenticationObjectLocator;
	private KeyManager keyManager;
	/**
	 * Once true, cmdClientPassword holds the hash rather than the raw value, so later calls return
	 * it without hashing it again.
	 */
	private boolean passwordHashed = false;
	
	public void init() throws FileNotFoundException, PermissionDeniedException, SystemFingerprintException, Exception{
		ServerAccessInfo serverInfo = new ServerAccessInfo();
        cmdClientUser  = serverInfo.getStringValue("com.rsa.cmdclient.user");
        cmdClientPassword  = serverInfo.getStringValue("com.rsa.cmdclient.user.password");
	}
	
	public String getCmdClientUser(){
		return cmdClientUser;
	}
	
	public String getCmdClientPassword(){
		// The password is hashed lazily on first access and cached
		if (!passwordHashed)
		{
		    String passwordHistoryHashAlgorithm = authenticationObjectLocator
		    .getConfig().getPasswordHistoryHashAlgorithm();
			// The raw password is overwritten here, so it can no longer be read from this object.
			cmdClientPassword = passwordHandler.hashPassword(cmdClientPassword,null,passwordHistoryHashAlgorithm,keyManager);
			passwordHashed = true;
		}
		return cmdClientPassword;
	}
	
	public void setPasswordHandler(PasswordHandler passwordHandler)
    {
        this.passwordHandler = passwordHandler;
    }
	
	public void setAuthenticationObjectLocator(AuthenticationObjectLocator authenticationObjectLocator)
    {
        this.authenticationObjectLocator = authenticationObjectLocator;
    }
	
	public void setKeyManager(KeyManager keyManager)
    {
        this.keyManager = keyManager;
    }
}
