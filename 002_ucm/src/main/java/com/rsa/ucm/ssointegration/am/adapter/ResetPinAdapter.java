/*
 * Generates and stores a new PIN for the token whose serial number arrives in the request, then
 * hands that PIN back to the caller. The token's owner is looked up, and the owner's security
 * domain selects the token policy. The evaluator turns that policy and the token into the PIN
 * policy that the generator follows. The token is saved with the new PIN and policy-check stamps,
 * the PIN is appended to the request as a TOKEN_PIN attribute, and an admin audit event is
 * written. Known data-store failures become ProcessingFailedException with an error key; anything
 * else is wrapped in SystemException.
 */
package com.rsa.ucm.ssointegration.am.adapter;

import com.rsa.authmgr.internal.admin.policymgt.PinGenerator;
import com.rsa.authmgr.internal.admin.policymgt.RuntimeProtectedSecretPolicy;
import com.rsa.authmgr.internal.admin.policymgt.RuntimeTokenPolicy;
import com.rsa.authmgr.internal.admin.policymgt.TokenPolicyEvaluator;
import com.rsa.authmgr.internal.admin.policymgt.util.AuthenticationManagerPolicyCache;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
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

public class ResetPinAdapter extends AbstractAdapter {

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(ResetPinAdapter.class);
	/**
	 * Written to only once per call, after the token update has succeeded.
	 */
	private static AuditLog audit = AuditLogFactory.getLog(ResetPinAdapter.class);
	private PrincipalAdministration principalAdmin = null;
	private AuthenticationManagerPolicyCache amCache = null;

	public ResetPinAdapter() {
		super();
	}

	public UCMRequest handleRequest(UCMRequest req)
	throws ProcessingFailedException {
		// Both beans are fetched again on every call and stored in instance fields, so each call
		// overwrites whatever an earlier call left there.
		principalAdmin = (PrincipalAdministration)ComponentUtils.getBean("PrincipalAdministration");
		amCache = (AuthenticationManagerPolicyCache)ComponentUtils.getBean("AuthenticationManagerPolicyCache");
		try {
			UCMAttribute[] attrs = req.getAttribute();
			Token token = null;
			Principal principal = null;
			String serialNumber = null;
			// If TOKEN_SERIAL_NUMBER occurs more than once, the last one wins; if it is absent,
			// serialNumber stays null and is passed to getToken as is.
			for(int i=0;i<attrs.length;i++)
			{
				if("TOKEN_SERIAL_NUMBER".equals(attrs[i].getName()))
				{
					serialNumber = (String)attrs[i].getValue();
				}
			}
			token = AMDomainObjectUtil.getToken(serialNumber);
			// The owner is found by the token's principal id, and the owner's security domain
			// picks the policy used below.
			principal = principalAdmin.trustedLookup(token.getPrincipalId());
			GUID domainGuid = principal.getSecurityDomain();
			RuntimeTokenPolicy policy = amCache.locateTokenPolicyBySecurityDomain(domainGuid);
			TokenPolicyEvaluator tokenPolicyEvaluator = (TokenPolicyEvaluator)ComponentUtils.getBean("TokenPolicyEvaluator");
			// The domain policy alone does not drive generation; it is evaluated against this
			// token to get the PIN policy the generator uses.
			RuntimeProtectedSecretPolicy runtimePinPolicy = tokenPolicyEvaluator.evaluate(policy, token);
			PinGenerator pinGen = (PinGenerator)ComponentUtils.getBean("PinGenerator");
			String newPin = pinGen.generateSecret(runtimePinPolicy);

			token.setPin(newPin);
			// One timestamp is shared by the PIN-modified date and the policy-check date so that
			// both record the same instant.
			Date now = new Date();
			token.setPinModifiedDate(now);

			// The PIN has just been set, so a token left in new-PIN mode is taken out of it.
			if(token.isNewPinMode())
			{
				token.setNewPinMode(false);
			}

			// Records which policy the new PIN was checked against.
			token.setLastPolicyPinCheckId(policy.getId());
			token.setLastPolicyPinCheckDate(now);
			// The token is persisted before the request is touched, so if this update throws, the
			// caller's request keeps its original attributes.
			AMDomainObjectUtil.updateToken(token);

			// Arrays are fixed size, so the attributes are copied into one a single slot longer;
			// with 3 incoming attributes, addAttrs has 4 and TOKEN_PIN goes at index 3.
			UCMAttribute[] addAttrs = new UCMAttribute[attrs.length+1];
			for(int i=0;i<attrs.length;i++)
			{
				addAttrs[i] = attrs[i];
			}
			addAttrs[attrs.length] = new UCMAttribute();
			addAttrs[attrs.length].setName("TOKEN_PIN");
			addAttrs[attrs.length].setValue(newPin);
			req.setAttribute(addAttrs);

			audit.logAdminEvent(UCMAdminActionKey.UCM_TOKEN_PIN_CHANGE,
					principal.getDomainObjectDetails(),
					token.getSimpleDomainObjectDetails(), new String[0] );
			return req;

		} catch (UnexpectedDataStoreException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			}
			throw new ProcessingFailedException(e.getMessage(), "UNEXPECTED_DATASORE_FAILURE");
		} catch (DataNotFoundException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			}
			throw new ProcessingFailedException(e.getMessage(), "DATA_NOT_FOUND");
		} catch (DuplicateDataException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			}
			throw new ProcessingFailedException(e.getMessage(), "OBJECT_DUPLICATE");
		} catch (ConcurrentUpdateException e) {
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			}
			throw new ProcessingFailedException(e.getMessage(), "CONCURRENT_UPDATE_ROW_VERSION");
		} catch (Exception e) {
			if (TRACE_LOG.isEnabled(Level.ERROR)) {
				TRACE_LOG.log(Level.ERROR, e.getMessage());
			}
			throw new SystemException(e);
		}

	}
}
