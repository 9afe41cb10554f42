// Stand-in for the host's TokenPINStatus (com.rsa.authmgr.internal.admin.tokenmgt): what token replacement did to PINs.
package com.rsa.authmgr.internal.admin.tokenmgt;

public class TokenPINStatus {
}
