/*
 * Validates a request for a new or additional token. It requires a non-empty attribute set, checks
 * that an existing principal holds fewer than three usable tokens, and requires a token type plus
 * a category of "software" or "hardware". A request without workitems must name a provisionable
 * token type, and a software token is also checked against the "ucm" configuration. A request with
 * workitems is checked only when the last workitem's option counts as completion. Every failure is
 * logged at ERROR when that level is enabled and leaves as InvalidArgumentException or
 * SystemException.
 */
package com.rsa.ucm.ssointegration.am.validator;

import com.rsa.authmgr.internal.admin.selfservicetokenmgt.dal.SelfServiceTokenInfo;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.InvalidAuthenticationRequestException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.common.IMSProxy;
import com.rsa.ucm.internal.workflow.data.Workitem;
import com.rsa.ucm.ssointegration.Validator;
import com.rsa.ucm.ssointegration.am.AMDomainObjectUtil;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.security.PrivilegedExceptionAction;
import java.util.Map;

import javax.security.auth.Subject;

public class TokenRequestValidator implements Validator {

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(TokenRequestValidator.class);

    /**
     * Set from the component registry on each validateRequest call, before it is used for the
     * principal lookup.
     */
    private PrincipalAdministration principalAdmin;

    public void validateRequest(UCMRequest request) throws InvalidArgumentException {

        try {
            IMSProxy ucmProxy = (IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME);
            Subject proxyPrivilegedSubject = ucmProxy.getSubject();

            principalAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");

            /**
             * 1 or more attributes must be specified if issuing a new or additional token
             */
            Map entityMap = null;
            UCMAttribute[] attribute = request.getAttribute();
            // A null or zero-length attribute array is refused before any other check runs.
            if (attribute == null || attribute.length < 1) {
                throw new InvalidArgumentException("A non-empty attributes set is needed for issuing a new or additional token", "ATRRIBUTES_NOT_SET");
            }

            /**
             * Cannot issue any more tokens if max of 3 is reached.
             */
            if (request.getCreatedByGuid() != null) {
                GUID principalGuid = request.getCreatedByGuid();
                /*
                 * First we must determine if the principal exists.
                 */
                try {
                    // Calls trustedLookup directly rather than through a privileged action; an
                    // unknown principal becomes PRINCIPAL_NOT_FOUND.
                    principalAdmin.trustedLookup(principalGuid);
                } catch (DataNotFoundException dnfe) {
                    throw new InvalidArgumentException(dnfe.getMessage(), "PRINCIPAL_NOT_FOUND");
                }

                // A principal with 2 usable tokens may receive one more; with 3 or more the
                // request fails with MAXIMUM_USEABLE_TOKENS.
                int usableTokens = AMDomainObjectUtil.getUsableTokensCount(principalGuid);
                if (usableTokens >= 3) {
                    throw new InvalidArgumentException("No more tokens can be assigned", "MAXIMUM_USEABLE_TOKENS");
                }
            }

            String tokenType = null;
            String tokenCategory = null;
            // Names are compared exactly, without trimming, and a repeated name keeps its last
            // value; a value that is not a String fails the cast and ends as SystemException.
            for (int i = 0; i < attribute.length; i++) {
                if ("TOKEN_TYPE_KEY".equals(attribute[i].getName())) {
                    tokenType = (String) attribute[i].getValue();
                } else if ("TOKEN_CATEGORY".equals(attribute[i].getName())) {
                    tokenCategory = (String) attribute[i].getValue();
                }
            }
            if (tokenType == null || tokenType.trim().equals("")) {
                throw new InvalidArgumentException("Token Type is Empty or Null", "TOKEN_TYPE_KEY_NOT_SET");
            }
            if (tokenCategory == null || tokenCategory.trim().equals("")) {
                throw new InvalidArgumentException("Token Category is Empty or Null", "TOKEN_CATEGORY_NOT_SET");
            }
            // The comparison is case-sensitive, so "Software" is refused.
            if (!tokenCategory.equals("software")
                    && !tokenCategory.equals("hardware")) {
                throw new InvalidArgumentException("Token Category is Not Valid", "TOKEN_CATEGORY_INVALID");
            }

            // Having no workitems marks the initial request path.
            if (request.getWorkitem() == null || request.getWorkitem().length < 1) {

                // The token type must be a GUID string; a GUID.UnknownGUIDTypeException raised
                // here is turned into INVALID_GUID by the catch below.
                SelfServiceTokenInfo ssti = AMDomainObjectUtil.getSelfServiceTokenInfo(GUID.parse(tokenType), tokenCategory);
                if (!ssti.isProvisionable()) {
                    throw new InvalidArgumentException("This token type is not allowed in UCM ", "TOKEN_NOT_ALLOWED");
                }
                if (tokenCategory.equals("software")) {
                    // Only software tokens need the "ucm" configuration map, which is passed to
                    // the helper together with the request.
                    entityMap = (Map) SecurityContext.doAs(proxyPrivilegedSubject, new GetMetadataPrivilegedExceptionActionImpl());
                    if (entityMap == null) {
                        throw new InvalidArgumentException("Token data not exits", "DATA_NOT_FOUND");
                    }
                    AMValidationHelper.validateSoftwareTokenSecurityAttributes(ssti, entityMap, request);
                }

            }
            /**
             * workitem exists
             */
            else {
                // Workflow
                Workitem[] workitemList = request.getWorkitem();
                // Only the last workitem in the array decides which path is taken.
                int selectedWorkitem = workitemList[workitemList.length - 1].getSelectedCompletionOption();
                if (isCompleteWorkitem(selectedWorkitem)) {
                    // The license is checked only for completing options, and before the helper
                    // compares the requested changes.
                    AMDomainObjectUtil.checkAMLicense();
                    // complete workitem
                    AMValidationHelper.validateTokenRequestModifications(request, tokenType, selectedWorkitem, tokenCategory);
                }
            }
        } catch (InvalidArgumentException iae) {
            // Validation errors are logged and rethrown unchanged; each catch below maps its
            // failure either to InvalidArgumentException with a key or to SystemException.
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, iae.getMessage());
            }
            throw iae;
        } catch (InvalidAuthenticationRequestException iaeInner) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, iaeInner.getMessage());
            }
            throw new SystemException("Invalid authentication request", iaeInner);
        } catch (AuthenticationException ae) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, ae.getMessage());
            }
            throw new SystemException("Proxy user authentication failed", ae);
        } catch (UnexpectedDataStoreException usdoe) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, usdoe.getMessage());
            }
            // Data store failures reach the caller as InvalidArgumentException, carrying the
            // original message and the key UNEXPECTED_DATASORE_FAILURE.
            throw new InvalidArgumentException(usdoe.getMessage(), "UNEXPECTED_DATASORE_FAILURE");
        } catch (InsufficientPrivilegeException ipe) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, ipe.getMessage());
            }
            throw new InvalidArgumentException(ipe);
        } catch (DataNotFoundException dnfe) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, dnfe.getMessage());
            }
            throw new InvalidArgumentException(dnfe);
        } catch (GUID.UnknownGUIDTypeException uge) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, uge.getMessage());
            }
            throw new InvalidArgumentException(uge.getMessage(), "INVALID_GUID");
        } catch (Exception e) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, e.getMessage());
            }
            throw new SystemException(e);
        }
    }

    /**
     * Options 1 and 3 count as completing the workitem; for example, option 2 returns false, which
     * skips the license and modification checks.
     */
    private boolean isCompleteWorkitem(int selectedWorkitemChoice) {
        if ((selectedWorkitemChoice == 1) || (selectedWorkitemChoice == 3)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Privileged action that returns the "ucm" configuration map; validateRequest treats a null
     * result as DATA_NOT_FOUND.
     */
    private class GetMetadataPrivilegedExceptionActionImpl implements PrivilegedExceptionAction {
        Map values = null;

        public Map run() throws InsufficientPrivilegeException, DataNotFoundException {
            UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils.getBean("UCMConfiguration");
            values = ucmConfig.getConfiguration("ucm");
            return values;
        }
    }

}
