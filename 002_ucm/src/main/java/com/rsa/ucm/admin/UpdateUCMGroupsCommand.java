/*
 * Carries an array of group DTOs and a display name into a command run. performExecute hands the
 * command to the nested Executive, which fetches the UCMConfiguration bean, converts the groups
 * with AdminConverter and stores them. It then saves the display name as a configuration
 * preference, written under the IMSProxy subject through SecurityContext.doAs. Groups must be set
 * before execution. Common-layer and license errors are rethrown as the matching command-layer
 * exceptions.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.admin.data.UCMGroupDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.common.IMSProxy;

import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * This class updates the group information in Ims.
 * 
 */
public final class UpdateUCMGroupsCommand extends TargetableCommand {

	private static final long serialVersionUID = 4783554531752919176L;
	
	/**
	 * Required input; execution rejects a null or zero-length array with INSUFFICIENT_DATA before
	 * anything is stored.
	 */
	private UCMGroupDTO[] groups;
	
	/**
	 * Saved under the ucm.admin.Groups.ComponentDisplayName preference once the groups are stored;
	 * may be null.
	 */
	private String componentDisplayName;

	private String identitySource;

	/**
	 * @see Command#execute()
	 */
	protected void performExecute() throws CommandException, SystemException,
			InvalidArgumentException, InsufficientPrivilegeException,
			DataNotFoundException, DuplicateDataException, UCMLicenseException {
		Executive.execute(this);
	}
	
	public UCMGroupDTO[] getGroups() {
		return groups;
	}

	public void setGroups(UCMGroupDTO[] groups) {
		this.groups = groups;
	}

	/**
	 * @see Command#reset()
	 */
	public void reset() {
		// Clears the two inputs Executive reads, so a reused command must be given new groups
		// before it runs again.
		groups = null;
		componentDisplayName = null;
	}
	
	public String getComponentDisplayName() {
    	return componentDisplayName;
    }

	public void setComponentDisplayName(String componentDisplayName) {
    	this.componentDisplayName = componentDisplayName;
    }

	public void setIdentitySource(String identitySource) {
		this.identitySource = identitySource;
	}

	public String getIdentitySource() {
		return identitySource;
	}

	private static final class Executive {

		protected Executive() {
		}

		/**
		 * Validates, converts and stores the groups, then records the display name; the name is
		 * written only if the group update returned normally, and nothing here undoes the group
		 * update if the name write fails.
		 */
		public static void execute(UpdateUCMGroupsCommand command)
				throws CommandException, SystemException,
				InvalidArgumentException, InsufficientPrivilegeException,
				DataNotFoundException, DuplicateDataException,
				UCMLicenseException {
			try {
				UCMConfiguration config = (UCMConfiguration) ComponentUtils
						.getBean("UCMConfiguration");

				/**
				 * Check that group data to update was supplied
				 */
				if (command.groups == null || command.groups.length == 0) {
					// Thrown as the common-layer type so the
					// com.rsa.common.InvalidArgumentException catch below rewraps it as the
					// command-layer exception.
					throw new com.rsa.common.InvalidArgumentException(
							"Group array is either empty or null",
							"INSUFFICIENT_DATA");
				}

				
				// Any UnknownGUIDTypeException from converting or storing the groups is reported
				// as INVALID_GUID by the catch below.
				config.updateUCMGroups(AdminConverter.convert(command.groups));
				
				//Now Update the componentName 

				updateComponentName(command.componentDisplayName);

			} catch (UnexpectedDataStoreException e) {
				// A data-store failure reaches the caller as ACCESS_DENIED with no message
				// arguments.
				throw new InvalidArgumentException("Access denied and cannot be performed now", "ACCESS_DENIED", new Object[] {});
			} catch (GUID.UnknownGUIDTypeException e) {
				throw new InvalidArgumentException("Invalid group guid.",
						"INVALID_GUID", new Object[] { new Object() });
			} catch (com.rsa.common.DataNotFoundException e) {
				throw new DataNotFoundException(e);
			} catch (LicenseException e) {
				throw new UCMLicenseException(e);
			} catch (com.rsa.common.InsufficientPrivilegeException e) {
				throw new InsufficientPrivilegeException(e);
			} catch (com.rsa.common.InvalidArgumentException e) {
				throw new InvalidArgumentException(e);
			} catch (com.rsa.common.DuplicateDataException e) {
				throw new DuplicateDataException(e);
			}

		}
		
		/**
		 * Puts the display name into a one-entry preference map and passes it to
		 * UCMConfiguration.setConfiguration as the IMSProxy subject. Any exception, including one
		 * from the bean lookups, is wrapped in SystemException.
		 */
		private static void updateComponentName(final String componentDisplayName) throws SystemException {
			try {
				PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
					public Object run() throws Exception {
						Map<String, String> preferences = new HashMap<String, String>();
						preferences.put("ucm.admin.Groups.ComponentDisplayName", componentDisplayName);
						((UCMConfiguration) ComponentUtils.getBean("UCMConfiguration")).setConfiguration(preferences);
						return null;
					}
				};

				SecurityContext.doAs(((IMSProxy) ComponentUtils
						.getBean(IMSProxy.BEAN_NAME)).getSubject(), action);
			} catch (Exception e) {
				throw new SystemException(e);
			} 			
		}

	}
}
