/*
 * Pushes a set of UCM attribute definitions to the UCMConfiguration bean through
 * updateUCMAttributesForIS. The caller sets the DTO array, executes, and may reset the command to
 * reuse it. The nested Executive converts the DTOs with AdminConverter and maps library exceptions
 * onto the command-layer exceptions named in performExecute.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.admin.data.UCMAttributeDefinitionDTO;
import com.rsa.ucm.common.UCMLicenseException;

public final class UpdateUCMAttributeDefinitionsCommand extends
		TargetableCommand {

	private static final long serialVersionUID = -3636250116794580943L;
	private UCMAttributeDefinitionDTO[] attributeDefinitions;

	@Override
	protected void performExecute() throws CommandException, SystemException,
			DataNotFoundException, InvalidArgumentException,
			UCMLicenseException {

		Executive.execute(this);
	}

	// business logic
	private final static class Executive {

		protected Executive() {
		}

		public static void execute(final UpdateUCMAttributeDefinitionsCommand cmd)
				throws CommandException, SystemException,
				DataNotFoundException, InvalidArgumentException,
				UCMLicenseException {

			try {
				// The lookup is inside the try, so a failure to obtain or cast the bean also ends
				// up as SystemException.
				com.rsa.ucm.internal.admin.UCMConfiguration ucmConfig = ((com.rsa.ucm.internal.admin.UCMConfiguration) ComponentUtils
						.getBean("UCMConfiguration"));

				// A null attribute array throws here when its length is read, and that reaches the
				// caller as SystemException through the final catch.
				com.rsa.ucm.internal.admin.data.UCMAttributeDefinition[] bizDTOs = new com.rsa.ucm.internal.admin.data.UCMAttributeDefinition[cmd.attributeDefinitions.length];
				bizDTOs = AdminConverter
						.convert(cmd.attributeDefinitions);

				ucmConfig.updateUCMAttributesForIS(bizDTOs);
			} catch (GUID.UnknownGUIDTypeException e) {
				// A GUID whose type cannot be recognised becomes an InvalidArgumentException with
				// code INVALID_GUID rather than a system error.
				throw new InvalidArgumentException("Invalid group guid.",
						"INVALID_GUID", new Object[] { new Object() });
			} catch (com.rsa.common.DataNotFoundException e) {
				throw new DataNotFoundException(e);
			} catch (LicenseException le) {
				throw new UCMLicenseException(le);
			} catch (Exception e) {
				throw new SystemException(e);
			}
		}
	}

	public void reset() {
		this.attributeDefinitions = null;
	}

	public void setAttributeDefinitions(
			UCMAttributeDefinitionDTO[] attributeDefinitions) {
		this.attributeDefinitions = attributeDefinitions;
	}

	public UCMAttributeDefinitionDTO[] getAttributeDefinitions() {
		return attributeDefinitions;
	}

}
