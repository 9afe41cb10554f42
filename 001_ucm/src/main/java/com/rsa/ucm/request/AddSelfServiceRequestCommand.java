/*
 * Command that stores a new self-service request. The DTO set by the caller is converted to a
 * UCMRequest, given status 1 and added through the RequestHandler bean, and the stored request is
 * converted back into the same field. Callers therefore read the result from getUcmRequestDTO
 * after execution, and service exceptions are rethrown as their command-layer counterparts.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.request.RequestHandler;
import com.rsa.ucm.request.data.UCMRequestDTO;
import com.rsa.ucm.ssointegration.data.UCMRequest;

/**
 * This command adds a self service request
 */

public final class AddSelfServiceRequestCommand extends TargetableCommand{
	
	private static final long serialVersionUID = -6182028274545833105L;
    
    /**
     * Holds the caller's input before execution and the added request afterward. reset sets it to
     * null.
     */
    private UCMRequestDTO ucmRequestDTO;

    protected void performExecute() throws CommandException, SystemException {
    	Executive.execute(this);
    }
    
    private static final class Executive
    {
        protected Executive() {
        		//empty constructor
        }
        
        public static void execute(AddSelfServiceRequestCommand cmd) throws CommandException, SystemException
        {
        	try
        	{
        		RequestHandler requestHandler = (RequestHandler) ComponentUtils.getBean("RequestHandler");
        		// A missing DTO is rejected before conversion, with key INSUFFICIENT_DATA and an
        		// empty argument array.
        		if(cmd.ucmRequestDTO == null)
        			throw new InvalidArgumentException("Request Object is null","INSUFFICIENT_DATA",new Object[]{});
        		
        		UCMRequest ucmRequest = RequestManagementConverter.convert(cmd.ucmRequestDTO);
        		// self service status
        		ucmRequest.setStatus(1);
        		UCMRequest request = requestHandler.addUCMRequest(ucmRequest);
            	// Replaces the caller's DTO with the one converted from what addUCMRequest
            	// returned.
            	cmd.ucmRequestDTO = RequestManagementConverter.convert(request); 
            }
            catch (InsufficientPrivilegeException e){ 
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            }
            catch (DataNotFoundException e){ 
                throw new com.rsa.command.exception.DataNotFoundException(e);
            }
            catch (com.rsa.common.InvalidArgumentException e){ 
                throw new com.rsa.command.exception.InvalidArgumentException(e);
            }
            catch (com.rsa.ucm.common.ProcessingFailedException e){
                // The unqualified name is the same-package ProcessingFailedException, which wraps
                // the common one.
                throw new ProcessingFailedException(e);
            }
            catch(LicenseException le){
                throw new UCMLicenseException(le);
            }
            catch(GUID.UnknownGUIDTypeException e){
                // An unrecognised GUID type is reported with a fixed message and key INVALID_GUID.
                // The caught exception's own message is not carried along.
                throw new com.rsa.command.exception.InvalidArgumentException("Invalid GUID","INVALID_GUID", new Object[]{});
           
            }
            
        }
    }

    /**
	 * Each time this command object is re-used, a call must be made to this
	 * method before any properties are populated.
	 * 
	 */
	public void reset() {
		ucmRequestDTO = null;
	}

	public UCMRequestDTO getUcmRequestDTO() {
		return ucmRequestDTO;
	}

	public void setUcmRequestDTO(UCMRequestDTO ucmRequestDTO) {
		this.ucmRequestDTO = ucmRequestDTO;
	}
	
	protected void copyResult(TargetableCommand tc) {
		// Takes the other command's DTO reference, so the results of that execution appear on this
		// instance.
		AddSelfServiceRequestCommand result = (AddSelfServiceRequestCommand)tc;
		ucmRequestDTO = result.getUcmRequestDTO();
		
	}
}
