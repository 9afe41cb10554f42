/*
 * Carries an array of self-service operation DTOs and, when executed, converts them to internal
 * records and hands them to the UCMConfiguration bean in a single update call. performExecute
 * delegates to the nested Executive, which reads the array straight from the command's field, so
 * setSelfServiceOperations must be called before execution. reset clears the array so the command
 * can be reused. Library exceptions are translated into the command-layer types that
 * performExecute declares.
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

public final class UpdateSelfServiceOperationsCommand extends
		TargetableCommand {

	private static final long serialVersionUID = 423889065276603774L;

	/**
	 * Input set by the setter and read only by Executive; it is null again after reset.
	 */
	private SelfServiceOperationDTO[] selfServiceOperations;

	@Override
	protected void performExecute() throws CommandException, SystemException,
			InsufficientPrivilegeException, UCMLicenseException {
		Executive.execute(this);
	}

	private final static class Executive {

		protected Executive() {
		}

		public static void execute(final UpdateSelfServiceOperationsCommand cmd)
				throws CommandException, SystemException,
				InsufficientPrivilegeException, UCMLicenseException {
			// The bean lookup sits outside the try, so a failure here is not translated into
			// SystemException by the catches below.
			com.rsa.ucm.internal.admin.UCMConfiguration ucmConfig = null;
			ucmConfig = ((com.rsa.ucm.internal.admin.UCMConfiguration) ComponentUtils
					.getBean("UCMConfiguration"));

			try {
				// A null array fails here when its length is read; the resulting
				// NullPointerException is caught by the last clause and rethrown as
				// SystemException.
				com.rsa.ucm.internal.admin.data.SelfServiceOperation[] bizDTOs = new com.rsa.ucm.internal.admin.data.SelfServiceOperation[cmd.selfServiceOperations.length];
				bizDTOs = AdminConverter
						.convert(cmd.selfServiceOperations);
				ucmConfig.updateSelfServiceOperations(bizDTOs);

			} catch (LicenseException le) {
				throw new UCMLicenseException(le);
			} catch (com.rsa.common.InsufficientPrivilegeException e) {
				throw new InsufficientPrivilegeException(e);
			} catch (Exception e) {
				throw new SystemException(e);
			}
		}
	}

	public SelfServiceOperationDTO[] getSelfServiceOperations() {
		return selfServiceOperations;
	}

	public void setSelfServiceOperations(
			SelfServiceOperationDTO[] selfServiceOperations) {
		this.selfServiceOperations = selfServiceOperations;
	}

	public void reset() {

		this.selfServiceOperations = null;
	}

}
