// Stand-in for the host's on-demand tokencode delivery (com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism).
package com.rsa.authmgr.common.ondemandmgt;

public enum TransmissionMechanism {
    SMS, SMTP
}
