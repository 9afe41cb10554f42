// Stand-in for the host's com.rsa.ims.common.IMSGUID: a GUID of the identity store ("ims:<id>").
package com.rsa.ims.common;

import com.rsa.common.GUID;
import java.util.UUID;

public class IMSGUID extends GUID {
    private static final long serialVersionUID = 1L;
    public static final IMSGUID DEPLOYMENT_ID = new IMSGUID("deployment");

    public IMSGUID() {
        this(UUID.randomUUID().toString().replace("-", ""));
    }

    /** The id, or the typed form "ims:<id>". */
    public IMSGUID(String id) {
        super("ims", id.startsWith("ims:") ? id.substring(4) : id);
    }
}
