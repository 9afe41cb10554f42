/*
 * Collects the shipping attribute definitions of every identity source linked to one security
 * domain into a single sorted array. Executive.execute requires securityDomainGuid, resolves the
 * domain's identity sources, and asks the UCM configuration for each source's shipping attributes,
 * with core attributes included only when includeCore is set. Unless includeDuplicates is set, a
 * definition whose attribute ID has already been collected is dropped, and the first one seen
 * wins. copyResult then hands the sorted array back to the calling instance.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.admin.data.UCMAttributeDefinitionDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Retrieves the shipping attribute definitions for the identity sources of a given security
 * domain.  This command can be used to retrieve the core attributes or the differences from
 * the core attributes that should be represented for those identity sources.
 */
public final class GetUCMShippingAttributeDefinitionsCommand extends TargetableCommand {
    private static final long serialVersionUID = -2020319521411235037L;

    private String securityDomainGuid;
    /**
     * Both flags start false and reset() sets them to false again, so by default core attributes
     * are left out and repeated attribute IDs are collapsed.
     */
    private boolean includeCore = false;
    private boolean includeDuplicates = false;

    /**
     * This holds the final sorted result, but during execute it is also reused to hold each
     * identity source's converted batch.
     */
    private UCMAttributeDefinitionDTO[] attributeDefinitions;

    protected void performExecute() throws InvalidArgumentException,
        CommandException, SystemException, UCMLicenseException {
        Executive.execute(this);
    }


    /**
     * @see com.rsa.command.TargetableCommand#getTxOption()
     */
    protected byte getTxOption() {
        return 0;
    }

    /**
     * @see com.rsa.command.TargetableCommand#getCmdCategory()
     */
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * {@inheritDoc}
     */
    public void reset() {
        // attributeDefinitions is not cleared here, so a previous result stays readable until the
        // next successful run replaces it.
        securityDomainGuid = null;

        // default these to false so core attributes and duplicates are not shown
        includeCore = false;
        includeDuplicates = false;
    }

    /**
     * @return the attributeDefinitions
     */
    public UCMAttributeDefinitionDTO[] getAttributeDefinitions() {
        return attributeDefinitions;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void copyResult(TargetableCommand tc) {
        GetUCMShippingAttributeDefinitionsCommand result = (GetUCMShippingAttributeDefinitionsCommand)tc;
        // Only the definitions are copied; the input GUID and the flags stay as set on this
        // instance.
        this.attributeDefinitions = result.getAttributeDefinitions();
    }    
    
    

    /**
     * @param attributeDefinitions
     *            the attributeDefinitions to set
     */
    public void setAttributeDefinitions(UCMAttributeDefinitionDTO[] attributeDefinitions) {
        this.attributeDefinitions = attributeDefinitions;
    }


    /**
     * @param includeCore
     *            the includeCore to set
     */
    public void setIncludeCore(boolean includeCore) {
        this.includeCore = includeCore;
    }

    /**
     * @return the includeCore
     */
    public boolean isIncludeCore() {
        return includeCore;
    }


    /**
     * @return the securityDomainGuid
     */
    public String getSecurityDomainGuid() {
        return securityDomainGuid;
    }

    /**
     * @param securityDomainGuid
     *            the securityDomainGuid to set
     */
    public void setSecurityDomainGuid(String securityDomainGuid) {
        this.securityDomainGuid = securityDomainGuid;
    }

    /**
     * @param includeDuplicates
     *            the includeDuplicates to set
     */
    public void setIncludeDuplicates(boolean includeDuplicates) {
        this.includeDuplicates = includeDuplicates;
    }

    /**
     * @return the includeDuplicates
     */
    public boolean isIncludeDuplicates() {
        return includeDuplicates;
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

        public static void execute(
            GetUCMShippingAttributeDefinitionsCommand cmd)
            throws InvalidArgumentException, CommandException, SystemException, UCMLicenseException {
            try {
                final UCMConfiguration ucmConfig = (UCMConfiguration)ComponentUtils.
                getBean("UCMConfiguration");

                // A null GUID is rejected before any identity source lookup takes place.
                if (cmd.securityDomainGuid == null) {
                    throw new InvalidArgumentException(
                        "Realm ID is not set ",
                        "REALM_NOT_FOUND", new Object[] {new Object()});
                }
               
                // The collection's elements are treated as GUIDs by the cast in the loop below.
                final Collection identGuids = Executive.getIdentitySources(cmd.securityDomainGuid);
                final Iterator ite = identGuids.iterator();

                final ArrayList retList = new ArrayList();
                // The map is keyed by attribute ID and is the only data the duplicate check
                // consults.
                final Map currDefMap = new HashMap();

                while(ite.hasNext()) {
                    // includeCore is passed through for every identity source, so all sources are
                    // filtered the same way.
                    cmd.attributeDefinitions = AdminConverter.convert(ucmConfig.getShippingAttributesForIS((GUID)ite.next(), cmd.includeCore));
                    
                    // found duplicate
                    boolean occured = false;

                    for (int i = 0 ; i < cmd.attributeDefinitions.length; i++) {
                        // This holds only for the very first definition overall, so it is added
                        // without a check; every later one goes through the duplicate test.
                        if ( retList.size() == 0) {
                            retList.add(cmd.attributeDefinitions[i]);
                            currDefMap.put(cmd.attributeDefinitions[i].getAttributeID(), cmd.attributeDefinitions[i]);
                        } else {
                            occured = false;
                            // Example: if source A yields IDs x and y and source B yields y and z,
                            // the result is x, y (from A) and z; with includeDuplicates set it is
                            // x, y, y and z before sorting. Repeats inside a single batch are
                            // dropped too.
                            if (!cmd.includeDuplicates) {
                                if (currDefMap.containsKey(cmd.attributeDefinitions[i].getAttributeID() )) {
                                    occured = true;
                                }
                            }

                            if (!occured) {
                                retList.add(cmd.attributeDefinitions[i]);
                                // With duplicates allowed, the map ends up holding the last
                                // definition for each ID, but only the list feeds the result.
                                currDefMap.put(cmd.attributeDefinitions[i].getAttributeID(), cmd.attributeDefinitions[i]);
                            }
                        }
                    }
                }
                cmd.attributeDefinitions = (UCMAttributeDefinitionDTO []) retList.toArray(
                    new UCMAttributeDefinitionDTO[retList.size()]);
                // The sort uses the DTO's natural ordering, so the output order does not depend on
                // identity source order.
                Arrays.sort(cmd.attributeDefinitions);

            } catch (GUID.UnknownGUIDTypeException e) {
                throw new InvalidArgumentException(
                    "Bad GUID supplied.",
                    "INVALID_GUID",  new Object[] {new Object()});
            } catch (LicenseException le) {
                throw new UCMLicenseException(le);
            } catch ( Exception e) {
                throw new SystemException(e);
            }
        }
        private static Collection getIdentitySources(String securityDomainGuid) throws GUID.UnknownGUIDTypeException,
            DataNotFoundException, InvalidArgumentException, UnexpectedDataStoreException {

            try {

                final SecurityDomainAdministration securityDomainAdmin = (SecurityDomainAdministration) 
                ComponentUtils.getBean("SecurityDomainAdministration");

                // A parse failure propagates as UnknownGUIDTypeException to execute, where it is
                // mapped to INVALID_GUID.
                return securityDomainAdmin.trustedGetIdentitySources(GUID
                    .parse(securityDomainGuid));

            } catch( com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            }
        }
    }

}
