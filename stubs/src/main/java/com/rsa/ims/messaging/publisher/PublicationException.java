// Stand-in for the host's com.rsa.ims.messaging.publisher.PublicationException: an event could not be published.
package com.rsa.ims.messaging.publisher;

public class PublicationException extends Exception {
    private static final long serialVersionUID = 1L;
}
