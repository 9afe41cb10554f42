// Stand-in for the host's PIN history (com.rsa.authmgr.internal.admin.policymgt.TokenPolicyHistory): the last PINs of
// each token, kept as SHA-256 hashes in memory.
package com.rsa.authmgr.internal.admin.policymgt;

import com.rsa.common.GUID;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedList;
import java.util.Map;

public class TokenPolicyHistory {
    private final Map<GUID, LinkedList<String>> history = new HashMap<GUID, LinkedList<String>>();

    public synchronized void addPinRecord(GUID owner, String pin, int size) {
        LinkedList<String> pins = history.computeIfAbsent(owner, k -> new LinkedList<String>());
        pins.addFirst(hash(owner, pin));
        while (pins.size() > size) {
            pins.removeLast();
        }
    }

    public synchronized boolean contains(GUID owner, String pin) {
        return history.containsKey(owner) && history.get(owner).contains(hash(owner, pin));
    }

    private static String hash(GUID owner, String pin) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest((owner.getTypedGuid() + ":" + pin).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
