/*
 * Saves edited attribute definitions. A caller sets attributeDefinitions, and performExecute runs
 * the nested Executive. The Executive converts the array with AdminConverter and passes it to
 * updateUCMAttributesForIS on the UCMConfiguration bean; nothing is written back into the command.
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
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.UCMAttributeDefinition;

public final class UpdateUCMAttributeDefinitionsCommand extends
		TargetableCommand {
	private static final long serialVersionUID = -3636250116794580943L;
	/**
	 * Sole input of the command; reset returns it to null.
	 */
	private UCMAttributeDefinitionDTO[] attributeDefinitions;

	protected void performExecute() throws CommandException, SystemException,
			DataNotFoundException, InvalidArgumentException,
			UCMLicenseException {
		Executive.execute(this);
	}

	
	public void reset() {
		attributeDefinitions = null;
	}

	public void setAttributeDefinitions(
			UCMAttributeDefinitionDTO[] attributeDefinitions) {
		this.attributeDefinitions = attributeDefinitions;
	}
	
	public UCMAttributeDefinitionDTO[] getAttributeDefinitions() {
		return attributeDefinitions;
	}

	private static final class Executive {
		protected Executive() {
		}

		public static void execute(
				UpdateUCMAttributeDefinitionsCommand command)
				throws CommandException, SystemException,
				DataNotFoundException, InvalidArgumentException,
				UCMLicenseException {
			try {
				UCMConfiguration helper = (UCMConfiguration) ComponentUtils
						.getBean("UCMConfiguration");
				UCMAttributeDefinition attributeDefinitions[] = new UCMAttributeDefinition[command.attributeDefinitions.length];
				// All converted definitions go to the bean in one call.
				helper.updateUCMAttributesForIS(
						AdminConverter.convert(command.attributeDefinitions));
			} catch (GUID.UnknownGUIDTypeException e) {
				// A GUID parse failure raised during the update is reported as INVALID_GUID. The
				// catches run from specific to general, so the common DataNotFoundException and
				// LicenseException are mapped to their command-layer types before the final catch
				// wraps anything else in SystemException.
				throw new InvalidArgumentException("Invalid group guid.",
						"INVALID_GUID", new Object[] { new Object() });
			} catch (com.rsa.common.DataNotFoundException e) {
				throw new DataNotFoundException(e);
			} catch (LicenseException e) {
				throw new UCMLicenseException(e);
			} catch (Exception e) {
				throw new SystemException(e);
			}
		}
	}
}
