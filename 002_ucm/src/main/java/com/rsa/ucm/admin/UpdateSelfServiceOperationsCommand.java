/*
 * Saves a set of self-service operation settings. A caller sets selfServiceOperations, and
 * performExecute runs the nested Executive. The Executive converts the array with AdminConverter
 * and passes it to updateSelfServiceOperations on the UCMConfiguration bean; nothing is written
 * back into the command.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.admin.data.SelfServiceOperationDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.SelfServiceOperation;

public final class UpdateSelfServiceOperationsCommand extends TargetableCommand {
	private static final long serialVersionUID = 423889065276603774L;
	/**
	 * Sole input of the command; reset returns it to null.
	 */
	private SelfServiceOperationDTO[] selfServiceOperations;

	protected void performExecute() throws CommandException, SystemException, InsufficientPrivilegeException, UCMLicenseException {
		Executive.execute(this);
	}

	public SelfServiceOperationDTO[] getSelfServiceOperations() {
		return selfServiceOperations;
	}

	public void setSelfServiceOperations(
			SelfServiceOperationDTO[] selfServiceOperations) {
		this.selfServiceOperations = selfServiceOperations;
	}

	
	public void reset() {
		selfServiceOperations = null;
	}

	private static final class Executive {
		protected Executive() {
		}

		public static void execute(UpdateSelfServiceOperationsCommand command)
				throws CommandException, SystemException, InsufficientPrivilegeException, UCMLicenseException {
			// The bean is fetched outside the try block, so a failure here reaches the caller
			// without being wrapped in SystemException.
			UCMConfiguration helper = (UCMConfiguration) ComponentUtils
			.getBean("UCMConfiguration");
	try {
			SelfServiceOperation selfServiceOperations[] = new SelfServiceOperation[command.selfServiceOperations.length];
			
			// The whole converted array goes to the bean in a single call.
			helper.updateSelfServiceOperations(AdminConverter.convert(command.selfServiceOperations));
		} catch (LicenseException e) {
			// License and privilege failures are translated to their command-layer types; any
			// other exception is wrapped in SystemException.
			throw new UCMLicenseException(e);
		} catch (com.rsa.common.InsufficientPrivilegeException e) {
			throw new InsufficientPrivilegeException(e);
		} catch (Exception e) {
			throw new SystemException(e);
		}
		}
	}
}
