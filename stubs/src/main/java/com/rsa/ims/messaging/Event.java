// Stand-in for the host's com.rsa.ims.messaging.Event: a message the host's publisher hands to its consumers.
package com.rsa.ims.messaging;

import java.io.Serializable;

public abstract class Event implements Serializable {
    private static final long serialVersionUID = 1L;
}
