/*
 * Applies a batch of configuration settings given as name/value pairs. A caller sets configData,
 * and isReadyToCallExecute reports readiness only when it is non-null. performExecute runs the
 * nested Executive, which turns the pairs into a map with NameValuePair.toMap and passes it to
 * setConfiguration on the UCMConfiguration bean. hasReturnResult returns false, and the command
 * has no result field.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.internal.admin.UCMConfiguration;

public class UpdateUCMConfigurationCommand extends TargetableCommand {
    private static final long serialVersionUID = 8951491954917073232L;
    /**
     * Sole input of the command, passed as a whole to one setConfiguration call.
     */
    private NameValuePair[] configData = null;

    protected void performExecute() throws CommandException, SystemException,
            InsufficientPrivilegeException, DataNotFoundException,
            InvalidConfigurationException {
        Executive.execute(this);
    }
    
    public void setConfigData(NameValuePair[] dto) {
        configData = dto;
    }
    
    public void reset() {
        configData = null;
    }

    protected boolean hasReturnResult() {
        return false;
    }

    protected boolean isReadyToCallExecute() {
        return configData != null;
    }
    
    public NameValuePair[] getConfigData() {
        return configData;
    }

    private static final class Executive {
        protected Executive() {
        }

        public static void execute(UpdateUCMConfigurationCommand command)
                throws CommandException, SystemException,
                InsufficientPrivilegeException, DataNotFoundException,
                InvalidConfigurationException {
            try {
                UCMConfiguration helper = (UCMConfiguration) ComponentUtils
                        .getBean("UCMConfiguration");
                helper.setConfiguration(NameValuePair.toMap(command.getConfigData()));
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                // Privilege, missing-data and invalid-configuration failures from the common
                // package are each rethrown as the command-layer exception of the same name. There
                // is no catch-all, so other exceptions are not wrapped.
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            } catch (com.rsa.common.InvalidConfigurationException e) {
                throw new InvalidConfigurationException(e);
            }
        }
    }
}
