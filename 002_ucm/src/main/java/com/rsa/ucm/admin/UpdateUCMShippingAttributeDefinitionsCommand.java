/*
 * Sends attribute definition DTOs, converted by AdminConverter, to
 * UCMConfiguration.updateUCMShippingAttributeDefinitions together with a realm-level flag.
 * performExecute delegates to the nested Executive. Executive maps GUID, missing-data and license
 * errors to command-layer exceptions and wraps any other exception in SystemException.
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

public final class UpdateUCMShippingAttributeDefinitionsCommand extends
		TargetableCommand {
	
	private static final long serialVersionUID = -3403959328861532353L;
	
	private UCMAttributeDefinitionDTO[] attributeDefinitions;
	
	/**
	 * Starts as true and reset restores true, so it is passed as true unless setRealmLevel(false)
	 * is called after construction or reset.
	 */
	private boolean realmLevel = true;

	protected void performExecute() throws CommandException, SystemException, DataNotFoundException, InvalidArgumentException {
		Executive.execute(this);
	}

	public void reset() {
		attributeDefinitions = null;
		realmLevel = true;
	}

	public void setAttributeDefinitions(
			UCMAttributeDefinitionDTO[] attributeDefinitions) {
		this.attributeDefinitions = attributeDefinitions;
	}
	
	public UCMAttributeDefinitionDTO[] getAttributeDefinitions() {
		return attributeDefinitions;
	}
	
	public void setRealmLevel(boolean realmLevel) {
		this.realmLevel = realmLevel;
	}
	
	public boolean isRealmLevel() {
		return realmLevel;
	}
	
	private static final class Executive {

		protected Executive() {
		}

		public static void execute(
				UpdateUCMShippingAttributeDefinitionsCommand command)
				throws CommandException, SystemException, DataNotFoundException, InvalidArgumentException {
			
			// Fetched outside the try block, so a lookup failure is not mapped by the catches
			// below.
			UCMConfiguration config = (UCMConfiguration) ComponentUtils
					.getBean("UCMConfiguration");
			
			try {

				// Reading the array length means a null attributeDefinitions raises
				// NullPointerException here, which the last catch wraps in SystemException.
				UCMAttributeDefinition[] attributeDefinitions = 
						new UCMAttributeDefinition[command.attributeDefinitions.length];
				
				config.updateUCMShippingAttributeDefinitions(AdminConverter.convert(command.attributeDefinitions), command.realmLevel);

			}
			catch (GUID.UnknownGUIDTypeException e) {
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
