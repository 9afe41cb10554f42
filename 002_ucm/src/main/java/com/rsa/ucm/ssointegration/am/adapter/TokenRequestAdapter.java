/*
 * Turns a user's token request into a list of Modification entries and stores that list on the
 * same request, assigning and preparing a hardware or software token along the way. handleRequest
 * reads the request attributes into a map and looks up the self-service token info from
 * TOKEN_TYPE_KEY and TOKEN_CATEGORY. It then sends the work to the hardware or software handler,
 * and both append to one shared modification list that becomes an array at the end. The software
 * path picks an available token, links it to the requester, sets device type, PIN state and
 * attributes, and then either enables CTKIP or generates a seed file whose password rule comes
 * from the "ucm" configuration. Every checked failure is logged and rethrown as a
 * ProcessingFailedException carrying an error code.
 */
package com.rsa.ucm.ssointegration.am.adapter;

import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest;
import com.rsa.authmgr.internal.admin.policymgt.RuntimeProtectedSecretPolicy;
import com.rsa.authmgr.internal.admin.policymgt.TokenPolicyHistory;
import com.rsa.authmgr.internal.admin.selfservicetokenmgt.dal.SelfServiceTokenInfo;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenDeviceType;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.PermissionType;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.common.ProcessingFailedException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.common.IMSProxy;
import com.rsa.ucm.ssointegration.AbstractAdapter;
import com.rsa.ucm.ssointegration.am.AMDomainObjectUtil;
import com.rsa.ucm.ssointegration.am.ActivationCodeGenerator;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;

public class TokenRequestAdapter extends AbstractAdapter {
	
	/**
	 * Shared by every catch block in handleRequest, each of which checks isEnabled(Level.ERROR)
	 * before logging the message.
	 */
	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(TokenRequestAdapter.class);
	
	/**
	 * @param request --	the token request
	 * @return UCMRequest -- the same request with the resulting modifications set 
	 */
	@Override
	public UCMRequest handleRequest(UCMRequest request) throws ProcessingFailedException{
		
		try {
			// The full attribute array is kept because the software path later filters it again
			// for device attributes, apart from the name-keyed map built below.
			final UCMAttribute[] attributes = request.getAttribute();
			HashMap args = null;				
			args = processArguments(attributes);
			// Compared only after trim, so a category of " software " still selects the software
			// path.
			String tokenCategory  = (String)args.get("TOKEN_CATEGORY");			
			// The request's creator is the principal that the assigned token gets linked to.
			GUID principalGUID = request.getCreatedByGuid();
			// GUID.parse can throw UnknownGUIDTypeException for a bad TOKEN_TYPE_KEY, which the
			// first catch turns into INVALID_GUID.
			SelfServiceTokenInfo tokenInfo = AMDomainObjectUtil.getSelfServiceTokenInfo(GUID.parse((String) args.get("TOKEN_TYPE_KEY")),tokenCategory);
			ArrayList modification = new ArrayList();
				// The software handler gets only the attributes that
				// retrieveSoftTokenDeviceAttributes keeps, those whose type is 3, next to the
				// parsed argument map.
				if(tokenCategory.trim().equals("hardware")) 
					this.handleHardwareTokenRequest(tokenInfo.isPinAdded(), principalGUID, modification, args);				
				else if(tokenCategory.trim().equals("software"))
						this.handleSoftwareTokenRequest(tokenInfo, principalGUID, request.getSecurityDomainIDGuid(), modification, retrieveSoftTokenDeviceAttributes(attributes), args);
			
				// Added after the category handler, so display_Name is always the last entry; a
				// category that is neither "hardware" nor "software" produces this entry alone.
				modification.add(new Modification(1, "display_Name", tokenInfo.getFriendlyName()));
				
			// The sized array keeps the insertion order of the list, so the caller sees entries in
			// the order the handlers added them.
			request.setModification((Modification[]) modification.toArray(new Modification[modification.size()]));
		}catch(GUID.UnknownGUIDTypeException e){
            // Each checked exception below is logged and rethrown as ProcessingFailedException
            // with its own error code; the specific types must come before the general Exception
            // catch, which would otherwise take them all.
            if (TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG.log(Level.ERROR, e.getMessage());
            throw new ProcessingFailedException(e.getMessage(), "INVALID_GUID");		
        }catch (UnexpectedDataStoreException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
    			TRACE_LOG.log(Level.ERROR, e.getMessage());
		    throw new ProcessingFailedException(e.getMessage(), "UNEXPECTED_DATASORE_FAILURE");
		} catch (DataNotFoundException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
    			TRACE_LOG.log(Level.ERROR, e.getMessage());
		    throw new ProcessingFailedException(e.getMessage(), "DATA_NOT_FOUND");
		}catch (InsufficientPrivilegeException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
    			TRACE_LOG.log(Level.ERROR, e.getMessage());
		    throw new ProcessingFailedException(e.getMessage(), "INSUFFICIENT_PRIVILEGE");
		}catch (DuplicateDataException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
    			TRACE_LOG.log(Level.ERROR, e.getMessage());
		    throw new ProcessingFailedException(e.getMessage(), "OBJECT_DUPLICATE");
		} catch(InvalidArgumentException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
    			TRACE_LOG.log(Level.ERROR, e.getMessage());
		    throw new ProcessingFailedException(e.getMessage(), "INVALID_ARGUMENT");
		}catch (ConcurrentUpdateException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR))
    			TRACE_LOG.log(Level.ERROR, e.getMessage());
		    throw new ProcessingFailedException(e.getMessage(), "CONCURRENT_UPDATE_ROW_VERSION");
		}catch(Exception e) {
			// Any other failure, including runtime ones, is wrapped in SystemException with no UCM
			// error code.
			if (TRACE_LOG.isEnabled(Level.ERROR))
    			TRACE_LOG.log(Level.ERROR, e.getMessage());
			    throw new SystemException(e);
		} 			
		
		// The same request instance is returned, now with its modification array set.
		return request;
	}
	
	
	/**
	 * Handles the assignment of Hardware Tokens.
	 * @param isPinAdded
	 * @param principalGUID
	 * @param modification
	 * @param args
	 * @throws DataNotFoundException 
	 * @throws GUID.UnknownGUIDTypeException 
	 * @throws UnexpectedDataStoreException 
	 * @throws DuplicateDataException 
	 * @throws ObjectInUseException 
	 * @throws ConcurrentUpdateException 
	 */
	private void handleHardwareTokenRequest(boolean isPinAdded ,GUID principalGUID, ArrayList modification, HashMap args) throws DataNotFoundException, GUID.UnknownGUIDTypeException, UnexpectedDataStoreException, 
	                        DuplicateDataException, ConcurrentUpdateException, ObjectInUseException{
		Token token = null;
		String serialNumber  = null;
		// Defaults to TOKENCODE and becomes PASSCODE only when the token type adds a PIN; the
		// value is written as authentication_Method at the end.
		String authenticationMethod = "TOKENCODE";
        
		String tokenassignmentMethod  = (String)args.get("TOKEN_ASSIGNMENT_METHOD");
		// Already normalized by processArguments, so the lookups below use the normalized serial
		// number.
		serialNumber = (String)args.get("TOKEN_SERIAL_NUMBER");
        
		if(isPinAdded ==  true) 
			authenticationMethod = "PASSCODE";        	
            
             
        // No assignment method given: treat it as a third party assignment.
        if(tokenassignmentMethod ==  null) {
					// A missing assignment method is recorded explicitly as THIRD_PARTY_ASSIGNMENT
					// with IS_ASSIGNED_TOKEN "0".
					modification.add(new Modification(1, "TOKEN_ASSIGNMENT_METHOD", "THIRD_PARTY_ASSIGNMENT"));
					modification.add(new Modification(1,"IS_ASSIGNED_TOKEN", "0"));
        }else if(tokenassignmentMethod.trim().equals("DISTRIBUTOR_ASSIGNMENT")) {
			/** Link the token with the principal's GUID.*/
                AMDomainObjectUtil.linkTokenWithPrincipal(AMDomainObjectUtil.getToken(serialNumber).getId(), principalGUID);
          
				// initially PIN must be blank.
				token = AMDomainObjectUtil.getToken(serialNumber);              
				
                // A token type with a PIN gets new PIN mode and pin type 0; without one it gets
                // pin type 1 and no new PIN mode.
                if(isPinAdded) {
                    // The token is put in new PIN mode.
                    token.setNewPinMode(true);
                    token.setPinType(0);                	
                }else{
                    token.setNewPinMode(false);
                    token.setPinType(1);
                }
                
                // The PIN is cleared and the token disabled, so it cannot be used until
                // activation; updateToken then saves both changes.
                token.setPin(null);
                // Now we have to restrict this token till the time it is activated.
                token.setEnabled(false);
                AMDomainObjectUtil.updateToken(token);
                modification.add(new Modification(1,"IS_ASSIGNED_TOKEN", "1"));   
        }
        else if(tokenassignmentMethod.trim().equals("THIRD_PARTY_ASSIGNMENT"))
        	modification.add(new Modification(1, "IS_ASSIGNED_TOKEN", "0"));                	
        
        // Reached for every assignment method: each hardware request gets a fresh activation code,
        // IS_ACTIVATED "0" and its authentication method; any assignment value other than the two
        // named adds no IS_ASSIGNED_TOKEN entry.
        modification.add(new Modification(1, "TOKEN_ACTIVATION_CODE", new ActivationCodeGenerator().generateActivationCode()));
        modification.add(new Modification(1,"IS_ACTIVATED", "0"));                
        modification.add(new Modification(1,"authentication_Method", authenticationMethod));
		// The serial number is recorded on every path, even when no token was linked here.
		modification.add(new Modification(2,"TOKEN_SERIAL_NUMBER", serialNumber));
		
	}	 

	/**
	 * Handles the assignment of software tokens.
	 * @param tokenInfo
	 * @param principalGUID
	 * @param securityDomainGUID
	 * @param modification
	 * @param attributes
	 * @param args
	 * @throws UnexpectedDataStoreException
	 * @throws DataNotFoundException
	 * @throws ConcurrentUpdateException
	 * @throws ObjectInUseException
	 * @throws DuplicateDataException
	 * @throws GUID.UnknownGUIDTypeException
	 * @throws InvalidArgumentException
	 * @throws InsufficientPrivilegeException
	 */
	private void handleSoftwareTokenRequest(SelfServiceTokenInfo tokenInfo, GUID principalGUID, GUID securityDomainGUID, ArrayList modification, UCMAttribute[] attributes, HashMap args) 
	throws UnexpectedDataStoreException, DataNotFoundException, ConcurrentUpdateException, ObjectInUseException, DuplicateDataException, GUID.UnknownGUIDTypeException, InvalidArgumentException,
	InsufficientPrivilegeException{
		
		
		String AUTHENTICATION_METHOD;
		// Activation entries and assignment entries are collected apart and appended in that order
		// further down.
		ArrayList IS_ACTIVATED_TOKEN = new ArrayList();
		ArrayList IS_ASSIGNED_TOKEN = new ArrayList();
		String activityCompletionOption  = (String)args.get("ACTIVITY_COMPLETION_OPTION");
				
		// Chooses the first available token of the requested type in the security domain and links
		// it to the principal; none available ends in SOFTWARE_TOKEN_NOT_AVAILABLE_IN_SYSTEM.
		String serialNumber = this.fetchAndAssignSoftwareToken(tokenInfo,securityDomainGUID,principalGUID,activityCompletionOption);
		this.associateSoftwareTokenDeviceType(tokenInfo.getDeviceTypeId(),serialNumber);		
		// Looked up after the device type link, and the token itself is read after both links, so
		// the plugin module name set next comes from the same device type.
		SoftTokenDeviceType stDeviceType = AMDomainObjectUtil.getSoftTokenDeviceType(tokenInfo.getDeviceTypeId());	
		Token token = AMDomainObjectUtil.getToken(serialNumber);
		token.setSoftidDeviceType(stDeviceType.getPluginModuleName());
		// Pin type 1 with TOKENCODE is the default; a token type that adds a PIN switches both to
		// 0 and PASSCODE.
		int pin_type = 1;
		String tokenPin  = (String)args.get("TOKEN_PIN");
		boolean pinAdded = tokenInfo.isPinAdded();
		boolean syspinAdded = false;
		
		AUTHENTICATION_METHOD = "TOKENCODE";
		
        // syspinAdded is true only when the type adds a PIN and a non-blank TOKEN_PIN was
        // supplied; for example "  " trims to "" and takes the activation branch instead.
        if(pinAdded ==  true){
			pin_type = 0;
			AUTHENTICATION_METHOD = "PASSCODE";
			if(tokenPin != null && !tokenPin.trim().equals(""))
				syspinAdded = true;
			else
				syspinAdded = false;
		}
        
        
                token.setPinType(pin_type);

                // Stays null unless syspinAdded, which is why the history step below checks
                // syspinAdded before using it.
                RuntimeProtectedSecretPolicy pinPolicy= null;
                if(syspinAdded == true){
        			// The PIN policy is chosen from the security domain and the device type's
        			// default PIN pad option.
        			pinPolicy = AMDomainObjectUtil.getpinPolicy(securityDomainGUID,AMDomainObjectUtil.getDefaultPinPadOption(stDeviceType));
        			// BULK_MODE defaults to "0" when absent; setTokenPin turns new PIN mode on
        			// only for "1".
        			String bulkCreateMode  = "0";
        			if(args.get("BULK_MODE") !=  null)
        				bulkCreateMode = (String) args.get("BULK_MODE");
        			
        			String tokenPolicyGUID= (String)args.get("TOKEN_POLICY_GUID");
        			// Set the supplied PIN on the token.
            		setTokenPin(tokenPin,token,pinPolicy.isSystemGenerateRequired(),bulkCreateMode,tokenPolicyGUID);
            		// With a supplied PIN the token counts as activated at once, and a TOKEN_PIN
            		// entry with an empty value is added under a different first argument.
            		IS_ACTIVATED_TOKEN.add(new Modification(1, "IS_ACTIVATED", "1"));
            		IS_ACTIVATED_TOKEN.add(new Modification(3, "TOKEN_PIN", ""));
                }else{
                	// Without a supplied PIN, new PIN mode follows pin type, the PIN is cleared
                	// and the token disabled until activation with the generated code.
                	if(pin_type == 0)
                		token.setNewPinMode(true);
                	else
                		token.setNewPinMode(false);
                	token.setPin(null);
                	token.setEnabled(false);
            		IS_ACTIVATED_TOKEN.add(new Modification(1, "TOKEN_ACTIVATION_CODE", new ActivationCodeGenerator().generateActivationCode()));
                	IS_ACTIVATED_TOKEN.add(new Modification(1, "IS_ACTIVATED", "0"));
                }
                
        // One save covers both branches, including the PIN fields set by setTokenPin.
        AMDomainObjectUtil.updateToken(token);
        if(syspinAdded == true){
        	// Record the PIN in the policy history when history is enabled.
        	TokenPolicyHistory policyHistory = (TokenPolicyHistory)ComponentUtils.getBean("TokenPolicyHistory");
        	if(pinPolicy.isHistoryEnabled())
        		policyHistory.addPinRecord(token.getId(),tokenPin,pinPolicy.getRequiredHistorySize());
        }
        
        
        
        // Assignment entries always carry IS_ASSIGNED_TOKEN "1", the chosen serial number and the
        // authentication method worked out above.
        IS_ASSIGNED_TOKEN.add(new Modification(1, "IS_ASSIGNED_TOKEN", "1"));
		IS_ASSIGNED_TOKEN.add(new Modification(1, "TOKEN_SERIAL_NUMBER", serialNumber));
        IS_ASSIGNED_TOKEN.add(new Modification(1, "authentication_Method", AUTHENTICATION_METHOD));
        
        // put this altogether into the modification ArrayList
        modification.addAll(IS_ACTIVATED_TOKEN);
        modification.addAll(IS_ASSIGNED_TOKEN);
        // Only token types with editable attributes save the filtered device attributes; that
        // method reads the token again and saves it a second time.
        if(tokenInfo.isAttrEditable()) 
        	this.updateSoftTokenDeviceAttributes(attributes,stDeviceType,serialNumber);
        
       // CTKIP is used only when the seed is not app-defined and the token is CTKIP-capable; every
       // other case issues a seed file.
       if(tokenInfo.isAppDefinedSeed() ==  false && token.isCtkipCapable()) {
                DistributeSoftTokenRequest input = new DistributeSoftTokenRequest();
                
                input.setDeviceTypePluginModuleName(stDeviceType.getPluginModuleName());
                input.setDeviceTypeGuid(token.getSoftTokenDeviceTypeId().getTypedGuid());
                // The distribution request covers just this one token, named by its typed GUID.
                input.setTokenGuids(new String[]{token.getId().getTypedGuid()});
                                     
     	        AMDomainObjectUtil.updateCustomizedTokenSettingsOnIssuing(input);
     	        // enableCTKIP is given a fresh read of the token by serial number rather than the
     	        // local copy, and its returned entries are appended before defaultSeeding.
     	        modification.addAll(AMDomainObjectUtil.enableCTKIP(AMDomainObjectUtil.getToken(serialNumber),stDeviceType));
     	        modification.add(new Modification(1,"defaultSeeding","remoteKey"));
                
        }else{
        	
     	 	// Not CTKIP: issue a seed file instead.
     	 	String tokenSeedPassword = (String)args.get("TOKEN_SEED_FILE_PASSWORD");
     	 	// The seed file password may be null; issueTokenSeedFile then leaves the file without
     	 	// a password.
     	 	issueTokenSeedFile(stDeviceType,AUTHENTICATION_METHOD,modification,serialNumber,tokenSeedPassword);                   
     	 
     	 }
		
	}
		
	
/**
 * Copies only the listed attribute names into the map and ignores the rest; a name that appears
 * twice keeps its last value, and an absent name later reads as null.
 */
private HashMap processArguments(UCMAttribute[] attributes){
		
		HashMap args = new HashMap();
		int len = attributes.length;
		for(int i = 0; i< len; i++){
			if("TOKEN_SERIAL_NUMBER".equals(attributes[i].getName()))
					args.put("TOKEN_SERIAL_NUMBER", AMDomainObjectUtil.normalizeTokenSerialNumber((String)attributes[i].getValue()));
			else if("TOKEN_TYPE_KEY".equals(attributes[i].getName()))
				args.put("TOKEN_TYPE_KEY", (String)attributes[i].getValue());
			else if("TOKEN_ASSIGNMENT_METHOD".equals(attributes[i].getName()))
				args.put("TOKEN_ASSIGNMENT_METHOD", (String)attributes[i].getValue());
			else if("TOKEN_SEED_FILE_PASSWORD".equals(attributes[i].getName()))				
				args.put("TOKEN_SEED_FILE_PASSWORD", (String)attributes[i].getValue());
			else if("TOKEN_PIN".equals(attributes[i].getName()))
				args.put("TOKEN_PIN", (String)attributes[i].getValue());
			else if("TOKEN_POLICY_GUID".equals(attributes[i].getName()))
				args.put("TOKEN_POLICY_GUID", (String)attributes[i].getValue());
			else if("TOKEN_CATEGORY".equals(attributes[i].getName()))
				args.put("TOKEN_CATEGORY", (String)attributes[i].getValue());
			else if("BULK_MODE".equals(attributes[i].getName()))
				args.put("BULK_MODE", (String)attributes[i].getValue());
			else if("ACTIVITY_COMPLETION_OPTION".equals(attributes[i].getName()))
				args.put("ACTIVITY_COMPLETION_OPTION", (String)attributes[i].getValue());
			
		}
		return args;
	}
	
	
	
	 
	private String fetchAndAssignSoftwareToken(SelfServiceTokenInfo tokenInfo, GUID securityDomainGUID,GUID InitatorPrincipalGUID,String activityCompletionOption) 
	throws UnexpectedDataStoreException, DataNotFoundException,InvalidArgumentException, InsufficientPrivilegeException,
           GUID.UnknownGUIDTypeException, DuplicateDataException, ConcurrentUpdateException{		      
		// The search permission comes from the activity completion option and is null for any
		// option other than the two handled.
		final Token[] TOKEN_TO_ASSIGN = AMDomainObjectUtil.fetchToken(tokenInfo,4,this.getPermissionType(activityCompletionOption),securityDomainGUID);
		final String SERIAL_NUM;
		// An empty result raises InvalidArgumentException, which handleRequest maps to
		// INVALID_ARGUMENT.
		if( TOKEN_TO_ASSIGN.length < 1)
			throw new InvalidArgumentException("Software token of the requested type is not available in your security domain scope","SOFTWARE_TOKEN_NOT_AVAILABLE_IN_SYSTEM");
		// Only the first token returned is used; any others are left untouched.
		SERIAL_NUM = TOKEN_TO_ASSIGN[0].getSerialNumber();
		// It wil just link the softwaretoken with the principal.
		AMDomainObjectUtil.linkTokenWithPrincipal(TOKEN_TO_ASSIGN[0].getId(),InitatorPrincipalGUID);
		return SERIAL_NUM;	
	}
	
	// Maps the Activity Completion Option to the PermissionType used for the token search.
	private PermissionType getPermissionType(String activityCompletionOption){
		// Matching is exact and case-sensitive with no trim; for example "MANUAL_APPROVAL" gives
		// APPROVE_UCMREQUEST, while null or "manual_approval" gives null.
		PermissionType permissionTypeForSearch= null;
		if(activityCompletionOption !=  null){
			if(activityCompletionOption.equals("MANUAL_APPROVAL"))
				permissionTypeForSearch = PermissionType.getPermissionType("APPROVE_UCMREQUEST");
			else if(activityCompletionOption.equals("MANUAL_DISTRIBUTION"))
				permissionTypeForSearch = PermissionType.getPermissionType("DISTRIBUTE_UCMREQUEST");
		}
		
		return permissionTypeForSearch;
	}
	 	
	private void associateSoftwareTokenDeviceType(GUID deviceTypeId,String serialNumber) throws DataNotFoundException, GUID.UnknownGUIDTypeException, UnexpectedDataStoreException, ConcurrentUpdateException{
		// The token is found by serial number because the link call needs its id.
		Token token = AMDomainObjectUtil.getToken(serialNumber);
		AMDomainObjectUtil.linkSoftwareTokenWithDeviceType(token.getId(),deviceTypeId);
	}
		
	private Token setTokenPin(String tokenPin, Token token, boolean requiredSystemGenerated, String bulkCreateMode, String policyGUID ) throws GUID.UnknownGUIDTypeException{
		// Only changes the token object; nothing is saved here, since the caller's updateToken
		// does that.
		token.setPin(tokenPin);
		// One Date is used for both the PIN modified time and the policy check time, so the two
		// always match.
		Date modifiedDate= new Date();
		token.setPinModifiedDate(modifiedDate);
		// A null or malformed TOKEN_POLICY_GUID ends in the parse call; UnknownGUIDTypeException
		// is declared and becomes INVALID_GUID in handleRequest.
		token.setLastPolicyPinCheckId(GUID.parse(policyGUID));
		token.setLastPolicyPinCheckDate(modifiedDate);
		// New PIN mode stays on if the policy requires a system generated PIN or bulk mode is "1";
		// for example false with "0" turns it off.
		token.setEnabled(true); // Now the Token is enabled
		// New PIN mode stays on when a system generated PIN is required or in bulk mode.
		if(requiredSystemGenerated || bulkCreateMode.equals("1")) 			
			token.setNewPinMode(true);
		else
			token.setNewPinMode(false);
		return token;
	}
	
	private void updateSoftTokenDeviceAttributes(UCMAttribute[] attributes,SoftTokenDeviceType stDeviceType,String serialNumber) 
	throws DataNotFoundException, GUID.UnknownGUIDTypeException, UnexpectedDataStoreException, ConcurrentUpdateException, ObjectInUseException, DuplicateDataException{
		// Attribute values are built from the supplied attributes against the device type's
		// attribute definitions, then stored on the token and saved.
		Token token = AMDomainObjectUtil.getToken(serialNumber);
		Collection collection = AMDomainObjectUtil.getTokenAttributeValues(token,attributes,stDeviceType.getAttrCategory().getAttrDefinitions());
		token.setTokenAttrsValues(collection);
		AMDomainObjectUtil.updateToken(token);		
	}
		
	private void issueTokenSeedFile(SoftTokenDeviceType stDeviceType,String AUTHENTICATION_METHOD,ArrayList modification,String serialNumber,String seedPassword) 
	throws DataNotFoundException, GUID.UnknownGUIDTypeException, UnexpectedDataStoreException, ConcurrentUpdateException, ObjectInUseException, DuplicateDataException{
		Token token = AMDomainObjectUtil.getToken(serialNumber);
		// So, First create a DistributeSoftTokenRequest object.
		DistributeSoftTokenRequest input = new DistributeSoftTokenRequest();
		// The request describes this token's device type and sets output method 0 with copy
		// protection on for the generated file.
		input.setDeviceTypePluginModuleName(stDeviceType.getPluginModuleName());
		input.setDeviceTypeGuid(token.getSoftTokenDeviceTypeId().getTypedGuid());
		input.setOutputMethod(0);
		input.setCopyProtected(true);
		
        // The configuration is fetched again on each call, under the IMSProxy subject, through
        // getUCMConfigValues.
        final String SEED_PASSWORD_REQUIRED = (String)this.getUCMConfigValues().get("ucm.token.seedFilePassword.required");
		
        // The password is applied when the configuration value is "1" or the method is TOKENCODE;
        // for example PASSCODE with "0" gives a file without a password even if one was supplied.
        if(SEED_PASSWORD_REQUIRED.trim().equals("1") || AUTHENTICATION_METHOD.trim().equals("TOKENCODE"))
        {        	
        	if(seedPassword != null){
        		input.setProtectedMethod(0);
        		input.setPassword(seedPassword);
        	}
        }                
		
		// The seed file is generated for this single token, and its GUID is returned so it can be
		// recorded below.
		GUID seedFile_GUID = AMDomainObjectUtil.generateSeedFile(new Token[]{token},input,stDeviceType.getPluginModuleName());
		modification.add(new Modification(1,"defaultSeeding","xml"));
		modification.add(new Modification(1,"SEED_FILE_ID",seedFile_GUID.getTypedGuid()));
		modification.add(new Modification(1,"SW_TOKEN_PLUGIN_MODULE_NAME",stDeviceType.getPluginModuleName()));	
		// The TOKEN_SEED_FILE_PASSWORD entry with an empty value is added whenever a password was
		// supplied, whether or not the file used it.
		if(seedPassword != null)
		modification.add(new Modification(3,"TOKEN_SEED_FILE_PASSWORD",""));
	}
	
	
	/**
	 * Keeps only attributes whose type is 3, in their original order; with none, an empty array is
	 * returned.
	 */
	private UCMAttribute[] retrieveSoftTokenDeviceAttributes(UCMAttribute[] attributes){
		Collection softTokenAttrs = new ArrayList();
		for (int i = 0; i < attributes.length; i++) {
			if(attributes[i].getType() == 3)
				softTokenAttrs.add(attributes[i]);
		}
		return (UCMAttribute[]) softTokenAttrs.toArray(new UCMAttribute[softTokenAttrs.size()]);
		
	}
	
	// UCM properties are being fetched
    private Map getUCMConfigValues() throws GUID.UnknownGUIDTypeException{
        // The subject comes from the IMSProxy bean, and the configuration read runs under it.
        final Subject TEMPORARY_SUBJECT = ((IMSProxy)ComponentUtils.getBean(IMSProxy.BEAN_NAME)).getSubject();
        try{
        // Any failure inside the privileged action, checked or not, comes back wrapped in
        // SystemException.
        return (Map) SecurityContext.doAs(TEMPORARY_SUBJECT,new GetMetadataPrivilegedExceptionActionImpl());
        }catch(Exception e){
        	throw new SystemException(e);
        	}
    } 
	
	    /**
	     * Reads the "ucm" configuration from the UCMConfiguration bean when run; values holds the
	     * last map fetched and is also returned as run's result.
	     */
	    private class GetMetadataPrivilegedExceptionActionImpl implements PrivilegedExceptionAction{
            Map values = null;
        GetMetadataPrivilegedExceptionActionImpl(){}
        public Map fetchConfiguration() throws InsufficientPrivilegeException, DataNotFoundException{
            values = ((UCMConfiguration)ComponentUtils.getBean("UCMConfiguration")).getConfiguration("ucm");
            return values;
        }
        public Object run() throws Exception{
            return fetchConfiguration();
        }
    }
	
}
