/*
 * Clears the lockout flag of one principal in a given identity source. Both GUIDs are set as
 * strings, and isReadyToCallExecute requires both. performExecute hands the command to Executive.
 * Executive refuses anonymous callers. Then, with the IMS proxy subject as the acting identity, it
 * looks up the principal to read its row version and updates it with a single modification that
 * sets LOCKOUT_FLAG to false. Common-layer exceptions become matching command exceptions, and
 * anything else becomes SystemException.
 */
package com.rsa.ucm.am;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.internal.common.IMSProxy;

import java.security.Principal;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

public final class UnLockUserAccountCommand extends TargetableCommand
{
    
	private static final long serialVersionUID = -7230580167094614123L;
	/**
	 * Input: the identity source GUID string, passed as the first argument of the update.
	 */
	private String identitySourceGuid = null;
	/**
	 * Input: the principal GUID string. It is parsed twice, once for the lookup and once for the
	 * update.
	 */
	private String principalGuid = null;    
   
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#hasReturnResult()
	 */
	protected boolean hasReturnResult() {
		// No result is returned; the only effect is the principal update.
		return false;
	}
	
	/**
     * Method to perform the execute 
     */
    protected void performExecute() throws CommandException, SystemException, InvalidArgumentException,
    DuplicateDataException, ConcurrentUpdateException, DataNotFoundException
    {
        Executive.execute(this);
    }
	    
    /**
     * Executive class. Implements all functionality of the command.
     */
    private static final class Executive
    {

        protected Executive()
        {
        }

        public static void execute(UnLockUserAccountCommand cmd) throws CommandException, SystemException, 
        InvalidArgumentException, DuplicateDataException, ConcurrentUpdateException, DataNotFoundException
        {
           boolean anonymousUser = false;
           Principal prin = SecurityContext.getCurrentPrincipal();
           anonymousUser = SecurityContext.isAnonymous(prin);
          
           // Thrown before the try, so this exception reaches the caller directly, without the
           // mapping below, and before any bean lookup.
           if (anonymousUser) {
           	throw new InsufficientPrivilegeException(new com.rsa.common.InsufficientPrivilegeException(
                   "Anonymous User can not perform UnLockUserAccount operation", "INSUFFICIENT_PRIVILEGE"));       
           }
           
            try {
            	IMSProxy proxy = (IMSProxy)ComponentUtils.getBean(IMSProxy.BEAN_NAME);
            	// Copied into finals for capture by the anonymous action. Parsing waits until the
            	// action runs inside doAs.
            	final String principalGuid = cmd.principalGuid;
            	final String identitySourceGuid = cmd.identitySourceGuid;
        		 Subject proxySub = proxy.getSubject();
        		 SecurityContext.doAs(proxySub, new PrivilegedExceptionAction<Object>(){
    				public Object run() throws Exception{
    					PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
    					 
                         // The looked-up principal is used only for its row version, which is
                         // passed to update.
                         com.rsa.ims.admin.Principal principal = principalAdmin.lookup(GUID.parse(principalGuid));    
                         // replace the lockout flag with false
                         Modification modfication = new Modification(2, "LOCKOUT_FLAG", false);
                         // The update targets the principal inside the identity source given by
                         // identitySourceGuid. It carries the row version read just above and the
                         // single modification.
                         principalAdmin.update(GUID.parse(identitySourceGuid), principal.getRowVersion(), 
                        		 GUID.parse(principalGuid), new Modification[]{modfication});
        				return null;
    				}
    			});       
            }
            catch (com.rsa.common.DataNotFoundException dex){
                throw new DataNotFoundException(dex);
            }
            catch (GUID.UnknownGUIDTypeException ugex)
            {
                // An unknown GUID type from any of the three parses maps to
                // InvalidArgumentException with code INVALID_GUID.
                throw new InvalidArgumentException(ugex.getMessage(), "INVALID_GUID", new Object[0]);                
            }
            catch (com.rsa.common.InvalidArgumentException e){
            	throw new InvalidArgumentException(e);
             }
            catch (com.rsa.common.DuplicateDataException e){
                throw new DuplicateDataException(e);
            }
            catch (com.rsa.common.ConcurrentUpdateException e){
                throw new ConcurrentUpdateException(e);
            }
            catch (Exception e){
            	throw new SystemException(e);
            }
        }
    }
  
    /* (non-Javadoc)
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute() 
    {
    	 // Only null is rejected here; the form of each string is checked when it is parsed.
    	 return (null != principalGuid) && (null != identitySourceGuid);    	
    }

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	public void reset() {
		
		// Resets both inputs, so the command is not ready until both are set again.
		principalGuid = null;
		identitySourceGuid = null;

	}

	/**
	 * @param idSrcGuid the identitySourceGuid to set
	 */
	public void setIdentitySourceGuid(String idSrcGuid) {
		this.identitySourceGuid = idSrcGuid;
	}

	/**
	 * @param principalGuid the principalGuid to set
	 */
	public void setPrincipalGuid(String principalGuid) {
		this.principalGuid = principalGuid;
	}
	
	/**
	 * @return the principalGuid
	 */
	public String getPrincipalGuid() {
		return principalGuid;
	}
	
	/**
	 * @return the identitySourceGuid
	 */
	public String getIdentitySourceGuid() {
		return identitySourceGuid;
	}
    
}
