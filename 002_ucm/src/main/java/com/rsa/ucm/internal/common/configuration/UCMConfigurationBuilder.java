/*
 * Loads the "ucm" configuration subtree for the current home instance through the given
 * configuration service, and names its cache entry as the instance ID, a dot, then "ucm".
 */
package com.rsa.ucm.internal.common.configuration;

import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.configuration.ConfigurationBuilder;
import com.rsa.ims.configuration.ConfigurationService;

/**
 * Builds the UCM configuration.
 */
public class UCMConfigurationBuilder implements ConfigurationBuilder
{
    public static final String TOP_LEVEL = "ucm";

    public Object buildConfiguration(ConfigurationService cs) throws Exception
    {
        return cs.getConfiguration(HomeInstanceID.get().toString(),TOP_LEVEL);
    }

    private String cacheKey = null;

    public java.lang.String getCacheKey()
    {
        // Built on the first call; later calls reuse that string.
        if (cacheKey == null)
        {
            cacheKey = (new StringBuilder()).append(HomeInstanceID.get().toString()).append(".").append(TOP_LEVEL).toString();
        }
        return cacheKey;
    }



}
