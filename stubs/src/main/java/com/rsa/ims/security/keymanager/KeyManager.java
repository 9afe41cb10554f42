// Stand-in for the host's com.rsa.ims.security.keymanager.KeyManager: the server's secret keys.
package com.rsa.ims.security.keymanager;

public class KeyManager {
}
