// Stand-in for the host's com.rsa.ims.security.keymanager.KeyPasswordCheckException.
package com.rsa.ims.security.keymanager;

public class KeyPasswordCheckException extends Exception {
    private static final long serialVersionUID = 1L;
}
