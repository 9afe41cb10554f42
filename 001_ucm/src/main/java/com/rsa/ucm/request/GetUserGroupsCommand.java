/*
 * Builds two lists for one principal: the groups it belongs to, and the other UCM groups of an
 * identity source within a security domain. Executive checks the principal and identity source
 * IDs, then runs as the IMSProxy subject to look up the principal, get its group GUIDs from
 * GroupAdministration and turn each one into a DTO with ID and name. fetchNonMemberGroups then
 * loads the UCM groups for the domain and identity source, adds friendly name and active status to
 * the matching member DTOs, and converts the rest into the non-member list. Both arrays are stored
 * on the command and carried over by copyResult.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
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

import javax.security.auth.Subject;

/*
 * Command to get user member and non member groups for a user/principal
 */
public final class GetUserGroupsCommand extends TargetableCommand 
{

    private static final class Executive 
    {
        protected Executive()
        {
        }

		public static void execute(GetUserGroupsCommand cmd ) throws CommandException, SystemException 
        {
            try {
                // Blank means empty after trimming, so a GUID of only spaces is rejected just like
                // null.
                if(cmd.principalGUID == null || cmd.principalGUID.trim().equals(""))
                    throw new InvalidArgumentException("PRINCIPAL_GUID_REQUIRED", "Principal GUID cannot be null or empty");                
                
                if(cmd.identitySourceID == null || cmd.identitySourceID.trim().equals("")) 
                    throw new InvalidArgumentException("INVALID_IDENTITY_SRC_GUID", "Identity Source GUID cannot be null or empty");
                
                // The proxy's subject supplies the identity under which the principal and group
                // lookups below run.
                IMSProxy proxy = (IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME);
                Subject proxySub = proxy.getSubject();
                // Declared final so the anonymous action below can capture it.
                final GUID principalGUID = new IMSGUID(cmd.getPrincipalGUID());
                
                final UCMGroupDTO[] memberGroupsDTO = (UCMGroupDTO[]) SecurityContext.doAs(proxySub, new PrivilegedExceptionAction<UCMGroupDTO[]>(){
                    
                    public UCMGroupDTO[] run() throws Exception {
                        GroupAdministration groupAdministration = (GroupAdministration) ComponentUtils.getBean("GroupAdministration");
                        PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
                        Principal p = null;
                        
                        try{
                            // A missing principal is rethrown with its own message and the
                            // PRINCIPAL_NOT_FOUND code, dropping the original exception.
                            p = principalAdmin.lookup(principalGUID);
                        } catch(DataNotFoundException e) {
                            throw new DataNotFoundException("Principal Does not exist", "PRINCIPAL_NOT_FOUND");   
                        }
                        
                        // The group GUIDs and every group lookup below use the principal's own
                        // identity source, not cmd.identitySourceID.
                        GUID[] groupGUID = groupAdministration.getMemberOfGroupsForPrincipal(p.getIdentitySource(), principalGUID, true);
                        // One DTO per GUID, in the order returned; the ID is the GUID's string
                        // form and the name comes from looking up that group, so n member groups
                        // cost n lookups.
                        UCMGroupDTO[] memGroups = new UCMGroupDTO[groupGUID.length];
                        for(int i=0; i<memGroups.length; i++) {
                            Group grp = groupAdministration.lookup(p.getIdentitySource(), groupGUID[i]);
                            memGroups[i] = new UCMGroupDTO();
                            memGroups[i].setGroupID(groupGUID[i].toString());
                            memGroups[i].setGroupName(grp.getName());
                        }
                        return memGroups;
                    }
                });
                // Must be stored before fetchNonMemberGroups, which reads cmd.memberGroups to
                // decide membership and updates those same DTOs in place.
                cmd.setMemberGroups(memberGroupsDTO);
                fetchNonMemberGroups(cmd);
                
            } 
            catch (InsufficientPrivilegeException e) 
            {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            } 
            catch (DataNotFoundException e) 
            {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            } catch (LicenseException le) {
                throw new UCMLicenseException(le);
            } catch (Exception e) {
                // Every exception not mapped by the clauses above, checked or unchecked, is
                // wrapped in SystemException.
                throw new SystemException(e);
            }

        }

        
        /**
         * Splits the UCM groups by membership, using a map of member DTOs keyed by group ID. A
         * match has its friendly name and active status copied onto the existing member DTO; a
         * non-match is converted with AdminConverter into a new non-member DTO. Example: members A
         * and B with UCM groups A, B and C leaves A and B enriched and a non-member list of just
         * C. Member groups missing from the UCM groups never get those two fields set.
         */
        private static void fetchNonMemberGroups(GetUserGroupsCommand cmd) throws UnexpectedDataStoreException, 
                                                                InsufficientPrivilegeException, InvalidArgumentException, 
                                                                                                    DataNotFoundException {
            
            
            UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils.getBean("UCMConfiguration");
            /* Get all the groups in Identity Source */
            UCMGroup[] ucmGroups =  ucmConfig.getUCMGroups(cmd.securityDomainID, cmd.identitySourceID, Filter.empty(), 0);
            
            List<UCMGroupDTO> nonMemberGroupList = new ArrayList<UCMGroupDTO>();
            UCMGroupDTO groupDTO;
            
            HashMap<String,UCMGroupDTO> memberGroupsMap = new HashMap<String,UCMGroupDTO>();
            boolean groupExist=false;
            
            /* put member groups details in HashMap for easy reference */
            for(int i=0;i<cmd.memberGroups.length;i++){
                // Keys are group ID strings; if two member DTOs share an ID, the later one
                // replaces the earlier in the map and only it gets enriched.
                memberGroupsMap.put(cmd.memberGroups[i].getGroupID(), cmd.memberGroups[i]);
            }
            
            /* check if group exist in member Group map */
            /* if not then group is non member group */
            for (int j=0;j<ucmGroups.length;j++){
                if (memberGroupsMap.containsKey(ucmGroups[j].getGroupID())){
                    groupExist = true;
                    UCMGroupDTO memGroup =memberGroupsMap.get(ucmGroups[j].getGroupID()); 
                    /* update friendly_name & activestatus */
                    memGroup.setGroupFriendlyName(ucmGroups[j].getGroupFriendlyName());
                    memGroup.setActiveStatus(ucmGroups[j].getActiveStatus());                    
                }
                if (!groupExist){
                    /* Populate new GroupDTO & add it to nonMemberGroupList */
                    groupDTO = AdminConverter.convert(ucmGroups[j]);
                    nonMemberGroupList.add(groupDTO);
                }
                // Cleared after every group so one match does not mark the groups after it as
                // members.
                groupExist = false;
            }
            
            // Order follows the UCM groups array; when every group is a member the result is an
            // empty array, not null.
            final UCMGroupDTO[] nonMemberGroups = nonMemberGroupList.toArray(new UCMGroupDTO[nonMemberGroupList.size()]);
            cmd.setNonMemberGroups(nonMemberGroups);
        }
        
    }

    private static final long serialVersionUID = -8885521481647445839L;

    private String securityDomainID;
    private UCMGroupDTO[] memberGroups;
    private UCMGroupDTO[] nonMemberGroups;
    private String identitySourceID;
    private String principalGUID;

    protected void performExecute() throws CommandException, SystemException 
    {
        Executive.execute(this);
    }

    public String getSecurityDomainID() 
    {
        return securityDomainID;
    }

    public void setSecurityDomainID(String securityDomainID) 
    {
        this.securityDomainID = securityDomainID;
    }

    public UCMGroupDTO[] getMemberGroups() {
        return memberGroups;
    }

    public void setMemberGroups(UCMGroupDTO[] memberGroups) 
    {
        this.memberGroups = memberGroups;
    }
    
    public UCMGroupDTO[] getNonMemberGroups() 
    {
        return nonMemberGroups;
    }

    public void setNonMemberGroups(UCMGroupDTO[] nonMemberGroups) 
    {
        this.nonMemberGroups = nonMemberGroups;
    }

    public String getIdentitySourceID() 
    {
        return identitySourceID;
    }

    public void setIdentitySourceID(String identitySourceID) 
    {
        this.identitySourceID = identitySourceID;
    }

    protected void copyResult(TargetableCommand tc) 
    {
        GetUserGroupsCommand result = (GetUserGroupsCommand) tc;
        // Both result arrays are copied by reference from the executed command.
        this.memberGroups = result.getMemberGroups();
        this.nonMemberGroups = result.getNonMemberGroups();
    }

    public String getPrincipalGUID() 
    {
        return principalGUID;
    }

    public void setPrincipalGUID(String principalGUID) 
    {
        this.principalGUID = principalGUID;
    }

    /**
     * Clears only the two result arrays; the security domain, identity source and principal GUID
     * stay set for a rerun.
     */
    public void reset() {
        this.memberGroups = null;
        this.nonMemberGroups = null;
        
    }

    protected byte getTxOption() 
    {
        return 0;
    }

    protected byte getCmdCategory() 
    {
        return 66;
    }
}
