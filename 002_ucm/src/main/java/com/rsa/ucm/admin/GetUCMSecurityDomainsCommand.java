package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityDomainPolicyAssociationDispatcher;
import com.rsa.ims.admin.data.PolicyTypeGuidPairHelper;
import com.rsa.ims.admin.data.SecurityDomainPoliciesDTO;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.admin.data.UCMSecurityDomainDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.UCMSecurityDomain;
import com.rsa.ucm.internal.common.IMSProxy;

import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

/**
 * Command definition for getting all UCM security domains belonging to a
 * UCMRealm or belonging to a UCMSecurityDomain AND also belonging to a top
 * level UCMRealm
 * 
 * When an identity source is specified, the specified identity source belongs
 * to a Realm, all the Security Domains belonging to that Realm are returned as
 * all security domains in that Realm can access that identity source. But when
 * a security domain ID is specified instead of a identity source, then only the
 * children security domains belonging to that security domain are returned.
 * 
 * If neither a realm ID nor an identity source is specified, then a parent
 * security domain needs to be specified as a parameter to the command.
 * 
 * @ExternalAPI
 * 
 * @see com.rsa.ucm.admin.data.UCMSecurityDomainDTO
 * @see AdminConverter#convert(UCMSecurityDomain)
 * 
 */
public final class GetUCMSecurityDomainsCommand extends TargetableCommand {

    private static final long serialVersionUID = 3055454471441160878L;

    private UCMSecurityDomainDTO[] securityDomains;

    private String componentDisplayName;

    /**
     * Not a caller input. Execute overwrites it with each result's security domain ID while
     * loading policies, so afterwards it holds the last domain's ID, or its previous value if
     * there were no results.
     */
    private String securityDomain = null;

    /**
     * Execute replaces a caller-given value with the form returned by GUID.getId(), or fills it
     * from the identity source's realm.
     */
    private String realmID = null;

    /**
     * Execute replaces it with its GUID.getId() form only when it is the branch that decides the
     * query.
     */
    private String parentID = null;

    private String identitySource = null;

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws InvalidArgumentException,
	    DataNotFoundException, CommandException, SystemException,
	    UCMLicenseException {
	Executive.execute(this);
    }

    /**
     * Method to return the array of UCM security domains requested. This is null
     * until execute completes.
     * 
     * @return The security domains requested.
     */
    public UCMSecurityDomainDTO[] getSecurityDomains() {
	return securityDomains;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.Command#reset()
     */
    public void reset() {
	// Only outputs are cleared. realmID, parentID, identitySource and securityDomain keep their
	// values, including the normalised IDs written by a previous execute.
	securityDomains = null;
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
     * Set the realm ID for which security domains are to be listed.
     * 
     * @param realmID
     */
    public void setRealmID(String realmID) {
	this.realmID = realmID;
    }

    /**
     * Set the identity source, this allows listing of all security domains
     * belonging to the Realm that this identitySource belongs to. OR just list
     * the security domains that hang from the parentID (security domain ID).
     * 
     * @param identitySource
     *                The identity source ID.
     */
    public void setIdentitySource(String identitySource) {
	this.identitySource = identitySource;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand
     * )
     */
    protected void copyResult(TargetableCommand anotherCmd) {
	GetUCMSecurityDomainsCommand result = (GetUCMSecurityDomainsCommand) anotherCmd;
	securityDomains = result
		.getSecurityDomains();

	componentDisplayName = result.getComponentDisplayName();
    }

    /**
     * Sets the parent security domain for which security domains that are
     * children must be fetched.
     * 
     * @param parentID
     */
    public void setParentID(String parentID) {
	this.parentID = parentID;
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
     * Get the realm ID if any that was set for this command.
     * 
     * @return The realm ID to return.
     */
    public String getRealmID() {
	return realmID;
    }

    /**
     * Get the parent security domain for which children are to be found.
     * 
     * @return The parent security domain ID.
     */
    public String getParentID() {
	return parentID;
    }

    /**
     * Get the identity source if any for which the command will find all
     * security domains of its associated Realm.
     * 
     * @return The identity source specified if any.
     */
    public String getIdentitySource() {
	return identitySource;
    }

    /**
     * Sets the Security domains from the given array.
     * 
     * @param securityDomains
     */
    public void setSecurityDomains(UCMSecurityDomainDTO[] securityDomains) {
        this.securityDomains = securityDomains;
    }

    private static final class Executive {

	protected Executive() {
	}

	public static void execute(GetUCMSecurityDomainsCommand cmd)
		throws InvalidArgumentException, DataNotFoundException,
		CommandException, SystemException, UCMLicenseException {
	    final UCMConfiguration ucmConfigBean = (UCMConfiguration) ComponentUtils
		    .getBean("UCMConfiguration");
	    try {

		// Precedence is realmID, then identitySource (only when parentID is unset), then parentID.
		// Example: with realmID and parentID both set, realmID is normalised and parentID is
		// passed unparsed. With identitySource and parentID set, the identity source is ignored
		// and parentID is parsed.
		if (cmd.realmID != null) {
		    /* Make Sure that this is a guid */
		    cmd.realmID = GUID.parse(cmd.realmID).getId();
		} else if (cmd.identitySource != null && cmd.parentID == null) {
		    // Resolves the identity source to its realm ID through SecurityDomainAdministration; a
		    // bad GUID there also ends up as INVALID_GUID.
		    cmd.realmID = getTopLevlId(cmd.identitySource);
		} /* One of the realm or parentDomain must be specified */
		else if (cmd.parentID == null) {
		    // Reached only when realmID, identitySource and parentID are all null.
		    throw new InvalidArgumentException(
			    "Required parameter either Identity Source/Realm ID is not set ",
			    "IDENTITY_SOURCE_NOT_FOUND",
			    new Object[] { new Object() });
		} else {
		    cmd.parentID = GUID.parse(cmd.parentID).getId();
		}
		// Either argument may be null here; when realmID was given, parentID is passed exactly as
		// the caller set it.
		UCMSecurityDomain[] result = ucmConfigBean
			.getUCMSecurityDomains(cmd.realmID, cmd.parentID);
		// Output keeps the length and order of result. An empty result gives an empty array and no
		// policy lookups.
		cmd.securityDomains = new UCMSecurityDomainDTO[result.length];

		// Fetched once and reused for every policy read and for the display name.
		Subject subject = ((IMSProxy)ComponentUtils
			.getBean(IMSProxy.BEAN_NAME)).getSubject();
		Object obj = null;
		for (int i = 0; i < result.length; i++) {
		    cmd.securityDomains[i] = AdminConverter.convert(result[i]);
		    cmd.securityDomain = result[i].getSecurityDomainID();
		    // One policy lookup per domain, each run under the proxy subject; an exception from
		    // any lookup aborts the whole command.
		    obj = init_Policy(subject, cmd.securityDomain);
		    // A null policy result leaves the policies on the DTO as AdminConverter set them.
		    if (obj != null) {
			cmd.securityDomains[i].setPolicies(PolicyTypeGuidPairHelper.convert(((SecurityDomainPoliciesDTO) obj)
				.getPolicies()));
		    }
		}
		// Read only after all domains and policies have been loaded.
		cmd.componentDisplayName = getDisplayName(subject);
	    } catch (GUID.UnknownGUIDTypeException e) {
		throw new InvalidArgumentException(
			"Bad GUID supplied.", "INVALID_GUID", new Object[]{new Object()});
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
	private static String getDisplayName(Subject subject)
		throws DataNotFoundException, InsufficientPrivilegeException,
		InvalidArgumentException {
	    try {
		// Execute using the IMS proxy subject to gain access to
		// configuration data.
		return (String) SecurityContext.doAs(subject,
		    new PrivilegedExceptionAction<String>() {
			// The key is specific to security domains. A missing entry yields null, not an
			// exception.
			public String run() throws Exception {
			    return (String) ((UCMConfiguration) ComponentUtils
				    .getBean("UCMConfiguration"))
				    .getConfiguration(
					    "ucm")
				    .get(
					    "ucm.admin.SecurityDomains.ComponentDisplayName");
			}
		    });
	    } catch (com.rsa.common.DataNotFoundException e) {
		throw new DataNotFoundException(e);
	    } catch (com.rsa.common.InsufficientPrivilegeException e) {
		throw new InsufficientPrivilegeException(e);
	    } catch ( com.rsa.common.InvalidArgumentException e) {
		throw new InvalidArgumentException(e);
	    } catch (Exception pee) {
		throw new SystemException(pee);
	    }
	}
	
	/**
	 * Returns the dispatcher's result as a plain Object. The caller treats any non-null value as a
	 * SecurityDomainPoliciesDTO.
	 */
	private static Object init_Policy(
		Subject subject,
		final String securityDomain)
		throws DataNotFoundException, InsufficientPrivilegeException,
		InvalidArgumentException {
	    try {
		// Execute using the IMS proxy subject to gain access to
		// policy data.
		return SecurityContext.doAs(subject, new PrivilegedExceptionAction() {
		    public Object run() throws Exception {
			return ((SecurityDomainPolicyAssociationDispatcher) ComponentUtils
				.getBean("SecurityDomainPolicyAssociationDispatcher"))
				.getPoliciesForSecurityDomain(new IMSGUID(securityDomain));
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
	
	/**
	 * Rethrows the three checked exceptions unchanged so that the handlers in execute map them: a
	 * bad GUID to INVALID_GUID, the others to their command exceptions.
	 */
	private static String getTopLevlId(final String identitySourceId)
		throws GUID.UnknownGUIDTypeException,
		com.rsa.common.DataNotFoundException,
		com.rsa.common.InvalidArgumentException {
	    try {
		return ((SecurityDomainAdministration) ComponentUtils
			.getBean("SecurityDomainAdministration"))
			.trustedGetDomainRelation(GUID.parse(identitySourceId))
			.getId();
	    } catch (GUID.UnknownGUIDTypeException e) {
		throw e;
	    } catch (com.rsa.common.DataNotFoundException e) {
		throw e;
	    } catch (com.rsa.common.InvalidArgumentException e) {
		throw e;
	    }
	}
    }
}
