// Stand-in for the host's com.rsa.ims.admin.CoreValidator: checks a principal's core attributes before it is added.
package com.rsa.ims.admin;

import com.rsa.common.InvalidArgumentException;

public class CoreValidator {
    private static final int MAX_LENGTH = 255;

    /** Refuses core values longer than the identity store keeps and an email without '@'. */
    public void validate(Principal p) throws InvalidArgumentException {
        String[] values = { p.getUserID(), p.getFirstName(), p.getMiddleName(), p.getLastName(), p.getEmail() };
        for (String v : values) {
            if (v != null && v.length() > MAX_LENGTH) {
                throw new InvalidArgumentException("Attribute value too long: " + v, "PRINCIPAL_BAD_ATTRIBUTE_VALUE", new Object[] { v });
            }
        }
        if (p.getEmail() != null && p.getEmail().indexOf('@') < 1) {
            throw new InvalidArgumentException("Bad email: " + p.getEmail(), "PRINCIPAL_BAD_EMAIL", new Object[] { p.getEmail() });
        }
    }
}
