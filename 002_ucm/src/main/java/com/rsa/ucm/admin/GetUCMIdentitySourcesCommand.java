package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.admin.data.UCMIdentitySourceDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.common.IMSProxy;

import java.security.PrivilegedExceptionAction;

/**
 * Command definition for getting all UCMIdentity sources belonging to a
 * security domain.
 * 
 * @ExternalAPI
 * 
 * @see com.rsa.ucm.admin.data.UCMIdentitySourceDTO
 * @see AdminConverter#convert(com.rsa.ucm.internal.admin.data.UCMIdentitySource)
 * 
 */
public final class GetUCMIdentitySourcesCommand extends TargetableCommand {

    private static final long serialVersionUID = -8392908092427090153L;

    private UCMIdentitySourceDTO[] identitySources;

    private String componentDisplayName;

    /**
     * Optional. When null, a null GUID is passed to getUCMIdentitySources; when set, it must parse
     * as a GUID.
     */
    private String securityDomain = null;

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws InvalidArgumentException,
	    CommandException, SystemException, UCMLicenseException {
	Executive.execute(this);
    }

    /**
     * Method to return the array of UCM identity sources requested This is null
     * until execute completes.
     * 
     * @return The identity sources requested.
     */
    public UCMIdentitySourceDTO[] getIdentitySources() {
	return identitySources;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.Command#reset()
     */
    public void reset() {
	// Only results are cleared; securityDomain keeps its value for the next execute.
	identitySources = null;
	identitySources = null;
	componentDisplayName = null;
    }

    /**
     * Gets the display name of the component context. This is set after the
     * execution is successful.
     * 
     * @return The component display name.
     */
    public String getComponentDisplayName() {
	return componentDisplayName;
    }

    /**
     * Sets the display name of the component context. The execution of the
     * command replaces it with the value read from the UCM configuration.
     * 
     * @param componentDisplayName
     *                The component name to use.
     */
    public void setComponentDisplayName(String componentDisplayName) {
	this.componentDisplayName = componentDisplayName;
    }

    /**
     * Sets the security domain specifier. It is optional; if set, it must be a
     * valid GUID.
     * 
     * @param securityDomain
     *                The security domain to set.
     */
    public void setSecurityDomain(String securityDomain) {
	this.securityDomain = securityDomain;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand
     * )
     */
    protected void copyResult(TargetableCommand anotherCmd) {
	// Copies both outputs; securityDomain on this instance is not touched.
	GetUCMIdentitySourcesCommand result = (GetUCMIdentitySourcesCommand) anotherCmd;
	identitySources = result.getIdentitySources();

	componentDisplayName = result.getComponentDisplayName();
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
     * The security domain specifier. The security domain optionally scopes the
     * command to a specific security domain. It may be null if not set.
     * 
     * @return The security domain.
     */
    public String getSecurityDomain() {
	return securityDomain;
    }

    /**
     * Sets the identity sources from the given array.
     * 
     * @param identitySources
     */
    public void setIdentitySources(UCMIdentitySourceDTO[] identitySources) {
        this.identitySources = identitySources;
    }

    private static final class Executive {

	protected Executive() {
	}

	public static void execute(GetUCMIdentitySourcesCommand cmd)
		throws InvalidArgumentException, CommandException,
		SystemException, UCMLicenseException {
	    try {
		// The lookup is inside the try, so a failure here is reported as SystemException.
		final UCMConfiguration ucmConfigBean = (UCMConfiguration) ComponentUtils
			.getBean("UCMConfiguration");
		// Stays null unless a security domain was given. An unparsable value raises
		// UnknownGUIDTypeException, which maps to INVALID_GUID.
		GUID guid = null;
		if (cmd.securityDomain != null) {
		    guid = GUID.parse(cmd.securityDomain);
		}
		// internal UCM API accepts guid instead of string
		cmd.identitySources = AdminConverter.convert(ucmConfigBean
			.getUCMIdentitySources(guid));
		// Runs after identitySources is stored, so a failure here throws while the new result is
		// already on the command.
		cmd.componentDisplayName = getDisplayName();
	    } catch (GUID.UnknownGUIDTypeException e) {
		throw new InvalidArgumentException("Bad GUID supplied.",
			"INVALID_GUID", new Object[] { new Object() });
	    } catch (LicenseException sysEx) {
		throw new UCMLicenseException(sysEx);
	    } catch (Exception sysEx) {
		throw new SystemException(sysEx);
	    }
	}

	/**
	 * Retrieves the display name for the component from the UCM
	 * configuration.
	 * 
	 * @return The display name.
	 * @throws InsufficientPrivilegeException
	 *                 If an error occurred reading configuration.
	 * @throws InvalidArgumentException
	 *                 If there is an invalid argument for reading the
	 *                 configuration.
	 * @throws SystemException
	 * 
	 * 
	 */
	private static String getDisplayName()
		throws DataNotFoundException, InsufficientPrivilegeException,
		InvalidArgumentException {
	    // The read runs under the IMS proxy subject, whatever the caller's own access.
	    try {
		// Execute using the IMS proxy subject to gain access to
		// configuration data.
		return (String) SecurityContext.doAs(((IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME)).getSubject(), new PrivilegedExceptionAction() {
		    public Object run() throws Exception {
			// The key is specific to identity sources. A missing entry yields null, not an
			// exception.
			return (String) ((UCMConfiguration) ComponentUtils
				.getBean("UCMConfiguration")).getConfiguration("ucm")
				.get(
					"ucm.admin.IdentitySources.ComponentDisplayName");
		    }
			});
	    } catch (com.rsa.common.DataNotFoundException e) {
		throw new DataNotFoundException(e);
	    } catch (com.rsa.common.InsufficientPrivilegeException e) {
		throw new InsufficientPrivilegeException(e);
	    } catch (com.rsa.common.InvalidArgumentException e) {
		throw new InvalidArgumentException(e);
	    } catch (Exception pee) {
		throw new SystemException(pee);
	    }
	}
    }
}
