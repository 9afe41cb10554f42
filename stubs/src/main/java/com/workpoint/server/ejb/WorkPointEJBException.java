// Stands in for the Workpoint engine class com.workpoint.server.ejb.WorkPointEJBException.
package com.workpoint.server.ejb;

/** Any failure of an engine call; getOriginal() is the underlying exception, if any. */
public class WorkPointEJBException extends Exception {
	private static final long serialVersionUID = 1L;
	private final Throwable original;

	public WorkPointEJBException(String message) {
		this(message, null);
	}

	public WorkPointEJBException(String message, Throwable original) {
		super(message, original);
		this.original = original;
	}

	public Throwable getOriginal() {
		return original;
	}
}
