// Stand-in for the host's com.rsa.ims.logging.auditsys.AuditContext: the audit details of the current thread's call.
package com.rsa.ims.logging.auditsys;

import java.util.EnumMap;
import java.util.Map;

public final class AuditContext {
    public enum Key { USER_DETAILS, CLIENT_ADDRESS }

    private static final ThreadLocal<Map<Key, Object>> VALUES = ThreadLocal.withInitial(() -> new EnumMap<Key, Object>(Key.class));

    private AuditContext() {
    }

    public static Object getValue(Key key) {
        return VALUES.get().get(key);
    }

    public static void setValue(Key key, Object value) {
        VALUES.get().put(key, value);
    }
}
