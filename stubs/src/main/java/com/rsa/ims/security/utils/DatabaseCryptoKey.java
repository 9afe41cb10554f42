// Stand-in for the host's com.rsa.ims.security.utils.DatabaseCryptoKey: the key for sensitive stored values.
// The module declares a field of this type and never sets it.
package com.rsa.ims.security.utils;

public class DatabaseCryptoKey {
}
