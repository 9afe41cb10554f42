/*
 * Builds and applies the console's authentication settings DTO. lookupConfigData(String) reads the
 * global configuration through the configuration service and config builder. It also reads the
 * enabled state of authenticators 1 and 2 and loads the console runtime policy from the policy
 * administration. updateConfigData checks the DTO, writes back only the console policy, then
 * records a system audit event. All four collaborators come in through setters and must be set
 * before either method runs, since none is checked for null here.
 */
package com.rsa.ucm.internal.admin.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.authn.AuthenticationConfig;
import com.rsa.ims.authn.data.AuthenticationConfigDataDTO;
import com.rsa.ims.authn.impl.ConfigBuilder;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ucm.internal.admin.UCMAuthenticationConfigHelper;
import com.rsa.ucm.internal.admin.UCMAuthenticationPolicyAdministration;
import com.rsa.ucm.internal.common.UCMSystemActionKey;

/**
 * Helper that carries the logic to get and apply an
 * AuthenticationConfigDataDTO from the current configuration.
 */
public class UCMAuthenticationConfigHelperImpl implements UCMAuthenticationConfigHelper {
    /**
     * Passed to the configuration service to produce the AuthenticationConfig that
     * lookupConfigData reads.
     */
    private ConfigBuilder configBuilder;
    private ConfigurationService configurationService;
    private AuthenticatorAdministration authenticatorAdmin;
    private UCMAuthenticationPolicyAdministration authPolicyAdmin;
    /**
     * Static, so one log is shared by all instances; it receives the event written after each
     * successful update.
     */
    private static AuditLog audit =
        AuditLogFactory.getLog(UCMAuthenticationConfigHelperImpl.class);

    /**
     * Not supported; always returns null.
     * 
     * @return null
     */
	public AuthenticationConfigDataDTO lookupConfigData() {
		return null;
	}
	
	/**
     * Returns a populated AuthenticationConfigDataDTO based on the
     * current authentication configuration data.
     * 
     * @param guid The GUID of the policy to get expression for.
     * @return a populated AuthenticationConfigDataDTO
     * @exception InsufficientPrivilegeException
     */
	public AuthenticationConfigDataDTO lookupConfigData(String guid) throws InsufficientPrivilegeException {
	    // The DTO is filled in two stages below. Any failure in either stage is rethrown as an
	    // unchecked SystemException, so a partly filled DTO is never returned.
	    AuthenticationConfigDataDTO configDataDTO = null;
		configDataDTO = new AuthenticationConfigDataDTO();
		
		try {
	        // Get authentication configuration
		    AuthenticationConfig authenticationConfig = (AuthenticationConfig)
    			      configurationService.getConfiguration(configBuilder);
		    // The auto-registration flag, the duplicate user ID setting and the sdconf path are
		    // copied straight from the current configuration.
		    configDataDTO.setAutoRegEnabled(authenticationConfig.isPrincipalAutoRegEnabled());
		    configDataDTO.setAllowDuplicatedUserIds(authenticationConfig.
		    		isMultiplePrincipalsAllowedAcrossIdentitySource());
		    configDataDTO.setSdconfFileName(authenticationConfig.getSdConfDotRecPath());
		    
		    // Get authentication methods (1 = LDAP proxy, 2 = SecurID proxy)
		    configDataDTO.setLdapProxyMethodEnabled(authenticatorAdmin.trustedGetAuthenticator(1).isEnabled());

		    // A DataNotFoundException from anywhere in this block, whether from the configuration
		    // or an authenticator lookup, is wrapped as SystemException.
		    configDataDTO.setSecurIdProxyMethodEnabled(authenticatorAdmin.trustedGetAuthenticator(2).isEnabled());
		} catch (DataNotFoundException dnfe) {
			throw new SystemException("Authentication Configuration data not found.", dnfe);
		}
		
		// Get the console policy
		try {
            // Any exception from parsing the guid string or from the trusted lookup is reported as
            // SystemException with the invalid guid message.
            configDataDTO.setConsoleRuntimeAuthPolicy(authPolicyAdmin.
                    trustedLookupConsolePolicy(GUID.parse(guid)));
		} catch (Exception e) {
            throw new SystemException("Invalid policy guid.", e);
        }
		
		return configDataDTO;
	}
	
    /**
     * Updates the console authentication policy from the given
     * configuration data.
     * 
     * @param configDataDTO
     */
    public void updateConfigData(AuthenticationConfigDataDTO configDataDTO)
    throws InsufficientPrivilegeException, InvalidConfigurationException {
        // A null DTO, or one without a console policy, goes to the else branch and fails with
        // IllegalArgumentException before anything is written.
        if (configDataDTO != null && configDataDTO.getConsoleRuntimeAuthPolicy() != null) {
            // The second proxy method needs an sdconf file name. For example, enabled=true with a
            // name of "" throws, while enabled=false with no name passes. The check runs before
            // the policy is touched.
            if (configDataDTO.isSecurIdProxyMethodEnabled() && (null == configDataDTO.getSdconfFileName() ||
                    "".equals(configDataDTO.getSdconfFileName()))) {
                String errMsg = "To enable the SecurID Proxy authentication method, you must also provide the path to the sdconf.rec file.";
                throw new InvalidConfigurationException(errMsg, "AUTHN_SECURID_PROXY_MISCONFIGURED", null);
            }
            
			// Update the runtime policy
			try {
			    // An InvalidArgumentException from the policy administration is re-raised as
			    // InvalidConfigurationException, keeping its message, key and parameters.
			    authPolicyAdmin.trustedUpdateConsolePolicy(configDataDTO.getConsoleRuntimeAuthPolicy());
			} catch (InvalidArgumentException iae) {
                throw new InvalidConfigurationException(iae.getMessage(), iae.getMessageKey(), iae.getParameters());
            }

			// Reached only after the policy update returns without an exception.
			audit.logSystemEvent(UCMSystemActionKey.UCM_AUTHENTICATION_CONFIGURATION_UPDATE, new String[] {});      
        } else {
            throw new IllegalArgumentException("All configuration data must be" +
            " specified during an update.");
        }
    }

	/**
	 * @param configBuilder the configBuilder to set
	 */
	public void setConfigBuilder(ConfigBuilder configBuilder) {
		this.configBuilder = configBuilder;
	}

	/**
	 * @param configurationService the configurationService to set
	 */
	public void setConfigurationService(ConfigurationService configurationService) {
		this.configurationService = configurationService;
	}

	/**
	 * @param authenticatorAdmin the authenticatorAdmin to set
	 */
	public void setAuthenticatorAdministration(
            AuthenticatorAdministration authenticatorAdmin) {
		this.authenticatorAdmin = authenticatorAdmin;
	}

    public void setAuthenticationPolicyAdministration(UCMAuthenticationPolicyAdministration authPolicyAdmin) {
        this.authPolicyAdmin = authPolicyAdmin;
    }
}
