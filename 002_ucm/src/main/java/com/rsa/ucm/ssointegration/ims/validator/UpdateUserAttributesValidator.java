/*
 * Validates a request to update a principal's attributes and throws InvalidArgumentException at
 * the first check that fails. It checks that the modification set is not empty, that the identity
 * source exists and is not runtime-only, and that the principal exists, then checks each
 * modification against its attribute definition and a value rule. A new login ID must be unique,
 * either across the whole realm or only within one identity source, depending on a deployment
 * setting. Beans are fetched from ComponentUtils during each call and kept in fields, so later
 * steps rely on fields that earlier steps set.
 */
package com.rsa.ucm.ssointegration.ims.validator;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.PasswordValidator;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationBuilder;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.internal.common.IMSDomainObjectUtil;
import com.rsa.ucm.internal.common.IMSProxy;
import com.rsa.ucm.ssointegration.Validator;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.security.PrivilegedExceptionAction;
import java.util.Map;

import javax.security.auth.Subject;

public class UpdateUserAttributesValidator implements Validator {
	
	/**
	 * These fields stay null until the methods below assign them: validateLoginUID uses
	 * principalAdmin from validateRequest, and the identity source action uses idsrcAdmin from
	 * validateIdentitySource.
	 */
	private IdentitySourceAdministration idsrcAdmin;
	private SecurityDomainAdministration securityDomainAdmin;
	private AttributeDefinitionAdministration attributeDefAdmin;
	private PrincipalAdministration principalAdmin;
	private PasswordValidator pEval;
	private ConfigurationBuilder bld;
	private ConfigurationService cfg;
	private IMSProxy proxy;


	
	/**
	 * The modification set is checked before the identity source is looked up, and the
	 * missing-GUID check comes only after that lookup.
	 */
	public void validateRequest(UCMRequest request) throws InvalidArgumentException {
		IdentitySource identitySrc = null;
		
		GUID createdByGUID = request.getCreatedByGuid();
		Modification[] mods = request.getModification();   
		if(mods==null||mods.length<1)
			throw new InvalidArgumentException("Principal update requires a non-empty modset", "PRINCIPAL_UPDATE_EMPTY_MODIFICATION_SET" );
		identitySrc = validateIdentitySource(request.getIdentitySourceIDGuid());
		GUID domainGUID = request.getSecurityDomainIDGuid();
		// The created-by GUID is treated below as the principal being updated: its current user ID
		// and its password change date are read from it.
		if (createdByGUID == null) {
			throw new InvalidArgumentException("Principal GUID not set",
					"DATA_NOT_FOUND");
			}
	
		Principal principal = null;
		principalAdmin=(PrincipalAdministration)ComponentUtils.getBean("PrincipalAdministration");
		try {
			principal =  (Principal) principalAdmin.trustedLookup(createdByGUID);
			
			
			
		}catch(DataNotFoundException ex){
	      throw new InvalidArgumentException(ex.getMessage(),
	          "PRINCIPAL_NOT_FOUND");
	    }
		
		// Modifications are checked in array order, and the first rejected one ends validation.
		for(int ii=0;ii<mods.length;ii++){
				
			//validating mod name and mod value
			Modification mod = mods[ii];
			String modName = mod.getName();
			//Check given attribute is defined and may be changed
			attributeDefAdmin = (AttributeDefinitionAdministration)ComponentUtils.getBean
			("AttributeDefinitionAdministration");
			AttributeDefinition attributeDef = null;
			try {
				
				
				// The definition is found by the identity source GUID, the "PRINCIPAL" type and
				// the modification name, so an unknown name is reported as an invalid argument.
				attributeDef = (AttributeDefinition)
					attributeDefAdmin.trustedLookup(identitySrc.getGuid(),"PRINCIPAL",modName);
				
				
			}catch(DataNotFoundException ex){
				throw new InvalidArgumentException(ex);
			}
			// Read-only and external attributes can never be changed; a non-intrinsic attribute is
			// also blocked when the identity source itself is read-only, while an intrinsic one
			// still passes.
			if(attributeDef.isReadOnly()||attributeDef.isExternalAttribute()){
			      throw new InvalidArgumentException(
			          "Can't change read-only or external attribute:"+modName,
			          "PRINCIPAL_CANT_CHANGE_READ_ONLY_ATTRIBUTE_VALUE",modName);
			    }else if(!attributeDef.isIntrinsic() && identitySrc.isReadOnly()){
			    	throw new InvalidArgumentException(
					          "Can't change read-only  attribute:"+modName,
					          "PRINCIPAL_CANT_CHANGE_READ_ONLY_ATTRIBUTE_VALUE",modName);
			    }
		    // Uniqueness is checked only when the new value differs from the current user ID, so
		    // sending back an unchanged login ID does not match the principal itself as a
		    // duplicate.
		    if(modName.equals("LOGINUID")){
				    String value = (String) mod.getValue();
				    
				    // The pattern rejects any value that contains <, >, &, % or a backtick.
				    IMSDomainObjectUtil.validateAttributeValue(value, "^[^<>&%`]*$");
				    if(!principal.getUserID().equals(value)){
				    	validateLoginUID(value,request.getSecurityDomainIDGuid(),request.getIdentitySourceIDGuid()); 
				    }}else if(modName.equals("FIRST_NAME") ||
					    	      modName.equals("MIDDLE_NAME") ||
					    	      modName.equals("LAST_NAME")){
				      IMSDomainObjectUtil.validateAttributeValue((String)mod.getValue(),"^[^<>&%`]*$");
				            
				    	}else if(modName.equals("EMAIL")){
				        
				        IMSDomainObjectUtil.validateAttributeValue((String)mod.getValue(),"^([a-zA-Z0-9_\\-\\.]+)@([a-zA-Z0-9_\\-\\.]+)\\.([a-zA-Z]{2,5})$");  
				      }
					// This is a separate if, not part of the chain above, so PASSWORD passes the
					// attribute-definition checks and then goes through the policy check.
					if(modName.equals("PASSWORD")){
						String password = (String)mod.getValue();
						 pEval = (PasswordValidator) ComponentUtils.getBean("PolicyEvaluator");
						
					      // If the policy fails, the evaluator's reason key and message parameters
					      // are passed on unchanged in the thrown exception.
					      PolicyEvaluationResponse response = pEval.adminCheckPasswordPolicyExistingUser(
				    		  domainGUID, createdByGUID, password, principal.getChangePasswordDate(), false);
					      
						if (!response.isPolicySatisfied()){
					          throw new InvalidArgumentException("Password policy not satisfied",response.getReasonKey(),response.getMessageParameters());
					        }
					}

				
			}
	}

		    	    
	  /**
	   * Also sets idsrcAdmin, which PrivilegedExceptionActionISImpl needs later when
	   * validateLoginUID runs it.
	   */
	  private IdentitySource validateIdentitySource(GUID idsGuid) throws InvalidArgumentException{
	    IdentitySource identitySource = null;
		idsrcAdmin = (IdentitySourceAdministration)ComponentUtils
		.getBean("IdentitySourceAdministration");
	    try{
	    	identitySource = (IdentitySource) idsrcAdmin.trustedLookup(idsGuid);
	    	    
	    }catch(DataNotFoundException ex){
	      throw new InvalidArgumentException("Could not find identity source with GUID = "+idsGuid.getId(),
	          "PRINCIPAL_IDENTITYSOURCE_NOT_FOUND",null);
	    }
	    if(identitySource.isRuntimeOnly()){
	      throw new InvalidArgumentException("The specified identity source is runtime only : "+idsGuid.getId(),
	    		  "IDENTITY_SOURCE_IS_RTONLY");
	    }
	    return identitySource;
	  }
	  private void validateLoginUID(String loginUid,GUID securityDomainID,GUID identitySourceID)throws InvalidArgumentException{
		  
		  securityDomainAdmin = (SecurityDomainAdministration)ComponentUtils.getBean("SecurityDomainAdministration");
		  this.proxy = (IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME);
		  final Subject subject = this.proxy.getSubject();
		  final IdentitySource[] idsrc;
		  
		  Principal[] principals=null;
		  
		  final GUID rootDomainGuid;
		  try {
			// Uniqueness is judged at the realm level, meaning the root of the request's security
			// domain, not the domain itself.
			rootDomainGuid =  securityDomainAdmin.getSecurityDomainRootId(securityDomainID);
		} catch (DataNotFoundException e) {
			throw new InvalidArgumentException("Security domain not found:"+e.getMessage(),"PRINCIPAL_SECURITYDOMAIN_NOT_FOUND",null);
		}
		  
		  try {
			PrivilegedExceptionAction action;
			action = new PrivilegedExceptionActionISImpl(rootDomainGuid);
			// The identity sources are listed under the proxy subject; any failure, including a
			// privilege error, becomes a SystemException without its cause.
			idsrc = (IdentitySource[]) SecurityContext.doAs(subject, action);
			
		}
		catch (Exception e) {
			throw new SystemException("Unexpected error while fetching all the identity sources");			
		}
		  
		  boolean allowMultiplePrincipalAcross = isMultiplePrincipalAccrossSourcesAllowed(subject);
		  
		  for(int x=0;x<idsrc.length;x++){
			  // When multiples are not allowed, every identity source in the realm is searched,
			  // and a match is rejected only if its own domain has the same root, so a user ID
			  // held in another realm is accepted.
			  if(!allowMultiplePrincipalAcross){
				  try{
					  principals = principalAdmin.trustedSearchByUID(loginUid,idsrc[x].getGuid());
					  
					  if(principals.length>0){
						  for(int y=0;y<principals.length;y++){
							 
							  if(rootDomainGuid.equals(securityDomainAdmin.getSecurityDomainRootId(new IMSGUID(
									  principals[y].getSecurityDomain().
									  getId())))){
						
					    	throw new InvalidArgumentException("Principal with userid already exists in the realm:"+loginUid,"PRINCIPAL_USERID_EXISTS_IN_REALM",loginUid);
					       }
						  }
					  }
					  				  
				  }catch(DataNotFoundException ex){
				      throw new InvalidArgumentException(ex);
				  }
				  
				  }else {
					  //only check inside the identity source against which this call is made.
				  if (idsrc[x].getGuid().equals(identitySourceID)){
					  try{
						  
						  principals = principalAdmin.trustedSearchByUID(loginUid,identitySourceID,true);
						  
					  }catch(DataNotFoundException ex){
					      throw new InvalidArgumentException(ex);
					  }
					  if(principals.length>0)
						  throw new InvalidArgumentException("The specified User ID already exists in the same identity source. Loginuid: "+loginUid,"DUPLICATE_PRINCIPAL");
				  }
				 
			  }
		  }
		  
		  			  
	  }

	/**
	 * Returns false when the ConfigurationService bean is missing or the setting resolves to null;
	 * otherwise it returns the setting read under the given subject.
	 */
	private boolean isMultiplePrincipalAccrossSourcesAllowed(final Subject principalSubject) {
		// Reads the value through the configuration service using the builder held in bld, so bld
		// must be assigned before this action runs.
		class PrivilegedExceptionActionImpl implements PrivilegedExceptionAction{
				Boolean value = null;
				public Object run() throws Exception {
					return run_2();
				}
				public Boolean run_2() throws InsufficientPrivilegeException, DataNotFoundException{
					value = (Boolean)cfg.getConfiguration(bld);
					return value;
				}
		}
		
		// Fetches the raw property map for one instance ID, which the builder then reads a single
		// key from.
		class PrivilegedExceptionActionBuilderImpl implements PrivilegedExceptionAction{
			PrivilegedExceptionActionBuilderImpl(String instanceID, String propertyName){
				this.instanceID = instanceID;
				this.propertyName = propertyName;
			}
			Map values = null;
			String instanceID = null;
			String propertyName = null;

			public Object run() throws Exception {
				return run_2();
			}
			public Map run_2() throws InsufficientPrivilegeException, DataNotFoundException{
				values = (Map)cfg.getConfiguration(instanceID, propertyName);
				return values;
			}
		}

	    cfg = (ConfigurationService) ComponentUtils.getBean("ConfigurationService");
	    // The configuration service can cache the result under getCacheKey. On a miss it calls
	    // buildConfiguration, which reads the property map under the proxy subject, so proxy must
	    // already be set, as validateLoginUID does.
	    bld = new ConfigurationBuilder()
	    {

	      String instanceID = IMSGUID.DEPLOYMENT_ID.getId();
	      String propertyName = "ims.authentication.user.allow_multiples_across";

	      public String getCacheKey()
	      {
	        return instanceID + ".ucm.ims.authentication.user.core_management_builder";
	      }

	      public Object buildConfiguration(
	        ConfigurationService service)
	        throws Exception
	      {
				PrivilegedExceptionAction action;
				action = new PrivilegedExceptionActionBuilderImpl(instanceID, propertyName);
				Map config = (Map)SecurityContext.doAs(proxy.getSubject(), action);
	        return config.get(propertyName);
	      }
	    };
	    if(cfg!=null){
	    	Boolean allowedAcross = null;
				PrivilegedExceptionAction action = new PrivilegedExceptionActionImpl();
			// An authentication failure and any other error are both turned into a
			// SystemException, so a missing setting does not quietly fall back to false.
			try {
				allowedAcross = (Boolean)SecurityContext.doAs(principalSubject, action);
			} catch (AuthenticationException e) {
				throw new SystemException("proxy user authentication failed",e);
			} catch (Exception e) {
				throw new SystemException(e);
			}
	    	if(allowedAcross!=null)
	    		return allowedAcross;
	    }
	    return false;

	}

	/**
	 * Lists the identity sources of the given security domain through idsrcAdmin; validateLoginUID
	 * passes it the realm root.
	 */
	class PrivilegedExceptionActionISImpl implements PrivilegedExceptionAction{
		PrivilegedExceptionActionISImpl(GUID securityDomain){
			this.securityDomain = securityDomain;
		}
		GUID securityDomain = null;
		public Object run() throws Exception {
			return run_2();
		}
		public IdentitySource[] run_2() throws InvalidArgumentException, DataNotFoundException, UnexpectedDataStoreException{
			return idsrcAdmin.getIdentitySources(securityDomain);
		}
	}
	
	
}
