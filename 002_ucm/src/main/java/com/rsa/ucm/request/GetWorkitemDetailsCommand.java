/*
 * Fetches the details of one workitem by its request ID and exposes them as a single request DTO.
 * The caller sets requestID, and performExecute passes the command to the nested Executive.
 * Executive queries the RequestHandler bean, turns a null answer into a not-found error and
 * otherwise stores the converted DTO in ucmRequest. Service-layer exceptions are rethrown as
 * command-layer types.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.request.RequestHandler;
import com.rsa.ucm.request.data.UCMRequestDTO;
import com.rsa.ucm.ssointegration.data.UCMRequest;

public final class GetWorkitemDetailsCommand extends TargetableCommand {
	private static final long serialVersionUID = 2810654660143149336L;

	private static final class Executive {

        protected Executive() {
            super();
        }
        
        public static void execute(GetWorkitemDetailsCommand command) throws CommandException, SystemException {
            try {
                RequestHandler requestHandler = (RequestHandler)ComponentUtils.getBean("RequestHandler");                
                UCMRequest ucmRequest = requestHandler.getWorkitemDetails(command.requestID);
                // A null result is thrown here as the service-layer DataNotFoundException with the
                // DATA_NOT_FOUND key. The catch below then wraps it in the command-layer
                // DataNotFoundException.
                if(ucmRequest == null){
                	throw new DataNotFoundException("Unable to retrieve workitem details", "DATA_NOT_FOUND");
                }
                // Conversion and assignment happen only for a non-null request, so ucmRequest
                // keeps its prior value whenever the lookup throws.
                command.ucmRequest = RequestManagementConverter.convert(ucmRequest);                    	
            }
            catch(com.rsa.ucm.common.ProcessingFailedException e) {
                throw new ProcessingFailedException(e);
            }
            catch(com.rsa.common.DataNotFoundException e) {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            }
            catch(com.rsa.common.InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            } 
            catch(com.rsa.common.InvalidArgumentException e) {
                throw new com.rsa.command.exception.InvalidArgumentException(e);
            }
            catch(LicenseException e) {
                throw new UCMLicenseException(e);
            }
            catch(GUID.UnknownGUIDTypeException e) {
                // The GUID error is replaced by a fixed INVALID_GUID message, and its cause is
                // dropped.
                throw new com.rsa.command.exception.InvalidArgumentException("Invalid GUID","INVALID_GUID",new Object[]{});        
            }            
        }
    }

	private UCMRequestDTO   ucmRequest;
    private String          requestID;

    /**
     * Only the result is cleared; requestID stays set, so a reused command looks up the same item
     * unless the caller changes it.
     */
    public void reset() {
        ucmRequest = null;
    }

    /**
     * The cast assumes the source is another GetWorkitemDetailsCommand.
     */
    protected void copyResult(TargetableCommand command) {
        ucmRequest = ((GetWorkitemDetailsCommand)command).getUcmRequest();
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

    protected byte getTxOption() {
        return 0;
    }

    protected byte getCmdCategory() {
        return 66;
    }

    protected void performExecute() throws CommandException, SystemException {
       Executive.execute(this);
    }

}
