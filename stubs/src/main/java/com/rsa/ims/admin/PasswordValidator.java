// Stand-in for the host's com.rsa.ims.admin.PasswordValidator: checks a password against a security domain's policy.
package com.rsa.ims.admin;

import com.rsa.common.GUID;
import java.util.Date;

public interface PasswordValidator {
    PolicyEvaluationResponse adminCheckPasswordPolicyNewUser(GUID securityDomain, GUID principal, String password, boolean admin);

    PolicyEvaluationResponse adminCheckPasswordPolicyExistingUser(GUID securityDomain, GUID principal, String password,
            Date changePasswordDate, boolean emergencyAccess);
}
