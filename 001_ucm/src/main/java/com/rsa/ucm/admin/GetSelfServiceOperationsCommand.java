/*
 * Fetches the self-service operations configured in the UCMConfiguration bean and stores them on
 * the command as DTOs. performExecute delegates to the nested Executive, which converts the
 * operations with AdminConverter; the caller reads them through getSelfServiceOperations, and
 * copyResult moves them between instances.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.admin.data.SelfServiceOperationDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.SelfServiceOperation;

public final class GetSelfServiceOperationsCommand extends TargetableCommand {

private static final long serialVersionUID = 4537204418981263999L;
private SelfServiceOperationDTO[] selfServiceOperations;

  protected void performExecute() throws CommandException, SystemException, UCMLicenseException {
    Executive.execute(this);
  }

  private static final class Executive {

    protected Executive() {
    }

    public static void execute(GetSelfServiceOperationsCommand cmd) throws CommandException, SystemException, UCMLicenseException {
    	// Looked up before the try block, so an unchecked failure while obtaining the bean is not
    	// wrapped by the catches below.
    	UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils.getBean("UCMConfiguration");
        try {
        	SelfServiceOperation[] bizDTOs = ucmConfig.getSelfServiceOperations();

            cmd.selfServiceOperations = AdminConverter.convert(bizDTOs);
        }
        catch(LicenseException le) {
        	// License failures keep their own type; this catch has to stay ahead of the generic
        	// Exception catch, which turns everything else, including unchecked exceptions, into a
        	// SystemException.
        	throw new UCMLicenseException(le);
        }
        catch (Exception e) {
        	throw new SystemException(e);
        }
    }
  }

  public void reset() {
	  selfServiceOperations = null;
  }

  
  public SelfServiceOperationDTO[] getSelfServiceOperations() {
	  return selfServiceOperations;
  }

  public void setSelfServiceOperations(SelfServiceOperationDTO[] selfServiceOperations) {
	  this.selfServiceOperations = selfServiceOperations;
  }
  
  protected void copyResult(TargetableCommand tc) {
	  GetSelfServiceOperationsCommand result = (GetSelfServiceOperationsCommand) tc;
	  // Shares the source command's array reference rather than copying it.
	  this.selfServiceOperations = result.getSelfServiceOperations();
  }

  protected byte getTxOption() {
    return 0;
  }

  protected byte getCmdCategory() {
    return 66;
  }

}
