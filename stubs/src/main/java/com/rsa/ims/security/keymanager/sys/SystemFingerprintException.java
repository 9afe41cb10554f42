// Stand-in for the host's com.rsa.ims.security.keymanager.sys.SystemFingerprintException.
package com.rsa.ims.security.keymanager.sys;

public class SystemFingerprintException extends Exception {
    private static final long serialVersionUID = 1L;
}
