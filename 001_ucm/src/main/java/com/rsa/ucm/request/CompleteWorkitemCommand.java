package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.request.RequestHandler;
import com.rsa.ucm.request.data.UCMRequestDTO;
import com.rsa.ucm.ssointegration.data.UCMRequest;

/** 
 * This command completes the work item of a request.
 */
public final class CompleteWorkitemCommand extends TargetableCommand { 
	
	private static final long serialVersionUID = 1443647288301031030L;
	
	private UCMRequestDTO ucmRequestDTO;

    protected void performExecute() throws CommandException, SystemException { 
    	Executive.execute(this); 
    } 
    
    /**
     * Holds the execution logic. Only its static execute is called.
     */
    private static final class Executive { 
        protected Executive() {
        		//empty constructor
        }
        
     
        public static void execute(CompleteWorkitemCommand cmd) throws CommandException, SystemException { 
        	try{ 
        		RequestHandler requestHandler = (RequestHandler) ComponentUtils.getBean("RequestHandler");
        		// This is the com.rsa.common InvalidArgumentException, so the catch below rethrows
        		// it as the command-layer type.
        		if (cmd.ucmRequestDTO == null)
					throw new InvalidArgumentException("Request Object is not provided with proper values","INSUFFICIENT_DATA");
        		
        		UCMRequest ucmrequest = RequestManagementConverter.convert(cmd.ucmRequestDTO);
        		// Nothing is written back to the command and there is no copyResult, so the caller
        		// learns only success or an exception.
        		requestHandler.completeWorkitem(ucmrequest);
        		
            } 
            catch (com.rsa.ucm.common.ProcessingFailedException e){ 
                throw new ProcessingFailedException(e);
            }
            catch (InsufficientPrivilegeException e){ 
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            }
            catch (InvalidArgumentException e){ 
                throw new com.rsa.command.exception.InvalidArgumentException(e);
            }
            catch(LicenseException le){
                throw new UCMLicenseException(le);
            }
            catch(GUID.UnknownGUIDTypeException e){
                // Keeps the GUID exception's message and reports it under the INVALID_GUID key.
                throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(),"INVALID_GUID", new Object[]{});
            }
        }
    } 
    
    /** 
     * Checks if the command is ready to be executed.
     *
     * @return <code>true</code> if the command is ready to be executed, <code>false</code> otherwise
     */
    protected boolean isReadyToCallExecute() { 
        // Only checks that a DTO was set. Its contents are not inspected here.
        return ucmRequestDTO != null;  
    } 
    
    /**
	 * Each time this command object is re-used, a call must be made to this
	 * method before any properties are populated.
	 * 
	 */
	public void reset() {
		ucmRequestDTO = null;	
	}

	/**
	 * @return the ucmRequestDTO
	 */
	public UCMRequestDTO getUcmRequestDTO() {
		return ucmRequestDTO;
	}

	/**
	 * @param ucmRequestDTO the ucmRequestDTO to set
	 */
	public void setUcmRequestDTO(UCMRequestDTO ucmRequestDTO) {
		this.ucmRequestDTO = ucmRequestDTO;
	}
}
