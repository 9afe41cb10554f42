/*
 * Replaces the stored email templates with ones the caller supplies. The caller sets
 * emailTemplates, and isReadyToCallExecute allows execution only for a non-empty array.
 * performExecute then converts the DTOs to component templates and passes them to
 * UCMEmailTemplateAdministration.updateEmailTemplates. Nothing is returned to the caller, and
 * reset only drops the input.
 */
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
import com.rsa.ucm.notification.data.UCMEmailTemplateDTO;

public class UpdateUCMEmailTemplatesCommand extends TargetableCommand {

    private static final long serialVersionUID = -6628578955962443018L;

    private UCMEmailTemplateDTO[] emailTemplates = null;
    
    /**
     * @param emailTemplates The emailTemplates to set.
     */
    public void setEmailTemplates(UCMEmailTemplateDTO[] emailTemplates) {
        this.emailTemplates = emailTemplates;
    }
    /* (non-Javadoc)
     * @see com.rsa.command.Command#performExecute()
     */
    protected void performExecute() throws CommandException, SystemException {
        UCMEmailTemplateAdministration emailTemplateAdminComp = null;
        try {
            emailTemplateAdminComp = (UCMEmailTemplateAdministration)ComponentUtils.getBean("UCMEmailTemplateAdministration");
            // The static type selects the DTO array overload, so each DTO becomes a new
            // UCMEmailTemplate at the same index.
            emailTemplateAdminComp.updateEmailTemplates(UCMEmailTemplateConverter.convert(emailTemplates));
        }catch(InvalidArgumentException iae){
            // Component-level argument and concurrent-update failures are rewrapped as their
            // command-layer counterparts of the same name, and license failures as the UCM license
            // exception.
            throw new com.rsa.command.exception.InvalidArgumentException(iae);
        }catch(ConcurrentUpdateException cue){
            throw new com.rsa.command.exception.ConcurrentUpdateException(cue);
        }catch (LicenseException e) {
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
     * @see com.rsa.command.Command#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute() {
        // For example, null gives false, an empty array gives false, and an array of one template
        // gives true.
        if(emailTemplates!=null && emailTemplates.length>0){
            return true;
        }
        return false;
    }
    
    /**
     * @return Returns the emailTemplates.
     */
    public UCMEmailTemplateDTO[] getEmailTemplates() {
        return emailTemplates;
    }
    
    
    
}
