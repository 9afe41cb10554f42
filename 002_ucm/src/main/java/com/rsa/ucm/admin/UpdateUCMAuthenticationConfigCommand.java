/*
 * Writes an authentication configuration. A caller sets authenticationConfig, and
 * isReadyToCallExecute reports readiness only once it is non-null. performExecute then runs the
 * nested Executive, which converts the DTO with ConfigConverter.convertToBizDTO and passes it to
 * updateConfigData on the helper bean. hasReturnResult returns false, and the command has no
 * result field.
 */
package com.rsa.ucm.admin;

import com.rsa.authn.config.AuthenticationConfigDTO;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.AuthenticationConfigHelper;
import com.rsa.ims.authn.ConfigConverter;
import com.rsa.ims.components.ComponentUtils;

public class UpdateUCMAuthenticationConfigCommand extends TargetableCommand {
  
    private static final long serialVersionUID = -7128963359844787126L;
    private AuthenticationConfigDTO authenticationConfig = null;
    
    
    
    public void setAuthenticationConfig(AuthenticationConfigDTO dto) {
        authenticationConfig = dto;
    }
    
    public AuthenticationConfigDTO getAuthenticationConfig() {
        return authenticationConfig;
    }

    public void reset() {
        authenticationConfig = null;
    }

    /**
     * The config is the only input, so a null value leaves the command not ready.
     */
    protected boolean isReadyToCallExecute() {
        if (authenticationConfig == null) {
            return false;
        } else {
            return true;
        }
    }
    
    protected boolean hasReturnResult() {
        return false;
    }

    protected void performExecute() throws CommandException, SystemException,
    	InvalidConfigurationException, InsufficientPrivilegeException {
        Executive.execute(this);
    }

    

    private static final class Executive {
        protected Executive() {
        }

        public static void execute(UpdateUCMAuthenticationConfigCommand command)
                throws CommandException, SystemException, InvalidConfigurationException, InsufficientPrivilegeException {
            try {
                // LookupUCMAuthenticationConfigCommand casts this same bean name to
                // UCMAuthenticationConfigHelper, so one bean serves both commands under different
                // types.
                AuthenticationConfigHelper helper = (AuthenticationConfigHelper) ComponentUtils
                        .getBean("UCMAuthenticationConfigHelper");
                helper.updateConfigData(ConfigConverter.convertToBizDTO(command.getAuthenticationConfig()));
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                // Privilege failures are mapped to the command-layer type. The common
                // InvalidArgumentException, imported here instead of the command-layer one, is
                // reported as InvalidConfigurationException, and everything else is wrapped in
                // SystemException.
                throw new InsufficientPrivilegeException(e);
            } catch (InvalidArgumentException e) {
                throw new InvalidConfigurationException(e);
            } catch (Exception e) {
                throw new SystemException(e);
            }
        }
    }
}
