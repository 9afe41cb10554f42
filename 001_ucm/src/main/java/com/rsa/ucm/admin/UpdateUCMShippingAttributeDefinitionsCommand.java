/*
 * Updates shipping attribute definitions. It takes an array of attribute definition DTOs and a
 * realm-level flag, converts the array to the internal attribute definition type, and passes both
 * to the UCMConfiguration bean. performExecute hands the command to a nested static Executive,
 * which does the lookup, the conversion and the update. Executive also turns checked failures into
 * command-layer exceptions. reset puts the two fields back to their defaults so the same instance
 * can be filled and run again.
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
		TargetableCommand 
{
	private static final long serialVersionUID = -3403959328861532353L;
	private UCMAttributeDefinitionDTO[] attributeDefinitions;
	/**
	 * Starts as true, and reset sets it back to true, so a caller that never sets it asks for a
	 * realm-level update.
	 */
	private boolean realmLevel = true;

	protected void performExecute() throws CommandException, SystemException,
			DataNotFoundException, InvalidArgumentException
	{
		Executive.execute(this);
	}

	private static final class Executive
	{
		protected Executive()
		{
		}

		public static void execute(final UpdateUCMShippingAttributeDefinitionsCommand cmd)
		throws com.rsa.command.CommandException,
		com.rsa.common.SystemException,
		com.rsa.command.exception.DataNotFoundException,
		com.rsa.command.exception.InvalidArgumentException
		{
			final UCMConfiguration ucmConfig = (UCMConfiguration)ComponentUtils.getBean("UCMConfiguration");
			try
			{
				// If attributeDefinitions was never set, reading its length throws
				// NullPointerException. The final catch-all then reports it as a SystemException.
				UCMAttributeDefinition[] bizDTOs = new UCMAttributeDefinition[cmd.attributeDefinitions.length];
				bizDTOs = AdminConverter.convert(cmd.attributeDefinitions);
				ucmConfig.updateUCMShippingAttributeDefinitions(bizDTOs, cmd.realmLevel);
				
			} catch (final GUID.UnknownGUIDTypeException e)
			{
				// A GUID of unknown type is reported as a bad argument under the key INVALID_GUID,
				// not as a system failure.
				throw new com.rsa.command.exception.InvalidArgumentException(
						"Invalid group guid.", "INVALID_GUID", new Object[] { new Object() });
			} catch (final com.rsa.common.DataNotFoundException e)
			{
				// Turns the common-layer DataNotFoundException into the command-layer exception of
				// the same simple name, so callers see the command package type.
				throw new com.rsa.command.exception.DataNotFoundException(e);
			} catch (final LicenseException le)
			{
				// A license failure becomes UCMLicenseException, which keeps the original
				// exception as its cause.
				throw new UCMLicenseException(le);

			} catch (final Exception e)
			{
				// Any exception not caught above, including runtime ones, is wrapped as
				// SystemException. Java requires the more specific catches to stay above this one.
				throw new com.rsa.common.SystemException(e);
			}

		}
	}
	
	/**
	 * Reset the command to default values
	 */
	public void reset()
	{
		attributeDefinitions = null;
		realmLevel = true;
	}
	
	public void setAttributeDefinitions(UCMAttributeDefinitionDTO[] attributeDefinitions) 
	{
		this.attributeDefinitions = attributeDefinitions;
		return;
	}
	
	public UCMAttributeDefinitionDTO[] getAttributeDefinitions() 
	{
		return attributeDefinitions;
	}

	public void setRealmLevel(boolean realmLevel) 
	{
		this.realmLevel = realmLevel;
	}

	public boolean isRealmLevel() 
	{
		return realmLevel;
	}
	
}
