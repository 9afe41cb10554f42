/*
 * Generates passwords that meet the composition requirement of the runtime password policy for one
 * security domain. The caller sets the domain ID as a string, and performExecute passes the
 * command to Executive. Executive rejects a null ID, parses it and refuses anonymous callers.
 * Then, with the IMS proxy subject as the acting identity, it looks up the policy and asks the
 * PasswordGenerator bean for passwords. The result is stored on the command, and copyResult copies
 * it from another instance into this one. Common-layer exceptions become matching command
 * exceptions, and anything else becomes SystemException.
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

import java.security.Principal;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

public final class GetSystemGenPasswordsCommand extends TargetableCommand
{
    
	private static final long serialVersionUID = 6344488735219993158L;
	/**
	 * Output. It is filled by execute, read through getSystemGeneratedPasswords and copied by
	 * copyResult.
	 */
	private String [] systemGeneratedPasswords;
	/**
	 * Input: the string form of the security domain GUID, parsed in generatePasswords.
	 */
	private String securityDomainID = null;
	
	
    /**
     * Method to perform the execute 
     */
    protected void performExecute() throws InsufficientPrivilegeException, InvalidArgumentException,
		DataNotFoundException, SystemException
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

        public static void execute(GetSystemGenPasswordsCommand cmd)  throws DataNotFoundException, 
        						InsufficientPrivilegeException, InvalidArgumentException, SystemException
        {
        	
        	// A null ID is rejected here, before any bean or security lookup. This class does not
        	// override isReadyToCallExecute, so this is the only check for a missing ID. The
        	// parameter array holds one plain Object.
        	if (cmd.securityDomainID == null) {
        		throw new InvalidArgumentException("Security Domain ID is not set ", "INVALID_GUID", new Object[] { new Object() });
        		
        	}        	        
        	 
            		// The assignment happens only after generatePasswords returns. If generation
            		// fails, the field keeps whatever it held before.
            		cmd.systemGeneratedPasswords =  generatePasswords(cmd.securityDomainID);
        				       

        }
      
        
        private static String[] generatePasswords(String securityDomainID)
            throws DataNotFoundException, InsufficientPrivilegeException, 
            InvalidArgumentException, SystemException {
        	
        	
            try {
            	
            	
            	
            	boolean anonymousUser = false;
            	// Parsing happens before the anonymity check, so a malformed ID fails first, even
            	// for an anonymous caller.
            	final GUID securityDomainGUID = GUID.parse(securityDomainID);
            	IMSProxy proxy = (IMSProxy)ComponentUtils.getBean(IMSProxy.BEAN_NAME);
            	Subject proxySub = proxy.getSubject();
            	Principal prin = SecurityContext.getCurrentPrincipal();
            	anonymousUser = SecurityContext.isAnonymous(prin);
            	// This common-layer exception is caught below and rewrapped as the command's
            	// InsufficientPrivilegeException.
            	if (anonymousUser) {
                	throw new com.rsa.common.InsufficientPrivilegeException("Anonymous User can not perform " +
            		"GetSystemGeneratedPassword operation", "INSUFFICIENT_PRIVILEGE");
                }
            
            
            // Policy lookup and generation run as the proxy subject. The action is raw-typed, so
            // its Object result is cast back to String[].
            String[] pwds = (String[]) SecurityContext.doAs(proxySub, new PrivilegedExceptionAction()
            {    			
            	public Object run() throws Exception
            	{
            			 		PolicyEvaluator policyEvaluator = (PolicyEvaluator) ComponentUtils.getBean("PolicyEvaluator");
            			 		PasswordGenerator passwordGenerator = (PasswordGenerator) ComponentUtils.getBean("PasswordGenerator");
            			 		// The runtime policy is resolved for this domain's GUID. Its
            			 		// composition requirement is cast to
            			 		// PasswordPolicyCompositionRequirement before it is handed to the
            			 		// generator. A requirement of another type would end in the
            			 		// generic SystemException branch.
            			 		RuntimePasswordPolicy rtPwdPolicy = policyEvaluator.getRuntimePolicy(securityDomainGUID);
            			 		String[] passwords = null;
            			 										
            						passwords = passwordGenerator.generatePasswords((PasswordPolicyCompositionRequirement)
            						rtPwdPolicy.getCompositionRequirement(),10);
            			
                   		 return passwords;
            	}
            
            });
            
            return pwds;
            
            }
            catch (com.rsa.common.DataNotFoundException exc) 
            {
                throw new DataNotFoundException(exc);
            }
            catch (com.rsa.common.InsufficientPrivilegeException ipe) 
            {
                throw new InsufficientPrivilegeException(ipe);
            }
            catch (com.rsa.common.InvalidArgumentException e) 
            {
            	throw new InvalidArgumentException(e);
            }
            catch (Exception e)
            {
            	throw new SystemException(e);
            }
            
        }
    }

	/**
	 * Clears both the input and the output, so a reused instance starts with no domain and no
	 * stale passwords.
	 */
	public void reset() 
	{
		securityDomainID = null;
		systemGeneratedPasswords = null;
	}


	/**
	 * @param sysPass the systemGeneratedPasswords to set
	 */
	public void setSystemGeneratedPasswords(String [] sysPass) {
		this.systemGeneratedPasswords = sysPass;
	}


	/**
	 * @return the systemGeneratedPasswords
	 */
	public String[] getSystemGeneratedPasswords() {
		return systemGeneratedPasswords;
	}


	/**
	 * @param securityDomain the securityDomain to set
	 */
	public void setSecurityDomain(String securityDomain) {
		this.securityDomainID = securityDomain;
	}


	/**
	 * @return the securityDomain
	 */
	public String getSecurityDomain() {
		return securityDomainID;
	}
	
	/**
	 * Copies only the password array reference from the given instance; the domain ID of this
	 * instance is left as it was.
	 */
	protected void copyResult(TargetableCommand tc)
    {
        GetSystemGenPasswordsCommand result = (GetSystemGenPasswordsCommand)tc;
        this.systemGeneratedPasswords = result.getSystemGeneratedPasswords();        
    }
    
    
    /**
     * Fixed values. GetTokenSeedFileCommand declares the same transaction option and category.
     */
    protected byte getTxOption()
    {
        return 0;
    }
    
    protected byte getCmdCategory()
    {
        return 66;
    }
    
}
