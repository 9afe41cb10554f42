// Stand-in for the host's com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException: the entry is missing or stale.
package com.rsa.ims.cache;

public class IMSCacheEntryNeedsRefreshException extends Exception {
    private static final long serialVersionUID = 1L;

    public IMSCacheEntryNeedsRefreshException(String key) {
        super("Cache entry needs refresh: " + key);
    }
}
