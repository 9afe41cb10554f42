/*
 * Looks up requests by attribute values for one principal. The caller sets a principal GUID string
 * and a non-empty array of attribute DTOs, then reads the matching requests as DTOs after
 * execution. The nested Executive converts the attribute DTOs to business objects and parses the
 * GUID to its id. It passes both to the RequestHandler bean's searchByAttributeValue, then
 * converts the returned requests back into the ucmRequests field. isReadyToCallExecute states the
 * input precondition, and copyResult takes the output from another instance of this class.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.request.RequestHandler;
import com.rsa.ucm.request.data.UCMAttributeDTO;
import com.rsa.ucm.request.data.UCMRequestDTO;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

public final class SearchUCMRequestsByAttributeCommand extends TargetableCommand {

	private static final long serialVersionUID = 1L;

	/*
	 * Input
	 */
	private String principalGuid = null;

	/**
	 * Must hold at least one entry, or isReadyToCallExecute returns false.
	 */
	private UCMAttributeDTO[] ucmAttributes = null;

	/*
	 * Output
	 */
	private UCMRequestDTO[] ucmRequests;

	/*
	 * (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws CommandException, SystemException, UCMLicenseException,
			InsufficientPrivilegeException, InvalidArgumentException {
		Executive.execute(this);
	}

	private static final class Executive {

		protected Executive() {

		}

		public static void execute(SearchUCMRequestsByAttributeCommand cmd) throws CommandException, SystemException,
				UCMLicenseException, InsufficientPrivilegeException, InvalidArgumentException {

			try {
				RequestHandler requestHandler = (RequestHandler) ComponentUtils.getBean("RequestHandler");

				UCMAttribute[] ucmBizAttributes = RequestManagementConverter.convert(cmd.ucmAttributes);

				// GUID.parse turns the string into a GUID, and its getId() value is what the
				// handler receives; a string of an unknown GUID type throws
				// UnknownGUIDTypeException, handled below.
				UCMRequest[] ucmBizRequests = requestHandler.searchByAttributeValue(GUID
						.parse(cmd.principalGuid).getId(), ucmBizAttributes);

				// Only this output field is written during execution; the inputs are left as the
				// caller set them.
				cmd.ucmRequests = RequestManagementConverter.convert(ucmBizRequests);

			} catch (LicenseException le) {
				throw new UCMLicenseException(le);
			} catch (com.rsa.common.InsufficientPrivilegeException ipe) {
				throw new InsufficientPrivilegeException(ipe);
			} catch (GUID.UnknownGUIDTypeException e) {
				// Reported with a fixed message, the INVALID_GUID key and an empty argument array;
				// the caught exception is not attached.
				throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID", new Object[0]);
			} catch (DataNotFoundException e) {
				throw new com.rsa.command.exception.DataNotFoundException(e);
			}
		}
	}// closing brace for Executive class

	/**
	 * Clears the output and both inputs, so isReadyToCallExecute returns false until the inputs
	 * are set again.
	 */
	public void reset() {
		ucmRequests = null;

		principalGuid = null;

		ucmAttributes = null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	protected void copyResult(TargetableCommand tc) {
		// The cast requires tc to be this command type, otherwise a ClassCastException is thrown;
		// only the result array reference is taken over, and the inputs are untouched.
		SearchUCMRequestsByAttributeCommand result = (SearchUCMRequestsByAttributeCommand) tc;
		ucmRequests = result.getUcmRequests();
	}

	/*
	 * (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
	 */
	protected boolean isReadyToCallExecute() {

		// Returns false when either input is null, when the GUID string is empty, or when the
		// attribute array has zero length; only a non-empty GUID with at least one attribute
		// passes.
		return principalGuid != null && !principalGuid.equals("") && ucmAttributes != null
				&& ucmAttributes.length > 0;
	}

	/**
	 * @return the ucmRequests
	 */
	public UCMRequestDTO[] getUcmRequests() {
		return ucmRequests;
	}

	/**
	 * @param ucmRequests the ucmRequests to set
	 */
	public void setUcmRequests(UCMRequestDTO[] ucmRequests) {
		this.ucmRequests = ucmRequests;
	}

	/**
	 * @return the principalGuid
	 */
	public String getPrincipalGuid() {
		return principalGuid;
	}

	/**
	 * @param principalGuid the principalGuid to set
	 */
	public void setPrincipalGuid(String principalGuid) {
		this.principalGuid = principalGuid;
	}

	/**
	 * @return the ucmAttributes
	 */
	public UCMAttributeDTO[] getUcmAttributes() {
		return ucmAttributes;
	}

	/**
	 * @param ucmAttributes the ucmAttributes to set
	 */
	public void setUcmAttributes(UCMAttributeDTO[] ucmAttributes) {
		this.ucmAttributes = ucmAttributes;
	}

	/*
	 * (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#getTxOption()
	 */
	protected byte getTxOption() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#getCmdCategory()
	 */
	protected byte getCmdCategory() {
		return 66;
	}
}
