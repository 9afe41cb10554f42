// Stand-in for the host's com.rsa.ims.messaging.consumer.EventConsumerException: a consumer failed on an event.
package com.rsa.ims.messaging.consumer;

public class EventConsumerException extends Exception {
    private static final long serialVersionUID = 1L;
}
