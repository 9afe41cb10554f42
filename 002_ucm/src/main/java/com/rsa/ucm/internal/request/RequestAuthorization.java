/*
 * Declares a single boolean access and scope check for a user GUID and scope on a resource type,
 * optionally counting delegates.
 */
package com.rsa.ucm.internal.request;

import com.rsa.common.GUID;
import com.rsa.ucm.common.ProcessingFailedException;

public interface RequestAuthorization {

    boolean checkAcessAndScope(GUID userGUID, GUID userScope, java.lang.String resourceType, boolean checkDelegates)
            throws ProcessingFailedException;

}
