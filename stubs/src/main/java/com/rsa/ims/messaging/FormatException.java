// Stand-in for the host's com.rsa.ims.messaging.FormatException: an event a consumer cannot read.
package com.rsa.ims.messaging;

public class FormatException extends Exception {
    private static final long serialVersionUID = 1L;

    public FormatException(String message) {
        super(message);
    }
}
