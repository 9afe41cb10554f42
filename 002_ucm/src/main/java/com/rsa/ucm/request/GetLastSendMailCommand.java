/*
 * Fetches the body of the last email sent for one request. The caller sets requestID, execution
 * asks the UCMEmailHistroyAdministration component for the body and stores it in emailBody, and
 * copyResult moves that value from another instance. reset clears emailBody but keeps requestID,
 * so the same request can be queried again after a reset.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.request.UCMEmailHistroyAdministration;

public class GetLastSendMailCommand extends TargetableCommand {

    private static final long serialVersionUID = -679979548202949635L;

    private String requestID;
    
    private String emailBody;
    
    protected void performExecute() throws CommandException, SystemException {
        GetLastSendMailCommand.Executive.execute(this);
    }

    public void reset() {
        emailBody = null;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getEmailBody() {
        return emailBody;
    }

    /**
     * Method copyResult.
     * 
     * @param tc
     */
    protected void copyResult(TargetableCommand tc) {
        emailBody = ((GetLastSendMailCommand) tc).getEmailBody();
    }
    
    protected byte getTxOption() {
        return 0;
    }
    
    /**
     * Returns the same fixed category value as GetUCMEmailTemplatesCommand, and getTxOption
     * likewise returns 0 in both classes.
     */
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * This is the private class which performs all task for executing the
     * command.
     */
    private static final class Executive {
        /**
         * Constructor for Executive.
         */
        protected Executive() {

        }

        public static void execute(GetLastSendMailCommand cmd)
                throws CommandException, SystemException {
            try {
                // requestID is passed as set, even when null, because nothing checks it first, and
                // whatever getEmailBody returns, including null, becomes the result.
                cmd.emailBody = ((UCMEmailHistroyAdministration)ComponentUtils
                        .getBean("UCMEmailHistroyAdministration")).getEmailBody( cmd.requestID );  
                
            } catch (LicenseException e) {
                // Only license and processing failures are translated here, and the processing
                // failure becomes this package's ProcessingFailedException.
                throw new UCMLicenseException(e);
            } catch (com.rsa.ucm.common.ProcessingFailedException e) {
               throw new ProcessingFailedException(e);
            }
            
        }


    }

	/**
	 * @return Returns the requestID.
	 */
	public String getRequestID() {
		return requestID;
	}

	/**
	 * @param emailBody The emailBody to set.
	 * @uml.property  name="emailBody"
	 */
	public void setEmailBody(String emailBody) {
		this.emailBody = emailBody;
	}
}
