// Stand-in for the host's com.rsa.ims.cache.IMSCacheManager: an in-memory cache whose entries go stale after
// refreshPeriod seconds (never when it is negative, the default).
package com.rsa.ims.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IMSCacheManager {
    private final Map<String, Object[]> entries = new ConcurrentHashMap<String, Object[]>();
    private long refreshPeriod = -1;

    public void setRefreshPeriod(long seconds) {
        this.refreshPeriod = seconds;
    }

    /** The entry's value; a missing or stale entry must be put again (or the update cancelled). */
    public Object get(String key) throws IMSCacheEntryNeedsRefreshException {
        Object[] e = entries.get(key);
        if (e == null || refreshPeriod >= 0 && System.currentTimeMillis() - (Long) e[1] > refreshPeriod * 1000) {
            throw new IMSCacheEntryNeedsRefreshException(key);
        }
        return e[0];
    }

    public void put(String key, Object value) {
        entries.put(key, new Object[] { value, Long.valueOf(System.currentTimeMillis()) });
    }

    public void cancelUpdate(String key) {
    }
}
