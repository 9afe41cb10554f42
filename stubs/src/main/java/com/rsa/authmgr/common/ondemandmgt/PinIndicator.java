// Stand-in for the host's on-demand PIN choice (com.rsa.authmgr.common.ondemandmgt.PinIndicator).
package com.rsa.authmgr.common.ondemandmgt;

public enum PinIndicator {
    SET_PERM_PIN, SET_TEMP_PIN, CLEAR_PIN, NO_PIN_UPDATE
}
