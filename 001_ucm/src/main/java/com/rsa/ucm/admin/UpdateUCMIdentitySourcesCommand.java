/*
 * Replaces or clears the identity sources of one realm in the configuration store, then records a
 * component display name. With a null or empty array it deletes the realm's identity sources;
 * otherwise it converts the DTOs and updates them for that realm. Both branches need realmID
 * parsed as a GUID, and the GUID's id is passed to the UCMConfiguration bean. The display name is
 * then written by updateComponentName under the IMS proxy's subject. Exceptions from either step
 * pass through the catches in execute.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.admin.data.UCMIdentitySourceDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.common.IMSProxy;

import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;

/**
 * This command is used to update the list of Identity Sources to the
 * Configuration Data Store.
 * 
 */

public final class UpdateUCMIdentitySourcesCommand extends TargetableCommand {

	private static final long serialVersionUID = -19208240999312770L;

	private UCMIdentitySourceDTO[] identitySources;

	private String componentDisplayName;
        
    /**
     * Text form of the realm GUID; both branches of execute require it and parse it with
     * GUID.parse.
     */
    private String realmID = null;

	/**
	 * 
	 * @throws DataNotFoundException if no realm ID is set
	 * @throws UCMLicenseException
	 *
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	@Override
	protected void performExecute() throws InvalidArgumentException,
			CommandException, SystemException, DataNotFoundException, UCMLicenseException {
		Executive.execute(this);
	}

	// business logic
	private final static class Executive {

		protected Executive() {
		}

		public static void execute(final UpdateUCMIdentitySourcesCommand cmd)
				throws InvalidArgumentException, CommandException,
				SystemException, DataNotFoundException, UCMLicenseException {

			try {
				com.rsa.ucm.internal.admin.UCMConfiguration ucmConfig = ((com.rsa.ucm.internal.admin.UCMConfiguration) ComponentUtils
						.getBean("UCMConfiguration"));

				// A null or empty array means clear rather than update: for example,
				// identitySources set to an empty array with realmID set leads to a
				// deleteUCMIdentitySources call for that realm's id.
				if (cmd.identitySources == null
						|| cmd.identitySources.length == 0) {
                    // In this branch a missing realm is detected before any store call is made.
                    if (cmd.realmID == null) {
                        throw new DataNotFoundException(new com.rsa.common.DataNotFoundException("Realm ID Not Found","DATA_NOT_FOUND"));
                    }
                    // A string whose GUID type cannot be recognised raises
                    // UnknownGUIDTypeException, which is mapped below to code INVALID_GUID.
                    com.rsa.common.GUID realm = com.rsa.common.GUID.parse(cmd.realmID);
					ucmConfig.deleteUCMIdentitySources(realm.getId());
				} else {

					com.rsa.ucm.internal.admin.data.UCMIdentitySource[] bizDTOs = new com.rsa.ucm.internal.admin.data.UCMIdentitySource[cmd.identitySources.length];
					// Conversion happens before the realm check, so a bad DTO fails before a
					// missing realmID is noticed.
					bizDTOs = AdminConverter.convert(cmd.identitySources);

					/*
					 * Update identity sources
					 */
                    if (cmd.realmID == null) {
                        throw new DataNotFoundException(new com.rsa.common.DataNotFoundException("Realm ID Not Found","DATA_NOT_FOUND"));
                    }
                    com.rsa.common.GUID realm = com.rsa.common.GUID.parse(cmd.realmID);
					ucmConfig.updateUCMIdentitySources(bizDTOs, realm.getId());
				}
				/*
				 * Update the component name
				 */
				updateComponentName(cmd.componentDisplayName);
			} catch (UnexpectedDataStoreException uexe) {
				throw new InvalidArgumentException("Access denied",
						"ACCESS_DENIED", new Object[] {});
			} catch (com.rsa.common.GUID.UnknownGUIDTypeException e) {
				throw new InvalidArgumentException("Invalid group guid.",
						"INVALID_GUID", new Object[] { new Object() });
			} catch (com.rsa.common.DataNotFoundException dexp) {
				throw new DataNotFoundException(dexp);
			} catch (com.rsa.license.LicenseException licexp) {
				throw new UCMLicenseException(licexp);
            } catch(Exception exception) {
                throw new SystemException(exception);
            }

		}

		/**
		 * Writes the display name under its own configuration key inside SecurityContext.doAs with
		 * the IMS proxy's subject; exceptions are rethrown unchanged so that execute decides how
		 * to report them.
		 */
		private static void updateComponentName(
				final String componentDisplayName) throws Exception {
			try {
				// first get the proxy
				IMSProxy proxy = (IMSProxy) ComponentUtils
						.getBean(IMSProxy.BEAN_NAME);

				// now obtain proxy's subject
				Subject proxySub = proxy.getSubject();

				// do as
				SecurityContext.doAs(proxySub,
						new PrivilegedExceptionAction<Object>() {
							public Object run() throws Exception {
								Map<String, Object> mapConfig = new HashMap<String, Object>();
								// A null display name is still put as the value, because HashMap
								// accepts nulls.
								mapConfig
										.put("ucm.admin.IdentitySources.ComponentDisplayName",
												componentDisplayName);
								UCMConfiguration ucmConfiguration = ((UCMConfiguration) ComponentUtils
										.getBean("UCMConfiguration"));
								ucmConfiguration.setConfiguration(mapConfig);
								return null;
							}
						});
			} catch (Exception e) {
				throw e;
			}

		}
	}

	public UCMIdentitySourceDTO[] getIdentitySources() {
		return identitySources;
	}

	public void setIdentitySources(UCMIdentitySourceDTO[] identitySources) {
		this.identitySources = identitySources;
	}

	/**
	 * Clears all three inputs, including realmID, so a reused command must have its realm set
	 * again.
	 */
	public void reset() {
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

    public void setRealmID(String realmID) {
        this.realmID = realmID;
    }

    public String getRealmID() {
        return realmID;
    }
}
