// Stand-in for the host's com.rsa.ims.messaging.DomainObjectEvent: an operation on a domain object of the host
// (operation type 11 = deleted, 12 = modified), with the object's name and GUID.
package com.rsa.ims.messaging;

public class DomainObjectEvent extends Event {
    private static final long serialVersionUID = 1L;
    private final byte operationType;
    private final String domainObjectName;
    private final String guid;
    private final long time;

    public DomainObjectEvent(byte operationType, String domainObjectName, String guid, long time) {
        this.operationType = operationType;
        this.domainObjectName = domainObjectName;
        this.guid = guid;
        this.time = time;
    }

    public byte getOperationType() {
        return operationType;
    }

    public String getDomainObjectName() {
        return domainObjectName;
    }

    public String getGUID() {
        return guid;
    }

    public String toString() {
        return "DomainObjectEvent(" + operationType + ", " + domainObjectName + ", " + guid + ", " + time + ")";
    }
}
