package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.admin.data.UCMGroupDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.common.IMSProxy;

import java.security.PrivilegedExceptionAction;

/**
 * Command definition for getting all UCMGroups belonging to an identity source
 * and security domain. The identity source must be specified. If not specified
 * an exception is thrown. This command supports a Filter and a limit for
 * additional search criteria.
 * 
 * @ExternalAPI
 * @see AdminConverter#convert(com.rsa.ucm.internal.admin.data.UCMGroup)
 * 
 */
public final class GetUCMGroupsCommand extends TargetableCommand {

    private static final long serialVersionUID = -6357150313910737834L;

    private UCMGroupDTO[] groups;

    private String securityDomain = null;

    private String identitySource = null;

    private String componentDisplayName = null;

    /**
     * Starts as Filter.empty(), but reset sets it to null. After a reset, getUCMGroups receives
     * null unless setBasicFilter is called again.
     */
    private Filter basicFilter = Filter.empty();

    /**
     * Passed straight to getUCMGroups; 0 is both the initial value and the value after reset.
     */
    private int limit = 0;

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws InvalidArgumentException,
	    CommandException, SystemException, UCMLicenseException,
	    DataNotFoundException {
	Executive.execute(this);
    }

    /**
     * Method to return the array of UCMGroup. This is null until execute
     * completes.
     * 
     * @return The UCMGroups requested.
     */
    public UCMGroupDTO[] getGroups() {
	return groups;
    }

    /**
     * @param groups
     *                The groups.
     */
    public void setGroups(UCMGroupDTO[] groups) {
	this.groups = groups;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.Command#reset()
     */
    public void reset() {
	// Clears inputs and outputs alike. The identity source must be set again before the next
	// execute.
	groups = null;
	componentDisplayName = null;
	basicFilter = null;
	identitySource = null;
	securityDomain = null;
	limit = 0;
    }

    /**
     * Gets the component display name. Set after this command executes
     * successfully.
     * 
     * @return The component display name.
     */
    public String getComponentDisplayName() {
	return componentDisplayName;
    }

    /**
     * @param componentDisplayName
     *                The component name to use.
     */
    public void setComponentDisplayName(String componentDisplayName) {
	this.componentDisplayName = componentDisplayName;
    }

    /**
     * You must specify an identity source. If it is null, the execution throws
     * an exception.
     * 
     * @param identitySource
     *                The identity source to search.
     */
    public void setIdentitySource(String identitySource) {
	this.identitySource = identitySource;
    }

    /**
     * Security domain is optional.
     * 
     * @param securityDomain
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
	// Copies both outputs; the inputs on this instance are left as they were.
	GetUCMGroupsCommand result = (GetUCMGroupsCommand) anotherCmd;
	this.groups = result.getGroups();

	this.componentDisplayName = result.getComponentDisplayName();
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
     * The basic filter of the search. This is optional. The basic filter is
     * cleared to null upon command reset.
     * 
     * @return The basic filter that is being used for this command.
     */
    public Filter getBasicFilter() {
	return basicFilter;
    }

    /**
     * Sets the basic filter for the search. The basic filter is cleared to null
     * upon command reset.
     * 
     * @param basicFilter
     *                The basic filter to set or null.
     */
    public void setBasicFilter(Filter basicFilter) {
	this.basicFilter = basicFilter;
    }

    /**
     * Method to get the limit indicated for this search.
     * 
     * @return The limit. Defaults to 0.
     */
    public int getLimit() {
	return limit;
    }

    /**
     * Method to set the limit you wish for the search results.
     * 
     * @param limit
     *                The limit to set.
     */
    public void setLimit(int limit) {
	this.limit = limit;
    }

    /**
     * Gets the security domain specified. It may be null if not set.
     * 
     * @return The security domain.
     */
    public String getSecurityDomain() {
	return securityDomain;
    }

    /**
     * Gets the specified identity source. It may be null if not set.
     * 
     * @return The identity source.
     */
    public String getIdentitySource() {
	return identitySource;
    }

    private static final class Executive {

	protected Executive() {
	}

	public static void execute(GetUCMGroupsCommand cmd)
		throws InvalidArgumentException, CommandException,
		SystemException, UCMLicenseException, DataNotFoundException {
	    try {
		// Only the identity source is required; securityDomain, basicFilter and limit go to
		// getUCMGroups even when null or 0.
		if (cmd.identitySource == null) {
		    throw new InvalidArgumentException(
			    "Identity Source ID is not set ",
			    "IDENTITY_SOURCE_NOT_FOUND",
			    new Object[] { new Object() });
		}
		final UCMConfiguration ucmConfigBean = (UCMConfiguration) ComponentUtils
			.getBean("UCMConfiguration");
		// The argument order is securityDomain, identitySource, filter, limit.
		cmd.groups = AdminConverter.
			convert(ucmConfigBean.getUCMGroups(
				cmd.securityDomain, cmd.identitySource,
				cmd.basicFilter, cmd.limit));
		// Runs after groups are stored, so if reading the display name fails the command throws
		// while groups already holds the new result.
		cmd.componentDisplayName = getDisplayName();
	    } catch (com.rsa.common.DataNotFoundException e) {
		throw new DataNotFoundException(e);
	    } catch (com.rsa.common.InvalidArgumentException e) {
		throw new InvalidArgumentException(e);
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
	 * @throws DataNotFoundException
	 * 
	 */
	private static String getDisplayName()
		throws DataNotFoundException, InsufficientPrivilegeException,
		InvalidArgumentException {
	    // The subject comes from the IMSProxy bean on every call, and the configuration read
	    // happens under it, not under the caller.
	    try {
		// Execute using the IMS proxy subject to gain access to
		// configuration data.
		return (String) SecurityContext.doAs(
			((IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME))
				.getSubject(), new PrivilegedExceptionAction() {
			    public Object run() throws Exception {
				// Map.get returns null for a missing key, so an absent entry gives a null display
				// name rather than an error.
				return (String) ((UCMConfiguration) ComponentUtils
					.getBean("UCMConfiguration")).getConfiguration("ucm")
					.get(
						"ucm.admin.Groups.ComponentDisplayName");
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
