package com.rsa.ucm.admin.data;

/**
 * Class holding the keys used by UCM for component display names.
 */
public class UCMConfigurationKeys 
{
	/** Access key used for the Identity Sources component. */
	public static final String ISComponentDisplayName = "ucm.admin.IdentitySources.ComponentDisplayName";

	/** Access key used for the Security Domains component. */
	public static final String SDComponentDisplayName = "ucm.admin.SecurityDomains.ComponentDisplayName";

	/** Access key used for the Groups component. */
	public static final String GroupComponentDisplayName = "ucm.admin.Groups.ComponentDisplayName";
}
