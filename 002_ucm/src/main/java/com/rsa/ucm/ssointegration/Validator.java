/*
 * Declares the check a self service operation applies to a UCM request, which rejects it by
 * throwing InvalidArgumentException.
 */
package com.rsa.ucm.ssointegration;

import com.rsa.common.InvalidArgumentException;
import com.rsa.ucm.ssointegration.data.UCMRequest;

public interface Validator {
    public void validateRequest(UCMRequest ucmRequest) throws InvalidArgumentException;
}
