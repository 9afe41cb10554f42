/*
 * Turns a LicenseException into a command exception that carries the same message and message key.
 */
package com.rsa.ucm.common;

import com.rsa.command.CommandException;
import com.rsa.license.LicenseException;

public class UCMLicenseException extends CommandException {
	private static final long serialVersionUID = -8596075704298555486L;

	public UCMLicenseException(LicenseException le) {
        super(le.getMessage(), le.getMessageKey(), (Object[])null);
    }
}
