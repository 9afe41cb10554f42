// Stand-in for the host's com.rsa.ims.security.keymanager.KeyNotFoundException.
package com.rsa.ims.security.keymanager;

public class KeyNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public KeyNotFoundException(String message) {
        super(message);
    }
}
