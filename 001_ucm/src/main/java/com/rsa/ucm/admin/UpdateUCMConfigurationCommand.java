/*
 * Writes a batch of UCM configuration settings, given as name-value pairs, to the UCMConfiguration
 * bean. The caller sets the pairs and then executes. isReadyToCallExecute reports readiness only
 * once the pairs are set, and hasReturnResult reports that nothing is returned. The nested
 * Executive turns the array into a String-keyed map and passes it to setConfiguration in one call.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.Map;

/**
 * UpdateUCMConfigurationCommand
 * 
 * This command sets the Name Value Pairs representing UCM Configuration data
 * 
 */
public class UpdateUCMConfigurationCommand extends TargetableCommand {

	private static final long serialVersionUID = 8951491954917073232L;

	/**
	 * Held as given: the setter stores the caller's array reference and the getter returns that
	 * same reference.
	 */
	private NameValuePair[] configData = null;

	public void setConfigData(NameValuePair[] configData) {
		this.configData = configData;
	}

	public void reset() {
		this.configData = null;
	}

	@Override
	protected boolean hasReturnResult() {
		return false;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// Only null blocks execution; an empty array counts as ready.
		return (this.configData != null);
	}

	@Override
	protected void performExecute() throws CommandException, SystemException,
			InsufficientPrivilegeException, DataNotFoundException, InvalidConfigurationException {
		Executive.execute(this);

	}

	/**
	 * Private execution class does the work associated with this command.
	 */
	private final static class Executive {

		protected Executive() {

		}

		public static void execute(final UpdateUCMConfigurationCommand cmd)
				throws CommandException, SystemException,
				InsufficientPrivilegeException, DataNotFoundException, InvalidConfigurationException {

			// There is no catch-all here, so only the three listed library exceptions are
			// translated; anything unchecked from toMap or setConfiguration propagates unchanged.
			try {

				com.rsa.ucm.internal.admin.UCMConfiguration ucmConfig = null;
				ucmConfig = (com.rsa.ucm.internal.admin.UCMConfiguration) ComponentUtils
						.getBean("UCMConfiguration");
								
				// The pairs become a map keyed by name before the single setConfiguration call.
				Map<String, Object> toMap = NameValuePair.toMap(cmd.configData);
								
				ucmConfig.setConfiguration(toMap);
			} catch (com.rsa.common.InsufficientPrivilegeException ie) {
				throw new InsufficientPrivilegeException(ie);
			}
			catch(com.rsa.common.DataNotFoundException cnfe) {
				throw new DataNotFoundException(cnfe);
			}
			catch(com.rsa.common.InvalidConfigurationException ice) {
				throw new InvalidConfigurationException(ice);
			}
		}
	}

	/**
	 * Returns an array of configuration data as name value pairs
	 * @return Returns the configData set using setConfigData
	 */
	public NameValuePair[] getConfigData() {
		return configData;
	}

}
