// Stand-in for the host's obfuscated device-type settings reader (com.rsa.authmgr.internal.admin.tokenmgt.dal.b):
// the PIN pad options of a software-token device type, the first being the default.
package com.rsa.authmgr.internal.admin.tokenmgt.dal;

public class b {
    private final SoftTokenDeviceType deviceType;

    public b(SoftTokenDeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public boolean[] getPinPadOptions() {
        return new boolean[] { deviceType.isPinPad() };
    }
}
