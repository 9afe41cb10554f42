package com.rsa.ucm.notification;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.notification.UCMEmailTemplateAdministration;
import com.rsa.ucm.internal.notification.data.UCMEmailTemplate;
import com.rsa.ucm.notification.data.UCMEmailTemplateDTO;

/**
 * The command is to update all email templates
 */
public class UpdateUCMEmailTemplatesCommand extends TargetableCommand{
	private static final long serialVersionUID = -6628578955962443018L;
	
	private UCMEmailTemplateDTO[] emailTemplates;
	
	public  UpdateUCMEmailTemplatesCommand(){
		
	}
	
	public void setEmailTemplates(UCMEmailTemplateDTO[] emailTemplates){
		this.emailTemplates = emailTemplates;
	}

	/**
	 * Converts the DTOs and passes the whole array to the administration in a single call.
	 */
	protected void performExecute() throws CommandException, SystemException {
		
		try{
			UCMEmailTemplateAdministration templateAdmin = (UCMEmailTemplateAdministration)ComponentUtils.getBean("UCMEmailTemplateAdministration");
			// Null elements in the array are passed on as null templates.
			UCMEmailTemplate[] templates = UCMEmailTemplateConverter.convert(emailTemplates);
			templateAdmin.updateEmailTemplates(templates);
		}catch(InvalidArgumentException e){
			throw new com.rsa.command.exception.InvalidArgumentException(e);
		}catch(ConcurrentUpdateException e){
			throw new com.rsa.command.exception.ConcurrentUpdateException(e);
		}catch(LicenseException le){
			throw new UCMLicenseException(le);
		}
		
	}

	/**
	 * Each time this command object is re-used, a call must be made to this
	 * method before any properties are populated.
	 * 
	 */
	public void reset() {
		emailTemplates = null;
	}

	/**
	 * Checks if the command is ready to be executed.
	 *
	 * @return True if ready to execute, false otherwise.
	 */
	protected boolean isReadyToCallExecute() {
		// Refuses to run on a null or empty array, so an update with no templates never reaches
		// the administration.
		if((emailTemplates != null) && (emailTemplates.length > 0)){
			return true;
		}
		return false;
	}
	
	public UCMEmailTemplateDTO[] getEmailTemplates() {
		return emailTemplates;
	}
}
