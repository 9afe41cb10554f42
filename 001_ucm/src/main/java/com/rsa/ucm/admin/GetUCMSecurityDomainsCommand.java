/*
 * Lists the UCM security domains under one scope: a realm, the top-level domain of an identity
 * source, or a parent domain. The caller sets one of these IDs and runs the command, and
 * performExecute passes it to Executive.execute. execute turns the chosen ID into its parsed form
 * and loads the domains from the UCM configuration bean. For each domain it converts the record to
 * a DTO and looks up that domain's policies while running as the IMS proxy subject. It then reads
 * the configured component display name under the same subject. copyResult carries the DTO array
 * and the display name back from the command instance passed to it.
 */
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
import java.util.Map;

import javax.security.auth.Subject;

/**
 * Retrieves all UCM security domains for an identity source/realm/ parent security domain.
 */
public final class GetUCMSecurityDomainsCommand extends TargetableCommand {
    private static final long serialVersionUID = 3055454471441160878L;

    /**
     * No setter exists; execute writes each domain's ID here in turn, so after a run it holds the
     * last listed domain's ID, or stays null when none came back.
     */
    private String securityDomain = null;
    /**
     * These inputs choose the scope; execute overwrites realmID or parentID in place with the ID
     * parsed from the GUID string, so after a run the getters return that parsed form rather than
     * the caller's value.
     */
    private String realmID = null;
    private String parentID = null;
    private String identitySource = null;


    /**
     * Output array, one DTO per domain in the order the configuration returned them; it stays null
     * until a run succeeds.
     */
    private UCMSecurityDomainDTO[] securityDomains;

    // To return the component Display Name
    private String componentDisplayName;

    /**
     * Every step, including input checks and exception mapping, happens in Executive.execute.
     */
    protected void performExecute() throws InvalidArgumentException,
        DataNotFoundException, CommandException, SystemException, UCMLicenseException {
        Executive.execute(this);
    }

    /**
     * @return the securityDomains
     */
    public UCMSecurityDomainDTO[] getSecurityDomains() {
        return securityDomains;
    }

    /**
     * {@inheritDoc}
     */
    public void reset() {
        // Only the outputs are cleared; realmID, parentID and identitySource keep their values for
        // the next run.
        this.securityDomains = null;
        this.componentDisplayName = null;
    }

    /**
     *
     * @return: Get the display name set by user.
     */
    public String getComponentDisplayName() {
        return componentDisplayName;
    }

    /**
     *
     * @param componentDisplayName: Set the user defined display name
     */
    public void setComponentDisplayName(String componentDisplayName) {
        this.componentDisplayName = componentDisplayName;
    }

    /**
     * @see com.rsa.command.TargetableCommand#getCmdCategory()
     */
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * @see com.rsa.command.TargetableCommand#getTxOption()
     */
    protected byte getTxOption() {
        return 0;
    }


    /**
     * @return the realmID
     */
    public String getRealmID() {
        return realmID;
    }

    /**
     * @param realmID
     *            the realmID to set
     */
    public void setRealmID(String realmID) {
        this.realmID = realmID;
    }

    /**
     * @return the parentID
     */
    public String getParentID() {
        return parentID;
    }

    /**
     * @param parentID
     *            the parentID to set
     */
    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    /**
     * @param identitySource
     *            the identitySource to set
     */
    public void setIdentitySource(String identitySource) {
        this.identitySource = identitySource;
    }

    /**
     * @return the identitySource
     */
    public String getIdentitySource() {
        return identitySource;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void copyResult(TargetableCommand tc) {
        // The argument must be this same command type, or the cast throws ClassCastException.
        GetUCMSecurityDomainsCommand result = (GetUCMSecurityDomainsCommand)tc;
        this.securityDomains = result.getSecurityDomains();
        this.componentDisplayName = result.getComponentDisplayName();
    }

    /**
     * @param securityDomains the securityDomains to set
     */
    public void setSecurityDomains(UCMSecurityDomainDTO[] securityDomains) {
        this.securityDomains = securityDomains;
    }

    /**
     * Contains the delegated Executive logic for the parent.
     */
    private static final class Executive {

        /**
         * Default constructor.
         */
        protected Executive() {
            super();
        }

        public static void execute(GetUCMSecurityDomainsCommand cmd) throws InvalidArgumentException,
            DataNotFoundException, CommandException, SystemException, UCMLicenseException {

            // The bean is fetched before the try block, so a failure here does not go through the
            // exception mapping below.
            final UCMConfiguration ucmConfig = (UCMConfiguration)ComponentUtils.getBean("UCMConfiguration");

            try {
                // The first match wins: realmID, then identitySource (only when parentID is
                // unset), then parentID. For example, with both realmID and parentID set, only
                // realmID is parsed and parentID goes on exactly as given.
                if (cmd.realmID != null) {
                    cmd.realmID = GUID.parse(cmd.realmID).getId();
                } else if (cmd.identitySource != null && cmd.parentID == null) {
                    // The realm ID comes from the domain relation of the identity source, so a
                    // caller can supply just an identity source GUID.
                    cmd.realmID = getTopLevlId(cmd.identitySource);
                } else if (cmd.parentID != null) {
                    cmd.parentID = GUID.parse(cmd.parentID).getId();
                } else {
                    // This is reached only when realmID, identitySource and parentID are all null.
                    throw new InvalidArgumentException(
                        "Required parameter either Identity Source/Realm ID is not set ",
                        "IDENTITY_SOURCE_NOT_FOUND", new Object[] {new Object()});
                }

                // Both IDs are always passed, and either one may still be null depending on the
                // branch taken above.
                final UCMSecurityDomain[] bizDTOs = ucmConfig.getUCMSecurityDomains(cmd.realmID, cmd.parentID);
                // The array is sized from the query result, so no domains gives an empty array
                // rather than null.
                cmd.securityDomains = new UCMSecurityDomainDTO[bizDTOs.length];

                // The proxy subject is fetched once and used for every policy lookup and for the
                // display-name read.
                final IMSProxy proxy = ((IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME));
                Subject proxySub = proxy.getSubject();

                SecurityDomainPoliciesDTO policyDTO = null;

                for (int i = 0; i < bizDTOs.length; i++) {
                    // Index i matches bizDTOs[i], which keeps each domain's policies on the right
                    // DTO.
                    cmd.securityDomains[i] = AdminConverter.convert(bizDTOs[i]);

                    cmd.securityDomain = bizDTOs[i].getSecurityDomainID();
                    policyDTO = (SecurityDomainPoliciesDTO) init_Policy(proxySub, cmd.securityDomain);

                    // When the dispatcher returns null, the DTO keeps whatever policies
                    // AdminConverter gave it.
                    if (policyDTO != null) {
                        cmd.securityDomains[i].setPolicies(PolicyTypeGuidPairHelper.convert(policyDTO
                            .getPolicies()));
                    }
                }
                // The display name is read even when the domain list is empty.
                cmd.componentDisplayName = getDisplayName(proxySub);
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new InvalidArgumentException("Bad GUID supplied.", "INVALID_GUID", new Object[] {
                    new Object()});
            } catch (com.rsa.common.DataNotFoundException exc) {
                throw new DataNotFoundException(exc);
            } catch( com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            } catch (LicenseException le) {
                throw new UCMLicenseException(le);
            } catch (Exception exception) {
                throw new SystemException(exception);
            }
        }

        /**
         * Get the component display name specified by the user.
         */
         private static String getDisplayName (final Subject proxySub) throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException{
            try {
                // The block runs under the proxy subject, so the configuration read uses that
                // subject's rights and not the caller's.
                String displayName = (String) SecurityContext.doAs(proxySub,
                        new PrivilegedExceptionAction<String>() {
                            public String run() throws Exception {

                                final UCMConfiguration ucmConfiguration = (UCMConfiguration) ComponentUtils.
                                                    getBean("UCMConfiguration");
                                final Map<String, Object> configValues = ucmConfiguration.getConfiguration("ucm");
                                // The result is null when the key is absent from the "ucm"
                                // configuration; a non-String value makes the cast fail, which
                                // surfaces as SystemException.
                                return (String) configValues.get("ucm.admin.SecurityDomains.ComponentDisplayName");
                            }
                        });
                 return displayName;
                }catch(com.rsa.common.DataNotFoundException exc) {
                    throw new DataNotFoundException(exc);
                } catch(com.rsa.common.InsufficientPrivilegeException ipe) {
                    throw new InsufficientPrivilegeException(ipe);
                } catch(com.rsa.common.InvalidArgumentException e) {
                    throw new InvalidArgumentException(e);
                } catch(Exception e) {
                    throw new SystemException(e);
                }

             }

            /**
             * The result is returned as Object; execute casts it to SecurityDomainPoliciesDTO, and
             * a null result is passed through unchanged.
             */
            private static Object init_Policy(final Subject proxySub, final String securityDomain) throws DataNotFoundException, InsufficientPrivilegeException, InvalidArgumentException {
            try {
                Object result = SecurityContext.doAs(proxySub, new PrivilegedExceptionAction<Object>() {
                    public Object run() throws Exception {

                        final SecurityDomainPolicyAssociationDispatcher policyManager =
                            (SecurityDomainPolicyAssociationDispatcher) ComponentUtils
                                .getBean("SecurityDomainPolicyAssociationDispatcher");
                        // The domain ID string is wrapped in an IMSGUID, the key type the
                        // dispatcher takes.
                        return policyManager.getPoliciesForSecurityDomain(new IMSGUID(securityDomain));
                    }
                });
                return result;
            }catch(com.rsa.common.DataNotFoundException exc){
                throw new DataNotFoundException(exc);
            } catch(com.rsa.common.InsufficientPrivilegeException ipe) {
                throw new InsufficientPrivilegeException(ipe);
            }catch(com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            }catch(Exception e){
                throw new SystemException(e);
            }
            }
            /**
             * Each caught exception is rethrown unchanged, so execute's own handlers translate
             * them; a bad identity source GUID therefore becomes INVALID_GUID there.
             */
            private static String getTopLevlId (final String identitySource) throws GUID.UnknownGUIDTypeException, com.rsa.common.DataNotFoundException, com.rsa.common.InvalidArgumentException{
                try {
                    SecurityDomainAdministration securityDomainAdmin = (SecurityDomainAdministration)ComponentUtils.getBean("SecurityDomainAdministration");
                    return securityDomainAdmin
                        .trustedGetDomainRelation(GUID.parse(identitySource)).getId();

                }catch(GUID.UnknownGUIDTypeException e){
                    throw e;
                }catch(com.rsa.common.DataNotFoundException exc){
                    throw exc;
                }catch(com.rsa.common.InvalidArgumentException e){
                    throw e;
                }
            }
        }
}
