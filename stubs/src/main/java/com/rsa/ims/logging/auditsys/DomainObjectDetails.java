// Stand-in for the host's com.rsa.ims.logging.auditsys.DomainObjectDetails: what an audit event is about.
package com.rsa.ims.logging.auditsys;

public interface DomainObjectDetails {
}
