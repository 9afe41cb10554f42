// Stand-in for the host's com.rsa.ims.security.keymanager.sys.PermissionDeniedException.
package com.rsa.ims.security.keymanager.sys;

public class PermissionDeniedException extends Exception {
    private static final long serialVersionUID = 1L;
}
