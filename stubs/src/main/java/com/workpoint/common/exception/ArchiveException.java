// Stands in for the Workpoint engine class com.workpoint.common.exception.ArchiveException.
package com.workpoint.common.exception;

/** The archive file holds something that is not a job. */
public class ArchiveException extends Exception {
	private static final long serialVersionUID = 1L;

	public ArchiveException(String message) {
		super(message);
	}
}
