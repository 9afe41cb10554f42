package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.admin.data.UCMAttributeDefinitionDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;

import java.util.Arrays;

/**
 * Command definition for getting all the attribute definitions of an identity
 * source. You need to specify an ID for an existing identity source. If no ID
 * is set or the given ID is not a valid GUID, an exception is thrown. You may
 * find it useful to use the command reset() method before executing again to
 * ensure that you are not using previous parameters. When you execute this
 * command, the returned UCMAttributeDefinitionDTO array is sorted.
 * 
 * @ExternalAPI
 * 
 */
public final class GetUCMAttributeDefinitionsCommand extends TargetableCommand {

    private static final long serialVersionUID = 5754208292654213259L;

    private UCMAttributeDefinitionDTO[] attributeDefinitions;

    /**
     * Required input. Null means not set, and execute rejects it with IDENTITY_SOURCE_NOT_FOUND.
     */
    private String identitySourceID = null;

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws InvalidArgumentException,
	    CommandException, SystemException, UCMLicenseException {
	Executive.execute(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.Command#reset()
     */
    public void reset() {
	// Clears both the input and the result, so a reused command must be given its identity source
	// again.
	attributeDefinitions = null;
	identitySourceID = null;
    }

    /**
     * Method to return the array of attribute definitions. This is null until
     * execute completes.
     * 
     * @return The attribute definitions requested.
     */
    public UCMAttributeDefinitionDTO[] getAttributeDefinitions() {
	return attributeDefinitions;
    }

    /**
     * The identity source to search the attribute definitions for. Required.
     * 
     * @param identitySourceID
     *                The identity source to search. Required.
     */
    public void setIdentitySourceID(String identitySourceID) {
        this.identitySourceID = identitySourceID;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand
     * )
     */
    protected void copyResult(TargetableCommand anotherCmd) {
	attributeDefinitions = ((GetUCMAttributeDefinitionsCommand) anotherCmd)
		.getAttributeDefinitions();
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
     * Sets the attribute definitions for this command's execution.
     * 
     * @param attributeDefinitions
     *                The attribute definitions.
     */
    public void setAttributeDefinitions(
	    UCMAttributeDefinitionDTO[] attributeDefinitions) {
	this.attributeDefinitions = attributeDefinitions;
    }

    /**
     * Gets the identity source to search the attribute definitions for. It may
     * be null if nothing was specified.
     * 
     * @return The identity source to search.
     */
    public String getIdentitySourceID() {
	return identitySourceID;
    }

    private static final class Executive {

	protected Executive() {
	}

	public static void execute(GetUCMAttributeDefinitionsCommand cmd)
		throws InvalidArgumentException, CommandException,
		SystemException, UCMLicenseException {
	    try {
		if (cmd.identitySourceID == null) {
		    throw new InvalidArgumentException(
			    "Identity Source ID is not set ",
			    "IDENTITY_SOURCE_NOT_FOUND",
			    new Object[] { new Object() });
		}
		// GUID.parse throws UnknownGUIDTypeException for a string that is not a valid GUID, which
		// the handler below reports as INVALID_GUID.
		final UCMConfiguration ucmConfigBean = (UCMConfiguration) ComponentUtils
			.getBean("UCMConfiguration");
		// internal API accepts guid instead of string
		cmd.attributeDefinitions = AdminConverter
			.convert(ucmConfigBean.getUCMAttributesForIS(GUID
				.parse(cmd.identitySourceID), true));
		// Sorts in place the array returned by the converter; the element type must be Comparable
		// for this to succeed.
		Arrays.sort(cmd.attributeDefinitions);
	    } catch (GUID.UnknownGUIDTypeException e) {
		throw new InvalidArgumentException("Bad GUID supplied.",
			"INVALID_GUID", new Object[] { new Object() });
	    } catch (LicenseException sysEx) {
		throw new UCMLicenseException(sysEx);
	    } catch (UnexpectedDataStoreException e) {
		throw new InvalidArgumentException(" LDAP FAILURE", "LDAP_CONNECTION_FAILURE", new Object[0]);
	     } catch (Exception sysEx) {
		throw new SystemException(sysEx);
	    }
	}
    }
}
