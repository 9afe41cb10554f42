/*
 * A localizable exception for failed processing. It either wraps another LocalizableException or
 * takes a message and key, with or without dynamic arguments (none by default).
 */
package com.rsa.ucm.common;

import com.rsa.common.LocalizableException;

public class ProcessingFailedException extends LocalizableException {

	private static final long serialVersionUID = 1325187939872323259L;

	public ProcessingFailedException(LocalizableException lae) {
		super(lae);
	}

	public ProcessingFailedException(String message, String messageKey) {
		super(message, messageKey, new Object[] {});
	}

	public ProcessingFailedException(String message, String messageKey,
			Object[] dynamicArguments) {
		super(message, messageKey, dynamicArguments);
	}
}
