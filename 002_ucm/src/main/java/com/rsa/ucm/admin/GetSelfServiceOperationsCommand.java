/*
 * Fetches the self-service operations from the UCM configuration component and stores them on the
 * command, converted to DTOs. performExecute hands the command to the nested Executive, which
 * converts the configuration bean's operations through AdminConverter and writes the array
 * straight into the command's field. copyResult carries that array over from another instance of
 * this command, and reset clears it so a reused command reports null until it runs again.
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

/**
 * Command definition for getting information about all Self Service Operations
 * API.
 * 
 * @ExternalAPI
 * 
 * @see com.rsa.ucm.admin.data.SelfServiceOperationDTO
 * 
 */
public final class GetSelfServiceOperationsCommand extends TargetableCommand {

    private static final long serialVersionUID = 4537204418981263999L;

    /**
     * Result holder, null until Executive, copyResult or the setter assigns it.
     */
    private SelfServiceOperationDTO[] selfServiceOperations;

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws CommandException, SystemException,
	    UCMLicenseException {
	Executive.execute(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.Command#reset()
     */
    public void reset() {
	this.selfServiceOperations = null;
    }

    /**
     * Method to return the array of self service operations. This is null until
     * execute completes.
     * 
     * @return The self service operations requested.
     */
    public SelfServiceOperationDTO[] getSelfServiceOperations() {
	return selfServiceOperations;
    }

    public void setSelfServiceOperations(
	    SelfServiceOperationDTO[] selfServiceOperations) {
	this.selfServiceOperations = selfServiceOperations;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand
     * )
     */
    protected void copyResult(TargetableCommand anotherCmd) {
	// The cast throws ClassCastException for any other command type, and the array reference
	// itself is taken, not a copy.
	this.selfServiceOperations = ((GetSelfServiceOperationsCommand) anotherCmd)
		.getSelfServiceOperations();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.Command#getTxOption()
     */
    protected byte getTxOption() {
	return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.Command#getCmdCategory()
     */
    protected byte getCmdCategory() {
	return (byte) 0x42;
    }

    private static final class Executive {

	protected Executive() {
	}

	public static void execute(GetSelfServiceOperationsCommand cmd)
		throws CommandException, SystemException, UCMLicenseException {
	    // The bean lookup sits outside the try, so any failure here is not wrapped in
	    // SystemException.
	    final UCMConfiguration ucmConfigBean = (UCMConfiguration) ComponentUtils
		    .getBean("UCMConfiguration");
	    try {
		cmd.selfServiceOperations = AdminConverter
			.convert(ucmConfigBean.getSelfServiceOperations());
	    } catch (LicenseException sysEx) {
		// License failures keep their own type; this catch must stay ahead of the general
		// Exception catch, which wraps every other fetch or conversion failure.
		throw new UCMLicenseException(sysEx);
	    } catch (Exception sysEx) {
		throw new SystemException(sysEx);
	    }
	}
    }
}
