/*
 * Looks up a stored request by its ID and keeps the result on the command as a DTO. performExecute
 * hands the work to the nested Executive, which gets the RequestHandler bean, fetches the details
 * for requestID and converts them with RequestManagementConverter. Library exceptions are mapped
 * to their command-layer counterparts. So requestID must be set before execution, and
 * getUcmRequest holds the answer afterwards.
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
import com.rsa.ucm.request.data.UCMRequestDTO;
import com.rsa.ucm.ssointegration.data.UCMRequest;

public class LookupUCMRequestCommand extends TargetableCommand {

	private static final long serialVersionUID = -6645401299083084896L;
	
	private UCMRequestDTO ucmRequest;
	private String requestID;
	
	/**
	 * Returns the same category value that ProxyCommand uses.
	 */
	protected byte getCmdCategory() {
		return 66;
	}

	@Override
	protected byte getTxOption() {
		return 0;
	}

	@Override
	protected void performExecute() throws CommandException, SystemException,
			UCMLicenseException, InvalidArgumentException, InsufficientPrivilegeException {
		Executive.execute(this);
	}

	private final static class Executive {
		
		protected Executive(){
		}
		
		public static void execute(LookupUCMRequestCommand cmd) throws CommandException, SystemException,
		UCMLicenseException, InvalidArgumentException, InsufficientPrivilegeException {
			
			try {
				RequestHandler requestHandler = (RequestHandler)ComponentUtils.getBean("RequestHandler");
				UCMRequest bizUcmRequest = requestHandler.getUCMRequestDetails(cmd.requestID);
				// A null lookup result is thrown as the common DataNotFoundException, which the
				// first catch below then rewraps. Callers therefore see one command-layer
				// exception type whether the handler returned null or threw.
				if (bizUcmRequest == null) {
					throw new DataNotFoundException("Unable to retrieve request details", "DATA_NOT_FOUND");
				} else {
					cmd.ucmRequest = RequestManagementConverter.convert(bizUcmRequest);
				}
			} catch (DataNotFoundException e) {
				throw new com.rsa.command.exception.DataNotFoundException(e);
			}
			catch (com.rsa.common.InsufficientPrivilegeException e) {
				throw new InsufficientPrivilegeException(e);
			}
			catch (com.rsa.common.InvalidArgumentException e) {
				throw new InvalidArgumentException(e);
			}
			catch (LicenseException le) {
				throw new UCMLicenseException(le);
			}
			catch (GUID.UnknownGUIDTypeException e) {
				// An unrecognised GUID type becomes an invalid-argument error with code
				// INVALID_GUID, and the caught exception is not passed on as the cause.
				throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID",new Object[]{});
			}
		}
	}

	@Override
	protected void copyResult(TargetableCommand tc) {
		// tc must be a LookupUCMRequestCommand or the cast throws ClassCastException. Only the
		// result DTO is copied, not requestID.
		LookupUCMRequestCommand result = (LookupUCMRequestCommand) tc;
		this.ucmRequest = result.getUcmRequest();
	}

	@Override
	public void reset() {
		// Only the result is cleared; requestID stays, so the same lookup can be run again.
		this.ucmRequest = null;
	}
	
	public UCMRequestDTO getUcmRequest() {
		return ucmRequest;
	}

	public void setUcmRequest(UCMRequestDTO ucmRequest) {
		this.ucmRequest = ucmRequest;
	}

	public String getRequestID() {
		return requestID;
	}

	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}
	
	
}
