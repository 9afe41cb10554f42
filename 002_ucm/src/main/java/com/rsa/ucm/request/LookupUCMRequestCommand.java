/*
 * Looks up one request by its ID and hands it back as a UCMRequestDTO. performExecute passes the
 * work to the nested Executive, which gets the "RequestHandler" bean and asks it for the details
 * of requestID. Executive then converts those details with RequestManagementConverter and stores
 * them in ucmRequest. Lower-level exceptions are rewrapped as command-layer exceptions. Set
 * requestID before executing and read getUcmRequest afterwards; copyResult moves the result from
 * the executed instance back to this one.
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

public class LookupUCMRequestCommand extends TargetableCommand
{

	private static final long serialVersionUID = -6645401299083084896L;
	/**
	 * Holds the lookup result; it is null before a successful execution and after reset.
	 */
	private UCMRequestDTO ucmRequest;
    /**
     * Input key, passed unchanged to the handler; it must be set before execution.
     */
    private String requestID;

    protected void performExecute()
        throws CommandException, SystemException, UCMLicenseException, InvalidArgumentException, InsufficientPrivilegeException
    {
        Executive.execute(this);
    }

    protected void copyResult(TargetableCommand command)
    {
        // Copies only the result; the request ID of the executed instance is not copied back.
        ucmRequest = ((LookupUCMRequestCommand)command).getUcmRequest();
    }

    public void reset()
    {
        // Clears only the result and keeps requestID, so the same lookup can be run again.
        ucmRequest = null;
    }

    public UCMRequestDTO getUcmRequest()
    {
        return ucmRequest;
    }

    public void setUcmRequest(UCMRequestDTO ucmRequest)
    {
        this.ucmRequest = ucmRequest;
    }

    public String getRequestID()
    {
        return requestID;
    }

    public void setRequestID(String requestID)
    {
        this.requestID = requestID;
    }

   
    protected byte getTxOption()
    {
        return 0;
    }

   
    protected byte getCmdCategory()
    {
        return 66;
    }

    private static final class Executive
    {

        public static void execute(LookupUCMRequestCommand command)
            throws CommandException, SystemException, UCMLicenseException, InvalidArgumentException, InsufficientPrivilegeException
        {
            try
            {
                UCMRequest ucmRequestDetails = ((RequestHandler) ComponentUtils.getBean("RequestHandler")).getUCMRequestDetails(command.requestID);
                // A null result is turned into the common DataNotFoundException, so the first
                // catch rethrows it as the command-layer DataNotFoundException instead of leaving
                // ucmRequest null.
                if(ucmRequestDetails == null)
                    throw new DataNotFoundException("Unable to retrieve request details", "DATA_NOT_FOUND");
                command.ucmRequest = RequestManagementConverter.convert(ucmRequestDetails);
            }
            catch(DataNotFoundException e)
            {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            }
            catch(com.rsa.common.InsufficientPrivilegeException e)
            {
                throw new InsufficientPrivilegeException(e);
            }
            catch(com.rsa.common.InvalidArgumentException e)
            {
                throw new InvalidArgumentException(e);
            }
            catch(LicenseException e)
            {
                throw new UCMLicenseException(e);
            }
            catch(GUID.UnknownGUIDTypeException e)
            {
                // A GUID type failure from the handler is reported as an invalid argument with
                // code INVALID_GUID; the original exception is not attached.
                throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID", new Object[] {
                    
                });
            }
        }

        protected Executive()
        {
        }
    }
}
