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
 * Command that reads one section of the UCM configuration as a map. Unlike the other commands
 * here, this class is not final.
 */
public class GetUCMConfigurationCommand extends TargetableCommand {

	private static final long serialVersionUID = 8951491954917073232L;
	private Map configData = null;
    private String section = null;
    


	/** This is the method in which the subclass puts the
     * business logic for the command.
     */
    protected void performExecute() throws CommandException, com.rsa.common.SystemException, InsufficientPrivilegeException, DataNotFoundException {
        Executive.execute(this);
    }


    /** A private class that does the actual work.
     */
    private static final class Executive {

        /** The constructor is protected to prohibit direct instantiation.
         */
        protected Executive() {
        }


        /** This method is called to do the business logic.
         */
        public static void execute(GetUCMConfigurationCommand cmd) throws CommandException, com.rsa.common.SystemException, InsufficientPrivilegeException, DataNotFoundException {
            // Get the configuration bean
        	UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils.getBean("UCMConfiguration");
                        
            // Only the two checked common exceptions are translated; the bean lookup sits outside
            // the try, and anything unchecked propagates as thrown.
            try {
            	
                // The section is passed through as set, including null when setSection was never
                // called.
                cmd.configData = ucmConfig.getConfiguration(cmd.section);
                
            } catch (com.rsa.common.InsufficientPrivilegeException ie) {
            	
            	throw new InsufficientPrivilegeException(ie);
            	
            } catch (com.rsa.common.DataNotFoundException cnfe) {

        		throw new DataNotFoundException(cnfe);
            	
            }
        }
    }

    /**
     * @param configData UCM Configuration Map
     */
	public void setConfigData( Map configData) {
		this.configData = configData;
	}

	/**
	 * @return UCM Configuration Map
	 */
	public Map getConfigData() {
		return configData;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	public void reset() {
		this.configData = null;
        this.section = null;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	protected void copyResult(TargetableCommand tc) {
		// Only the map is copied back; the section stays as this instance set it.
		GetUCMConfigurationCommand result = (GetUCMConfigurationCommand) tc;
		this.configData = result.getConfigData();
	}

    public void setSection(String section) {
        this.section = section;
    }
    
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#getTxOption()
	 */
	protected byte getTxOption() {
        return 0;
	}


	/* (non-Javadoc)
	 * @see com.rsa.common.Command#getCmdCategory()
	 */
	protected byte getCmdCategory() {
		return 66;
	}

    public String getSection() {
        return section;
    }

}
