// Stand-in for the host's on-demand tokencode authenticator of a user (com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticator).
package com.rsa.authmgr.internal.admin.smsmgt;

import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;
import com.rsa.common.GUID;
import com.rsa.ims.admin.Principal;
import java.util.Date;

public class SMSAuthenticator implements Cloneable {
    private GUID id;
    private Principal principal;
    private TransmissionMechanism deliveryMechanism;
    private Date expiration;
    private Date lastLogin;
    private String pin;
    private boolean temporaryPin;
    private SMSDestinationData smsDestination;
    private SMSDestinationData smtpDestination;

    public SMSAuthenticator copy() {
        try {
            SMSAuthenticator a = (SMSAuthenticator) super.clone();
            a.smsDestination = smsDestination == null ? null : new SMSDestinationData(smsDestination.getAttribute(), smsDestination.getValue());
            a.smtpDestination = smtpDestination == null ? null : new SMSDestinationData(smtpDestination.getAttribute(), smtpDestination.getValue());
            return a;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public GUID getId() { return id; }
    public void setId(GUID id) { this.id = id; }
    public Principal getPrincipal() { return principal; }
    public void setPrincipal(Principal principal) { this.principal = principal; }
    public TransmissionMechanism getDeliveryMechanism() { return deliveryMechanism; }
    public void setDeliveryMechanism(TransmissionMechanism mechanism) { this.deliveryMechanism = mechanism; }
    public void setExpiration(Date expiration) { this.expiration = expiration; }
    public void setLastLogin(Date lastLogin) { this.lastLogin = lastLogin; }
    public String getPin() { return pin; }
    public void setPin(String pin) { this.pin = pin; }
    public boolean isPinSet() { return pin != null; }
    public void setTemporaryPin(boolean temporaryPin) { this.temporaryPin = temporaryPin; }
    public SMSDestinationData getSMSDestination() { return smsDestination; }
    public void setSMSDestination(SMSDestinationData destination) { this.smsDestination = destination; }
    public SMSDestinationData getSMTPDestination() { return smtpDestination; }
    public void setSMTPDestination(SMSDestinationData destination) { this.smtpDestination = destination; }
}
