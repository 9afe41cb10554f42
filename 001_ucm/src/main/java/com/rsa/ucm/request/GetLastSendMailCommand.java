/*
 * Command that fetches an email body for a request. The UCMEmailHistroyAdministration bean returns
 * the body for requestID, and it is kept in emailBody. copyResult carries the body over from
 * another executed instance, and reset clears only the body.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.request.UCMEmailHistroyAdministration;

/**
 * The command is to get the last sent email message
 */
public class GetLastSendMailCommand  extends TargetableCommand{

	private static final long serialVersionUID = -679979548202949635L;
	
	/**
	 * Not validated before use; whatever value it holds, null included, goes to getEmailBody.
	 */
	private String requestID;
	
	private String emailBody; 
	
	
	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}
	public String getEmailBody() {
		return emailBody;
	}
	
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}
	
	private static final class Executive{
	
		protected Executive(){
		 //empty constructor
		}
		public static void execute(GetLastSendMailCommand cmd) throws CommandException, SystemException{
			try{
				UCMEmailHistroyAdministration emailHistoryAdmin = (UCMEmailHistroyAdministration)ComponentUtils.getBean("UCMEmailHistroyAdministration");
				// The returned body is stored unchanged, so a null from the bean leaves emailBody
				// null.
				cmd.emailBody = emailHistoryAdmin.getEmailBody(cmd.requestID);
			}catch(LicenseException le){
                throw new UCMLicenseException(le);
            }catch(com.rsa.ucm.common.ProcessingFailedException e){ 
                throw new ProcessingFailedException(e);
            }
		}
	
	}
	
		/**
		 * Each time this command object is re-used, a call must be made to this
		 * method before any properties are populated.
		 * 
		 */
		public void reset() {
			// requestID is kept, so a reused command queries the same request unless requestID is
			// set again.
			emailBody = null;	
		}

		 @Override
		        protected void copyResult(TargetableCommand tc) {
		            GetLastSendMailCommand result = (GetLastSendMailCommand)tc;
		            emailBody = result.getEmailBody();
		 }
		
		protected byte getTxOption() {
			return 0;
		}
		 /**
		  * Returns the same category value as GetUCMEmailTemplatesCommand.
		  */
		 protected byte getCmdCategory()
		    {
		        return 66;
		    }
		public String getRequestID() {
			return requestID;
		}
		public void setEmailBody(String emailBody) {
			this.emailBody = emailBody;
		}

}
