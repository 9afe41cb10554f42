// Stand-in for the host's com.rsa.ims.common.DNGUID: the GUID of a directory entry, made from its typed form.
package com.rsa.ims.common;

import com.rsa.common.GUID;

public class DNGUID extends GUID {
    private static final long serialVersionUID = 1L;

    public DNGUID(String typedGuid) {
        super(typedGuid.indexOf(':') > 0 ? typedGuid.substring(0, typedGuid.indexOf(':')) : "dn",
                typedGuid.substring(typedGuid.indexOf(':') + 1));
    }
}
