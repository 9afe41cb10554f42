// Stand-in for the host's com.rsa.ims.logging.auditsys.simple.SimpleUserDetails: the user an audit entry names.
package com.rsa.ims.logging.auditsys.simple;

import java.io.Serializable;

public class SimpleUserDetails implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String loginName;

    public String getLoginName() {
        return loginName;
    }
}
