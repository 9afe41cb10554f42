/*
 * Collects the groups a principal belongs to and the configured groups it does not, both as group
 * DTOs. After checking the principal and identity-source GUIDs, Executive.execute gets a subject
 * from the IMSProxy bean and passes it with an action to SecurityContext.doAs. The action looks up
 * the principal, lists its group GUIDs and names each group. The returned array must be stored in
 * memberGroups before fetchNonMemberGroups runs, because that method keys its comparison on it and
 * writes friendly name and active status into those same DTOs. Exceptions outside the three mapped
 * types surface as SystemException.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.admin.AdminConverter;
import com.rsa.ucm.admin.data.UCMGroupDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.UCMGroup;
import com.rsa.ucm.internal.common.IMSProxy;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

public final class GetUserGroupsCommand extends TargetableCommand {
    private static final long   serialVersionUID = -8885521481647445839L;
    /**
     * Used only when listing configured groups in fetchNonMemberGroups, unlike the two GUIDs that
     * execute checks first.
     */
    private String              securityDomainID;
    private String              identitySourceID;    
    private String              principalGUID;
    private UCMGroupDTO[]       memberGroups;
    private UCMGroupDTO[]       nonMemberGroups;

    /**
     * Only the two result arrays are cleared; the principal, identity-source and security-domain
     * IDs survive a reset.
     */
    public void reset() {
        memberGroups     = null;
        nonMemberGroups  = null;
    }
    
    /**
     * Both arrays are taken from another instance of this command, and the cast fails for any
     * other type.
     */
    protected void copyResult(TargetableCommand command) {
        memberGroups     = ((GetUserGroupsCommand)command).getMemberGroups();
        nonMemberGroups  = ((GetUserGroupsCommand)command).getNonMemberGroups();
    }
    
    public String getPrincipalGUID() {
        return principalGUID;
    }
    
    public void setPrincipalGUID(String userGuid) {
        this.principalGUID = userGuid;
    }         
    
    public String getSecurityDomainID() {
        return securityDomainID;
    }
    
    public void setSecurityDomainID(String securityDomainID) {
        this.securityDomainID = securityDomainID;
    }
    
    public UCMGroupDTO[] getMemberGroups() {
        return memberGroups;
    }
    
    public void setMemberGroups(UCMGroupDTO[] memberGroups) {
        this.memberGroups = memberGroups;
    }
    
    public UCMGroupDTO[] getNonMemberGroups() {
        return nonMemberGroups;
    }
    
    public void setNonMemberGroups(UCMGroupDTO[] nonMemberGroups) {
        this.nonMemberGroups = nonMemberGroups;
    }
    
    public String getIdentitySourceID() {
        return identitySourceID;
    }
    
    public void setIdentitySourceID(String identitySourceID) {
        this.identitySourceID = identitySourceID;
    }
    
    protected byte getTxOption() {
        return 0;
    }

    protected byte getCmdCategory() {
        return 66;
    }

    protected void performExecute() throws CommandException, SystemException {
        GetUserGroupsCommand.Executive.execute(this);
    }
    
    private static final class Executive {

        protected Executive() {
            super();
        }
    
        public static void execute(final GetUserGroupsCommand getUserGroups)
                throws CommandException, SystemException {
            try {                            
                // A null or whitespace-only GUID raises the service-layer
                // InvalidArgumentException. No catch below names that type, so it leaves execute
                // wrapped in SystemException.
                if (getUserGroups.principalGUID == null || getUserGroups.principalGUID.trim ().equals("")) 
                {
                    throw new com.rsa.common.InvalidArgumentException(
                            "PRINCIPAL_GUID_REQUIRED",
                            "Principal GUID cannot be null or empty");
                }
                 
                if (getUserGroups.identitySourceID == null || getUserGroups.identitySourceID.trim().equals(""))
                {
                    throw new com.rsa.common.InvalidArgumentException(
                            "INVALID_IDENTITY_SRC_GUID",
                            "Identity Source GUID cannot be null or empty");
                }    
                
                final IMSProxy imsProxy = (IMSProxy) ComponentUtils
                        .getBean(IMSProxy.BEAN_NAME);
                Subject subject = imsProxy.getSubject();
                // The string GUID is parsed once here and captured by the anonymous action below,
                // which is why it is declared final.
                final IMSGUID principalGUID = new IMSGUID(getUserGroups
                        .getPrincipalGUID());
                // The lookups run inside the action given to SecurityContext.doAs with the proxy's
                // subject, and the array the action returns becomes the member groups.
                UCMGroupDTO[] memberGroups = (UCMGroupDTO[]) SecurityContext
                        .doAs(subject, new PrivilegedExceptionAction() {
                            
                            public Object run() throws Exception {
                                GroupAdministration groupAdmin = (GroupAdministration) ComponentUtils
                                        .getBean("GroupAdministration");
                                PrincipalAdministration principalAdmin = (PrincipalAdministration)ComponentUtils
                                        .getBean("PrincipalAdministration");
                                
                                Principal principal = null;
                                
                                // A missing principal is rethrown with the fixed
                                // PRINCIPAL_NOT_FOUND key, replacing the lookup's own message.
                                try{
                                    principal = principalAdmin.lookup(principalGUID);
                                }catch(DataNotFoundException ex){
                                    throw new DataNotFoundException("Principal Does not exist","PRINCIPAL_NOT_FOUND");
                                }
                                
                                // Group GUIDs are fetched from the principal's own identity
                                // source, not from identitySourceID on the command. The third
                                // argument is passed as true.
                                GUID[] groupGUIDList = groupAdmin.getMemberOfGroupsForPrincipal(
                                        principal.getIdentitySource(),
                                        principalGUID, true);
                                
                                // One DTO per GUID, in the same order. For example, two GUIDs give
                                // a two-element array, and each entry needs a further group lookup
                                // to fill in the name.
                                UCMGroupDTO[] memberOf = new UCMGroupDTO[groupGUIDList.length];  

                                for (int i=0; i<memberOf.length; i++)
                                {
                                    Group group = groupAdmin.lookup(
                                            principal.getIdentitySource(),
                                            groupGUIDList[i]);                                    
                                    memberOf[i] = new UCMGroupDTO();
                                    // The ID is the GUID's toString form, the key that
                                    // fetchNonMemberGroups later matches against configured group
                                    // IDs.
                                    memberOf[i].setGroupID(groupGUIDList[i].toString());
                                    memberOf[i].setGroupName(group.getName());  
                                }
                                return memberOf; 
                            }
                        });
                // The member array has to be set before the next call, because
                // fetchNonMemberGroups reads it from the command and would throw
                // NullPointerException on a null array.
                getUserGroups.setMemberGroups(memberGroups);
                // Now retrieve the list of non member groups
                fetchNonMemberGroups(getUserGroups);                   
            }
            catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            }
            catch (com.rsa.common.DataNotFoundException e) {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            }
            catch (LicenseException e) {
                throw new UCMLicenseException(e);
            } catch (Exception e) {
                throw new SystemException(e);
            }
        }
        
        
        private static void fetchNonMemberGroups(GetUserGroupsCommand getUserGroups)
                throws UnexpectedDataStoreException,
                com.rsa.common.InsufficientPrivilegeException,
                com.rsa.common.InvalidArgumentException,
                com.rsa.common.DataNotFoundException {

            UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils
                    .getBean("UCMConfiguration");
        
            // Lists the UCM groups the configuration bean returns for the command's domain and
            // identity source, with Filter.empty() as the filter.
            UCMGroup[] nonMemberGroups = ucmConfig.getUCMGroups(
                    getUserGroups.securityDomainID,
                    getUserGroups.identitySourceID, Filter.empty(),0);
           
            List<UCMGroupDTO> nonMemberGroupsList = new ArrayList<UCMGroupDTO>();            
            // Member DTOs are keyed by group ID. If two members share an ID, the later one
            // replaces the earlier in the map, so only the later one is updated below.
            Map<String, UCMGroupDTO> memberGroupsMap = new HashMap<String, UCMGroupDTO>();
            boolean memberGroupFound = false;
            
            for(int i=0;i<getUserGroups.memberGroups.length;i++)
            {
                memberGroupsMap.put(
                        getUserGroups.memberGroups[i].getGroupID(),
                        getUserGroups.memberGroups[i]);
            }
            
            // Populating member and non-member group list
            for (int i = 0; i < nonMemberGroups.length; i++) {
                
                // Example: members {A, B} and configured groups {A, C, D}. A gains its friendly
                // name and active status, C and D become non-members, and B, absent from the
                // configured list, keeps only its ID and name.
                if(memberGroupsMap.containsKey(nonMemberGroups[i].getGroupID())){
                    memberGroupFound = true;
                    UCMGroupDTO groupDTO  = memberGroupsMap.get(nonMemberGroups[i].getGroupID());
                    // These setters change the DTO already held in memberGroups, so the member
                    // result is enriched in place rather than rebuilt.
                    groupDTO.setGroupFriendlyName(nonMemberGroups[i].getGroupFriendlyName());
                    groupDTO.setActiveStatus(nonMemberGroups[i].getActiveStatus());
                }
                
                if(!memberGroupFound)
                    nonMemberGroupsList.add(AdminConverter.convert(nonMemberGroups[i]));
                
                // The flag is cleared after each group so that one match does not hide the groups
                // that follow.
                memberGroupFound = false;                
            }
            
            // The list keeps the configuration bean's order. If no configured group is left, the
            // result is an empty array, not null.
            getUserGroups.setNonMemberGroups(nonMemberGroupsList
                    .toArray(new UCMGroupDTO[nonMemberGroupsList.size()]));
        }
    }
}
