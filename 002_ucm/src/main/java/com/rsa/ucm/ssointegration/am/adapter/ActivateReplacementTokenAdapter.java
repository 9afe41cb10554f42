/*
 * Activates a token that takes the place of an older one. It reads the new token's serial and a
 * nested request from the incoming request. When the nested data marks the token unassigned and
 * the stored token has no principal, it replaces the old token with the new one, then resets the
 * new token's PIN settings, disables it and saves it. On every successful path the token is then
 * enabled, and the nested request is returned carrying an IS_ACTIVATED modification. Known
 * data-store failures become ProcessingFailedException with a code, and anything else becomes
 * SystemException.
 */
package com.rsa.ucm.ssointegration.am.adapter;

import com.rsa.authmgr.admin.tokenmgt.data.ReplaceTokenDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ucm.common.ProcessingFailedException;
import com.rsa.ucm.ssointegration.AbstractAdapter;
import com.rsa.ucm.ssointegration.am.AMDomainObjectUtil;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

public class ActivateReplacementTokenAdapter extends AbstractAdapter {
	@Override
	public UCMRequest handleRequest(UCMRequest request) throws ProcessingFailedException {
        try{
        	UCMAttribute ucmAttribute[] = request.getAttribute();
            UCMRequest reqData = null;
            String tokenSN = null;
            String oldTokenSN = null;
            String isAssigned = null;
            int pinType = 0;
            String authMethod = null;

            // The serial is normalized before it is used for lookups, and a repeated attribute
            // name lets the last occurrence win. A REQUEST_DATA attribute must be present, since
            // its attributes are read next without a check.
            for(int k = 0; k < ucmAttribute.length; k++){
                if("TOKEN_SERIAL_NUMBER".equals(ucmAttribute[k].getName()))
                    tokenSN = AMDomainObjectUtil.normalizeTokenSerialNumber((String)ucmAttribute[k].getValue());
                else
                if("REQUEST_DATA".equals(ucmAttribute[k].getName()))
                    reqData = (UCMRequest)ucmAttribute[k].getValue();
            }

            UCMAttribute aucmattribute2[] = reqData.getAttribute();
            // authentication_Method and IS_ASSIGNED_TOKEN must both be present in the nested
            // request, because both are dereferenced below.
            for(int l = 0; l < aucmattribute2.length; l++){
	            if("IS_ASSIGNED_TOKEN".equals(aucmattribute2[l].getName()))
	                isAssigned = (String)aucmattribute2[l].getValue();
	            if("OLD_TOKEN_SERIAL_NUMBER".equals(aucmattribute2[l].getName()))
	                oldTokenSN = (String)aucmattribute2[l].getValue();
	            if("authentication_Method".equals(aucmattribute2[l].getName())) {
	            	authMethod = (String)aucmattribute2[l].getValue();
	            }
	        }
            // The match is exact and case-sensitive: "TOKENCODE" gives pinType 1, and any other
            // value, such as "tokencode", gives 0.
            if (authMethod.equals("TOKENCODE")) {
            	pinType = 1;
            } else {
            	pinType = 0;
            }

            Token token = AMDomainObjectUtil.getToken(tokenSN);
            // The replace path runs only when both conditions hold; an assigned token, or one
            // already linked to a principal, goes straight to enabling. Because of trim, " 0 "
            // also counts as unassigned.
            if(isAssigned.trim().equals("0") && token.getPrincipalId() == null)
            {
            	// Replace/Activate Token 
            	Token oldToken = AMDomainObjectUtil.getToken(oldTokenSN);
				ReplaceTokenDTO replaceTokenDTO = new ReplaceTokenDTO();
				replaceTokenDTO.setReplacementTokenGuid(token.getId().getTypedGuid());
				replaceTokenDTO.setReplacingTokenGuid(oldToken.getId().getTypedGuid());
				AMDomainObjectUtil.replaceToken(new ReplaceTokenDTO[] {replaceTokenDTO}, false);
				
				// Fetched again after replaceToken so that updateToken below saves the edits on
				// top of what replaceToken stored, not on the copy read before it.
				token = AMDomainObjectUtil.getToken(tokenSN);
				token.setPinType(pinType);
				// pinType 0 turns new-PIN mode on and pinType 1 turns it off; in both cases the
				// stored PIN is cleared and the token is disabled before saving.
				if (pinType == 0) {
					token.setNewPinMode(true);
				} else {
					token.setNewPinMode(false);
				}
				token.setPin(null);
            	token.setEnabled(false);
            	// The replacement mode and the old serial are recorded only while the mode is
            	// still 0, so a non-zero mode already on the token is left alone.
            	if (token.getReplacementMode() == 0) {
            		token.setReplacementMode(2);
            		token.setReplaceTknSN(oldToken.getSerialNumber());
            	}
            	AMDomainObjectUtil.updateToken(token);
            }
            // Runs on both paths, so an already assigned token is only enabled, and a token
            // disabled in the branch above is enabled here after it was saved.
            AMDomainObjectUtil.enableToken(token.getId(), true);
            Modification modification[] = new Modification[1];
            modification[0] = new Modification(2, "IS_ACTIVATED", "1");
            reqData.setModification(modification);
            return reqData;
        }catch(UnexpectedDataStoreException exception){
            if(TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG.log(Level.ERROR, exception.getMessage());
            throw new ProcessingFailedException(exception.getMessage(), "UNEXPECTED_DATASORE_FAILURE");
        }catch(DataNotFoundException exception2){
            if(TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG.log(Level.ERROR, exception2.getMessage());
            throw new ProcessingFailedException(exception2.getMessage(), "DATA_NOT_FOUND");
        }catch(DuplicateDataException exception3){
            if(TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG.log(Level.ERROR, exception3.getMessage());
            throw new ProcessingFailedException(exception3.getMessage(), "OBJECT_DUPLICATE");
        }catch(ConcurrentUpdateException exception4){
            if(TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG.log(Level.ERROR, exception4.getMessage());
            throw new ProcessingFailedException(exception4.getMessage(), "CONCURRENT_UPDATE_ROW_VERSION");
        }catch(Exception exception5){
            if(TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG.log(Level.ERROR, exception5.getMessage());
            // Any exception not matched above, runtime ones included, is wrapped in
            // SystemException and carries no ProcessingFailedException code.
            throw new SystemException(exception5);
        }

	}
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(ActivateReplacementTokenAdapter.class);

}
