/*
 * Command that fetches every email template from the UCMEmailTemplateAdministration bean and
 * exposes them as DTOs, converted field by field with UCMEmailTemplateConverter. performExecute
 * fills emailTemplates, copyResult carries that array over from another executed instance, and
 * reset clears it for reuse.
 */
package com.rsa.ucm.notification;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.notification.UCMEmailTemplateAdministration;
import com.rsa.ucm.internal.notification.data.UCMEmailTemplate;
import com.rsa.ucm.notification.data.UCMEmailTemplateDTO;

/**
 * The command is to get all email templates information
 */
public class GetUCMEmailTemplatesCommand  extends TargetableCommand{

	private static final long serialVersionUID = 1043616909263160755L;
	
	private UCMEmailTemplateDTO[] emailTemplates; 
	
	public UCMEmailTemplateDTO[] getEmailTemplates() {
		return emailTemplates;
	}

	protected void performExecute() throws CommandException, SystemException {
		try{
			UCMEmailTemplateAdministration templateAdmin = (UCMEmailTemplateAdministration)ComponentUtils.getBean("UCMEmailTemplateAdministration");
			UCMEmailTemplate[] bizTemplates = templateAdmin.getEmailTemplates();
			// A null array from the administration bean stays null, and each null element stays
			// null in the result.
			emailTemplates = UCMEmailTemplateConverter.convert(bizTemplates);
		}catch(LicenseException le){
			// License failures surface as UCMLicenseException, so callers see a command-layer
			// exception.
			throw new UCMLicenseException(le);
		}
			
	}

	/** (non-Javadoc)
	 * @see com.rsa.command.Command#reset()
	 */
	public void reset() {
		emailTemplates = null;
		
	}

	/** (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	protected void copyResult(TargetableCommand tc) {
		GetUCMEmailTemplatesCommand result = (GetUCMEmailTemplatesCommand)tc;
		// The array reference is shared, not copied. The cast fails if tc is another command type.
		emailTemplates = result.getEmailTemplates();
		
	}

	/** (non-Javadoc)
	 * @see com.rsa.command.Command#getTxOption()
	 */
	protected byte getTxOption() {
		return 0;
	}
	
	 protected byte getCmdCategory()
	    {
	        // Returns the same category value as GetLastSendMailCommand.
	        return 66;
	    }
	
	public void setEmailTemplates(UCMEmailTemplateDTO[] emailTemplates) {
		this.emailTemplates = emailTemplates;
	}

}
