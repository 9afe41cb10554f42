/*
 * Looks up the request records tied to one principal login ID and returns them as request DTOs.
 * The caller sets principalLoginID, and isReadyToCallExecute accepts only a non-null, non-empty
 * value. performExecute hands the command to the nested Executive, which asks the RequestHandler
 * bean for the principal's requests and stores the converted array in ucmRequests. Service-layer
 * exceptions are rethrown as the matching command-layer types, and copyResult carries the array
 * over from another instance.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.request.RequestHandler;
import com.rsa.ucm.request.data.UCMRequestDTO;

public final class GetProvisioneeRequestsCommand extends TargetableCommand {
    
	private static final long serialVersionUID = 3514027345032045664L;

	private static final class Executive {

        protected Executive() {
            super();
        }        
        
        public static void execute(GetProvisioneeRequestsCommand command) throws CommandException, SystemException {
            try {
                RequestHandler requestHandler = (RequestHandler)ComponentUtils.getBean("RequestHandler");                
                // The handler is fetched from ComponentUtils on each run, not held in a field. The
                // raw result passes through RequestManagementConverter before it reaches the
                // command.
                command.ucmRequests = RequestManagementConverter.convert(requestHandler.getProvisioneeRequests(command.principalLoginID));            	
            }
            catch(com.rsa.common.InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            }
            catch(com.rsa.common.DataNotFoundException e) {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            }
            catch(com.rsa.common.InvalidArgumentException e){
            	throw new com.rsa.command.exception.InvalidArgumentException(e);
            }
            catch(com.rsa.ucm.common.ProcessingFailedException e) {
                throw new ProcessingFailedException(e);
            }
            catch(LicenseException e) {
                throw new UCMLicenseException(e);
            }
            catch(GUID.UnknownGUIDTypeException e) {
                // The GUID error's cause and message are not carried over, so callers see only the
                // fixed INVALID_GUID key.
                throw new com.rsa.command.exception.InvalidArgumentException("Invalid GUID","INVALID_GUID",new Object[]{});        
            }            
        }
    }

	private UCMRequestDTO[] ucmRequests;
	private String          principalLoginID;

    /**
     * Clears the input as well as the result, so a reused command must have principalLoginID set
     * again before it is ready.
     */
    public void reset() {
        ucmRequests          = null;
        principalLoginID     = null;
    }

    /**
     * The cast assumes the source is another GetProvisioneeRequestsCommand, and any other type
     * throws ClassCastException.
     */
    protected void copyResult(TargetableCommand command) {
        ucmRequests = ((GetProvisioneeRequestsCommand)command).getUcmRequests();
    }

    public UCMRequestDTO[] getUcmRequests() {
        return ucmRequests;
    }

    public void setUcmRequests(UCMRequestDTO[] ucmRequests) {
        this.ucmRequests = ucmRequests;
    }
    
    public String getPrincipalLoginID() {
        return principalLoginID;
    }
    
    public void setPrincipalLoginID(String principalLoginID) {
        this.principalLoginID = principalLoginID;
    }

    protected byte getTxOption() {
        return 0;
    }

    protected byte getCmdCategory() {
        return 66;
    }

    protected void performExecute() throws CommandException, SystemException {
       Executive.execute(this);
    }

	protected boolean isReadyToCallExecute() {

		// An empty string is rejected, but a blank one such as a single space passes this check.
		return (principalLoginID != null && !principalLoginID.equals(""));
	}
}
