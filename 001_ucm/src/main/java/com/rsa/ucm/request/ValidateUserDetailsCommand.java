/*
 * Checks a request DTO through the SelfServiceOperationsManager bean. The DTO is converted to a
 * business request, tagged with the operation ID "ENR", and passed to validateRequest.
 * isReadyToCallExecute requires the DTO to be set. Invalid-argument and license failures are
 * wrapped for the command layer, and an unknown GUID type becomes an invalid argument carrying the
 * exception's message and the INVALID_GUID key.
 */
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

public class ValidateUserDetailsCommand extends TargetableCommand {
	private static final long serialVersionUID = -2287406375832300251L;

	private UCMRequestDTO ucmRequestDTO;

	public ValidateUserDetailsCommand() {

	}
	
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	private static final class Executive {
		protected Executive() {
			
		}
		
		public static void execute(ValidateUserDetailsCommand cmd) throws CommandException, SystemException{
			try {
				
				SelfServiceOperationsManager selfServiceOperationsManager = (SelfServiceOperationsManager)
				ComponentUtils.getBean("SelfServiceOperationsManager");
				// The result is used on the next line, which relies on ucmRequestDTO being
				// non-null, the condition isReadyToCallExecute reports.
				UCMRequest ucmRequest = RequestManagementConverter.convert(cmd.ucmRequestDTO);
				// The operation ID is fixed here and replaces whatever the converter set, so every
				// validation this command runs uses the same operation.
				ucmRequest.setSelfServiceOperationID("ENR");
						
				selfServiceOperationsManager.validateRequest(ucmRequest);	
							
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


	/**
	 * Clearing the DTO makes isReadyToCallExecute return false until setUcmRequestDTO is called
	 * again.
	 */
	public void reset() {
		this.ucmRequestDTO = null;
	}
	
	public void setUcmRequestDTO(UCMRequestDTO ucmRequestDTO) {
		this.ucmRequestDTO = ucmRequestDTO;
	}
	
	protected boolean isReadyToCallExecute() {
		return ucmRequestDTO != null;
	}

	/**
	 * @return the ucmRequestDTO
	 */
	public UCMRequestDTO getUcmRequestDTO() {
		return ucmRequestDTO;
	}
	
}
