package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.internal.admin.UCMConfiguration;

import java.util.Map;

/**
 * 
 * Command definition for getting information about all the configuration
 * parameters in the UCM configuration.
 * 
 * @ExternalAPI
 * 
 */
public class GetUCMConfigurationCommand extends TargetableCommand {

    private static final long serialVersionUID = 8951491954917073232L;

    /**
     * Holds whatever Map the configuration bean returns, keyed by configuration item name, and is
     * handed to callers as is.
     */
    private Map configData = null;

    /**
     * Passed unchanged to getConfiguration, including null; nothing in this command validates it.
     */
    private String section = null;

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws CommandException, SystemException,
	    InsufficientPrivilegeException, DataNotFoundException

    {
	Executive.execute(this);
    }

    /**
     * Sets the configuration data returned.
     * 
     * @param configData
     */
    public void setConfigData(Map configData) {
	this.configData = configData;
    }

    /**
     * Map to return the map ,which contains section specific config parameters.
     * This is null until execute completes.
     * 
     * @return The Map of configuration parameters. The key is the configuration
     *         item name and the value is the string value.
     */
    public Map getConfigData() {
	return configData;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.Command#reset()
     */
    public void reset() {
	configData = null;
	section = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand
     * )
     */
    protected void copyResult(TargetableCommand anotherCmd) {
	// Only the result is copied; section keeps the value set on this instance.
	configData = ((GetUCMConfigurationCommand) anotherCmd).getConfigData();
    }

    /**
     * Method to set the UCM configuration section that is to be retrieved.
     * 
     * @param useSection
     */
    public void setSection(String useSection) {
	section = useSection;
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

    /**
     * @return The section that will be retrieved.
     */
    public String getSection() {
	return section;
    }

    private static final class Executive {

	protected Executive() {
	}

	public static void execute(GetUCMConfigurationCommand cmd)
		throws CommandException, SystemException,
		InsufficientPrivilegeException, DataNotFoundException {
	    // Looked up outside the try, so a lookup failure is not translated.
	    final UCMConfiguration ucmConfigBean = (UCMConfiguration) ComponentUtils
		    .getBean("UCMConfiguration");
	    // Only the two checked com.rsa.common exceptions are mapped to their command counterparts.
	    // There is no catch-all here, so other exceptions propagate unchanged rather than as
	    // SystemException.
	    try {
		cmd.configData = ucmConfigBean.getConfiguration(cmd.section);
	    } catch (com.rsa.common.InsufficientPrivilegeException e) {
		throw new InsufficientPrivilegeException(e);
	    } catch (com.rsa.common.DataNotFoundException e) {
		throw new DataNotFoundException(e);
	    }
	}
    }
}
