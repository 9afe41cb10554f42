/*
 * Validates the token-related data of UCM requests through stateless static methods.
 * validateTokenRequestModifications is the workflow check. It resolves the token type from the
 * request modifications, or from a default, and rejects types that cannot be provisioned. For
 * software tokens it requires a PIN or seed file password. On the last workitem it also checks
 * that a software token is available or that a hardware token chosen by a distributor can be
 * assigned. validateSoftwareTokenSecurityAttributes checks the values themselves: the PIN against
 * the security domain's PIN policy and dictionary, and the seed file password against a length
 * limit. Beans such as Authorization are fetched from ComponentUtils on each call.
 */
package com.rsa.ucm.ssointegration.am.validator;

import com.rsa.authmgr.internal.admin.policymgt.RuntimeProtectedSecretPolicy;
import com.rsa.authmgr.internal.admin.selfservicetokenmgt.dal.SelfServiceTokenInfo;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenDeviceType;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.PermissionType;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.authn.impl.policy.PasswordPolicyDictionaryRequirement;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ucm.internal.workflow.data.Workitem;
import com.rsa.ucm.ssointegration.am.AMDomainObjectUtil;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * This class provides helper methods to validate All Token related attributes in UCMRequests. 
 *
 */
public class AMValidationHelper {

/**
 * 
 * @param selfServiceTokenInfo  SelfServiceTokenInfo 
 * @param runtimeConfiguration  Configuration Object with all Runtime Properties
 * @param ucmRequest Request Object  
 * @throws InvalidArgumentException
 */  
public static void validateSoftwareTokenSecurityAttributes(SelfServiceTokenInfo selfServiceTokenInfo,Map runtimeConfiguration,UCMRequest ucmRequest) throws InvalidArgumentException{
	// Unlike enforceMinimumSecurityLevel, which checks only that values are present, this method
	// validates the values. If an attribute name repeats, the later entry wins, and the values
	// must be Strings.
	UCMAttribute[] attributes=ucmRequest.getAttribute();
	String tokenPin=null;
	String tokenSeedFilePassword=null;
	for (int i = 0; i < attributes.length; i++) {
		
		if("TOKEN_PIN".equals(attributes[i].getName())){
			tokenPin=(String)attributes[i].getValue();
		}
		else if("TOKEN_SEED_FILE_PASSWORD".equals(attributes[i].getName())){
			tokenSeedFilePassword=(String)attributes[i].getValue();
		}
	}
	
	boolean isPinAdded=selfServiceTokenInfo.isPinAdded();
	boolean isAppDefinedSeed=selfServiceTokenInfo.isAppDefinedSeed();
	
	if(isPinAdded){
		
	    // The PIN branch always validates the PIN, so a missing PIN fails in validatePin with
	    // TOKEN_PIN_REQUIRED.
	    GUID securityDomainId = ucmRequest.getSecurityDomainIDGuid();
	    SoftTokenDeviceType softTokenDeviceType = null;
	    try{
	    	 // If the device type cannot be found, the error is reported to the caller as an
	    	 // invalid GUID rather than as a missing record.
	    	 softTokenDeviceType = AMDomainObjectUtil.getSoftTokenDeviceType(selfServiceTokenInfo.getDeviceTypeId());
	    }catch (DataNotFoundException e) {
	    	throw new InvalidArgumentException("GUID can not be parsed","INVALID_GUID");
	    }
	    
	    // The device type's default PIN pad option is passed to getpinPolicy, which uses it
	    // together with the domain to choose the PIN policy applied in validatePin.
	    boolean pinPadOption = AMDomainObjectUtil.getDefaultPinPadOption(softTokenDeviceType);
	    validatePin(tokenPin, securityDomainId,pinPadOption);

	    String isSeedFileRequired = null;
	    // The configuration map must contain this key, because its value is trimmed without a null
	    // check.
	    isSeedFileRequired =(String)runtimeConfiguration.get("ucm.token.seedFilePassword.required");
	    
		// With a PIN, the seed file password is checked only when the setting is "1" and the seed
		// is application defined. For example, a PIN token with an application-defined seed and a
		// setting of "0" passes without any seed password.
		if(isSeedFileRequired.trim().equals("1") || !isPinAdded) {
			
			if(isAppDefinedSeed){
				validateSeedFilePassword(tokenSeedFilePassword);
			}
		}
	}else{
		// Without a PIN, an application-defined seed always requires a valid seed file password,
		// whatever the configuration says.
		if(isAppDefinedSeed){
			validateSeedFilePassword(tokenSeedFilePassword);
		}
	}
	
}


/**
 * 
 * @param token Token Pin Passed in Request Attributes
 * @param securityDomainId GUID Security Domain id 
 * @param pinPadOption default PIN pad option of the soft token device type
 * @throws InvalidArgumentException
 */
private static void validatePin(String token, GUID securityDomainId,boolean pinPadOption) throws InvalidArgumentException {
    // ucmComplianceEnabled becomes true only when the PIN satisfies both the composition
    // requirement and the dictionary requirement. A null or blank PIN is rejected outright with
    // TOKEN_PIN_REQUIRED.
    boolean ucmComplianceEnabled = false;
    PolicyEvaluationResponse res = null;
    if (token != null && !token.trim().equals("")) {

        RuntimeProtectedSecretPolicy rspp = AMDomainObjectUtil.getpinPolicy(securityDomainId,pinPadOption);
        // The dictionary is consulted only after composition passes. If composition fails, res
        // keeps the composition result, so the reason key reported below is the composition one.
        res = rspp.getCompositionRequirement().enforce(token, null);
        if (res.isPolicySatisfied()) {
            PasswordPolicyDictionaryRequirement dictionaryRequirement = new PasswordPolicyDictionaryRequirement();
            dictionaryRequirement.setDictionaryGuid(rspp.getDictionaryId());
            res = dictionaryRequirement.enforce(token, null);
            ucmComplianceEnabled = res.isPolicySatisfied();
        }
        
	    if (ucmComplianceEnabled) {
	        // Even after both policies pass, when rspp.a() is true a PIN beginning with "0", such
	        // as "0123", is rejected with ADDED_PIN_LEADING_ZERO.
	        if (rspp.a() && token.startsWith("0"))
	        	throw new InvalidArgumentException("Pin is not correct", "ADDED_PIN_LEADING_ZERO");
	        else
	        	return;
		    } else {
	 		// The policy's reason key is translated into a PIN-specific message key. For example,
	 		// AUTHN_PASSWORD_INVALID_LENGTH becomes POLICY_VIOLATION_PIN_INVALID_LENGTH, and the
	 		// policy's message parameters are passed through for the message text.
	 		Map changePinHash = getChangePinMessageKeyMap();
	           // retrieve the corresponding message key for this reason key
		    String messageKey = (String) changePinHash.get(res.getReasonKey());
		    if (messageKey == null) {
		        // Fall back to the general PIN policy violation key
		        messageKey = "POLICY_VIOLATION_PIN_GENERAL";
		    }
		    throw new InvalidArgumentException("Pin policy not satisfied",messageKey,res.getMessageParameters());
	    
	 	}
    }else{
    	throw new InvalidArgumentException("PIN is Required for this token","TOKEN_PIN_REQUIRED");
    }
}

/**
 * 
 * @param tokenSeedFilePassword Seed File Password Passed in Request Attributes
 * @throws InvalidArgumentException
 */

private static void validateSeedFilePassword(String tokenSeedFilePassword) throws InvalidArgumentException {

   

    // The emptiness test trims the value but the length test does not. So "123456789" (nine
    // characters) fails with SEED_FILE_PASSWORD_INCORRECT, and "  abc  " counts as seven
    // characters. A null or blank value fails with SEED_FILE_PASSWORD_REQUIRED.
    int maxLength = 8;

    if (tokenSeedFilePassword != null && !tokenSeedFilePassword.trim().equals("")) {
        if (tokenSeedFilePassword.length() > maxLength) {
        	throw new InvalidArgumentException("Maximum length of seed file password is 8","SEED_FILE_PASSWORD_INCORRECT");
        } else {
            return;
        }
    }else{
    	throw new InvalidArgumentException("Seed File Password is Required for this token","SEED_FILE_PASSWORD_REQUIRED");
    }
}

/**
 * 
 * @param ucmRequest UCMRequest Object
 * @param defaultTokenGuidKey : Token type GUID used when the request does not name one
 * @param numActiveTokensLimitPerUser : not used
 * @param topLevelAction token category, "software" or "hardware"
 * @throws InvalidArgumentException
 */
public static void validateTokenRequestModifications(UCMRequest ucmRequest, String defaultTokenGuidKey, int numActiveTokensLimitPerUser,String topLevelAction) throws InvalidArgumentException {
        
        // The token type is resolved first and its provisionable flag is checked before anything
        // else. A parse or lookup failure at that stage surfaces as SystemException rather than
        // InvalidArgumentException.
        SelfServiceTokenInfo selfServiceTokenInfo = null;
        GUID assignedTokenTypeGuid = null;
        
        // retrieve modifications from the uCMRequest
        Modification[] modifications = (Modification[])ucmRequest.getModification();
        
        // A missing or blank TOKEN_TYPE_KEY falls back to defaultTokenGuidKey, which must then
        // parse as a GUID.
        String tokenTypekey = getModifiedValue(modifications,"TOKEN_TYPE_KEY");
        //if not present use default
        if (tokenTypekey == null || tokenTypekey.trim().equals(""))
            tokenTypekey = defaultTokenGuidKey;

        try {
            assignedTokenTypeGuid = GUID.parse(tokenTypekey);
            
            selfServiceTokenInfo = AMDomainObjectUtil.getSelfServiceTokenInfo(assignedTokenTypeGuid,topLevelAction);
        }  catch (Exception e){
        	throw new SystemException(e);
        }
        if(!selfServiceTokenInfo.isProvisionable())
        	throw new InvalidArgumentException("This token type is not allowed in UCM ","TOKEN_NOT_ALLOWED");
        
        // Only the exact value "1" triggers the availability checks; any other value or no value
        // skips them.
        String isLastWorkItem = getModifiedValue(modifications,"IS_LAST_WORKITEM");

        try {
        	

        	
        	// The security check for software tokens runs on every workitem, while availability is
        	// checked only on the last one.
        	if(topLevelAction.equals("software")){
	            //Check that the required PIN or seed file password was provided
	            enforceMinimumSecurityLevel(selfServiceTokenInfo, ucmRequest);
        	}
            
            //On the last workitem, check that the token can be provided
	            if (isLastWorkItem != null && isLastWorkItem.equals("1")) {
	                // The request must have at least one workitem here. Whether the final workitem
	                // is an approver's decides whether approve or distribute permission is
	                // checked. An empty array raises an index exception that the last catch wraps
	                // in SystemException.
	                Workitem[] workitemList = ucmRequest.getWorkitem();
	                boolean isLastWorkItemApproval = workitemList[workitemList.length - 1].isApproverWorkitem();
	                
	                // A topLevelAction other than "software" or "hardware" skips both checks.
	                if (topLevelAction.equals("software")) {
	                    checkSWTokenAvailability(selfServiceTokenInfo, ucmRequest.getSecurityDomainIDGuid(), isLastWorkItemApproval);
	                } else if (topLevelAction.equals("hardware")){
	                    validateHWTokenDistribution(modifications, ucmRequest.getSecurityDomainIDGuid(),tokenTypekey, isLastWorkItemApproval);
	                }
	              
	            }
            
            
        } catch (InvalidArgumentException e) {
            // This catch must come before the general Exception catch so that validation errors
            // keep their message keys instead of being wrapped in SystemException. Data-store and
            // GUID-type failures receive their own keys.
            throw e;
        } catch (InsufficientPrivilegeException e) {
           throw new InvalidArgumentException(e);
        } catch (UnexpectedDataStoreException e) {
        	throw new InvalidArgumentException(e.getMessage(),"UNEXPECTED_DATASORE_FAILURE");
        } catch (DataNotFoundException e) {
            throw new InvalidArgumentException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
        	throw new InvalidArgumentException(e.getMessage(),"INVALID_GUID");
        } catch (Exception e) {
        	throw new SystemException(e);
        }

        
        
    }

/**
 * Returns the value of the last modification with the given name, or null if the array is null or
 * empty, the name is null, or nothing matches. Matching values are cast to String.
 */
private static String getModifiedValue(Modification[] modifications, String modifiedAttributeName) {
    String attrValue = null;
    if (modifications == null || modifications.length < 1 || modifiedAttributeName == null)
        return null;
    
    for (int i = 0; i < modifications.length; i++) {
        if (modifiedAttributeName.equals(modifications[i].getName())) {
        	attrValue = (String) modifications[i].getValue();
        }
    }
    return attrValue;
}

/**
 * Checks that the request carries the attributes the token type requires:
 * a PIN when the token has a PIN, otherwise a seed file password when the
 * seed is application defined.
 *
 * @param selfServiceTokenInfo token type info
 * @param ucmRequest Request Object
 * @throws InvalidArgumentException
 */
private static void enforceMinimumSecurityLevel(SelfServiceTokenInfo selfServiceTokenInfo, UCMRequest ucmRequest)
throws InvalidArgumentException {


	// Checks presence only. A PIN token needs a non-blank PIN, and in that case the seed password
	// is not required here. Only a token without a PIN but with an application-defined seed needs
	// a non-blank seed file password.
	UCMAttribute[] attributes=ucmRequest.getAttribute();
	String tokenPin=null;
	String tokenSeedFilePassword=null;
	for (int i = 0; i < attributes.length; i++) {
		
		if("TOKEN_PIN".equals(attributes[i].getName())){
			tokenPin=(String)attributes[i].getValue();
		}
		else if("TOKEN_SEED_FILE_PASSWORD".equals(attributes[i].getName())){
			tokenSeedFilePassword=(String)attributes[i].getValue();
		}
	}
	
	boolean isPinAdded=selfServiceTokenInfo.isPinAdded();
	boolean isAppDefinedSeed=selfServiceTokenInfo.isAppDefinedSeed();
	
	if(isPinAdded){
			if(tokenPin==null||tokenPin.trim().equals("")){
				throw new InvalidArgumentException("PIN is Required for this token","TOKEN_PIN_NOT_PROVIDED");
		}
	}else{
		if(isAppDefinedSeed){
			if(tokenSeedFilePassword==null||tokenSeedFilePassword.trim().equals("")){
				throw new InvalidArgumentException("Seed File Password is Required for this token","SEED_FILE_PASSWORD_NOT_PROVIDED");
			}
		}
	}
	

	
	
}

/**
 * @param selfServiceTokenInfo token type info
 * @param securityDomainID GUID id of SecurityDomain
 * @param isLastWorkItemApproval whether the last workitem is an approver workitem
 * @throws InvalidArgumentException
 * @throws UnexpectedDataStoreException
 * @throws DataNotFoundException
 * @throws InsufficientPrivilegeException
 * @throws GUID.UnknownGUIDTypeException
 */
private static void checkSWTokenAvailability(SelfServiceTokenInfo selfServiceTokenInfo,GUID securityDomainID,boolean isLastWorkItemApproval) throws InvalidArgumentException,
UnexpectedDataStoreException, DataNotFoundException, InsufficientPrivilegeException, GUID.UnknownGUIDTypeException {
        // The permission follows the last workitem: APPROVE_UCMREQUEST for an approver and
        // DISTRIBUTE_UCMREQUEST otherwise. That permission, the fixed value 4 and the domain are
        // passed to fetchToken, and an empty result is rejected.
        Token[] tokenHavingRequestedType = null;
        PermissionType permissionType=null;
        if(isLastWorkItemApproval){
        	permissionType=PermissionType.getPermissionType("APPROVE_UCMREQUEST");
        }else{
        	permissionType=PermissionType.getPermissionType("DISTRIBUTE_UCMREQUEST");
        }
        int systemTokenStatus = 4;

        tokenHavingRequestedType = AMDomainObjectUtil.fetchToken(selfServiceTokenInfo, systemTokenStatus,permissionType, securityDomainID);
        if(tokenHavingRequestedType.length < 1){
        	throw new InvalidArgumentException("Software token of the requested type is not available in your security domain scope",
        			"SOFTWARE_TOKEN_NOT_AVAILABLE_IN_SYSTEM");
        }

}

/**
 * 
 *  @param modifications Modifications Passed in Request
 *  @param securityDomainId GUID id of SecurityDomain in Request
 *  @param tokenTypekey requested token type key
 *  @param isLastWorkItemApproval whether the last workitem is an approver workitem
 *  @throws GUID.UnknownGUIDTypeException
 *  @throws InvalidArgumentException
 *  @throws UnexpectedDataStoreException
 *  @throws DataNotFoundException
 *  @throws InsufficientPrivilegeException
 *  
 */  
private static void validateHWTokenDistribution(Modification[] modifications, GUID securityDomainId, String tokenTypekey, boolean isLastWorkItemApproval) throws GUID.UnknownGUIDTypeException, InvalidArgumentException, UnexpectedDataStoreException,
DataNotFoundException, InsufficientPrivilegeException {
        // Only DISTRIBUTOR_ASSIGNMENT is checked; any other assignment method, or none, returns
        // without checks. The modifications array must be non-null because it is iterated
        // directly.
        String serialNumber = null;
        String assignmentMethod = null;
        
        for (int i = 0; i < modifications.length; i++) {
            if ("TOKEN_SERIAL_NUMBER".equals(modifications[i].getName())) {
                serialNumber = (String) modifications[i].getValue();
            } else if ("TOKEN_ASSIGNMENT_METHOD".equals(modifications[i].getName())) {
                assignmentMethod = (String) modifications[i].getValue();
            }
        }

        if (assignmentMethod != null && assignmentMethod.equals("DISTRIBUTOR_ASSIGNMENT")) {

            Token token = null;

            if (serialNumber == null || serialNumber.trim().length() < 1) {
                throw new InvalidArgumentException("Serial Number Required", "TOKEN_SERIAL_NUMBER_NOT_FOUND");
            } else {
                // The serial number is normalized before lookup. A NumberFormatException or
                // DataNotFoundException from the lookup is reported as
                // INCORRECT_TOKEN_SERIAL_NUMBER.
                serialNumber = AMDomainObjectUtil.normalizeTokenSerialNumber(serialNumber);
                try {
                	token = AMDomainObjectUtil.getToken(serialNumber);
                }catch (NumberFormatException nfe) {
                	throw new InvalidArgumentException(nfe.getMessage(),
                            "INCORRECT_TOKEN_SERIAL_NUMBER");
                } catch (DataNotFoundException dnfe) {
                    throw new InvalidArgumentException(dnfe.getMessage(),
                            "INCORRECT_TOKEN_SERIAL_NUMBER");
                }
            }
           
           
            /**
             * Check for token's assigned status 
            */
            if (token.getPrincipalId() != null)
                throw new InvalidArgumentException("Can not assign a already assigned token","TOKEN_ASSIGNED_ALREADY");

            // Checks run in a fixed order and stop at the first failure: the token is unassigned,
            // it is in the same realm, the user has permission, its type matches, and it is not
            // expired. Realms are compared through the root security domain IDs of the assigner's
            // domain and the token's domain.
            SecurityDomainAdministration securityDomainAdministration = (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");
            GUID assignerRootSDomain = securityDomainAdministration.getSecurityDomainRootId(securityDomainId);
            GUID tokenRootSDomain = securityDomainAdministration.getSecurityDomainRootId(token.getSecurityDomainId());

            if (!tokenRootSDomain.getId().equals(assignerRootSDomain.getId()))
                throw new InvalidArgumentException("Can not assign a token belonging to other Realm ","TOKEN_IN_OTHER_REALM");

            // Permission is checked on the UCMREQUEST resource in the token's own security domain,
            // using APPROVE for an approver's workitem and DISTRIBUTE otherwise. Lacking it raises
            // InsufficientPrivilegeException, which validateTokenRequestModifications turns into
            // InvalidArgumentException.
            ResourceData resourceData = new ResourceData();
            resourceData.setAdminResource("UCMREQUEST");
            resourceData.setSecurityDomain(token.getSecurityDomainId());
            ResourceData[] resourceDatas = new ResourceData[] { resourceData };
            String permissionsToCheck="APPROVE";
            if(!isLastWorkItemApproval){
            	permissionsToCheck="DISTRIBUTE";
            }
            boolean isOperationAllowed = getAuthorization().checkAccess(permissionsToCheck, resourceDatas);
            if (!isOperationAllowed)
                throw new InsufficientPrivilegeException("User does not have permission to assign this token","NO_PRIVILEGE_TO_ASSIGN_TOKEN",new String[] {token.getSerialNumber()});

            // The requested token type key is converted to the numeric hardware type and compared
            // with the token's own type number.
            Integer requestedTknTkTypeNum=AMDomainObjectUtil.getHardwareTokenTypeNumber(tokenTypekey);
            if(token.getTokenType() != requestedTknTkTypeNum.intValue())
                throw new InvalidArgumentException("Specified token's type is not the requested token type","TOKEN_TYPE_MISMATCH");

            // The token fails only when its shutdown date is strictly before the current time.
            Date currDate = new GregorianCalendar().getTime();
            if(token.getTokenShutdownDate().before(currDate))
                throw new InvalidArgumentException("Token has been expired","TOKEN_EXPIRED");
            

        }
}

/**
 * The Authorization bean is fetched on every call rather than cached.
 */
private static Authorization getAuthorization() {
    return (Authorization) ComponentUtils.getBean("Authorization");

}

/**
 * Get the map of password policy reason keys to the PIN message keys used by UCM.
 *
 * @return map of reason keys to message keys
 */
public static Map getChangePinMessageKeyMap() {
    // A new map is built on every call, so callers may modify it freely. Reason keys that are
    // absent from it make validatePin fall back to POLICY_VIOLATION_PIN_GENERAL.
    Map changePinMessageKeyMap = new HashMap();

    changePinMessageKeyMap.put("AUTHN_PASSWORD_INVALID_LENGTH",
        "POLICY_VIOLATION_PIN_INVALID_LENGTH");
    changePinMessageKeyMap.put("AUTHN_PASSWORD_CANNOT_REUSE",
        "POLICY_VIOLATION_PIN_CANNOT_REUSE");
    changePinMessageKeyMap.put("AUTHN_PASSWORD_EXCLUDED_CHARS",
        "POLICY_VIOLATION_PIN_EXCLUDED_CHARS");
    changePinMessageKeyMap.put("AUTHN_PASSWORD_ALPHA_PROHIBITED",
        "POLICY_VIOLATION_PIN_ALPHA_PROHIBITED");
    changePinMessageKeyMap.put("AUTHN_PASSWORD_NUMERIC_PROHIBITED",
        "POLICY_VIOLATION_PIN_NUMERIC_PROHIBITED");
    changePinMessageKeyMap.put("AUTHN_PASSWORD_SPECIAL_PROHIBITED",
        "POLICY_VIOLATION_PIN_SPECIAL_PROHIBITED");
    changePinMessageKeyMap.put("AUTHN_PASSWORD_DISALLOWED",
        "POLICY_VIOLATION_PIN_DISALLOWED");
    changePinMessageKeyMap.put("AUTHN_PASSWORD_CHAR_REQS",
        "POLICY_VIOLATION_PIN_CHAR_REQS");
    changePinMessageKeyMap.put("AUTHN_PASSWORD_MIN_LIFETIME",
        "POLICY_VIOLATION_PIN_MIN_LIFETIME");

    // This key maps to itself, so that reason passes through under the same name.
    changePinMessageKeyMap.put("ADDED_PIN_LEADING_ZERO",
      "ADDED_PIN_LEADING_ZERO");
    return changePinMessageKeyMap;
}

}
