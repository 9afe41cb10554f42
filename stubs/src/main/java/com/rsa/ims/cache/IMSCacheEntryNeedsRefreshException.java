// Stand-in for the host's com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException: the entry is missing or flushed;
// it carries the stale content, if any.
package com.rsa.ims.cache;

public class IMSCacheEntryNeedsRefreshException extends Exception {
    private static final long serialVersionUID = 1L;
    private final Object cacheContent;

    public IMSCacheEntryNeedsRefreshException(String key, Object cacheContent) {
        super("Cache entry needs refresh: " + key);
        this.cacheContent = cacheContent;
    }

    public Object getCacheContent() {
        return cacheContent;
    }
}
