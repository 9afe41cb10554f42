package com.rsa.ucm.ssointegration.ims.adapter;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.common.ProcessingFailedException;
import com.rsa.ucm.internal.common.IMSProxy;
import com.rsa.ucm.ssointegration.AbstractAdapter;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.security.PrivilegedExceptionAction;

/**
 * Adapter class that performs update user's attribute in IMS for regular end
 * user.
 */
public class UpdateUserAttributesAdapter extends AbstractAdapter {

    /**
     * TraceLog instance for UpdateUserAttributesAdapter.
     */
    private static final TraceLog TRACE_LOG = TraceLog
            .getTraceLogger(UpdateUserAttributesAdapter.class);

    /**
     * PrivilegedExceptionAction Implementation class.
     *
     */
    class PrivilegedExceptionActionImpl implements PrivilegedExceptionAction {

        /**
         * Security domain Id under which modify user is to be performed.
         */
        GUID securityDomGUID = null;

        /**
         * Identity source Id under which the user exists.
         */
        GUID identitySrcGUID = null;

        /**
         * Principal of the user to be modified.
         */
        Principal principal = null;

        /**
         * GUID of the user to be modified.
         */
        GUID prinGUID = null;

        /**
         * Array of modifications to be performed.
         */
        Modification[] modification = null;

        /**
         * This constructor accepts securityDomainID, identitySourceID,
         * principalGUID and an array of modifications to be done.
         *
         * @param securityDomainID
         *            Security domain ID under which principal exists.
         * @param identitySourceID
         *            Identity source ID under which principal exists.
         * @param principalGUID
         *            GUID of the Principal to be updated.
         * @param modifications
         *            Array of modifications to be performed.
         */
        PrivilegedExceptionActionImpl(final GUID securityDomainID,
                final GUID identitySourceID, final GUID principalGUID,
                final Modification[] modifications) {
            // Only stores the arguments; nothing is looked up or changed until run() is called.
            securityDomGUID = securityDomainID;
            identitySrcGUID = identitySourceID;
            prinGUID = principalGUID;
            modification = modifications;
        }

        /**
         * This lookup the principal specified by ID and then applies the
         * modifications to the Principal.
         *
         * @return GUID of the Affected Principal.
         *
         * @throws ProcessingFailedException
         *             in case of errors.
         */
        public GUID lookupAndUpdate() throws ProcessingFailedException {
            // Fetched on each call, inside the privileged action.
            PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils
                    .getBean("PrincipalAdministration");
            try {
                // Trusted lookup of the principal by its guid.
                principal = principalAdmin.trustedLookup(identitySrcGUID,
                        prinGUID);
                // Must follow the lookup, because the update needs the row version just read for
                // this principal.
                principalAdmin.update(identitySrcGUID,
                        principal.getRowVersion(), prinGUID, modification);

            } catch (InsufficientPrivilegeException e) {
                // All checked IMS failures are wrapped, so callers handle a single failure type.
                throw new ProcessingFailedException(e);
            } catch (InvalidArgumentException e) {
                throw new ProcessingFailedException(e);
            } catch (DuplicateDataException e) {
                throw new ProcessingFailedException(e);
            } catch (DataNotFoundException e) {
                throw new ProcessingFailedException(e);
            } catch (ConcurrentUpdateException e) {
                throw new ProcessingFailedException(e);
            }

            // Returns the GUID given to the constructor, not one read back from the principal.
            return prinGUID;
        }

        /**
         * A privileged operation that looks up and modifies the user.
         *
         * @return GUID of the modified user
         *
         * @throws Exception
         *             in case of errors.
         */
        public Object run() throws Exception {
            // Delegates so the same logic can also be called directly outside doAs.
            return lookupAndUpdate();
        }
    }

    /**
     * Applies the request's modifications to the request creator's principal. Returns null on
     * success instead of the request.
     */
    @Override
    public UCMRequest handleRequest(final UCMRequest request)
            throws ProcessingFailedException {

        Object[] params = null;
        Object values = null;

        GUID prinGUID = request.getCreatedByGuid();
        GUID securityDomainID = request.getSecurityDomainIDGuid();
        GUID identitySourceID = request.getIdentitySourceIDGuid();

        // Catch order matters: the specific types must come before Exception, or they would be
        // wrapped as SystemException.
        try {
            // Runs the update with the credentials of the IMS proxy subject.
            SecurityContext.doAs(((IMSProxy) ComponentUtils
                    .getBean(IMSProxy.BEAN_NAME)).getSubject(),
                    new PrivilegedExceptionActionImpl(securityDomainID,
                            identitySourceID, prinGUID, request
                            .getModification()));
        } catch (ProcessingFailedException e) {
            throw e;
        } catch (AuthenticationException e) {
            // The original message is kept, and the failure is reported under the
            // AUTHN_MSG_UNEXPECTED_ERROR key.
            throw new ProcessingFailedException(e.getMessage(),
                    "AUTHN_MSG_UNEXPECTED_ERROR");
        } catch (Exception e) {
            // Any other failure is logged at ERROR, when enabled, and rethrown as an unchecked
            // SystemException.
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, e.getMessage());
            }
            throw new SystemException(e);
        }
        return null;
    }
}
