// Stand-in for the host's on-demand tokencode settings (com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfiguration).
package com.rsa.authmgr.internal.admin.smsmgt.config;

import com.fasterxml.jackson.databind.JsonNode;

public class SMSConfiguration {
    private final JsonNode settings;

    public SMSConfiguration(JsonNode settings) {
        this.settings = settings;
    }

    public boolean isSMSTransmissionEnabled() {
        return settings.path("smsTransmissionEnabled").asBoolean();
    }

    public boolean isSMTPTransmissionEnabled() {
        return settings.path("smtpTransmissionEnabled").asBoolean();
    }

    /** The principal attribute holding the SMS destination. */
    public String getSMSDestinationAttribute() {
        return settings.path("smsDestinationAttribute").asText(null);
    }

    public String getSMTPDestinationAttribute() {
        return settings.path("smtpDestinationAttribute").asText(null);
    }
}
