/*
 * Clears the lockout on a user account. Once both GUIDs are set, performExecute hands the command
 * to the nested Executive. Executive refuses anonymous callers, then acts under the subject
 * supplied by the IMS proxy bean: it looks up the principal and sends a single modification that
 * sets LOCKOUT_FLAG to false, along with the principal's current row version. Library exceptions
 * raised on the way are rewrapped as the command-layer exceptions of the same name, and any other
 * exception becomes a SystemException. The caller gets no result.
 */
package com.rsa.ucm.am;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.internal.common.IMSProxy;

import java.security.PrivilegedExceptionAction;

/**
 * 
 * <b>Function:</b> unlock a locked account.
 * 
 */
public final class UnLockUserAccountCommand extends TargetableCommand {
    private static final long serialVersionUID = -7230580167094614123L;

    private String identitySourceGuid = null;

    private String principalGuid = null;

    protected boolean hasReturnResult() {
        return false;
    }

    protected void performExecute() throws CommandException, SystemException, InvalidArgumentException, DuplicateDataException, ConcurrentUpdateException, DataNotFoundException {
        Executive.execute(this);
    }

    protected boolean isReadyToCallExecute() {
        // Both GUIDs must be set before execution, so a command with either one null reports that
        // it is not ready.
        return ((principalGuid != null) && (identitySourceGuid != null));
    }

    public void reset() {
        // Returns the command to its unset state. It then reports not ready until both setters are
        // called again.
        principalGuid = null;
        identitySourceGuid = null;
    }

    public void setIdentitySourceGuid(String identitySourceGuid) {
        this.identitySourceGuid = identitySourceGuid;
    }

    public void setPrincipalGuid(String principalGuid) {
        this.principalGuid = principalGuid;
    }

    public String getPrincipalGuid() {
        return this.principalGuid;
    }

    public String getIdentitySourceGuid() {
        return this.identitySourceGuid;
    }

    private static final class Executive {
        protected Executive() {
            super();
        }

        public static void execute(UnLockUserAccountCommand command) throws CommandException, SystemException, InvalidArgumentException, DuplicateDataException,
                ConcurrentUpdateException, DataNotFoundException {
            // This check comes before any lookup and sits outside the try block. The privilege
            // exception therefore reaches the caller as thrown, and the catch-all below does not
            // turn it into a SystemException.
            if (SecurityContext.isAnonymous(SecurityContext.getCurrentPrincipal())) {
                throw new InsufficientPrivilegeException(
                        new com.rsa.common.InsufficientPrivilegeException("Anonymous User can not perform UnLockUserAccount operation", "INSUFFICIENT_PRIVILEGE"));
            } else {
                try {
                    IMSProxy imsProxy = (IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME);
                    // The fields are copied into final locals so that the anonymous action below
                    // can capture them.
                    final String principalGuid = command.principalGuid;
                    final String identitySourceGuid = command.identitySourceGuid;
                    // The lookup and the update run as the IMS proxy's subject, not as the calling
                    // user. The caller's only check here is that it is not anonymous.
                    SecurityContext.doAs(imsProxy.getSubject(), new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            PrincipalAdministration principalAdministration = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
                            // The principal is read first to get the row version that the update
                            // needs. A GUID string that GUID.parse cannot classify ends in an
                            // INVALID_GUID argument error.
                            Principal principal = principalAdministration.lookup(GUID.parse(principalGuid));
                            // Only the lockout flag is in the modification array, so the update
                            // carries no other attribute of the principal.
                            Modification lockoutFlagMod = new Modification(2, "LOCKOUT_FLAG", Boolean.valueOf(false));
                            // The identity source GUID and the principal GUID are parsed again
                            // here, and the row version obtained by the lookup above is passed
                            // unchanged.
                            principalAdministration.update(GUID.parse(identitySourceGuid), principal.getRowVersion(), GUID.parse(principalGuid),
                                    new Modification[] { lockoutFlagMod });
                            return null;
                        }
                    });
                } catch (com.rsa.common.DataNotFoundException dataNotFoundException) {
                    throw new DataNotFoundException(dataNotFoundException);
                } catch (GUID.UnknownGUIDTypeException unknownGUIDTypeException) {
                    throw new InvalidArgumentException(unknownGUIDTypeException.getMessage(), "INVALID_GUID", new Object[0]);
                } catch (com.rsa.common.InvalidArgumentException invalidArgumentException) {
                    throw new InvalidArgumentException(invalidArgumentException);
                } catch (com.rsa.common.DuplicateDataException duplicateDataException) {
                    throw new DuplicateDataException(duplicateDataException);
                } catch (com.rsa.common.ConcurrentUpdateException concurrentUpdateException) {
                    throw new ConcurrentUpdateException(concurrentUpdateException);
                } catch (Exception exception) {
                    // This catch must stay last. It takes every remaining exception, runtime ones
                    // included, and reports it as a SystemException.
                    throw new SystemException(exception);
                }
            }
        }
    }
}
