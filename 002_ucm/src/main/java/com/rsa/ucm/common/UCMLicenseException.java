package com.rsa.ucm.common;

import com.rsa.command.CommandException;
import com.rsa.license.LicenseException;

/**
 * Command exception wrapping a LicenseException, keeping its message and
 * message key.
 */
public class UCMLicenseException extends CommandException {
    private static final long serialVersionUID = -8596075704298555486L;

    public UCMLicenseException(final LicenseException licenseException) {
        // Only the message and key are carried over; the LicenseException is not kept, and the
        // dynamic arguments are null.
        super(licenseException.getMessage(), licenseException.getMessageKey(), (Object[]) null);
    }
}
