/*
 * Resets the failed-tokencode state of every token assigned to one principal. A caller sets the
 * principal's GUID string and then runs the command. performExecute hands the command to the
 * nested Executive, which rejects anonymous callers and parses the GUID. Under the subject
 * supplied by the IMS proxy bean, it then looks up the principal's tokens and writes each back
 * with a zero bad-tokencode count and next-tokencode mode turned off. Lower-layer exceptions are
 * rethrown as the matching command exceptions, and any that are not mapped are wrapped in
 * SystemException.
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

import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

public final class ClearBadTokenCountCommand
extends TargetableCommand
{
    
    private static final long serialVersionUID = -7196866049060602085L;
    
    
    /**
     * String form of the principal GUID. It is parsed only when the command executes, so a
     * malformed value is reported then, not when it is set.
     */
    private String principalGuid = null;

    
    
    protected void performExecute()
        throws InsufficientPrivilegeException, InvalidArgumentException,
        DataNotFoundException, SystemException, ObjectInUseException,
        DuplicateDataException, ConcurrentUpdateException
    {
        Executive.execute(this);
    }

    protected boolean isReadyToCallExecute()
    {
        
        // The command counts as ready once a principal has been set. The value's format is not
        // checked here.
        return principalGuid != null;
    }

    protected boolean hasReturnResult()
    {
        // No result is carried back to the caller. The only effect is the updated tokens.
        return false;   
    }

    public void reset()
    {
        
        principalGuid = null;
    }
    
    /**
     * @return Returns the principalGuid.
     */
    public String getPrincipalGuid()
    {
        return principalGuid;
    }

    /**
     * @param principalGuid The principalGuid to set.
     */
    public void setPrincipalGuid(String principalGuid)
    {
        this.principalGuid = principalGuid;
    }
    
    
    private static final class Executive
    {
        protected Executive()
        {
        };

        
        public static void execute(ClearBadTokenCountCommand cmd)
        throws InsufficientPrivilegeException, InvalidArgumentException, 
               DataNotFoundException, SystemException, ObjectInUseException, 
               DuplicateDataException, ConcurrentUpdateException
        {
			try {
				int placeholder = 0;
                IMSProxy proxy = (IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME);
                final Subject subject = proxy.getSubject();
                
                // The anonymous check sits inside the try, so the common-package exception it
                // throws is caught and rethrown as the command-level
                // InsufficientPrivilegeException.
                if(SecurityContext.isAnonymous(SecurityContext.getCurrentPrincipal()))
					throw new com.rsa.common.InsufficientPrivilegeException(
							"Anonymous User can not  perform ClearBadToken Count Operation", "INSUFFICIENT_PRIVILEGE");
				
                // Parsed before the privileged action starts. An unrecognised GUID type raises
                // UnknownGUIDTypeException, which the catch below turns into an
                // InvalidArgumentException coded INVALID_GUID.
                final GUID principalGuid = GUID.parse(cmd.principalGuid);               
                SecurityContext.doAs(subject, new PrivilegedExceptionAction() {
                    public Object run() throws Exception
                    { Token lsToken[];
                    
                        TokenAdministration TA = 
                            (TokenAdministration)ComponentUtils.getBean("TokenAdministration");
                        
        				lsToken = TA.lookupPrincipal(principalGuid);
        				// A principal with no tokens yields an empty array, so nothing is written.
        				// Otherwise each token is reset and saved through updateProxy one at a
        				// time.
        				for(int i = 0; i < lsToken.length; i++){
        					lsToken[i].setBadTokenCodeCount(0);
        					lsToken[i].setNextTokenCodeMode(false);
        					TA.updateProxy(lsToken[i], null);
        				}
                        return null;
                    }
                });
                
			} catch (com.rsa.common.InsufficientPrivilegeException e) {
				throw new InsufficientPrivilegeException(e);
			} catch (com.rsa.common.ConcurrentUpdateException e) {
				throw new ConcurrentUpdateException(e);
			} catch (GUID.UnknownGUIDTypeException e) {
				throw new InvalidArgumentException(e.getMessage(),"INVALID_GUID",
					      new Object[] { null });
			} catch (com.rsa.common.DuplicateDataException e) {
				throw new DuplicateDataException(e);
			} catch (com.rsa.common.ObjectInUseException e) {
				throw new ObjectInUseException(e);
			} catch (com.rsa.common.InvalidArgumentException e) {
				throw new InvalidArgumentException(e);
			} catch (Exception e) {
				throw new SystemException(e);
			}
        }

    }
    
}
