/*
 * Validates a self-service request held as a UCMRequestDTO. The command is ready only once a DTO
 * is set. On execution it converts the DTO with RequestManagementConverter and passes it to the
 * SelfServiceOperationsManager bean with the operation name ASSIGNTOKEN. Argument errors and
 * unknown GUID types come back as command-layer InvalidArgumentExceptions, and nothing else is
 * caught here.
 */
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

public class ValidateTokenDetailsCommand extends TargetableCommand {

	private static final long serialVersionUID = 4906160922482509746L;

	private UCMRequestDTO ucmRequestDTO;

	public UCMRequestDTO getUcmRequestDTO() {
		return ucmRequestDTO;
	}

	protected void performExecute() throws CommandException, SystemException,
			InvalidArgumentException {
		Executive.execute(this);
	}

	public void reset() {
		ucmRequestDTO = null;
	}

	public void setUcmRequestDTO(UCMRequestDTO ucmRequestDTO) {
		this.ucmRequestDTO = ucmRequestDTO;
	}

	protected boolean isReadyToCallExecute() {
		return (ucmRequestDTO != null);
	}

	private static final class Executive {
		protected Executive() {
			super();
		}

		public static void execute(ValidateTokenDetailsCommand command)
				throws CommandException, SystemException,
				InvalidArgumentException {
			try {
				SelfServiceOperationsManager selfServiceMgr = (SelfServiceOperationsManager) ComponentUtils
						.getBean("SelfServiceOperationsManager");
				// Conversion happens inside the same try as validation. A failure in either step
				// is therefore mapped by the same catches, and the command returns nothing on
				// success.
				selfServiceMgr.validateRequest(RequestManagementConverter
						.convert(command.ucmRequestDTO), "ASSIGNTOKEN");
			} catch (com.rsa.common.InvalidArgumentException ex) {
				throw new InvalidArgumentException(ex);
			} catch (GUID.UnknownGUIDTypeException ex) {
				// A GUID of unknown type becomes an argument error with the key INVALID_GUID and
				// an empty argument array.
				throw new InvalidArgumentException(ex.getMessage(),
						"INVALID_GUID", new Object[0]);
			}
		}
	}

}
