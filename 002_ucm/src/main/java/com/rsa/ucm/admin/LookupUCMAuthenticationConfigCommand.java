/*
 * Looks up one authentication configuration by its GUID string. A caller sets guid, and
 * isReadyToCallExecute reports readiness only once it is set. performExecute then runs the nested
 * Executive, which asks the UCMAuthenticationConfigHelper bean for the data and converts it with
 * ConfigConverter.convertToCmdDTO into authenticationConfig. copyResult moves that DTO from
 * another executed instance into this one.
 */
package com.rsa.ucm.admin;

import com.rsa.authn.config.AuthenticationConfigDTO;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.ConfigConverter;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.internal.admin.UCMAuthenticationConfigHelper;

public class LookupUCMAuthenticationConfigCommand extends TargetableCommand {
    private static final long serialVersionUID = -4310425051148818696L;
    private AuthenticationConfigDTO authenticationConfig = null;
    /**
     * Passed as a plain string to lookupConfigData; this command does not parse it.
     */
    private String guid = null;

    public void setAuthenticationConfig(AuthenticationConfigDTO dto) {
        authenticationConfig = dto;
    }

    public AuthenticationConfigDTO getAuthenticationConfig() {
        return authenticationConfig;
    }

    public void reset() {
        guid = null;
        authenticationConfig = null;
    }

    /**
     * Only guid is checked; authenticationConfig is the output and may still be null.
     */
    protected boolean isReadyToCallExecute() {
        if (guid == null) {
            return false;
        } else {
            return true;
        }
    }

    protected void copyResult(TargetableCommand targetableCommand) {

        LookupUCMAuthenticationConfigCommand source = (LookupUCMAuthenticationConfigCommand) targetableCommand;

        // Copies only the result; this instance's guid stays as it was set.
        this.authenticationConfig = source.authenticationConfig;
    }

    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws CommandException, SystemException,
            InsufficientPrivilegeException {
        Executive.execute(this);
    }

    public void setGuid(String string) {
        guid = string;
    }

    public String getGuid() {
        return guid;
    }

    private static final class Executive {
        protected Executive() {
        }

        public static void execute(
                LookupUCMAuthenticationConfigCommand command)
                throws CommandException, SystemException,
                InsufficientPrivilegeException {
            try {
                // UpdateUCMAuthenticationConfigCommand fetches this same bean name but casts it to
                // AuthenticationConfigHelper, so the bean must be usable as both types.
                UCMAuthenticationConfigHelper helper = (UCMAuthenticationConfigHelper) ComponentUtils
                        .getBean("UCMAuthenticationConfigHelper");
                command.setAuthenticationConfig(ConfigConverter
                        .convertToCmdDTO(helper.lookupConfigData(command
                                .getGuid())));
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                // Only the privilege failure is translated to the command-layer exception;
                // anything else propagates as thrown.
                throw new InsufficientPrivilegeException(e);
            }
        }
    }

}
