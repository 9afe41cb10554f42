// Stand-in for the host's com.rsa.ims.common.UniqueIDGenerator: ids unique across the server's objects.
package com.rsa.ims.common;

import java.util.UUID;

public final class UniqueIDGenerator {
    private UniqueIDGenerator() {
    }

    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
