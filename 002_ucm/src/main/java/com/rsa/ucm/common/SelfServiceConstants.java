package com.rsa.ucm.common;

import java.text.DateFormat;

/**
 * Constants of the self-service parts.
 */
public class SelfServiceConstants {

	/** DateFormat style of the date in lists. */
	public static final int listDateFormat = DateFormat.SHORT;

	/** DateFormat style of the time in lists. */
	public static final int listTimeFormat = DateFormat.SHORT;
}
