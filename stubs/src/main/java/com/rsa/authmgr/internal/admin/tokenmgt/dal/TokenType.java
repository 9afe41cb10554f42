// Stand-in for the host's AM token type (com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenType).
package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.common.GUID;

public class TokenType {
    private final GUID id;
    private final int typeNumber;

    public TokenType(GUID id, int typeNumber) {
        this.id = id;
        this.typeNumber = typeNumber;
    }

    public GUID getId() {
        return id;
    }

    public int getTypeNumber() {
        return typeNumber;
    }
}
