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
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.common.ProcessingFailedException;
import com.rsa.ucm.internal.common.IMSProxy;
import com.rsa.ucm.ssointegration.AbstractAdapter;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.security.PrivilegedExceptionAction;

/**
 * Adapter class that performs update user's password operation in IMS.
 */
public class UpdatePasswordAdapter extends AbstractAdapter {

    /** TraceLog instance for UpdatePasswordAdapter. */
    private static final TraceLog TRACE_LOG =
            TraceLog.getTraceLogger(UpdatePasswordAdapter.class);
    /** Principal Administration instance. */
    private PrincipalAdministration principalAdmin = null;

    /**
     * Method that handles the password update operation in IMS.
     *
     * @param request
     *            UCMRequest instance made to adapter.
     * @return UCMRequest instance populated with adapter response.
     *
     * @throws ProcessingFailedException
     *             If processing fail.
     */
    @Override
    public UCMRequest handleRequest(final UCMRequest request)
            throws ProcessingFailedException {

        UCMAttribute[] attribute = request.getAttribute();
        // Stored in a field because the anonymous action below reads it when it runs; it is
        // fetched again on every request.
        principalAdmin = (PrincipalAdministration) ComponentUtils
                .getBean("PrincipalAdministration");

        Principal principal;
        Object[] params = null;
        Object values = null;
        String pwdvalue = null;
        GUID createdByGUID = request.getCreatedByGuid();
        GUID identitySourceID = request.getIdentitySourceIDGuid();

        // Process attributes.
        for (int i = 0; i < attribute.length; i++) {
            UCMAttribute attr = attribute[i];

            if (attr != null) {
                // Only type 1 attributes named PASSWORD (after trimming) supply the value. If
                // several match, the last one wins. If none match, pwdvalue stays null and is
                // passed on as it is.
                switch (attr.getType()) {
                case 1:

                    if (attr.getName().trim().equals("PASSWORD")) {
                        pwdvalue = attr.getValue().toString();
                    }
                    break;

                default:
                    // Do nothing
                }
            }
        }

        try {
            // The principal changed is the request's creator, looked up within the request's
            // identity source.
            principal = principalAdmin.trustedLookup(identitySourceID,
                    createdByGUID);

            // Final copy so the anonymous action can capture it.
            final GUID idSrcGuid = identitySourceID;
            final Modification[] mods = new Modification[1];
            mods[0] = new Modification(2, "PASSWORD",
                    pwdvalue);

            // The update runs under the IMS proxy subject, not the caller's own security context.
            SecurityContext.doAs(((IMSProxy) ComponentUtils
                    .getBean(IMSProxy.BEAN_NAME)).getSubject(),
                    new PrivilegedExceptionAction() {
                        public Object run() throws ProcessingFailedException {
                            try {
                                // Passes the row version from the lookup above, so the update is
                                // tied to the principal as it was read.
                                principalAdmin.update(idSrcGuid, principal
                                        .getRowVersion(), principal.getGuid(),
                                        mods);
                            } catch (InsufficientPrivilegeException e1) {
                                // Every checked IMS failure becomes ProcessingFailedException, the
                                // only checked exception run() declares.
                                throw new ProcessingFailedException(e1);
                            } catch (DataNotFoundException e1) {
                                throw new ProcessingFailedException(e1);
                            } catch (InvalidArgumentException e1) {
                                throw new ProcessingFailedException(e1);
                            } catch (ConcurrentUpdateException e1) {
                                throw new ProcessingFailedException(e1);
                            } catch (DuplicateDataException e1) {
                                throw new ProcessingFailedException(e1);
                            }
                            return null;
                        }
                    });
            // The request returned carries a PASSWORD modification with an empty value, never the
            // new password itself.
            final Modification[] modifications = new Modification[1];

            modifications[0] = new Modification(3,
                    "PASSWORD", "");
            request.setModification(modifications);

            return request;
        } catch (ProcessingFailedException e) {
            throw e;
        } catch (DataNotFoundException e) {
            throw new ProcessingFailedException(e);
        } catch (Exception e) {
            // Any other failure is logged at ERROR, when that level is enabled, and surfaces as an
            // unchecked SystemException.
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, e.getMessage());
            }
            throw new SystemException(e);
        }
    }

}
