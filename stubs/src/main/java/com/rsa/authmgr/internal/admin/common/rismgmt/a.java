// Stand-in for the host's com.rsa.authmgr.internal.admin.common.rismgmt.a: the base of the consumers of the
// host's domain-object events; it accepts only DomainObjectEvents.
package com.rsa.authmgr.internal.admin.common.rismgmt;

import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.Event;
import com.rsa.ims.messaging.FormatException;
import com.rsa.ims.messaging.consumer.EventConsumer;
import com.rsa.ims.messaging.consumer.EventConsumerException;

public abstract class a implements EventConsumer {
    public void consume(Event event) throws EventConsumerException, FormatException {
        if (!(event instanceof DomainObjectEvent)) {
            throw new FormatException("Not a domain object event: " + event);
        }
    }
}
