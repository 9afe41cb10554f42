package com.rsa.ucm.request;

import com.rsa.admin.data.ModificationDTO;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.request.RequestHandler;
import com.rsa.ucm.request.data.UCMRequestDTO;

/**
 * Updates a UCM request through RequestHandler. A null request is rejected inside execute with
 * INSUFFICIENT_DATA.
 */
public final class UpdateWorkitemCommand extends TargetableCommand {
    private static final long serialVersionUID = -1567592003704186535L;
    private UCMRequestDTO ucmRequest;
    /**
     * Defaults to true, and reset restores true. Execute may force it to false, and that change
     * stays on the command until reset.
     */
    private boolean validateRequest = true;

    /**
     * Executes this command. This method invokes the corresponding IMS layer and
     * returns the output returned by it.
     *
     * @throws CommandException
     *             A Command Framework Exception.
     * @throws SystemException
     *             A System Error.
     */
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    /**
     * Used by Command framework to reset the member variables to default
     * values, so that the command object can be reused for subsequence command
     * executions.
     */
    public void reset() {
        ucmRequest = null;
        validateRequest = true;
    }
    

    /**
     * gets the UCMRequestDTO object
     *
     * @return UCMRequestDTO object requested.
     */
    public UCMRequestDTO getUCMRequest() {
        return ucmRequest;
    }

    /**
     * sets the UCMRequestDTO object
     *
     * @param ucmRequest
     *            a UCMRequestDTO object.
     */
    public void setUCMRequest(final UCMRequestDTO ucmRequest) {
        this.ucmRequest = ucmRequest;
    }

    /**
     * Returns validateRequest
     */
    public boolean isValidateRequest() {
        return validateRequest;
    }

    /**
     * Sets validateRequest
     */
    public void setValidateRequest(final boolean validateRequest) {
        this.validateRequest = validateRequest;
    }

    /**
     * Keep the command execution logic in an inner-class, instead of putting it
     * in the <code>performExecute</code> method of the enclosing class. This
     * will protect the algorithm from being overriden by another subclass of
     * <code>TargetableCommand</code>, which is not allowed.
     *
     */
    
    private static final class Executive {
        /**
         * Hidden constructor to prevent accidental instantiation of this class.
         */
        protected Executive() {
            // Empty method, just to have constructor explicitly defined.
        }

        /**
         * Executes this command. This method invokes the corresponding IMS
         * layer and returns the output returned by it.
         *
         * @param target
         *            an UpdateWorkitemCommand object.
         * @throws CommandException
         *             A Command Framework Exception.
         * @throws SystemException
         *             A System Error.
         */
        public static void execute(final UpdateWorkitemCommand target)
                throws CommandException, SystemException {
            try {
                RequestHandler requestHandler = (RequestHandler) ComponentUtils
                        .getBean("RequestHandler");

                // The common-layer InvalidArgumentException thrown here is caught below and
                // rethrown as the command-layer type.
                if (target.ucmRequest == null) {
                    throw new InvalidArgumentException(
                            "Request Object is not provided with proper values",
                            "INSUFFICIENT_DATA");
                }
                
                ModificationDTO[] modifications = target.ucmRequest
                        .getModificationDTO();

                // When there are no modifications, whether the array is null or empty, validation
                // is switched off for this call regardless of what the caller set.
                if (modifications == null || modifications.length < 1) {
                    target.validateRequest = false;
                }

                requestHandler.updateUCMRequest(
                        RequestManagementConverter.convert(target.ucmRequest),
                        target.validateRequest, true);
            } catch (InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(
                        e);
            } catch (com.rsa.ucm.common.ProcessingFailedException e) {
                // The unqualified name resolves to the class in this package, so the common-layer
                // exception is wrapped in it.
                throw new ProcessingFailedException(e);
            } catch (InvalidArgumentException e) {
                throw new com.rsa.command.exception.InvalidArgumentException(e);
            } catch (LicenseException e) {
                throw new UCMLicenseException(e);
            } catch (GUID.UnknownGUIDTypeException e) {
                // Unlike the search command, this keeps the parse message, with INVALID_GUID as
                // the key.
                throw new com.rsa.command.exception.InvalidArgumentException(e
                        .getMessage(), "INVALID_GUID", new Object[0]);
            }

        }
    }
}
