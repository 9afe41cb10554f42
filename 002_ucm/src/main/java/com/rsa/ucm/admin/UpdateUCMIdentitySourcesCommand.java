/*
 * Replaces or deletes the identity sources of one realm, then saves a component display name. The
 * nested Executive fetches the UCMConfiguration bean and picks a branch from the input. With no
 * sources it deletes the realm's identity sources; otherwise it converts the DTOs with
 * AdminConverter and updates them for that realm. Either branch needs a realm ID, parsed with
 * GUID.parse. The display name is then written as a configuration preference under the IMSProxy
 * subject. Failures are mapped to command-layer exceptions, and anything unmatched is wrapped in
 * SystemException.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.admin.data.UCMIdentitySourceDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.UCMIdentitySource;
import com.rsa.ucm.internal.common.IMSProxy;

import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;

/**
 * This command is used to update or delete identity sources
 */
public final class UpdateUCMIdentitySourcesCommand extends
		TargetableCommand {

	private static final long serialVersionUID = -19208240999312770L;

	/**
	 * Null or empty selects deletion of the realm's identity sources rather than an update.
	 */
	private UCMIdentitySourceDTO[] identitySources;

	private String componentDisplayName;
	/**
	 * String form of the realm GUID; both branches stop when it is null.
	 */
	private String realmID = null;

	/**
	 * @see Command#execute()
	 */
	protected void performExecute() throws InvalidArgumentException, CommandException, SystemException, DataNotFoundException, UCMLicenseException{
		Executive.execute(this);
	}

	public UCMIdentitySourceDTO[] getIdentitySources() {
		return identitySources;
	}

	public void setIdentitySources(UCMIdentitySourceDTO[] identitySources) {
		this.identitySources = identitySources;
	}

	/**
	 * @see Command#reset()
	 */
	public void reset() {
		// Clears all three inputs, so a command run right after reset stops at the missing realm
		// ID check.
		this.identitySources = null;
		this.componentDisplayName = null;
		this.realmID = null;
	}
	
	
	public String getComponentDisplayName() {
    	return componentDisplayName;
    }

	public void setComponentDisplayName(String componentDisplayName) {
    	this.componentDisplayName = componentDisplayName;
    }

	public void setRealmID(String uuid) {
		this.realmID = uuid;
	}

	public String getRealmID() {
		return realmID;
	}

	private static final class Executive {

		protected Executive() {
		}

		public static void execute(UpdateUCMIdentitySourcesCommand command)
				throws InvalidArgumentException, CommandException, SystemException, DataNotFoundException, UCMLicenseException {
			try {
				UCMConfiguration config = (UCMConfiguration) ComponentUtils
						.getBean("UCMConfiguration");

				/**
				 * Without identity sources, the identity sources of the realm are deleted
				 */
				if (command.identitySources == null
						|| command.identitySources.length == 0) {
					// With realmID set, the parsed GUID's id chooses whose sources
					// deleteUCMIdentitySources removes; a string GUID.parse cannot type ends as
					// INVALID_GUID.
					if (command.realmID == null)
						throw new DataNotFoundException(
							new com.rsa.common.DataNotFoundException("Realm ID Not Found", "DATA_NOT_FOUND"));
					config.deleteUCMIdentitySources(GUID.parse(command.realmID).getId());

				} else {

					// Conversion runs before the realm ID check, so conversion errors surface even
					// when realmID is null.
					UCMIdentitySource[] converted = AdminConverter.convert(command.identitySources);
					if (command.realmID == null) {
						throw new DataNotFoundException(
								new com.rsa.common.DataNotFoundException("Realm ID Not Found", "DATA_NOT_FOUND"));
					}
					else {
						config.updateUCMIdentitySources(converted, GUID.parse(command.realmID).getId());
					}
				}

				//Now Update the componentName 

				updateComponentName(command.componentDisplayName);

				

			} catch (UnexpectedDataStoreException e) {
				// A data-store failure becomes ACCESS_DENIED. The final catch turns any exception
				// not matched above, such as one from updateComponentName, into SystemException.
				throw new InvalidArgumentException("Access denied", "ACCESS_DENIED", new Object[] {});
			} catch (GUID.UnknownGUIDTypeException e) {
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
		/**
		 * Writes the display name under the ucm.admin.IdentitySources.ComponentDisplayName key
		 * through UCMConfiguration.setConfiguration, run as the IMSProxy subject with
		 * SecurityContext.doAs. Exceptions are rethrown unchanged for execute's catches to map.
		 */
		private static void updateComponentName(final String componentDisplayName) throws Exception {
			try {
				PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
					public Object run() throws Exception {
						Map<String, String> preferences = new HashMap<String, String>();
						preferences.put("ucm.admin.IdentitySources.ComponentDisplayName", componentDisplayName);
						((UCMConfiguration) ComponentUtils.getBean("UCMConfiguration")).setConfiguration(preferences);
						return null;
					}
				};

				SecurityContext.doAs(((IMSProxy) ComponentUtils
						.getBean(IMSProxy.BEAN_NAME)).getSubject(), action);
			} catch (Exception e) {
				throw e;
			} 			
		}
	}
}
