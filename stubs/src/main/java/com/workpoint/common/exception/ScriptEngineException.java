// Stands in for the Workpoint engine class com.workpoint.common.exception.ScriptEngineException.
package com.workpoint.common.exception;

import java.rmi.RemoteException;

/** A script (call-back) failed; the inherited public field detail holds what it threw. */
public class ScriptEngineException extends RemoteException {
	private static final long serialVersionUID = 1L;

	public ScriptEngineException(String message, Throwable detail) {
		super(message, detail);
	}
}
