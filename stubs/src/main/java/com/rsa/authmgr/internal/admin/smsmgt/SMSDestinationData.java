// Stand-in for the host's on-demand destination (com.rsa.authmgr.internal.admin.smsmgt.SMSDestinationData):
// the principal attribute it comes from, and its value.
package com.rsa.authmgr.internal.admin.smsmgt;

public class SMSDestinationData {
    private final String attribute;
    private String value;

    public SMSDestinationData(String attribute, String value) {
        this.attribute = attribute;
        this.value = value;
    }

    public String getAttribute() {
        return attribute;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
