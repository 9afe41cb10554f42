/*
 * Fetches the provisioning requests of one principal, found by login ID, and keeps them on the
 * command as DTOs. performExecute hands off to the nested Executive, which gets the RequestHandler
 * bean, asks it for the principal's requests, converts them with RequestManagementConverter and
 * writes the array back into the command. copyResult carries that array from an executed copy back
 * to this instance. Each lower-layer exception the handler raises is rethrown as its command-layer
 * counterpart.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.DataNotFoundException;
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

/*
 * 
 * @Command to get  provisoning request details for the Provisionee
 */
public final class GetProvisioneeRequestsCommand extends TargetableCommand
{

    /**
     * Keeps the execution steps apart from the command's state; as a nested class it may read and
     * write the command's private fields directly.
     */
    private static final class Executive
    {
        protected Executive()
        {
        }

        public static void execute(GetProvisioneeRequestsCommand cmd ) throws CommandException, SystemException
        {
            try 
            {
                RequestHandler requestHandler = (RequestHandler) ComponentUtils.getBean("RequestHandler");
                // The login ID is passed as is; the only check on it is in isReadyToCallExecute.
                UCMRequest[] ucmRequest =  requestHandler.getProvisioneeRequests(cmd.principalLoginID);
                cmd.ucmRequests = RequestManagementConverter.convert(ucmRequest);

            } 
            catch (InsufficientPrivilegeException e) 
            {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            } 
            catch (DataNotFoundException e) 
            {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            } 
            catch (InvalidArgumentException e){
                throw new com.rsa.command.exception.InvalidArgumentException(e);
            }catch (com.rsa.ucm.common.ProcessingFailedException e) {
                // The unqualified ProcessingFailedException is this package's type, wrapping the
                // one from the UCM common layer.
                throw new ProcessingFailedException(e);
            } catch (LicenseException le) {
                throw new UCMLicenseException(le);
            } catch (GUID.UnknownGUIDTypeException e) {
                // The GUID exception is replaced, not chained, so callers see only the
                // INVALID_GUID code and message.
                throw new com.rsa.command.exception.InvalidArgumentException("Invalid GUID", "INVALID_GUID", new Object[0]);
            }
        }
    }

    private static final long serialVersionUID = 3514027345032045664L;

    private UCMRequestDTO[] ucmRequests;
    private String principalLoginID;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws CommandException, SystemException 
    {
        Executive.execute(this);
    }

    /**
     * Clears the input login ID as well as the result, so a new login ID must be set before the
     * command is ready again.
     */
    public void reset() 
    {
        ucmRequests = null;
        principalLoginID = null;
    }

    protected void copyResult(TargetableCommand tc) 
    {
        GetProvisioneeRequestsCommand result = (GetProvisioneeRequestsCommand) tc;
        // Only the result array is copied; the login ID on this instance stays as it was set.
        this.ucmRequests = result.getUcmRequests();
    }

    /**
     * 
     * @return UCMRequestDTO
     */
    public UCMRequestDTO[] getUcmRequests() 
    {
        return ucmRequests;
    }

    /**
     *  Set the UCMRequestDTO
     * @param ucmRequests
     */
    public void setUcmRequests(UCMRequestDTO[] ucmRequests) 
    {
        this.ucmRequests = ucmRequests;
    }

    /**
     * @return Principal Id
     */
    public String getPrincipalLoginID() 
    {
        return principalLoginID;
    }

    /**
     * Sets the Principal LoginID to get details
     */
    public void setPrincipalLoginID(String principalLoginID) 
    {
        this.principalLoginID = principalLoginID;
    }

    /**
     * Required by super class
     */
    protected byte getTxOption()
    {
        return 0;
    }

    /**
     * Required by super class
     */
    protected byte getCmdCategory() 
    {
        return 66;
    }

    /**
     * Required by super class
     * 
     * 
     */
    protected boolean isReadyToCallExecute() 
    {
        // Rejects null and the empty string but does not trim, so a login ID of a single space
        // counts as ready.
        return  (this.principalLoginID != null && !this.principalLoginID.equals("")) ;
    }
}
