/*
 * A localizable workflow error. It is built from a message and key, or it holds another Throwable,
 * which it exposes through getDetail.
 */
package com.rsa.ucm.common;

import com.rsa.common.LocalizableException;

public class WorkflowException extends LocalizableException {

	private static final long serialVersionUID = 1325187939872323259L;

	public WorkflowException(String message, String messageKey) {
		super(message, messageKey, new Object[] {});
	}

	public WorkflowException(Throwable exception) {
		super();
		// The no-argument super constructor is used here, so the wrapped throwable is reachable
		// only through detail.
		this.detail = exception;
	}

	private Throwable detail;

	public Throwable getDetail() {
		return detail;
	}
}
