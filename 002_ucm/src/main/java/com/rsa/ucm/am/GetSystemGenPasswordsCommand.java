/*
 * Produces a batch of system-generated passwords that satisfy the password composition rules of
 * one security domain. The caller sets the domain ID and runs the command, and performExecute
 * passes it to the nested Executive. The Executive checks that the ID is set, rejects anonymous
 * callers and, under the IMS proxy bean's subject, reads the domain's runtime password policy. It
 * then asks the PasswordGenerator bean for ten passwords built from that policy's composition
 * requirement. The result is stored on the command and read back through
 * getSystemGeneratedPasswords, and copyResult carries it from an executed instance to another.
 */
package com.rsa.ucm.am;

import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.PolicyEvaluator;
import com.rsa.ims.authn.generator.PasswordGenerator;
import com.rsa.ims.authn.impl.policy.PasswordPolicyCompositionRequirement;
import com.rsa.ims.authn.policy.RuntimePasswordPolicy;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.internal.common.IMSProxy;

import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

/**
 * Generate system generated password based upon Security Domain
 * 
 */

public final class GetSystemGenPasswordsCommand
extends TargetableCommand
{
    
    private static final long serialVersionUID = 6344488735219993158L;

    /**
     * Holds the domain GUID as a string. It is parsed only when the command runs.
     */
    private String securityDomainID = null;
    
    private String[] systemGeneratedPasswords;

    
    
    protected void performExecute()
        throws InsufficientPrivilegeException, InvalidArgumentException,
        DataNotFoundException, SystemException
    {
        Executive.execute(this);
    }

    public void reset()
    {
        
        securityDomainID = null;
        // Both the input and the previous result are cleared, so a reused command cannot hand back
        // passwords generated for an earlier domain.
        systemGeneratedPasswords=null;
    }
    
    public String[] getSystemGeneratedPasswords()
    {
        
        return systemGeneratedPasswords;
    }
    
    public void setSystemGeneratedPasswords(String[] pwds)
    {
        
        systemGeneratedPasswords =pwds;
    }

    public void setSecurityDomain(String securityDomainID)
    {
        
        this.securityDomainID = securityDomainID;
    }   
    
    public String getSecurityDomain()
    {
        return securityDomainID;
    }
    

    protected void copyResult(TargetableCommand cmd)
    {
    	
    	// The cast requires cmd to be another GetSystemGenPasswordsCommand, and any other type
    	// throws ClassCastException. The array reference is shared with that command, not copied.
    	systemGeneratedPasswords = ((GetSystemGenPasswordsCommand)cmd).getSystemGeneratedPasswords();
    
    }

    protected byte getTxOption()
    {
        return 0;
    }

    protected byte getCmdCategory()
    {
        return 66;      
    }
    
    private static final class Executive
    {
        protected Executive()
        {
        };

        
        public static void execute(final GetSystemGenPasswordsCommand cmd)
        throws DataNotFoundException, InsufficientPrivilegeException,
        InvalidArgumentException, SystemException
        {
               
            // A missing ID is rejected before any bean lookup or privilege check, with an
            // InvalidArgumentException coded INVALID_GUID.
            if(cmd.securityDomainID==null){
                throw new InvalidArgumentException("Security Domain ID is not set ",
  					     "INVALID_GUID",  new Object[] { new Object() });
            }else {
              
                cmd.systemGeneratedPasswords=generatePasswords(cmd.securityDomainID);
            }
        }
         
        private static String []generatePasswords (String securityDomainID)
		    throws DataNotFoundException, InsufficientPrivilegeException,
		           InvalidArgumentException, SystemException{        	
        							
			String securityDomainName = securityDomainID;
			
			try {
				
				int placeholder =0;
				// Parsing comes before the anonymous check. No catch here names
				// UnknownGUIDTypeException, so an unknown GUID type reaches the final catch and is
				// reported as SystemException.
				final GUID securityDomainGUID = GUID.parse(securityDomainName);
				
			    
			    IMSProxy proxy = (IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME);
                final Subject subject = proxy.getSubject(); 
                
                if(SecurityContext.isAnonymous(SecurityContext.getCurrentPrincipal()))
					throw new com.rsa.common.InsufficientPrivilegeException(
							"Anonymous User can not perform GetSystemGeneratedPassword operation", "INSUFFICIENT_PRIVILEGE");
				
                String[] password = (String[]) SecurityContext.doAs(subject, new PrivilegedExceptionAction() {
                	 
					public Object run() throws Exception {
						PolicyEvaluator policyEvaluator = null;
						
						PasswordGenerator pwdGenerator=null;
						
						policyEvaluator = (PolicyEvaluator) ComponentUtils.getBean("PolicyEvaluator");
						pwdGenerator=   (PasswordGenerator) ComponentUtils.getBean("PasswordGenerator");;
						
						RuntimePasswordPolicy runtimePasswordPolicy = policyEvaluator
						.getRuntimePolicy(securityDomainGUID);
						String[] sysgenPasswords = null;
						PasswordPolicyCompositionRequirement pwdpcr = null;
						// The cast requires the policy's composition requirement to be a
						// PasswordPolicyCompositionRequirement, the type the generator takes.
						pwdpcr = (PasswordPolicyCompositionRequirement) runtimePasswordPolicy.getCompositionRequirement();
						// Requests exactly ten passwords, all built from the same composition
						// requirement of the domain's runtime policy.
						sysgenPasswords = pwdGenerator.generatePasswords(pwdpcr, 10);						
						return sysgenPasswords;
					}
				});
				return password;			                    						       			   			              		 				    					
			} catch (com.rsa.common.DataNotFoundException e) {
				throw new DataNotFoundException(e);
			} catch (com.rsa.common.InsufficientPrivilegeException e) {
				throw new InsufficientPrivilegeException(e);
			} catch (com.rsa.common.InvalidArgumentException e) {
				throw new InvalidArgumentException(e);
			} catch (Exception e) {
				
				throw new SystemException(e);
			} 
            
        }

    }
    
}
