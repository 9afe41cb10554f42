/*
 * Turns a token replacement request into attribute modifications written back onto the same
 * request. handleRequest collects the recognised attributes into a map and looks up the requested
 * token type. It then branches on the category. The hardware path can link a distributor-chosen
 * token to the old one. The software path takes an available soft token from the store, replaces
 * the old token with it, sets its PIN state, and then either enables remote key delivery or issues
 * a seed file. Both paths append to one shared ArrayList of Modification objects, which becomes
 * the request's modification array.
 */
package com.rsa.ucm.ssointegration.am.adapter;

import com.rsa.authmgr.admin.tokenmgt.data.DistributeSoftTokenRequest;
import com.rsa.authmgr.admin.tokenmgt.data.ReplaceTokenDTO;
import com.rsa.authmgr.internal.admin.policymgt.RuntimeProtectedSecretPolicy;
import com.rsa.authmgr.internal.admin.policymgt.TokenPolicyHistory;
import com.rsa.authmgr.internal.admin.selfservicetokenmgt.dal.SelfServiceTokenInfo;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenDeviceType;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.GUID.UnknownGUIDTypeException;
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

public class ReplacementTokenRequestAdapter extends AbstractAdapter {
    
    /**
     * Shared by all instances; every error in handleRequest is logged here before being rethrown
     * in wrapped form.
     */
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(ReplacementTokenRequestAdapter.class);
    
    /**
     * Attributes are parsed once and the category picks the branch. If the trimmed category is
     * neither "hardware" nor "software", only the display_Name modification is produced. The five
     * listed store exceptions become ProcessingFailedException with a code. Anything else,
     * including the InvalidArgumentException raised when no soft token is available, is rethrown
     * as SystemException.
     */
    public UCMRequest handleRequest(UCMRequest ucmRequest) throws ProcessingFailedException {
        try {
            UCMAttribute[] attributes = ucmRequest.getAttribute();
            HashMap args=processArguments(attributes);
            
            String tokenCategory = (String)args.get("TOKEN_CATEGORY");

            SelfServiceTokenInfo tiRequested = null;
            
            Modification[] modification = null;
            ArrayList modificationArrList = new ArrayList();

            // TOKEN_TYPE_KEY is parsed as a GUID here, so a malformed key surfaces as
            // UnknownGUIDTypeException and maps to INVALID_GUID.
            tiRequested = (SelfServiceTokenInfo)AMDomainObjectUtil.getSelfServiceTokenInfo(GUID.parse((String)args.get("TOKEN_TYPE_KEY")),tokenCategory);
            
            if(tokenCategory.trim().equals("hardware")){
                handleHardwareReplacementRequest(tiRequested.isPinAdded(),modificationArrList,args);
            	
            }else if(tokenCategory.trim().equals("software")){
            	// Only attributes of type 3 reach the software path for device attribute editing;
            	// the full array was already reduced to the named arguments above.
            	UCMAttribute[] softwareTokenAttrs = retrieveSoftTokenDeviceAttributes(attributes);
                handleSoftwareReplacementRequest(tiRequested,ucmRequest.getSecurityDomainIDGuid(),modificationArrList,softwareTokenAttrs,args);
            }
            
            // Added after either branch runs, so display_Name is always the last modification in
            // the array.
            modificationArrList.add(new Modification(1,"display_Name",tiRequested.getFriendlyName()));
            modification = new Modification[modificationArrList.size()];
            modificationArrList.toArray(modification);
            ucmRequest.setModification(modification);

            
            return ucmRequest;
        } catch (UnknownGUIDTypeException e) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) TRACE_LOG.log(Level.ERROR, e.getMessage());
            throw new ProcessingFailedException(e.getMessage(),"INVALID_GUID");
        } catch (UnexpectedDataStoreException e) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) TRACE_LOG.log(Level.ERROR, e.getMessage());
            throw new ProcessingFailedException(e.getMessage(),"UNEXPECTED_DATASORE_FAILURE");
        } catch (DataNotFoundException e) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) TRACE_LOG.log(Level.ERROR, e.getMessage());
            throw new ProcessingFailedException(e.getMessage(),"DATA_NOT_FOUND");
        } catch (DuplicateDataException e) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) TRACE_LOG.log(Level.ERROR, e.getMessage());
            throw new ProcessingFailedException(e.getMessage(),"OBJECT_DUPLICATE");
        } catch (ConcurrentUpdateException e) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) TRACE_LOG.log(Level.ERROR, e.getMessage());
            throw new ProcessingFailedException(e.getMessage(),"CONCURRENT_UPDATE_ROW_VERSION");
        } catch (Exception e) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) TRACE_LOG.log(Level.ERROR, e.getMessage());
            throw new SystemException(e);
        }
      
    }
    
    /**
     * Loads the "ucm" configuration map from the UCMConfiguration bean. run only delegates so the
     * lookup can execute under a chosen Subject through SecurityContext.doAs; values keeps the
     * last map loaded.
     */
    private class GetMetadataPrivilegedExceptionActionImpl implements PrivilegedExceptionAction {
    	Map values = null;
    	
    	public Map loadUcmConfiguration() throws InsufficientPrivilegeException, DataNotFoundException {
            UCMConfiguration ucmConfigBean = (UCMConfiguration) ComponentUtils
                    .getBean("UCMConfiguration");
                    
        	values = (Map)ucmConfigBean.getConfiguration("ucm");
        	return values;
        }
    	

        public Object run() throws Exception {
            return loadUcmConfiguration();
        }
    }
    
    /**
     * Copies only the nine known attribute names into the map and ignores the rest. A later
     * attribute with the same name overwrites an earlier one. Only the serial number is
     * normalised; the others are stored as given. A name that never appears is absent, so later
     * get calls return null for it.
     */
    private HashMap processArguments(UCMAttribute[] attributes)
    {		
    	
    	HashMap args = new HashMap();
    	for(int i=0;i<attributes.length;i++){
    		if("TOKEN_SERIAL_NUMBER".equals(attributes[i].getName()))
    		{
    			args.put("TOKEN_SERIAL_NUMBER", AMDomainObjectUtil.normalizeTokenSerialNumber((String)attributes[i].getValue()));
    		}
    		else if("OLD_TOKEN_SERIAL_NUMBER".equals(attributes[i].getName()))
    		{
    			args.put("OLD_TOKEN_SERIAL_NUMBER", (String)attributes[i].getValue());
    		}
    		else if("TOKEN_TYPE_KEY".equals(attributes[i].getName()))
    		{
    			args.put("TOKEN_TYPE_KEY", (String)attributes[i].getValue());
    		}else if("TOKEN_ASSIGNMENT_METHOD".equals(attributes[i].getName()))
    		{
    			args.put("TOKEN_ASSIGNMENT_METHOD", (String)attributes[i].getValue());
    		}
    		else if("TOKEN_SEED_FILE_PASSWORD".equals(attributes[i].getName()))
    		{
    			args.put("TOKEN_SEED_FILE_PASSWORD", (String)attributes[i].getValue());
    		}
    		else if("TOKEN_PIN".equals(attributes[i].getName()))
    		{
    			args.put("TOKEN_PIN", (String)attributes[i].getValue());
    		}
    		else if("TOKEN_POLICY_GUID".equals(attributes[i].getName()))
    		{
    			args.put("TOKEN_POLICY_GUID", (String)attributes[i].getValue());
    		}
    		else if("TOKEN_CATEGORY".equals(attributes[i].getName()))
    		{
    			args.put("TOKEN_CATEGORY", (String)attributes[i].getValue());
    		}
    		else if("ACTIVITY_COMPLETION_OPTION".equals(attributes[i].getName()))
    		{
    			args.put("ACTIVITY_COMPLETION_OPTION", (String)attributes[i].getValue());
    		}
    	}
    	
    	return args;
    	
    }
	 
    	/**
    	 * The command is TOKENCODE unless the token type adds a PIN, which makes it PASSCODE. A
    	 * null assignment method is treated as third-party assignment. DISTRIBUTOR_ASSIGNMENT
    	 * performs the store replacement and marks the token assigned. THIRD_PARTY_ASSIGNMENT only
    	 * marks it unassigned. Any other value adds no assignment modifications, but the
    	 * activation code, IS_ACTIVATED, command and serial number modifications are always added.
    	 */
    	private void handleHardwareReplacementRequest(boolean isPinAdded, ArrayList modificationArrList,HashMap args)
            throws DataNotFoundException, UnknownGUIDTypeException, UnexpectedDataStoreException, DuplicateDataException,
            ConcurrentUpdateException, ObjectInUseException {
        String tokenCommand = "TOKENCODE";
        String tokenAssignmentMethod = (String)args.get("TOKEN_ASSIGNMENT_METHOD");
        String tokenSerialNumber = (String)args.get("TOKEN_SERIAL_NUMBER");
        String griOldTokenSN = (String)args.get("OLD_TOKEN_SERIAL_NUMBER");
        if (isPinAdded) {
            tokenCommand ="PASSCODE";
        }
        if (tokenAssignmentMethod == null) {
            modificationArrList.add(new Modification(1, "TOKEN_ASSIGNMENT_METHOD", "THIRD_PARTY_ASSIGNMENT"));
            modificationArrList.add(new Modification(1, "IS_ASSIGNED_TOKEN", "0"));
        } else if (tokenAssignmentMethod.trim().equals("DISTRIBUTOR_ASSIGNMENT")) {
            // Both serial numbers must resolve to stored tokens; the new one comes normalised from
            // processArguments, while the old one is used exactly as supplied.
            Token replacementToken = AMDomainObjectUtil.getToken(tokenSerialNumber);
            Token replacingToken = AMDomainObjectUtil.getToken(griOldTokenSN);
            ReplaceTokenDTO replaceTokenDTO = new ReplaceTokenDTO();
            replaceTokenDTO.setReplacementTokenGuid(replacementToken.getId().getTypedGuid());
            replaceTokenDTO.setReplacingTokenGuid(replacingToken.getId().getTypedGuid());
            AMDomainObjectUtil.replaceToken(new ReplaceTokenDTO[] { replaceTokenDTO }, false);
            // Re-read after replaceToken so the edits below start from the state the replacement
            // stored rather than from the copy fetched before it.
            Token token1 = AMDomainObjectUtil.getToken(tokenSerialNumber);
            // PIN type 0 with new-PIN mode means the PIN is part of the passcode and will be set
            // at first use; PIN type 1 with new-PIN mode off means no PIN is expected.
            if (isPinAdded) {
                token1.setNewPinMode(true);
                token1.setPinType(0);
            } else {
                token1.setNewPinMode(false);
                token1.setPinType(1);
            }
            // The PIN is cleared and the token stays disabled until the user activates it with the
            // code generated below.
            token1.setPin(null);
            token1.setEnabled(false);
            // Replacement mode is written only when it is still 0, so any nonzero mode already
            // present on the token is kept along with its recorded serial number.
            if (token1.getReplacementMode() == 0) {
                token1.setReplacementMode(2);
                token1.setReplaceTknSN(replacingToken.getSerialNumber());
            }
            AMDomainObjectUtil.updateToken(token1);
            modificationArrList.add(new Modification(1,"IS_ASSIGNED_TOKEN","1"));
        } else if (tokenAssignmentMethod.trim().equals("THIRD_PARTY_ASSIGNMENT")) {
            modificationArrList.add(new Modification(1, "IS_ASSIGNED_TOKEN", "0"));
        }
        String activationCode = new ActivationCodeGenerator().generateActivationCode();
        modificationArrList.add(new Modification(1,"TOKEN_ACTIVATION_CODE",activationCode));
        modificationArrList.add(new Modification(1,"IS_ACTIVATED","0"));
        modificationArrList.add(new Modification(1,"authentication_Method",tokenCommand));
        // The serial number uses modification type 2, whereas the software path writes it with
        // type 1.
        modificationArrList.add(new Modification(2,"TOKEN_SERIAL_NUMBER",tokenSerialNumber));
    }
	 
    /**
     * The steps run in a fixed order: replace the old token, link the device type, re-read the
     * token, set its PIN state, persist it, record PIN history, edit device attributes, then
     * deliver the seed. Later steps re-read the token by serial number, so each one works on what
     * the previous step stored.
     */
    private void handleSoftwareReplacementRequest(SelfServiceTokenInfo tiRequested,GUID securtiyDomainGuid,ArrayList modificationArrList, UCMAttribute[] attributes ,HashMap args )
            throws UnexpectedDataStoreException, DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException, DuplicateDataException,
            ConcurrentUpdateException, ObjectInUseException, UnknownGUIDTypeException {

        String activityOption = (String)args.get("ACTIVITY_COMPLETION_OPTION");
        String griOldTokenSN = (String)args.get("OLD_TOKEN_SERIAL_NUMBER");
        boolean systemGenerateRequired =true;
        String policyGuid;
        String tokenPin = (String)args.get("TOKEN_PIN");
        boolean isPinRequired = tiRequested.isPinAdded();
        // Perform the following operations to fetch and replace the token with raequested token type
        // 1. Fetch the software tokens which should be available for the ucm request login user,
        //    based on the "activity_Completion_Option" parameter available in the Request
        // 2. Pick the first token available from the fetch software tokens
        // 3. Replace the above token with the Old soft token provided
        String replacementSerialNumberOnFile = fetchAndReplaceSoftwareToken(tiRequested,securtiyDomainGuid,griOldTokenSN,activityOption);
        
        // Assign the Soft Token Device Type of the corresponding SelfServiceTokenInfo to the replacing token
        associateSoftwareTokenDeviceType(tiRequested.getDeviceTypeId(),replacementSerialNumberOnFile);
        // Fetched after linking. Its plugin module name, attribute definitions and default PIN pad
        // option are all used below.
        SoftTokenDeviceType stdt = AMDomainObjectUtil.getSoftTokenDeviceType(tiRequested.getDeviceTypeId());
        
        // Re-read after the device type link so the single updateToken call below does not write
        // back a copy from before that link.
        Token replacementToken = AMDomainObjectUtil.getToken(replacementSerialNumberOnFile);
        replacementToken.setSoftidDeviceType(stdt.getPluginModuleName());//now we use the SoftidDeviceType to store 
                                                                        //the plugin module name of remote seed.

        int pinType = 1;
        String tokenCommand = "TOKENCODE";
        RuntimeProtectedSecretPolicy pp = null;
        int authMethod = 0;
        if (isPinRequired) {//the PIN is part of the passcode
            pinType = 0;
            tokenCommand = "PASSCODE";
            // authMethod becomes 1 only for a PIN-added type with a non-blank PIN. For example, a
            // TOKEN_PIN of "  " leaves authMethod at 0, so the token stays disabled and gets an
            // activation code.
            if (tokenPin != null && !tokenPin.trim().equals("")) {
                authMethod = 1;
            }// authMethod is setted to 0 (system generated) or 1 (set manually) in this stage.
        }
        
        replacementToken.setPinType(pinType);
        // If a PIN was supplied, apply the pin policy and set the PIN on the replacing token
        if (authMethod ==1){
            // retrieving the corresponding  policy object
            pp = AMDomainObjectUtil.getpinPolicy(securtiyDomainGuid,AMDomainObjectUtil.getDefaultPinPadOption(stdt));
            // Needed whenever a PIN is supplied, because setTokenPin parses it as a GUID.
            policyGuid =(String)args.get("TOKEN_POLICY_GUID");
            systemGenerateRequired = pp.isSystemGenerateRequired();
            setTokenPin(tokenPin,replacementToken,systemGenerateRequired,policyGuid);
            // Setting the "is_Activated" attribute as true .
            modificationArrList.add(new Modification(1, "IS_ACTIVATED","1"));
            // The same modification type 3 with an empty value is used for the seed file password
            // in issueTokenSeedFile.
            modificationArrList.add(new Modification(3,"TOKEN_PIN",""));
        } else {// if pin is required to be set by system= later when user first used the token 

            // Without a supplied PIN, a PIN-added token enters new-PIN mode so the PIN is chosen
            // when the token is first used.
            if(pinType == 0){
                replacementToken.setNewPinMode(true);
            } else {
                replacementToken.setNewPinMode(false);
            }
            replacementToken.setPin(null);
            replacementToken.setEnabled(false);
            String activationCode = new ActivationCodeGenerator().generateActivationCode();
            modificationArrList.add(new Modification(1,"TOKEN_ACTIVATION_CODE",activationCode));
            modificationArrList.add(new Modification(1,"IS_ACTIVATED","0"));
        }
        
        // Same rule as the hardware path, except the recorded serial number is the old one exactly
        // as given in the request.
        if (replacementToken.getReplacementMode() == 0) {
            replacementToken.setReplacementMode(2);
            replacementToken.setReplaceTknSN(griOldTokenSN);
        }
        // This one update stores the device plugin name, PIN type, PIN, enabled flag, new-PIN mode
        // and replacement mode set above.
        AMDomainObjectUtil.updateToken(replacementToken);
        
        // pp is always set when authMethod is 1. History is written after the token is stored,
        // keyed by its id and limited to the policy's required size.
        if (authMethod ==1){
            TokenPolicyHistory tokenPolicyHistory = (TokenPolicyHistory)ComponentUtils.getBean("TokenPolicyHistory");
            if (pp.isHistoryEnabled()) {
                tokenPolicyHistory.addPinRecord(replacementToken.getId(),tokenPin,pp.getRequiredHistorySize());
            }
        }
        
         // the "is_Assigned_Token" attribute is set to "1"
        modificationArrList.add(new Modification(1, "IS_ASSIGNED_TOKEN","1"));
     // Set serial number attribute
        modificationArrList.add(new Modification(1,"TOKEN_SERIAL_NUMBER",replacementSerialNumberOnFile));
     // Set authentication method
        modificationArrList.add(new Modification(1,"authentication_Method",tokenCommand));

        // Runs after the main update and re-reads the token, so the attribute values are applied
        // on top of the state already stored.
        if (tiRequested.isAttrEditable()) {
            this.updateSoftTokenDeviceAttributes(attributes, stdt, replacementSerialNumberOnFile);
        }

        // Remote key provisioning is used only when the seed is not app-defined and the token is
        // CTKIP capable. Every other token gets an XML seed file.
        if (!tiRequested.isAppDefinedSeed() && replacementToken.isCtkipCapable()) {
            DistributeSoftTokenRequest dstkRequest = new DistributeSoftTokenRequest();
            dstkRequest.setDeviceTypePluginModuleName(stdt.getPluginModuleName());
            dstkRequest.setDeviceTypeGuid(replacementToken.getSoftTokenDeviceTypeId().getTypedGuid());
            dstkRequest.setTokenGuids(new String[] { replacementToken.getId().getTypedGuid() });
            AMDomainObjectUtil.updateCustomizedTokenSettingsOnIssuing(dstkRequest);
           // The token is re-read so enableCTKIP sees the settings stored by the call just above.
           modificationArrList.addAll(AMDomainObjectUtil.enableCTKIP(AMDomainObjectUtil.getToken(replacementSerialNumberOnFile), stdt));
           modificationArrList.add(new Modification(1,"defaultSeeding","remoteKey"));
        } else {
            String seedFilePassword =(String)args.get("TOKEN_SEED_FILE_PASSWORD");
            this.issueTokenSeedFile(stdt, tokenCommand, modificationArrList, replacementSerialNumberOnFile,seedFilePassword);
        }
    }
	 
	 /**
	  * Takes the first token returned for the requested type, the fixed argument 4 and the derived
	  * permission, which may be null. No tokens gives InvalidArgumentException. A candidate in
	  * replacement mode 3 is reset to 0 with an empty serial link, stored and re-read before
	  * replaceToken runs. It returns the chosen token's serial number.
	  */
	 private String fetchAndReplaceSoftwareToken(SelfServiceTokenInfo stii, GUID securityDomainGUID, String griOldTokenSN, String activityOption)
             throws UnexpectedDataStoreException, DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException,
             UnknownGUIDTypeException, DuplicateDataException, ConcurrentUpdateException, ObjectInUseException {
         Token[] tokens = null;
         PermissionType permission = null;
         Token replacingToken = null;

         permission = getPermissionType(activityOption);

         tokens = AMDomainObjectUtil.fetchToken(stii, 4, permission, securityDomainGUID);
         if(tokens.length < 1){
         	throw new InvalidArgumentException("Software token of the requested type is not available in your security domain scope","SOFTWARE_TOKEN_NOT_AVAILABLE_IN_SYSTEM");
         }
         
         Token replacementToken =tokens[0] ;
         String replacementSerialNumberOnFile = replacementToken.getSerialNumber();
         
         // Clearing mode 3 first, with the token re-read afterwards, means replaceToken works on a
         // token whose reset mode is already stored.
         if (replacementToken.getReplacementMode() == 3) {
             replacementToken.setReplacementMode(0);
             replacementToken.setReplaceTknSN("");
             AMDomainObjectUtil.updateToken(replacementToken);
             replacementToken = null;
             replacementToken = AMDomainObjectUtil.getToken(replacementSerialNumberOnFile);
         }
         replacingToken = AMDomainObjectUtil.getToken(griOldTokenSN);
         
         ReplaceTokenDTO replaceTokenDTO = new ReplaceTokenDTO();
         replaceTokenDTO.setReplacementTokenGuid(replacementToken.getId().getTypedGuid());
         replaceTokenDTO.setReplacingTokenGuid(replacingToken.getId().getTypedGuid());
         AMDomainObjectUtil.replaceToken(new ReplaceTokenDTO[] { replaceTokenDTO }, false);

         return replacementToken.getSerialNumber();
     }

	 /**
	  * Uses exact, untrimmed matches: MANUAL_APPROVAL gives APPROVE_UCMREQUEST and
	  * MANUAL_DISTRIBUTION gives DISTRIBUTE_UCMREQUEST. A null or any other option returns null.
	  */
	 private PermissionType getPermissionType(String activityOption) {
        PermissionType permission = null;

        if (activityOption != null) {
            if (activityOption.equals("MANUAL_APPROVAL")) {
                permission = PermissionType.getPermissionType("APPROVE_UCMREQUEST");
            } else if (activityOption.equals("MANUAL_DISTRIBUTION")) {
                permission = PermissionType.getPermissionType("DISTRIBUTE_UCMREQUEST");
            }
        }
        return permission;
    }
	 
	 /**
	  * Looks up the token by serial number only to get its id for the link call.
	  */
	 private void associateSoftwareTokenDeviceType(GUID softTokenDeviceTypeID, String replacementTokenSN)
	            throws DataNotFoundException, UnknownGUIDTypeException, UnexpectedDataStoreException, ConcurrentUpdateException {
        Token replacementToken = AMDomainObjectUtil.getToken(replacementTokenSN);
        AMDomainObjectUtil.linkSoftwareTokenWithDeviceType(replacementToken.getId(), softTokenDeviceTypeID);
    }
	 
	 /**
	  * Changes the given token in place and does not persist it; the caller's updateToken does
	  * that. The PIN modified date and the last policy check date share one timestamp. The token
	  * is enabled, and new-PIN mode follows the policy's system-generate flag.
	  */
	 private Token setTokenPin(String tokenPin,Token replacementToken,boolean systemGenerateRequired,String policyGuid)
              throws UnknownGUIDTypeException {
         replacementToken.setPin(tokenPin);
         Date now = new Date();
         replacementToken.setPinModifiedDate(now);
         replacementToken.setLastPolicyPinCheckId(GUID.parse(policyGuid));
         replacementToken.setLastPolicyPinCheckDate(now);
         replacementToken.setEnabled(true);
         if (systemGenerateRequired){
             replacementToken.setNewPinMode(true);
         } else {
             replacementToken.setNewPinMode(false);
         }
         return replacementToken; 
     }
	
	 /**
	  * Turns the supplied type-3 attributes into values checked against the device type's
	  * attribute definitions, then stores them on a fresh copy of the token.
	  */
	 private void updateSoftTokenDeviceAttributes(UCMAttribute[] softwareTokenAttrs, SoftTokenDeviceType stdt,String replacementSerialNumberOnFile) throws DataNotFoundException,
    UnknownGUIDTypeException, UnexpectedDataStoreException, ConcurrentUpdateException, ObjectInUseException, DuplicateDataException {
        	Token token = AMDomainObjectUtil.getToken(replacementSerialNumberOnFile);
        	token.setTokenAttrsValues(AMDomainObjectUtil.getTokenAttributeValues(token, softwareTokenAttrs,
        			stdt.getAttrCategory().getAttrDefinitions()));
        	AMDomainObjectUtil.updateToken(token);
    }
	 
    /**
     * Builds a copy-protected request with output method 0. A password protects the file only if
     * one was supplied and either the configuration flag is "1" or the command is TOKENCODE. For
     * example, PASSCODE with the flag "0" yields no password even when one is given. The password
     * is still cleared from the request whenever it was supplied.
     */
    private void issueTokenSeedFile(SoftTokenDeviceType stdt, String tokenCommand, ArrayList modificationArrList, String replacementSNOnFile,String seedFilePassword) throws DataNotFoundException,
            UnknownGUIDTypeException, UnexpectedDataStoreException, ConcurrentUpdateException, ObjectInUseException, DuplicateDataException {
    	
    	Token replacementToken = AMDomainObjectUtil.getToken(replacementSNOnFile);
    	DistributeSoftTokenRequest dstkRequest = new DistributeSoftTokenRequest();
		dstkRequest.setDeviceTypePluginModuleName(stdt.getPluginModuleName());
		dstkRequest.setDeviceTypeGuid(replacementToken.getSoftTokenDeviceTypeId().getTypedGuid());
		
		dstkRequest.setOutputMethod(0);	
		dstkRequest.setCopyProtected(true);
		//If token command is "TOKENCODE" or the metadata varaible,  "ucm.token.seedFilePassword.required", is 1,
		// then seed file password has to be used.
		Map tc=getUCMConfigValues();
		// Configuration is loaded again on every call, and this key must be present because its
		// value is trimmed without a null check.
		String sfpwdrequired = (String) tc.get("ucm.token.seedFilePassword.required");

		if((sfpwdrequired.trim().equals("1") || tokenCommand.trim().equals("TOKENCODE")) && seedFilePassword!=null) {
			dstkRequest.setProtectedMethod(0);
			dstkRequest.setPassword(seedFilePassword);
		} 

    	
    	GUID seedFileId = AMDomainObjectUtil.generateSeedFile(new Token[] {replacementToken}, dstkRequest, stdt.getPluginModuleName());
        modificationArrList.add(new Modification(1,"defaultSeeding","xml"));
        modificationArrList.add(new Modification(1,"SEED_FILE_ID",seedFileId.getTypedGuid()));
        modificationArrList.add(new Modification(1,"SW_TOKEN_PLUGIN_MODULE_NAME",stdt.getPluginModuleName()));
        if (seedFilePassword !=null) {
            modificationArrList.add(new Modification(3,"TOKEN_SEED_FILE_PASSWORD",""));
        }
	}
    
	/**
	 * Keeps the order of type-3 attributes and returns an empty array when there are none.
	 */
	private UCMAttribute[] retrieveSoftTokenDeviceAttributes(UCMAttribute[] attributes ) {
		Collection softwareTokenAttrs = new ArrayList();
	 	for (int i = 0;i<attributes.length;i++){
	 		if ( attributes[i].getType() == 3 ){
	 			softwareTokenAttrs.add(attributes[i]);
	 		}
	 	}
	 	UCMAttribute[] attrs = (UCMAttribute[])softwareTokenAttrs.toArray(new UCMAttribute[softwareTokenAttrs.size()]);
	 	return attrs;
	}
	
	// retrieves the ucm configuration
    private Map getUCMConfigValues() throws UnknownGUIDTypeException{	
		// The configuration is read under the IMS proxy's caller Subject, and any failure from the
		// privileged action is rethrown as SystemException.
		final Subject callerSubject = ((IMSProxy)ComponentUtils.getBean(IMSProxy.BEAN_NAME)). getSubject();   
		
		try{
			return (Map) SecurityContext.doAs(callerSubject, new GetMetadataPrivilegedExceptionActionImpl());
		}
		catch(Exception e){
			throw new SystemException(e);
		}
    }
}
