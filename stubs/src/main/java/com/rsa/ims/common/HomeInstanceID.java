// Stand-in for the host's com.rsa.ims.common.HomeInstanceID: the GUID of this server instance.
package com.rsa.ims.common;

import com.rsa.common.GUID;

public final class HomeInstanceID {
    private static final GUID HOME = new IMSGUID("home-instance");

    private HomeInstanceID() {
    }

    public static GUID get() {
        return HOME;
    }
}
