// Stand-in for the host's com.rsa.ims.cache.IMSCacheManager: an in-memory cache. A missing, flushed or expired entry
// must be refreshed by the caller (get throws, with the stale content); put stores a fresh one. Entries expire after
// the refresh period (in seconds; never when it is negative, the default).
package com.rsa.ims.cache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class IMSCacheManager {
    private final Map<String, Object> entries = new ConcurrentHashMap<String, Object>();
    private final Set<String> stale = ConcurrentHashMap.newKeySet();
    private final Map<String, Long> stored = new ConcurrentHashMap<String, Long>();
    private long refreshPeriod = -1;

    public void setRefreshPeriod(long seconds) {
        this.refreshPeriod = seconds;
    }

    public Object get(String key) throws IMSCacheEntryNeedsRefreshException {
        Object content = entries.get(key);
        boolean expired = refreshPeriod >= 0 && System.currentTimeMillis() - stored.getOrDefault(key, 0L) >= refreshPeriod * 1000;
        if (content == null || stale.contains(key) || expired) {
            throw new IMSCacheEntryNeedsRefreshException(key, content);
        }
        return content;
    }

    public void put(String key, Object content) {
        if (content == null) {
            entries.remove(key);
        } else {
            entries.put(key, content);
            stored.put(key, System.currentTimeMillis());
        }
        stale.remove(key);
    }

    /** Stores the entry; the groups are not kept, nothing flushes by group. */
    public void put(String key, Object content, String[] groups) {
        put(key, content);
    }

    /** Ends a refresh that failed: the entry stays as it was. */
    public void cancelUpdate(String key) {
    }

    public void flushEntry(String key) {
        stale.add(key);
    }
}
