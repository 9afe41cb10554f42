/*
 * Loads one identity source by its ID. A caller sets identitySourceID, and performExecute runs the
 * nested Executive. The Executive parses the ID as a GUID, asks the UCMConfiguration bean for that
 * source and stores the converted DTO in identitySource. copyResult moves that DTO from another
 * executed instance into this one.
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
import com.rsa.ucm.admin.data.UCMIdentitySourceDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;

public final class LookupUCMIdentitySourceCommand extends TargetableCommand {
	private static final long serialVersionUID = 0L;

	/**
	 * Input ID as text; it must parse as a GUID.
	 */
	private String identitySourceID;

	private UCMIdentitySourceDTO identitySource;

	protected byte getCmdCategory() {
		return 66;
	}

	protected byte getTxOption() {
		return 0;
	}

	protected void performExecute() throws InvalidArgumentException, SystemException, UCMLicenseException, CommandException {
		Executive.execute(this);
	}


	protected void copyResult(TargetableCommand targetableCommand) {
		LookupUCMIdentitySourceCommand source = (LookupUCMIdentitySourceCommand)targetableCommand;
		this.identitySource = source.getIdentitySource();
	}
	
	public UCMIdentitySourceDTO getIdentitySource() {
		return identitySource;
	}



	/**
	 * Clears both the result and the input.
	 */
	public void reset() {
		this.identitySource=null;
		this.identitySourceID=null;
	}

	public void setIdentitySourceID(String realmID) {
		this.identitySourceID = realmID;
	}

	public String getIdentitySourceID() {
		return identitySourceID;
	}
	
	public void setIdentitySource(UCMIdentitySourceDTO identitySource) {
		this.identitySource = identitySource;
	}

	private static final class Executive {
		protected Executive() {
		}

		public static void execute(LookupUCMIdentitySourceCommand command)
				throws InvalidArgumentException, CommandException, SystemException, UCMLicenseException {
			try {
				// A missing ID is rejected before parsing and before the configuration bean is
				// fetched.
				if(command.identitySourceID==null){
					throw new DataNotFoundException(new com.rsa.common.DataNotFoundException("Identity source ID not found",
							"DATA_NOT_FOUND"));
				}
				// Parsing comes before the bean lookup, so a malformed ID is reported as
				// INVALID_GUID without touching the configuration bean.
				GUID guid = GUID.parse(command.identitySourceID);
				UCMConfiguration helper = (UCMConfiguration) ComponentUtils
						.getBean("UCMConfiguration");
				command.identitySource = AdminConverter.convert(helper.lookupUCMIdentitySource(guid));
			} catch (GUID.UnknownGUIDTypeException e) {
				throw new InvalidArgumentException("Bad GUID supplied.",
						"INVALID_GUID", new Object[] { new Object() });
			} 
			catch (LicenseException e) {
				// License failures become UCMLicenseException; every other exception is wrapped in
				// SystemException.
				throw new UCMLicenseException(e);
			} catch (Exception e) {
				throw new SystemException(e);
			}
		}
	}
}
