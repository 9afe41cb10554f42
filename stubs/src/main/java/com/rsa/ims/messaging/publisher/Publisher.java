// Stand-in for the host's com.rsa.ims.messaging.publisher.Publisher: hands each broadcast event to the subscribed
// consumers, each in the system context as the host's messaging runs them. A consumer's failure is traced, not
// passed back to the publisher.
package com.rsa.ims.messaging.publisher;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.messaging.Event;
import com.rsa.ims.messaging.consumer.EventConsumer;
import com.rsa.security.SecurityContext;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Publisher {
    private static final TraceLog TRACE = TraceLog.getTraceLogger(Publisher.class);
    private final List<EventConsumer> consumers = new CopyOnWriteArrayList<EventConsumer>();

    public void subscribe(Collection<EventConsumer> more) {
        consumers.addAll(more);
    }

    public void broadcast(final Event event) throws PublicationException {
        for (final EventConsumer consumer : consumers) {
            try {
                SecurityContext.doAsSystem(new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        consumer.consume(event);
                        return null;
                    }
                });
            } catch (Exception e) {
                TRACE.log(Level.ERROR, consumer.getClass().getName() + " failed on " + event, e);
            }
        }
    }
}
