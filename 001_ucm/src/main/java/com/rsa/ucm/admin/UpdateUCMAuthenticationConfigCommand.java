package com.rsa.ucm.admin;

import com.rsa.authn.config.AuthenticationConfigDTO;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.AuthenticationConfigHelper;
import com.rsa.ims.authn.ConfigConverter;
import com.rsa.ims.authn.data.AuthenticationConfigDataDTO;
import com.rsa.ims.components.ComponentUtils;

/**
 * Stores an authentication configuration through the "UCMAuthenticationConfigHelper" bean. The
 * sibling commands use the UCMConfiguration bean instead. Unlike them, this class is not final.
 */
public class UpdateUCMAuthenticationConfigCommand extends TargetableCommand {

	private static final long serialVersionUID = -7128963359844787126L;

	private AuthenticationConfigDTO authenticationConfig = null;

	public void setAuthenticationConfig(
			AuthenticationConfigDTO authenticationConfig) {
		this.authenticationConfig = authenticationConfig;
	}

	public AuthenticationConfigDTO getAuthenticationConfig() {
		return authenticationConfig;
	}

	/**
	 * reset()
	 * 
	 * Allows this command to be reused. Clears the client-side set
	 * authentication configuration.
	 */
	public void reset() {
		this.authenticationConfig = null;
	}

	/**
	 * isReadyToCallExecute()
	 * 
	 * The command is ready only once an authentication configuration has been
	 * set.
	 */
	protected boolean isReadyToCallExecute() {
		return (this.authenticationConfig != null);
	}

	/**
	 * hasReturnResult()
	 * 
	 * This command produces no result.
	 */
	protected boolean hasReturnResult() {
		return false;
	}

	/**
	 * performExecute()
	 * 
	 * Delegates the work of the command to "Executive.execute(this)".
	 */
	@Override
	protected void performExecute() throws CommandException, SystemException,
			InvalidConfigurationException, InsufficientPrivilegeException {

		Executive.execute(this);
	}

	// --
	// business logic
	private final static class Executive {

		protected Executive() {

		}

		/**
		 * Converts the authentication configuration and stores it through the
		 * UCM authentication config helper.
		 * 
		 * @param cmd - A handle to the command for access to its outer class members.
		 * @throws CommandException - If there is a command specific exception.
		 * @throws SystemException - If an unexpected error occurs.
		 * @throws InvalidConfigurationException - If the configuration is invalid.
		 * @throws InsufficientPrivilegeException - If the caller lacks privileges.
		 */
		public static void execute(
				final UpdateUCMAuthenticationConfigCommand cmd)
				throws CommandException, SystemException,
				InvalidConfigurationException, InsufficientPrivilegeException {

			// The caught InvalidArgumentException is the com.rsa.common type imported above, and
			// it is reported as InvalidConfigurationException. Privilege failures keep their
			// meaning. Anything else, including bean lookup and conversion errors, becomes
			// SystemException.
			try {

				AuthenticationConfigHelper cfgHelper = (AuthenticationConfigHelper) ComponentUtils
						.getBean("UCMAuthenticationConfigHelper");

				// Conversion runs inside the try block, so converter failures go through the same
				// mapping as failures from the helper.
				AuthenticationConfigDataDTO bizDto = ConfigConverter.convertToBizDTO(cmd.authenticationConfig);
				cfgHelper.updateConfigData(bizDto);
				
			} catch (com.rsa.common.InsufficientPrivilegeException exception) {
				throw new InsufficientPrivilegeException(exception);
			} catch (InvalidArgumentException exception) {
				throw new InvalidConfigurationException(exception);
			} catch (Exception e) {
				throw new SystemException(e);
			}
		}
	}
}
