/*
 * Reads every stored email template through the UCMEmailTemplateAdministration component and keeps
 * them on the command as DTOs. performExecute fills emailTemplates, copyResult takes that array
 * from another instance of this command, and reset clears it, so callers read getEmailTemplates
 * only after execution.
 */
package com.rsa.ucm.notification;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.notification.UCMEmailTemplateAdministration;
import com.rsa.ucm.notification.data.UCMEmailTemplateDTO;

public class GetUCMEmailTemplatesCommand extends TargetableCommand {

    private static final long serialVersionUID = 1043616909263160755L;
    /**
     * Holds the execution result and stays null until performExecute, copyResult or
     * setEmailTemplates assigns it.
     */
    private UCMEmailTemplateDTO[] emailTemplates = null;
    
    /**
     * @return Returns the emailTemplates.
     */
    public UCMEmailTemplateDTO[] getEmailTemplates() {
        return emailTemplates;
    }
    /* (non-Javadoc)
     * @see com.rsa.command.Command#performExecute()
     */
    protected void performExecute() throws CommandException, SystemException {
        UCMEmailTemplateAdministration emailTemplateAdminComp = null;
        try {
            emailTemplateAdminComp = (UCMEmailTemplateAdministration)ComponentUtils.getBean("UCMEmailTemplateAdministration");
            // Because the target is UCMEmailTemplateDTO[], the array overload that turns component
            // templates into DTOs is chosen, and a null array from the component leaves
            // emailTemplates null.
            emailTemplates = UCMEmailTemplateConverter.convert(emailTemplateAdminComp.getEmailTemplates());
        } catch (LicenseException e) {
            // License failures are rethrown as the UCM-specific license exception, and any other
            // exception propagates unchanged.
            throw new UCMLicenseException(e);
        }
        
    }
    /* (non-Javadoc)
     * @see com.rsa.command.Command#reset()
     */
    public void reset() {
        emailTemplates = null;
    }
    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    protected void copyResult(TargetableCommand command) {
        // The cast throws ClassCastException if the given command is not a
        // GetUCMEmailTemplatesCommand.
        emailTemplates = ((GetUCMEmailTemplatesCommand)command).getEmailTemplates();
    }
    
    
    protected byte getCmdCategory() {
        return 66;
    }
    protected byte getTxOption() {
        return 0;
    }
	/**
	 * @param emailTemplates The emailTemplates to set.
	 * @uml.property  name="emailTemplates"
	 */
	public void setEmailTemplates(UCMEmailTemplateDTO[] emailTemplates) {
		this.emailTemplates = emailTemplates;
	}

    
}
