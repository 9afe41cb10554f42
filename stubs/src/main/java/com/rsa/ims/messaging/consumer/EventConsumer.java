// Stand-in for the host's com.rsa.ims.messaging.consumer.EventConsumer: receives the events it is subscribed to.
package com.rsa.ims.messaging.consumer;

import com.rsa.ims.messaging.Event;
import com.rsa.ims.messaging.FormatException;

public interface EventConsumer {
    void consume(Event event) throws EventConsumerException, FormatException;
}
