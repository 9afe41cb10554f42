/*
 * Submits a self-service request: the caller sets a UCMRequestDTO, and execution converts it to a
 * UCMRequest, sets its status to 1, adds it through the RequestHandler component and writes the
 * converted result back into the same field. ucmRequestDTO is therefore both input and output:
 * after execution it holds what addUCMRequest returned, and copyResult carries that value over
 * from another instance. Component-level exceptions are translated into command-layer exceptions
 * before they leave execute.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.request.RequestHandler;
import com.rsa.ucm.request.data.UCMRequestDTO;
import com.rsa.ucm.ssointegration.data.UCMRequest;

public final class AddSelfServiceRequestCommand extends TargetableCommand {

    private UCMRequestDTO ucmRequestDTO;

    private static final long serialVersionUID = -6182028274545833105L;

    protected void performExecute() throws CommandException, SystemException {
        // Delegates to the static Executive, which reads and writes this instance's fields
        // directly.
        AddSelfServiceRequestCommand.Executive.execute(this);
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
     * Method copyResult.
     * 
     * @param tc
     */
    protected void copyResult(TargetableCommand tc) {
        ucmRequestDTO = ((AddSelfServiceRequestCommand) tc).getUcmRequestDTO();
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
         * Adds the request with pending status and stores the added request
         * back in the command.
         * 
         * @param cmd
         *            the Command instance
         * @throws CommandException
         *             throws SystemException and InvalidArgumentException as a
         *             CommandException
         */
        public static void execute(AddSelfServiceRequestCommand cmd)
                throws CommandException, SystemException {
            try {
            	RequestHandler requestHandler = (RequestHandler) ComponentUtils
                .getBean("RequestHandler");
                // The bean is looked up before this check, so the lookup runs even when no request
                // was set, and the exception thrown here is already the command-layer type.
                if (cmd.ucmRequestDTO == null) {
                    throw new InvalidArgumentException(
                            "Request Object is null", "INSUFFICIENT_DATA");
                }

                UCMRequest ucmRequest = RequestManagementConverter
                        .convert(cmd.ucmRequestDTO);
                // The status is overwritten no matter what the DTO carried.
                ucmRequest.setStatus(1);
                ucmRequest = requestHandler.addUCMRequest(ucmRequest);
                // Replaces the caller's DTO with the converted result of the add, not with the
                // original input.
                cmd.ucmRequestDTO = RequestManagementConverter.convert(ucmRequest);
                
            } catch (InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(
                		e);
			} catch (DataNotFoundException e) {
                    throw new com.rsa.command.exception.DataNotFoundException(e);
			} catch (com.rsa.common.InvalidArgumentException e) {
                    throw new com.rsa.command.exception.InvalidArgumentException(e);
            } catch (com.rsa.ucm.common.ProcessingFailedException e) {
                throw new ProcessingFailedException(e);
            }
            catch (LicenseException e) {
                throw new UCMLicenseException(e);
            } catch (GUID.UnknownGUIDTypeException e) {
				throw new com.rsa.command.exception.InvalidArgumentException(
                        "Invalid GUID", "INVALID_GUID");
			}
        }
    }

}
