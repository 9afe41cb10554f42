package com.rsa.ucm.ssointegration.ims.validator;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.PermissionType;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.da.Authorization;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.UCMGroup;
import com.rsa.ucm.internal.admin.data.UCMIdentitySource;
import com.rsa.ucm.internal.common.IMSDomainObjectUtil;
import com.rsa.ucm.internal.workflow.data.Workitem;
import com.rsa.ucm.ssointegration.Validator;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Validator class that validates the request for Change User Group Membership
 * operation in IMS.
 */

public class ChangeUserGroupMembershipValidator implements Validator {

    /** Identity source administration instance. */
    private IdentitySourceAdministration idsrcAdmin;
    /** UCMConfiguration instance. */
    private UCMConfiguration ucmConfig;

    /**
     * Implements the validateRequest(UCMRequest) method of interface
     * Validator. It checks for some basic validation of user details fields in
     * UCMRequest.
     *
     * @param request
     *            UCMRequest instance.
     *
     * @throws InvalidArgumentException
     *             if user detail fields not proper.
     */
    public void validateRequest(final UCMRequest request)
            throws InvalidArgumentException {

        Object[] params = null;
        Object values = null;
        String[] userGrp = null;

        UCMAttribute attr = null;
        GUID createdByGUID = request.getCreatedByGuid();
        GUID identitySourceID = request.getIdentitySourceIDGuid();

        // Must run first: besides checking the source, it sets idsrcAdmin and ucmConfig, and
        // ucmConfig is used further down.
        validateIdentitySource(identitySourceID);

        UCMAttribute[] attribute = request.getAttribute();

        // Values of a USER_GROUP attribute are copied into a String array. The last matching
        // attribute wins. arraycopy throws ArrayStoreException if a value is not a String.
        for (int i = 0; i < attribute.length; i++) {
            attr = attribute[i];

            if (attr != null) {
                if (attr.getName().equals("USER_GROUP")) {
                    params = (Object[]) attr.getValues();
                    userGrp = new String[params.length];
                    System.arraycopy(params, 0, userGrp, 0, userGrp.length);
                }
            }
        }

        // The creator GUID is required and must not be blank after trimming.
        if (createdByGUID != null && !createdByGUID.getId().trim().equals("")) {
            // Principal GUID is set; continue.
        } else {
            throw new InvalidArgumentException("Principal GUID not set",
                    "PRINCIPAL_GUID_REQUIRED");
        }

        // Processed after the attributes, so a USER_GROUP modification replaces any groups taken
        // from the attributes.
        Modification[] modification = request.getModification();

        if (modification != null) {
            for (int i = 0; i < modification.length; i++) {
                if (modification[i].getName().equals("USER_GROUP")) {
                    params = (Object[]) modification[i].getValues();
                    userGrp = new String[params.length];
                    System.arraycopy(params, 0, userGrp, 0, userGrp.length);
                }
            }
        }

        PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils
                .getBean("PrincipalAdministration");

        try {
            // Checks only that the principal exists; the result is not kept. A missing principal
            // is reported as PRINCIPAL_NOT_FOUND.
            principalAdmin.trustedLookup(createdByGUID);
        } catch (DataNotFoundException e) {
            throw new InvalidArgumentException(e.getMessage(),
                    "PRINCIPAL_NOT_FOUND");
        }

        // Get all UCM Groups in the IdentitySource
        UCMGroup[] ucmGroups = null;
        Map ucmGroupsMap = null;

        try {
            // Loads every UCM group of this identity source, with an empty filter.
            ucmGroups = ucmConfig.getUCMGroups(null, identitySourceID
                    .getTypedGuid(), Filter.empty(), 0);
            ucmGroupsMap = new HashMap();

            for (int i = 0; i < ucmGroups.length; ++i) {
                // Keyed by the typed form of each group ID. Requested group entries must use that
                // same form to match here and in the scope check below.
                ucmGroupsMap.put(new IMSGUID(ucmGroups[i].getGroupID())
                        .getTypedGuid(), ucmGroups[i]);
            }
            // Every requested group must be a known UCM group. The first unknown group fails the
            // request.
            validateGroups(userGrp, ucmGroupsMap);
        } catch (DataNotFoundException e) {
            throw new InvalidArgumentException(e);
        }

        // check workflow request operation and get security domains for ids the
        // given permission type.
        Map scopeDomainsMap = null;

        if (request.getWorkitem() != null) {
            Workitem[] workItems = request.getWorkitem();
            // Only the most recent workitem decides whether the approval checks apply.
            Workitem workItem = workItems[workItems.length - 1];

            // process for approve task.
            if (workItem.getSelectedCompletionOption() == 1) {
                PermissionType permissionType = PermissionType
                        .getPermissionType("APPROVE_UCMREQUEST");

                Authorization auth = (Authorization) ComponentUtils
                        .getBean("Authorization");
                // get security domains for this given permission type.
                if (!auth.isSystemOrSuperAdmin()) {
                    try {
                        GUID[] scopeDomains = IMSDomainObjectUtil
                                .getSecurityDomainsInScope(permissionType);
                        scopeDomainsMap = new HashMap();
                        for (int i = 0; i < scopeDomains.length; i++) {
                            // Used as a set of the approver's domain IDs; the values are always
                            // null.
                            scopeDomainsMap.put(scopeDomains[i].getId(), null);
                        }

                        Group idsrcGroup = null;
                        Map imsGroupsMap = IMSDomainObjectUtil
                                .getIMSGroups(identitySourceID);

                        for (int i = 0; i < userGrp.length; i++) {
                            UCMGroup group = (UCMGroup) ucmGroupsMap
                                    .get(userGrp[i]);

                            // Only groups whose default flag is "0" are checked against the
                            // approver's scope. Other groups pass regardless of their domain.
                            if (group.getDefaultGroup().equals("0")) {
                                idsrcGroup = (Group) imsGroupsMap.get(userGrp[i]);

                                // The group's security domain must be one the approver holds
                                // APPROVE_UCMREQUEST in. The error names the first group outside
                                // that scope.
                                if (!scopeDomainsMap
                                        .containsKey(idsrcGroup
                                                .getSecurityDomain().getId())) {
                                    throw new InvalidArgumentException(
                                            "User group not found in workflow participant's scope",
                                            "NO_PRIVILEGE_TO_APPROVE_USER_GROUP",
                                            new String[] { group.getGroupName() });
                                }
                            }
                        }
                    } catch (DataNotFoundException e) {
                        throw new InvalidArgumentException(e);
                    }
                }
            }
        }
    }

    /**
     * Validate the given IdentitySource.
     *
     * @param identitySourceID
     *            GUID
     *
     * @throws InvalidArgumentException
     *             If identity source is ReadOnly or RuntimeOnly.
     */
    private void validateIdentitySource(final GUID identitySourceID)
            throws InvalidArgumentException {
        // Assigns the idsrcAdmin and ucmConfig fields that validateRequest relies on afterwards.
        IdentitySource identitySource = null;
        UCMIdentitySource ucmIdentitySource = null;

        try {
            idsrcAdmin = (IdentitySourceAdministration) ComponentUtils
                    .getBean("IdentitySourceAdministration");
            identitySource = idsrcAdmin.trustedLookup(identitySourceID);
            ucmConfig = (UCMConfiguration) ComponentUtils
                    .getBean("UCMConfiguration");
            ucmIdentitySource = ucmConfig
                    .lookupUCMIdentitySource(identitySourceID);
        } catch (DataNotFoundException e) {
            // A failure in either lookup is reported the same way, under
            // PRINCIPAL_IDENTITYSOURCE_NOT_FOUND.
            throw new InvalidArgumentException(
                    "Could not find identity source with GUID = "
                            + identitySourceID.getId(),
                    "PRINCIPAL_IDENTITYSOURCE_NOT_FOUND", null);
        }

        // identity source must not be run time only.
        if (identitySource.isRuntimeOnly()) {
            throw new InvalidArgumentException(
                    "The specified identity source is runtime only : "
                            + identitySourceID.getId(),
                    "IDENTITY_SOURCE_IS_RTONLY");
        }

        // The target identity source must not be read only mode
        if (ucmIdentitySource.isReadOnly()) {
            throw new InvalidArgumentException(
                    "The specified identity source is readonly : "
                            + identitySourceID.getId(),
                    "IDENTITY_SOURCE_IS_READONLY");
        }
    }

    /**
     * Validate that each given user group exists in UCM.
     *
     * @param userGroups
     *            String[]
     * @param ucmGroupsMap
     *            Map
     *
     * @throws InvalidArgumentException
     *             in case of errors.
     * @throws DataNotFoundException
     *             in case of no data found.
     */
    private void validateGroups(final String[] userGroups, final Map ucmGroupsMap)
            throws DataNotFoundException, InvalidArgumentException {
        // Stops at the first group missing from the map. An empty array passes.
        for (int i = 0; i < userGroups.length; i++) {
            if (!ucmGroupsMap.containsKey(userGroups[i])) {
                throw new InvalidArgumentException("User group not found in UCM",
                        "USER_GROUP_NOT_FOUND");
            }
        }
    }
}
