/*
 * Checks a change-password request before it is applied, throwing InvalidArgumentException with a
 * reason key at the first rule that fails. validateRequest reads the new password, old password
 * and emergency-access flag from type-1 attributes. It then confirms the UCM identity source is
 * not read-only and looks up the principal named by the creator GUID. Unless emergency access is
 * set, it verifies the old password against that principal's identity source, and finally runs the
 * password policy check. Administration beans are fetched from ComponentUtils during each call,
 * while the key manager, connection manager and authentication object locator come in through
 * setters and serve only the old-password checks.
 */
package com.rsa.ucm.ssointegration.ims.validator;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.PasswordValidator;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationObjectLocator;
import com.rsa.ims.authn.impl.LDAPPasswordProxyAuthenticationMethod;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.connectionpool.manager.ConnectionManager;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.utils.PasswordHandler;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.UCMIdentitySource;
import com.rsa.ucm.ssointegration.Validator;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.util.Date;

public class UpdatePasswordValidator implements Validator{
	private PrincipalAdministration principalAdmin = null;
	private IdentitySourceAdministration identitySourceAdmin = null;
	private PasswordValidator pEval=null;
	/**
	 * Passed to the password handler when the entered old password is hashed for comparison; it is
	 * set only through setKeyManager.
	 */
	private KeyManager keyManager = null;
	/**
	 * This and the locator below are read only by CheckLDAPPassword, which copies them into its
	 * superclass before each LDAP check.
	 */
	private ConnectionManager connectionManager=null;
	private 	AuthenticationObjectLocator authenticationObjectLocator
	=null;
	/**
	 * A null or empty attribute array is rejected with ATRRIBUTES_NOT_SET. Otherwise all
	 * attributes are scanned before any rule is applied, so their order does not matter except for
	 * duplicates.
	 */
	public void validateRequest(UCMRequest request) throws InvalidArgumentException {
		
		String newPassword = null;
		String oldPassword = null;
		boolean isEmergencyAccess=false;
		
		//validate attibutes
		Principal principal = null;
		
		GUID createdByGUID = request.getCreatedByGuid();
		UCMAttribute[] attributes = request.getAttribute();
		if(attributes!=null&&attributes.length>0){
			principalAdmin = (PrincipalAdministration) ComponentUtils
			.getBean("PrincipalAdministration");
			pEval = (PasswordValidator) ComponentUtils.getBean("PolicyEvaluator");
			// The identity source is checked before any attribute is read, so a read-only source
			// fails even when the attributes are also wrong.
			validateIdentitySource(request.getIdentitySourceIDGuid());
			for(int i=0;i<attributes.length;i++){
				UCMAttribute attr = attributes[i];
				if(attr==null)continue;
				
				// Only type 1 attributes are read. Names are trimmed before comparison, so "
				// PASSWORD " matches, but the comparison is case-sensitive.
				switch(attr.getType()){
				case 1:
					if(attr.getName().trim().equals("PASSWORD")){
						// A later PASSWORD entry replaces an earlier one, even when its value is
						// null.
						newPassword = attr.getValue() == null ? null : attr.getValue().toString();
						
					}else if(attr.getName().trim().equals("OLD_PASSWORD")){
						
						// A null OLD_PASSWORD value leaves any earlier value in place.
						if(attr.getValue()!=null){
							oldPassword = attr.getValue().toString();
							
						}
					}else if(attr.getName().trim().equals("IS_EMERGENCY_ACCESS")){
						// Only the exact string "1" sets the flag, and once it is set a later
						// entry cannot clear it.
						if(attr.getValue().toString().equals("1"))isEmergencyAccess=true;
					}
					break;
				}
			}
			
		if (createdByGUID == null) {
			throw new InvalidArgumentException("Principal GUID not set",
					"PRINCIPAL_GUID_REQUIRED");}
		
		try {
			 // The creator GUID names the principal whose password changes; its stored password,
			 // identity source and change date feed the later checks.
			 principal = (Principal) principalAdmin
					.trustedLookup(null, createdByGUID);
		} catch (DataNotFoundException e) {
			throw new InvalidArgumentException(e.getMessage(),
					"PRINCIPAL_NOT_FOUND");
		}
		
		
		
		
		
		
		// Whitespace-only passwords count as missing, but the untrimmed value is what goes to the
		// policy check.
		if(newPassword==null||newPassword.trim().equals("")){
			
				throw new InvalidArgumentException("Password not set","PRINCIPAL_PASSWORD_REQUIRED");
			}
		
		


		
		 // Emergency access skips the identity source lookup and the old-password check. It still
		 // goes through the policy check, with the flag passed on.
		 if (!isEmergencyAccess){
			
			IdentitySource identitySource=null;
			try{
				identitySourceAdmin = (IdentitySourceAdministration)ComponentUtils.getBean("IdentitySourceAdministration");
				identitySource = identitySourceAdmin.trustedLookup(principal.getIdentitySource());
			    
		    }catch(DataNotFoundException ex){
		      throw new InvalidArgumentException(ex);
		    }
			
			
		    	validateOldPassword(principal,oldPassword,identitySource);
		    }
		 validatePassword(principal, newPassword, principal.getChangePasswordDate(), isEmergencyAccess);
		}else{
			  throw new InvalidArgumentException("Change password requires a non-empty attributes set","ATRRIBUTES_NOT_SET");
		   }
	}

	/**
	 * Works on the UCM configuration's identity source record, not the IMS IdentitySource used
	 * later. A missing source raises PRINCIPAL_IDENTITYSOURCE_NOT_FOUND and a read-only one raises
	 * IDENTITY_SOURCE_IS_READONLY.
	 */
	private void validateIdentitySource(GUID idsGuid) throws InvalidArgumentException{
		UCMIdentitySource identitySource = null;
		UCMConfiguration ucmConfiguration = (UCMConfiguration)ComponentUtils.getBean("UCMConfiguration");
		
		
	    try{
	    	identitySource = ucmConfiguration.lookupUCMIdentitySource(idsGuid);
	    	    
	    }catch(DataNotFoundException ex){
	      throw new InvalidArgumentException("Could not find identity source with GUID = "+idsGuid.getId(),
	          "PRINCIPAL_IDENTITYSOURCE_NOT_FOUND",null);
	    }
	    if(identitySource.isReadOnly()){
	      throw new InvalidArgumentException("The specified identity source is readonly : "+idsGuid.getId(),
	    		  "IDENTITY_SOURCE_IS_READONLY");
	    }
	}
	
	/**
	 * Source type 10 compares a hash of the entered password with the stored one. LDAP, AD or
	 * SunOne sources are checked through CheckLDAPPassword. Any other source type leaves isValid
	 * false and so ends in INVALID_OLD_PASSWORD.
	 */
	private void validateOldPassword(Principal principal, String oldPassword, IdentitySource identitySource) throws InvalidArgumentException{
		boolean isValid=false;
		boolean uuid = identitySource.getSrcType() ==10;
		if (uuid){
			// With a stored password, an old password is required. With none stored, an empty old
			// password passes and a non-empty one raises PASSWORD_DOES_NOT_EXIST.
			if (principal.getPassword() != null){ 
				if (oldPassword==null||oldPassword.length()<=0 ){
					throw new InvalidArgumentException("Old Password not set","PRINCIPAL_PASSWORD_REQUIRED");
				}else {
					//compare with old password that user entered
					PasswordHandler ph = (PasswordHandler)ComponentUtils.getBean("PasswordHandler");
					// The stored value is trimmed before the comparison.
					isValid = ph.hashAndCompare(oldPassword, principal.getPassword().trim(), keyManager);
				}
			} else {
				if (oldPassword==null||oldPassword.length()<=0 ){//ignore, just change
					isValid = true; 
				}else {
					throw new InvalidArgumentException("Old Password does not exist","PASSWORD_DOES_NOT_EXIST");
				}				
				
			}
		}else {
			if (identitySource.isLDAP()||identitySource.isAD()||identitySource.isSunOne()){
				//LDAP
				//check against ldap repository
				if (oldPassword==null||oldPassword.length()<=0 ){
					throw new InvalidArgumentException("Old Password not set","PRINCIPAL_PASSWORD_REQUIRED");
				}else {
					CheckLDAPPassword validationUtility = new CheckLDAPPassword();
					isValid = validationUtility.validateLDAPPassword(principal,
							oldPassword);					
			    }				
			}
			
		}
		if (!isValid) throw new InvalidArgumentException("Old password invalid","INVALID_OLD_PASSWORD");
	}
	
	/**
	 * On failure, the evaluator's own reason key and message parameters are passed through in the
	 * exception rather than a fixed key.
	 */
	private void validatePassword(Principal principal,String password,Date changePassword, boolean isEmergencyAccess) throws InvalidArgumentException{
		  PolicyEvaluationResponse response = pEval.adminCheckPasswordPolicyExistingUser(
	    principal.getSecurityDomain(), principal.getGuid(), password, changePassword, isEmergencyAccess);
	      if (!response.isPolicySatisfied()){
	        throw new InvalidArgumentException("Password policy not satisfied",response.getReasonKey(),response.getMessageParameters());
	      }
	}
	
	public void setKeyManager(KeyManager keyManager) {
		this.keyManager = keyManager;
	}
	
	public void setConnectionManager(ConnectionManager connectionManager) {
		this.connectionManager = connectionManager;
	}

	

	public void setAuthenticationObjectLocator(
			AuthenticationObjectLocator authenticationObjectLocator) {
		this.authenticationObjectLocator = authenticationObjectLocator;
	}



	/**
	 * Subclasses the LDAP proxy method to reach checkPassword. Each call first copies the outer
	 * validator's connection manager and locator into the superclass. An AuthenticationException
	 * becomes an unchecked SystemException rather than a false result.
	 */
	class CheckLDAPPassword extends LDAPPasswordProxyAuthenticationMethod{
		public boolean validateLDAPPassword(Principal principal,String password){
			boolean isValid=false;
			try{
				super.setConnectionManager(UpdatePasswordValidator.this.connectionManager);
				super.setAuthenticationObjectLocator(UpdatePasswordValidator.this.authenticationObjectLocator);
				isValid = super.checkPassword(principal, password);
			}catch(AuthenticationException ex){
				throw new SystemException(ex);
			}
			return isValid;			
		}
	}
	
	
}
