/*
 * Resets, for every token assigned to one principal, the bad token code count to zero and turns
 * off next-token-code mode, saving each token through the TokenAdministration bean. The caller
 * sets the principal GUID as a string, and isReadyToCallExecute holds execution back until it is
 * non-null. performExecute hands the command to the nested Executive. Executive refuses anonymous
 * callers, parses the GUID, then runs the lookup and the updates with the IMS proxy subject as the
 * acting identity. Common-layer failures are rewrapped as the matching command exceptions, and
 * anything else becomes a SystemException.
 */
package com.rsa.ucm.am;

import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.internal.common.IMSProxy;

import java.security.Principal;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

public final class ClearBadTokenCountCommand extends TargetableCommand
{
    
	private static final long serialVersionUID = -7196866049060602085L;
	/**
	 * String form of the principal GUID. It is parsed only at execution time, so a malformed value
	 * surfaces then as InvalidArgumentException with code INVALID_GUID, not when it is set.
	 */
	private String principalGuid = null;    

    protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException,
		DataNotFoundException, SystemException, ObjectInUseException, DuplicateDataException, 
		ConcurrentUpdateException
    {
        Executive.execute(this);
    }
	
/* (non-Javadoc)
 * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
 */
@Override
protected boolean isReadyToCallExecute() {
	
	// Only null is rejected here; any other string, including one that is not a GUID, passes and
	// is checked later by GUID.parse.
	return (null != principalGuid);
}

/* (non-Javadoc)
 * @see com.rsa.command.TargetableCommand#hasReturnResult()
 */
@Override
protected boolean hasReturnResult() {

	// The command produces no result; its only effect is the token updates.
	return false;
}

/* (non-Javadoc)
 * @see com.rsa.command.TargetableCommand#reset()
 */
@Override
public void reset() {
	
	// Clears the sole input so the instance can be reused; readiness is false again until a new
	// GUID is set.
	this.principalGuid = null;

}

    /**
     * Executive class. Implements all functionality of the command.
     */
    private static final class Executive
    {

        protected Executive()
        {
        }

        public static void execute(ClearBadTokenCountCommand cmd)  throws InsufficientPrivilegeException,
        	InvalidArgumentException, DataNotFoundException, SystemException, ObjectInUseException,
        	DuplicateDataException, ConcurrentUpdateException
        {
    	 
            try {
            	
            	boolean anonymousUser = false;
            	IMSProxy proxy = (IMSProxy)ComponentUtils.getBean(IMSProxy.BEAN_NAME);
    			Subject proxySub = proxy.getSubject();
            	Principal prin = SecurityContext.getCurrentPrincipal();
            	anonymousUser = SecurityContext.isAnonymous(prin);
            	// The anonymity check uses the caller's own principal, before any switch of
            	// identity. The common-layer exception thrown here is caught below and rewrapped
            	// as the command's InsufficientPrivilegeException.
            	if (anonymousUser) {
                	throw new com.rsa.common.InsufficientPrivilegeException("Anonymous User can not " +
                " perform ClearBadToken Count Operation", "INSUFFICIENT_PRIVILEGE");
                }
            	// Parsed outside doAs and made final so the anonymous action can capture it. A bad
            	// value throws UnknownGUIDTypeException, which is mapped to
            	// InvalidArgumentException below.
            	final GUID principalGuid = GUID.parse(cmd.principalGuid);

            	
            	// The lookup and every update run with the proxy subject as the acting identity,
            	// not the caller.
            	SecurityContext.doAs(proxySub, new PrivilegedExceptionAction<Object>(){
    				public Object run() throws Exception{
    					TokenAdministration tokenAdmin = (TokenAdministration) ComponentUtils.getBean("TokenAdministration");    				
    				
                		Token[] tokens = tokenAdmin.lookupPrincipal(principalGuid);
               
                		// An empty array means nothing is updated. A failed update ends the loop,
                		// so the remaining tokens are not reached.
                		for (int i = 0; i < tokens.length; i++)
            		    {
		            		tokens[i].setBadTokenCodeCount(0);
		            		tokens[i].setNextTokenCodeMode(false);
		            		tokenAdmin.updateProxy(tokens[i], null);				 	
            		    }            		
            	
        				return null;
    				}
    			});
            }
            catch (com.rsa.common.InsufficientPrivilegeException ipe){
     			throw new InsufficientPrivilegeException(ipe);
     		}
            catch (com.rsa.common.ConcurrentUpdateException e) {
            	throw new ConcurrentUpdateException(e);
            }
            catch (GUID.UnknownGUIDTypeException e) {
            	// A GUID parse failure becomes InvalidArgumentException with code INVALID_GUID and
            	// a one-element parameter array holding null.
            	throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID", new Object[] { null });
			}
			catch (com.rsa.common.DuplicateDataException e) {
				throw new DuplicateDataException(e);
			}
			catch (com.rsa.common.ObjectInUseException inuse) {
				throw new ObjectInUseException(inuse);
			}
			catch (com.rsa.common.InvalidArgumentException e) {
				throw new InvalidArgumentException(e);
			}
            catch (Exception e) {
    			// Any exception not matched by a clause above, checked or runtime, is wrapped as
    			// SystemException.
    			throw new SystemException(e);
            }            
          
        }
    
    }

	/**
	 * @return Returns the principalGuid.
	 */
	public String getPrincipalGuid() {
		return this.principalGuid;
	}
	/**
	 * @param principalGuid The principalGuid to set.
	 */
	public void setPrincipalGuid(String principalGuid) {
		this.principalGuid = principalGuid;
	}    
}
