/*
 * Creates or updates security domains, or deletes every security domain of a realm when none are
 * given, and then saves a component display name. The nested Executive fetches the
 * UCMConfiguration bean before its try block and chooses the delete or update branch from the
 * input array. It finally writes the display name as a configuration preference under the IMSProxy
 * subject. Common-layer and license exceptions become command-layer ones, and anything else is
 * wrapped in SystemException.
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
import com.rsa.ucm.admin.data.UCMSecurityDomainDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.UCMSecurityDomain;
import com.rsa.ucm.internal.common.IMSProxy;

import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;

/**
 * Updates existing or creates new security domains.
 * 
 * When no security domains are given, the security domains of the given realm are deleted.
 */
public final class UpdateUCMSecurityDomainsCommand extends
		TargetableCommand {

	private static final long serialVersionUID = 1412011761295512491L;
	
	/**
	 * Null or empty selects deletion; otherwise the array is converted and passed to
	 * updateUCMSecurityDomains.
	 */
	private UCMSecurityDomainDTO[] securityDomains;
	
	private String componentDisplayName;
	/**
	 * Read only on the deletion path; the update path passes no realm to UCMConfiguration.
	 */
	private String realmID;

	protected void performExecute() throws InvalidArgumentException, CommandException, SystemException, UCMLicenseException, DataNotFoundException {
		Executive.execute(this);
	}

	public UCMSecurityDomainDTO[] getSecurityDomains() {
		return securityDomains;
	}

	public void setSecurityDomains(UCMSecurityDomainDTO[] securityDomains) {
		this.securityDomains = securityDomains;
	}

	public void reset() {
		securityDomains = null;
		componentDisplayName = null;
		realmID = null;
	}
	
	
	public String getComponentDisplayName() {
    	return componentDisplayName;
    }

	public void setComponentDisplayName(String componentDisplayName) {
    	this.componentDisplayName = componentDisplayName;
    }

	public void setRealmID(String uuid) {
    	realmID = uuid;
    }
	
	public String getRealmID() {
		return realmID;
	}

	private static final class Executive {

		protected Executive() {
		}

		public static void execute(UpdateUCMSecurityDomainsCommand command)
				throws InvalidArgumentException, CommandException, SystemException, UCMLicenseException, DataNotFoundException {
			
			// Looked up outside the try block, so a failure here is not mapped by the catches
			// below.
			UCMConfiguration config = 
					(UCMConfiguration) ComponentUtils.getBean("UCMConfiguration");
			
			try {
				
				/**
				 * Check that there is a security domain to either be updated/created or be deleted
				 */
				if (command.securityDomains == null
						|| command.securityDomains.length == 0) {
					// Deletion needs a realm: a null realmID stops here before any data is
					// touched, and a realmID GUID.parse cannot type is reported as INVALID_GUID.
					if (command.realmID == null)
						throw new DataNotFoundException(
								new com.rsa.common.DataNotFoundException("Realm ID Not Found", "DATA_NOT_FOUND"));
					
					//Delete the security domains
					config.deleteUCMSecurityDomains(GUID.parse(command.realmID).getId());
				} else {

					// With one or more DTOs this branch never reads realmID, so it may be null
					// here.
					UCMSecurityDomain[] updateSecurityDomains;

					//convert DTO to ims sec domains
					updateSecurityDomains = AdminConverter.convert(command.securityDomains);
					
					//Now Update/Create the new security domains
					config.updateUCMSecurityDomains(updateSecurityDomains);
				}

				//Now Update the componentName 
				updateComponentName(command.componentDisplayName);

			} catch (UnexpectedDataStoreException e) {
				// A data-store failure becomes ACCESS_DENIED with no message arguments; the last
				// catch wraps everything unmatched, such as failures from updateComponentName, in
				// SystemException.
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
		 * Stores the display name under ucm.admin.SecurityDomains.ComponentDisplayName through
		 * UCMConfiguration.setConfiguration as the IMSProxy subject. It runs only after the delete
		 * or update returned normally.
		 */
		private static void updateComponentName(final String componentDisplayName) throws Exception {
			try {
				PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
					public Object run() throws Exception {
						Map<String, String> preferences = new HashMap<String, String>();
						preferences.put("ucm.admin.SecurityDomains.ComponentDisplayName", componentDisplayName);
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
