// Stand-in for the host's com.rsa.ims.cache.IMSCacheManager: an in-memory cache. A missing or flushed entry must
// be refreshed by the caller (get throws, with the stale content); put stores a fresh one.
package com.rsa.ims.cache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class IMSCacheManager {
    private final Map<String, Object> entries = new ConcurrentHashMap<String, Object>();
    private final Set<String> stale = ConcurrentHashMap.newKeySet();

    public Object get(String key) throws IMSCacheEntryNeedsRefreshException {
        Object content = entries.get(key);
        if (content == null || stale.contains(key)) {
            throw new IMSCacheEntryNeedsRefreshException(key, content);
        }
        return content;
    }

    public void put(String key, Object content) {
        if (content == null) {
            entries.remove(key);
        } else {
            entries.put(key, content);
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
