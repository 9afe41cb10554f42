/*
 * Retrieves the details of one work item by request ID and keeps them as a single DTO.
 * performExecute hands off to Executive, which asks the RequestHandler bean for the item, converts
 * it with RequestManagementConverter and stores it on the command. copyResult passes that DTO back
 * from an executed copy, and each lower-layer exception raised inside the try is rethrown as its
 * command-layer counterpart.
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

public final class GetWorkitemDetailsCommand extends TargetableCommand {

    private static final class Executive {

        protected Executive() {
        }

        public static void execute(GetWorkitemDetailsCommand cmd) throws CommandException, SystemException {

            try {

                RequestHandler requestHandler = (RequestHandler) ComponentUtils.getBean("RequestHandler");
                // requestID is passed without any check in this class, so a null or empty value
                // reaches the handler as is.
                UCMRequest bizUcmRequest = requestHandler.getWorkitemDetails(cmd.requestID);
                // A null result is turned into DataNotFoundException with the DATA_NOT_FOUND code;
                // the throw is inside the try, so the catch clauses below map it like one raised
                // by the handler.
                if(bizUcmRequest == null) {
                    throw new DataNotFoundException("Unable to retrieve workitem details", "DATA_NOT_FOUND");
                }
                cmd.ucmRequest = RequestManagementConverter.convert(bizUcmRequest);

            } catch (com.rsa.ucm.common.ProcessingFailedException e) {
                throw new ProcessingFailedException(e);
            } catch (DataNotFoundException e) {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            } catch (InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            } catch (InvalidArgumentException e) {
                throw new com.rsa.command.exception.InvalidArgumentException(e);
            } catch (LicenseException le) {
                throw new UCMLicenseException(le);
            } catch (GUID.UnknownGUIDTypeException e) {
                // The GUID exception is replaced rather than chained, so only the INVALID_GUID
                // code and message reach the caller.
                throw new com.rsa.command.exception.InvalidArgumentException("Invalid GUID", "INVALID_GUID", new Object[0]);
            }
        }
    }

    private static final long serialVersionUID = 2810654660143149336L;

    private UCMRequestDTO ucmRequest;
    private String requestID;

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    /**
     * @param tc
     */
    protected void copyResult(TargetableCommand tc) {
        GetWorkitemDetailsCommand result = (GetWorkitemDetailsCommand) tc;
        // Only the result DTO is copied; requestID on this instance is left as it is.
        this.ucmRequest = result.getUcmRequest();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#reset()
     */
    public void reset() {
        // Clears only the result; requestID stays set, so the same item can be fetched again.
        this.ucmRequest = null;
    }

    /**
     * @return UCMRequestDTO
     */
    public UCMRequestDTO getUcmRequest() {
        return ucmRequest;
    }

    /**
     * Set the UCMRequestDTO
     * 
     * @param ucmRequest
     */
    public void setUcmRequest(UCMRequestDTO ucmRequest) {
        this.ucmRequest = ucmRequest;
    }

    /**
     * @return String
     */
    public String getRequestID() {
        return requestID;
    }

    /**
     * @param requestID
     */
    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }
    
    /**
     * Required by super class
     * 
     * 
     */
    protected byte getTxOption() {
        return 0;

    }

    /**
     * Required by super class
     * 
     * 
     */
    protected byte getCmdCategory() {
        return 66;
    }

}
