/*
 * Sets a new PIN on the token named in the request and records the change. It finds the token's
 * principal and that principal's security domain, gets the domain's token policy and the protected
 * secret policy obtained from it and the token, updates the token's PIN fields and saves the
 * token. It then adds a PIN history record when that policy enables history, and writes an admin
 * audit event. The request itself is returned with a TOKEN_PIN modification whose value is empty.
 * Known failures map to ProcessingFailedException codes, and any other exception becomes
 * SystemException.
 */
package com.rsa.ucm.ssointegration.am.adapter;

import com.rsa.authmgr.internal.admin.policymgt.RuntimeProtectedSecretPolicy;
import com.rsa.authmgr.internal.admin.policymgt.RuntimeTokenPolicy;
import com.rsa.authmgr.internal.admin.policymgt.TokenPolicyHistory;
import com.rsa.authmgr.internal.admin.policymgt.d;
import com.rsa.authmgr.internal.admin.policymgt.util.a;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ucm.common.ProcessingFailedException;
import com.rsa.ucm.internal.common.UCMAdminActionKey;
import com.rsa.ucm.ssointegration.AbstractAdapter;
import com.rsa.ucm.ssointegration.am.AMDomainObjectUtil;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.util.Date;

public class ChangePinAdapter extends AbstractAdapter
{

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(com.rsa.ucm.ssointegration.am.adapter.ChangePinAdapter.class);
    private static final AuditLog audit;
	/**
	 * Reassigned on every handleRequest call rather than set from outside, so both fields are null
	 * until the first call.
	 */
	private PrincipalAdministration principalAdmin = null;
	private a amCache = null;


    static 
    {
        audit = AuditLogFactory.getLog(com.rsa.ucm.ssointegration.am.adapter.ChangePinAdapter.class);
    }

    @Override
    public UCMRequest handleRequest(UCMRequest request) throws ProcessingFailedException{
    	// These bean lookups run before the try block, so a failure here is not mapped by the
    	// catch clauses below.
    	principalAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
    	amCache = (a) ComponentUtils.getBean("AuthenticationManagerPolicyCache");
        try{
            UCMAttribute ucmAttribute[] = request.getAttribute();
            String pinValue = null;
            String tknSN = null;
            // The serial is used exactly as given, without the normalizing step the activate
            // adapters apply; the last TOKEN_SERIAL_NUMBER or TOKEN_PIN attribute wins.
            for(int i = 0; i < ucmAttribute.length; i++){
                if("TOKEN_SERIAL_NUMBER".equals(ucmAttribute[i].getName()))
                    tknSN = (String)ucmAttribute[i].getValue();
                else
                if("TOKEN_PIN".equals(ucmAttribute[i].getName()))
                    pinValue = (String)ucmAttribute[i].getValue();
            }
            Token token = AMDomainObjectUtil.getToken(tknSN);
            
      
      		// The token's owner decides the principal, and that principal's security domain
      		// decides which token policy is used.
      		GUID principalID = token.getPrincipalId();
          	Principal principal = principalAdmin.trustedLookup(principalID);
          	GUID secDomainGUID= principal.getSecurityDomain();
          	
          	RuntimeTokenPolicy runTimeTokenPolicy = amCache.locateTokenPolicyBySecurityDomain(secDomainGUID);
           	
          	// Evaluate the protected secret policy that applies to this token
          	d tokenPoligyEvaluator = (d) ComponentUtils.getBean("TokenPolicyEvaluator");
          	// The returned protected secret policy is consulted only after the token is saved, to
          	// decide whether a history record is written.
          	RuntimeProtectedSecretPolicy rtpsp = tokenPoligyEvaluator.a(runTimeTokenPolicy, token);
            
            Date changeDate = new Date();
            // New-PIN mode is cleared if it was on, and the same changeDate is stamped as both the
            // PIN modified date and the last policy check date.
            token.setPin(pinValue);
            if(token.isNewPinMode())
                token.setNewPinMode(false);
            token.setPinModifiedDate(changeDate);
            // Records the domain token policy's id as the last policy PIN check, paired with the
            // same timestamp.
            token.setLastPolicyPinCheckId(runTimeTokenPolicy.getId());
            token.setLastPolicyPinCheckDate(changeDate);
            
            AMDomainObjectUtil.updateToken(token);
            
            TokenPolicyHistory tph =(TokenPolicyHistory)ComponentUtils.getBean("TokenPolicyHistory");
	        
        	// History is written only when the protected secret policy enables it; addPinRecord
        	// receives the PIN as received and the policy's required history size.
        	if(rtpsp.isHistoryEnabled()) {
        		tph.addPinRecord(token.getId(),pinValue,rtpsp.getRequiredHistorySize());
        	}
            
			// Logs the PIN change against the principal's and the token's details, with an empty
			// argument array.
			audit.logAdminEvent(UCMAdminActionKey.UCM_TOKEN_PIN_CHANGE,
			principal.getDomainObjectDetails(),
			token.getSimpleDomainObjectDetails(),
			new String[0]);
		
			
            Modification modification[] = new Modification[1];
            // The modification targets TOKEN_PIN with an empty value, so the PIN itself is not
            // placed in the returned request's modification.
            modification[0] = new Modification(3, "TOKEN_PIN", "");
                request.setModification(modification);
            return request;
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
        }catch (InvalidArgumentException exception4){
            if(TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG.log(Level.ERROR, exception4.getMessage());
            // InvalidArgumentException maps to INVALID_ARGUMENT, a code that neither activate
            // adapter produces.
            throw new ProcessingFailedException(exception4.getMessage(), "INVALID_ARGUMENT");
        }catch(ConcurrentUpdateException exception5){
            if(TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG.log(Level.ERROR, exception5.getMessage());
            throw new ProcessingFailedException(exception5.getMessage(), "CONCURRENT_UPDATE_ROW_VERSION");
        }catch(Exception exception6){
            if(TRACE_LOG.isEnabled(Level.ERROR))
                TRACE_LOG.log(Level.ERROR, exception6.getMessage());
            // Anything not matched above, runtime exceptions included, is wrapped in
            // SystemException without a processing code.
            throw new SystemException(exception6);
        }
    }

}
