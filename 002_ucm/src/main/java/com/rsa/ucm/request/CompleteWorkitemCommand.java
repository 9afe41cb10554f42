/*
 * Completes a single workitem described by a UCMRequestDTO. isReadyToCallExecute requires the DTO
 * to be set, and execution converts it to a UCMRequest and passes it to
 * RequestHandler.completeWorkitem. The DTO is input only: it is not replaced or copied between
 * instances, and reset clears it.
 */
package com.rsa.ucm.request;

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
import com.rsa.ucm.ssointegration.data.UCMRequest;

public final class CompleteWorkitemCommand extends TargetableCommand {

    private static final long serialVersionUID = 1443647288301031030L;

    private UCMRequestDTO ucmRequestDTO;

    protected void performExecute() throws CommandException, SystemException {
        CompleteWorkitemCommand.Executive.execute(this);
    }

    protected boolean isReadyToCallExecute() {
        // Execution is allowed only when a request DTO is set, and execute repeats the check as
        // its own guard.
        return (ucmRequestDTO != null);
    }

    public void reset() {
        ucmRequestDTO = null;
    }

    public UCMRequestDTO getUcmRequestDTO() {
        return ucmRequestDTO;
    }

    public void setUcmRequestDTO(UCMRequestDTO ucmRequestDTO) {
        this.ucmRequestDTO = ucmRequestDTO;
    }

    /**
     * This is the private class which performs all task for executing the
     * command.
     */
    private static final class Executive {
        /**
         * Constructor for Executive.
         */
        protected Executive() {

        }

        /**
         * Completes the workitem described by the command's request.
         * 
         * @param cmd
         *            the Command instance
         * @throws CommandException
         *             throws SystemException and InvalidArgumentException as a
         *             CommandException
         */
        public static void execute(CompleteWorkitemCommand cmd)
                throws CommandException, SystemException {
            try {
            	RequestHandler requestHandler = (RequestHandler) ComponentUtils
                .getBean("RequestHandler");
                if (cmd.ucmRequestDTO == null) {
                    // Here InvalidArgumentException is the component-level type imported at the
                    // top, so this throw is caught by the catch below and rethrown as the
                    // command-layer InvalidArgumentException.
                    throw new InvalidArgumentException(
                            "Request Object is not provided with proper values",
                            "INSUFFICIENT_DATA");
                }
                UCMRequest ucmRequest = RequestManagementConverter
                        .convert(cmd.ucmRequestDTO);
                requestHandler.completeWorkitem(ucmRequest);
            } catch (com.rsa.ucm.common.ProcessingFailedException e) {
                // Component-level failures are translated one for one into command-layer
                // exceptions, and the unqualified ProcessingFailedException resolves to this
                // package's class.
                throw new ProcessingFailedException(e);
            } catch (InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            } catch (InvalidArgumentException e) {
                throw new com.rsa.command.exception.InvalidArgumentException(e);
			} catch (LicenseException e) {
				throw new UCMLicenseException(e);
            } catch (GUID.UnknownGUIDTypeException e) {
				 // Unlike the add command, this keeps the original exception's message and uses
				 // code INVALID_GUID.
				 throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(),"INVALID_GUID");
			}
        }

    }

}
