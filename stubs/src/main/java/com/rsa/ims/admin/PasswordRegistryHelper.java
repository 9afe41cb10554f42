// Stand-in for the host's com.rsa.ims.admin.PasswordRegistryHelper: the module only looks the helpers up
// (beans LDAPPasswordRegistryHelper and RSAPasswordRegistryHelper) and calls none of their members.
package com.rsa.ims.admin;

public class PasswordRegistryHelper {
}
