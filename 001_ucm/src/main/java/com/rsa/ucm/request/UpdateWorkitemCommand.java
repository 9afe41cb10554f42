/*
 * Updates an existing request through the RequestHandler bean. The caller sets a request DTO and,
 * optionally, whether the update should be validated. The nested Executive rejects a missing
 * request and turns validation off when the request carries no modifications. It converts the DTO
 * to the business request and passes it to updateUCMRequest with the validation flag and a fixed
 * true. Exceptions from the common and ucm packages are wrapped as command-layer types, and an
 * unknown GUID type becomes an invalid argument with the INVALID_GUID key.
 */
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
import com.rsa.ucm.ssointegration.data.UCMRequest;

public final class UpdateWorkitemCommand extends TargetableCommand {

	private static final long serialVersionUID = -1567592003704186535L;

	private UCMRequestDTO ucmRequest;

	/**
	 * Starts as true and is set back to true by reset; execution can only clear it.
	 */
	private boolean validateRequest = true;

	public UpdateWorkitemCommand() {
	}

	protected void performExecute() throws CommandException, SystemException {

		Executive.execute(this);
	}

	private static final class Executive {
		protected Executive() {

		}

		public static void execute(UpdateWorkitemCommand cmd) throws CommandException, SystemException {

			try {
				RequestHandler requestHandler = (RequestHandler) ComponentUtils.getBean("RequestHandler");
				// Thrown inside the try block, so the InvalidArgumentException handler below wraps
				// it as the command-layer type.
				if (cmd.ucmRequest == null)
					throw new InvalidArgumentException("Request Object is not provided with proper values",
							"INSUFFICIENT_DATA");

				ModificationDTO[] modificationDTO = cmd.ucmRequest.getModificationDTO();

				// Without modifications there is nothing to validate
				if (modificationDTO == null || modificationDTO.length < 1) {
					// Writes the command's own field, so the flag stays false for later runs of
					// this instance until reset or setValidateRequest changes it. For example, a
					// null or zero-length modification array gives false even when the caller
					// asked for true.
					cmd.validateRequest = false;
				}

				UCMRequest ucmRequest = RequestManagementConverter.convert(cmd.ucmRequest);

				// Called after the flag adjustment above, so the handler receives the effective
				// flag and not necessarily the one the caller set.
				requestHandler.updateUCMRequest(ucmRequest, cmd.validateRequest, true);

			} catch (InsufficientPrivilegeException ipe) {
				throw new com.rsa.command.exception.InsufficientPrivilegeException(ipe);
			} catch (com.rsa.ucm.common.ProcessingFailedException e) {
				throw new ProcessingFailedException(e);
			} catch (InvalidArgumentException e) {
				throw new com.rsa.command.exception.InvalidArgumentException(e);
			} catch (LicenseException le) {
				throw new UCMLicenseException(le);
			} catch (GUID.UnknownGUIDTypeException e) {
				throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(), "INVALID_GUID",
						new Object[0]);
			}
		}
	}// closing brace for Executive class

	public void reset() {
		this.ucmRequest = null;
		this.validateRequest = true;
	}

	/**
	 * @return the ucmRequest
	 */
	public UCMRequestDTO getUCMRequest() {
		return ucmRequest;
	}

	/**
	 * @param ucmRequest the ucmRequest to set
	 */
	public void setUCMRequest(UCMRequestDTO ucmRequest) {
		this.ucmRequest = ucmRequest;
	}

	/**
	 * @return the validateRequest
	 */
	public boolean isValidateRequest() {
		return validateRequest;
	}

	/**
	 * @param validateRequest the validateRequest to set
	 */
	public void setValidateRequest(boolean validateRequest) {
		this.validateRequest = validateRequest;
	}

}
