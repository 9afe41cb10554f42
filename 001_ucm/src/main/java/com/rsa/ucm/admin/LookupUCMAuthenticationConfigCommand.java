/*
 * Looks up the authentication configuration stored for an identifier string and returns it as a
 * command-layer DTO. The caller sets guid. isReadyToCallExecute reports the command as not ready
 * while guid is null. Executive.execute passes the guid to the UCM authentication config helper
 * and converts the service-layer data with ConfigConverter. copyResult reads the result field
 * straight from the instance passed in.
 */
package com.rsa.ucm.admin;

import com.rsa.authn.config.AuthenticationConfigDTO;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.ConfigConverter;
import com.rsa.ims.authn.data.AuthenticationConfigDataDTO;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.internal.admin.UCMAuthenticationConfigHelper;

/**
 * This command is used to lookup the Application Authentication configuration data for a given
 * application (passed in as a GUID).
 */
public class LookupUCMAuthenticationConfigCommand extends TargetableCommand {
    private static final long serialVersionUID = -4310425051148818696L;

    /**
     * The result field is filled by execute or by copyResult, and cleared by reset.
     */
    private AuthenticationConfigDTO authenticationConfig = null;
    /**
     * The guid is kept as a string and handed to the helper without being parsed here.
     */
    private String guid = null;

    /**
     * @see com.rsa.command.TargetableCommand#getCmdCategory()
     */
    protected byte getCmdCategory() {
        return 66;
    }

    public void setAuthenticationConfig(AuthenticationConfigDTO authConfigDto)
    {
        this.authenticationConfig = authConfigDto;
    }

    public AuthenticationConfigDTO getAuthenticationConfig()
    {
        return this.authenticationConfig;
    }

    /**
     * {@inheritDoc}
     */
    public void reset() {
        // Both the lookup key and the previous result are cleared, so guid must be set again
        // before reuse.
        this.guid = null;
        this.authenticationConfig = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // make sure that we have a guid to lookup.
        if (this.guid == null) {
            // A missing guid is the only condition this check reports; an empty or malformed
            // string still counts as ready.
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void copyResult(TargetableCommand targetableCommand) {
        // The argument must be this command type or the cast fails; the private field of the other
        // instance is readable because it is the same class.
        this.authenticationConfig =
            ((LookupUCMAuthenticationConfigCommand)targetableCommand).authenticationConfig;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performExecute() throws CommandException, SystemException,
            InsufficientPrivilegeException {
        Executive.execute(this);
    }

    /**
     * Contains the delegated Executive logic for the parent.
     */
    @SuppressWarnings("unchecked")
    private static final class Executive {

        /**
         * Default constructor.
         */
        protected Executive() {
            super();
        }

        public static void execute(LookupUCMAuthenticationConfigCommand cmd)
        throws CommandException, SystemException, InsufficientPrivilegeException {

            try {
                // The helper bean is fetched on every execution and not cached in the command.
                final UCMAuthenticationConfigHelper cfgHelper = (UCMAuthenticationConfigHelper)
                ComponentUtils.getBean("UCMAuthenticationConfigHelper");

                final AuthenticationConfigDataDTO bizDto
                    = cfgHelper.lookupConfigData(cmd.guid);
                // ConfigConverter maps the helper's data DTO to the AuthenticationConfigDTO type
                // that callers see.
                cmd.authenticationConfig = ConfigConverter.convertToCmdDTO(bizDto);

            } catch( com.rsa.common.InsufficientPrivilegeException exception) {
                // Only the privilege exception is translated to its command-layer type; other
                // exceptions propagate unchanged.
                throw new InsufficientPrivilegeException( exception);
            }
        }
    }

    /**
     * @param authnPolicyGuid the guid to set
     */
    public void setGuid(String authnPolicyGuid) {
        // Despite the parameter name, the value becomes the lookup key checked by
        // isReadyToCallExecute.
        this.guid = authnPolicyGuid;
    }

    /**
     * @return a string representation of the guid
     */
    public String getGuid() {
        return this.guid;
    }
}
