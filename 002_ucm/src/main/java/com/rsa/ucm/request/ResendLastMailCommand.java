/*
 * Command that resends mail for a given email history entry, with optional comments. Callers set
 * the history DTO and comments, and execution then runs through the nested Executive. Executive
 * converts the DTO and calls resendLastMail on the email history administration bean.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.request.UCMEmailHistroyAdministration;
import com.rsa.ucm.request.data.UCMEmailHistoryDTO;

public class ResendLastMailCommand extends TargetableCommand
{
    private static final long serialVersionUID = 7092276533787872907L;
    
    private UCMEmailHistoryDTO ucmEmailHistory;
    private String comments;
    
    public ResendLastMailCommand()
    {
    }
    
    protected void performExecute() throws CommandException, SystemException
    {
        Executive.execute(this);
    }

    /**
     * Clears both inputs, so a reused instance needs new values set before it runs again.
     */
    public void reset()
    {
        ucmEmailHistory = null;
        comments = null;
    }
    
    public void setUCMEmailHistory(UCMEmailHistoryDTO emailHistory)
    {
        ucmEmailHistory = emailHistory;
    }
    
    public void setComments(String comments)
    {
        this.comments = comments;
    }
    
    public UCMEmailHistoryDTO getUCMEmailHistory()
    {
        return ucmEmailHistory;
    }
    
    public String getComments()
    {
        return comments;
    }
    
    private static final class Executive
    {
        public static void execute(ResendLastMailCommand resendCommand) throws CommandException, SystemException
        {
            try
            {
                    // The bean is fetched on each execution, and the history DTO is converted by
                    // UCMEmailHistoryConverter before the call.
                    UCMEmailHistroyAdministration emailHistory = (UCMEmailHistroyAdministration) ComponentUtils
                            .getBean("UCMEmailHistroyAdministration");
                    emailHistory.resendLastMail(UCMEmailHistoryConverter.convert(resendCommand.ucmEmailHistory),
                            resendCommand.comments);
            }
            
            catch (LicenseException e)
            {       
                // License and missing-data failures are translated into the command layer's own
                // exception types; other exceptions are not caught here.
                throw new UCMLicenseException(e);
            }
            catch(DataNotFoundException dataNotFoundException)
            {
                throw new com.rsa.command.exception.DataNotFoundException(dataNotFoundException);
            }
        }
        
        protected Executive()
        {
        }
    }
}
