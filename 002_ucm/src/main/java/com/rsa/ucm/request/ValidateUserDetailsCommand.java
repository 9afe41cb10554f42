package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.request.data.UCMRequestDTO;
import com.rsa.ucm.ssointegration.SelfServiceOperationsManager;
import com.rsa.ucm.ssointegration.data.UCMRequest;

/**
 * Validates a UCM request through SelfServiceOperationsManager and stores no result. Success means
 * no exception was thrown.
 */
public class ValidateUserDetailsCommand extends TargetableCommand {

    private static final long serialVersionUID = -2287406375832300251L;

    private UCMRequestDTO ucmRequestDTO;

    /**
     * {@inheritDoc}
     * 
     * @throws CommandException
     *             A generic Command framework exception.
     * @throws SystemException
     *             A system wide error.
     */
    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    /**
     * @return Returns the ucmRequestDTO.
     */
    public UCMRequestDTO getUcmRequestDTO() {
        return ucmRequestDTO;
    }

    /**
     * Sets ucmRequestDTO to the one provided.
     * 
     * @param ucmRequestDTO
     *            The ucmRequestDTO to set.
     */
    public void setUcmRequestDTO(final UCMRequestDTO ucmRequestDTO) {
        this.ucmRequestDTO = ucmRequestDTO;
    }

    /**
     * {@inheritDoc} Used by Command framework to reset the member variables to
     * default values, so that the command object can be reused for subsequence
     * command executions.
     */
    @Override
    public void reset() {
        ucmRequestDTO = null;
    }

    /**
     * {@inheritDoc}
     * 
     * @return The flag indicating the readiness of the member variables of the
     *         command for command execution.
     */
    @Override
    protected boolean isReadyToCallExecute() {
        boolean isReady = true;
        // Only a non-null DTO is required here. Its contents are left to the validators.
        if (ucmRequestDTO == null) {
            isReady = false;
        }
        return isReady;
    }

    /**
     * Keep the command execution logic in an inner-class, instead of putting it
     * in the <code>performExecute</code> method of the enclosing class. This
     * will protect the algorithm from being overriden by another subclass of
     * <code>TargetableCommand</code>, which is not allowed.
     * 
     * 
     */
    private static final class Executive {

        /**
         * Hidden constructor to prevent accidental instantiation of this class.
         */
        protected Executive() {
        }

        /**
         * Executes this command. This method invokes the corresponding IMS
         * layer and returns the output returned by it.
         * 
         * @param target
         *            ValidateUserDetailsCommand object.
         * @throws CommandException
         *             A Command Framework Exception.
         * @throws SystemException
         *             A System Error.
         */
        public static void execute(final ValidateUserDetailsCommand target)
                throws CommandException, SystemException {
            try {
                // The manager is looked up by its BEAN_NAME constant, so the bean must be
                // registered under that name.
                SelfServiceOperationsManager ssoManager = (SelfServiceOperationsManager) ComponentUtils
                        .getBean(SelfServiceOperationsManager.BEAN_NAME);

                UCMRequest ucmRequest = RequestManagementConverter.convert(target.ucmRequestDTO);
                // Set after conversion, so it replaces any operation id the converted request
                // carried.
                ucmRequest.setSelfServiceOperationID("ENR");
                // Uses the one-argument overload rather than the one that takes an operation id.
                ssoManager.validateRequest(ucmRequest);

            } catch (InvalidArgumentException e) {
                // Validation failures reach the caller as the command-layer
                // InvalidArgumentException.
                throw new com.rsa.command.exception.InvalidArgumentException(e);
            } catch (LicenseException e) {
                throw new UCMLicenseException(e);
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new com.rsa.command.exception.InvalidArgumentException(e
                        .getMessage(), "INVALID_GUID", new Object[0]);
            }
        }
    }
}
