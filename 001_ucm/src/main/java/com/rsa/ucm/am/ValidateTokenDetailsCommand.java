package com.rsa.ucm.am;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.request.RequestManagementConverter;
import com.rsa.ucm.request.data.UCMRequestDTO;
import com.rsa.ucm.ssointegration.SelfServiceOperationsManager;
import com.rsa.ucm.ssointegration.data.UCMRequest;

/**
 * Command that validates a token assignment request.
 */
public class ValidateTokenDetailsCommand extends TargetableCommand {

	/**
	 * SUID
	 */
	private static final long serialVersionUID = 4906160922482509746L;

	/**
	 * @ucmRequestDTO : The UCM Request object constructed containing information of the 
	 * 					token request to be validated. 
	 */
	private UCMRequestDTO ucmRequestDTO;
	
	/**
	 * The consructor of this command does nothing and is provided.
	 */
	public ValidateTokenDetailsCommand() {
		
	}
	
	public UCMRequestDTO getUcmRequestDTO() {
		return ucmRequestDTO;
	}


	@Override
	protected void performExecute() throws CommandException,
			SystemException, InvalidArgumentException 
	{
		// Validation only: the command stores no result.
		Executive.execute(this);
	}

	/**
	 * Internal Class for the Execution.
	 */
	private static final class Executive {

		/**
		 * A Protected constructor.
		 */
		protected Executive() {}
		
		/**
		 * Fetches the Self Service Operations Manager and Validates the Request 
		 * represented by the Input DTO.
		 * 
		 * @param cmd ValidateTokenDetailsCommand.
		 * 
		 */
		public static void execute(ValidateTokenDetailsCommand cmd) throws CommandException,
		SystemException, InvalidArgumentException {
			
			// Only argument and GUID-type errors are mapped here. Other failures from the
			// conversion or the validation propagate as thrown.
			try {
				// Get hold of Self Service Operations Manager.
				SelfServiceOperationsManager selfServiceOperationsManager = 
				(SelfServiceOperationsManager)ComponentUtils.getBean("SelfServiceOperationsManager");
				// Convert the incoming DTO to a valid business layer object.
				UCMRequest ucmRequest = RequestManagementConverter.convert(cmd.ucmRequestDTO);
				// Target Request type is constant for ValidateTokenDetails operation.
				String reqType = "ASSIGNTOKEN";
				
				// Validate Request
				selfServiceOperationsManager.validateRequest(ucmRequest, reqType);
				
			} catch (com.rsa.common.InvalidArgumentException e) {
				throw new InvalidArgumentException(e);
			} catch (GUID.UnknownGUIDTypeException e) {
				// This covers an unknown GUID type raised during either the conversion or the
				// validation, and it carries no message arguments.
				throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID", new Object[0]);
			}
		}
		
	}
	
	/**
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	@Override
	public void reset() 
	{
		this.ucmRequestDTO = null;
	}

	/**
	 * Method to set the Incoming DTO object.
	 * 
	 * @param ucmRequestDTO Incoming DTO object.
	 */
	public void setUcmRequestDTO(final UCMRequestDTO ucmRequestDTO) {
		this.ucmRequestDTO = ucmRequestDTO;
	}

	/**
	 * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
	 */
	@Override
	protected boolean isReadyToCallExecute() 
	{
		// The request DTO is the only input, and the command cannot run without it.
		return ucmRequestDTO != null;
	}

}
