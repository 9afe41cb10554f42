/*
 * Replaces the UCM group configuration and then records a component display name alongside it.
 * Executive.execute rejects a null or empty group array, converts the DTOs with AdminConverter and
 * passes them to updateUCMGroups. Only after that does it write the display name through
 * updateComponentName, which performs the write inside SecurityContext.doAs with the IMS proxy's
 * subject. The groups update itself is not wrapped in doAs. Both steps go through the
 * UCMConfiguration bean, and library exceptions are mapped one to one onto the command exceptions
 * declared by performExecute.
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

import javax.security.auth.Subject;

public final class UpdateUCMGroupsCommand extends TargetableCommand {

	private static final long serialVersionUID = 4783554531752919176L;

	private UCMGroupDTO[] groups;

	/**
	 * Written under a configuration key of its own after the groups update; reset clears it.
	 */
	private String componentDisplayName;

	/**
	 * reset leaves this field as it is.
	 */
	private String identitySource;

	@Override
	protected void performExecute() throws CommandException, SystemException,
			InvalidArgumentException, InsufficientPrivilegeException,
			DataNotFoundException, DuplicateDataException, UCMLicenseException {

		Executive.execute(this);
	}

	// business logic
	private final static class Executive {

		protected Executive() {
		}

		public static void execute(final UpdateUCMGroupsCommand cmd)
				throws CommandException, SystemException,
				InvalidArgumentException, InsufficientPrivilegeException,
				DataNotFoundException, DuplicateDataException,
				UCMLicenseException {

			try {
				com.rsa.ucm.internal.admin.UCMConfiguration ucmConfig = ((com.rsa.ucm.internal.admin.UCMConfiguration) ComponentUtils
						.getBean("UCMConfiguration"));

				// Checked before conversion so an empty request never reaches the store; the
				// library InvalidArgumentException thrown here is caught below and rethrown
				// wrapped in the command-layer InvalidArgumentException.
				if (cmd.groups == null || cmd.groups.length == 0) {
					throw new com.rsa.common.InvalidArgumentException(
							"Group array is either empty or null",
							"INSUFFICIENT_DATA");
				}

				com.rsa.ucm.internal.admin.data.UCMGroup[] bizDTOs = new com.rsa.ucm.internal.admin.data.UCMGroup[cmd.groups.length];
				bizDTOs = AdminConverter.convert(cmd.groups);

				/*
				 * Update groups
				 */
				ucmConfig.updateUCMGroups(bizDTOs);

				/*
				 * Update the component name
				 */
				updateComponentName(cmd.componentDisplayName);

			} catch (UnexpectedDataStoreException uexe) {
				// A data-store failure of this kind reaches the caller as InvalidArgumentException
				// with code ACCESS_DENIED and an empty argument array.
				throw new InvalidArgumentException("Access denied and cannot be performed now",
						"ACCESS_DENIED", new Object[] {});
			}
			catch (GUID.UnknownGUIDTypeException e) {
				throw new InvalidArgumentException("Invalid group guid.",
						"INVALID_GUID", new Object[] { new Object() });

			}
			catch (com.rsa.common.DataNotFoundException e) {
				throw new DataNotFoundException(e);
			}
			catch (LicenseException le) {
				throw new UCMLicenseException(le);
			} 
			catch (com.rsa.common.InsufficientPrivilegeException e) {
				throw new InsufficientPrivilegeException(e);
			}
			catch (com.rsa.common.InvalidArgumentException e) {
				throw new InvalidArgumentException(e);
			}
			catch (com.rsa.common.DuplicateDataException e) {
				throw new DuplicateDataException(e);
			}
		}

		/**
		 * Any exception inside, including one thrown from run, comes back wrapped in
		 * SystemException. This is called only after updateUCMGroups has returned, so a failure
		 * here is reported after the group update call has already completed.
		 */
		private static void updateComponentName(
				final String componentDisplayName) throws SystemException {
			try {
				// first get the proxy
				IMSProxy proxy = (IMSProxy) ComponentUtils
						.getBean(IMSProxy.BEAN_NAME);

				// now obtain proxy's subject
				Subject proxySub = proxy.getSubject();

				// do as
				SecurityContext.doAs(proxySub,
						new PrivilegedExceptionAction<Object>() {
							// Executed by SecurityContext.doAs with the proxy subject, so the
							// configuration write is made under that subject rather than the
							// caller's.
							public Object run() throws Exception {
								// This map holds a single entry; a null display name is still
								// stored as that entry's value, because HashMap accepts null
								// values.
								Map<String, Object> mapConfig = new HashMap<String, Object>();
								mapConfig
										.put("ucm.admin.Groups.ComponentDisplayName",
												componentDisplayName);
								UCMConfiguration ucmConfiguration = ((UCMConfiguration) ComponentUtils
										.getBean("UCMConfiguration"));
								ucmConfiguration.setConfiguration(mapConfig);
								return null;
							}
						});
			} catch (Exception e) {
				throw new SystemException(e);
			}

		}
	}

	public UCMGroupDTO[] getGroups() {
		return groups;
	}

	public void setGroups(UCMGroupDTO[] groups) {
		this.groups = groups;
	}

	/**
	 * Clears the groups and the display name so the command can be reused; identitySource keeps
	 * its value.
	 */
	public void reset() {
		this.groups = null;
		this.componentDisplayName = null;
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
}
