/*
 * Wraps the common-layer ProcessingFailedException in a CommandException, so it can leave command
 * execution.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;

public class ProcessingFailedException extends CommandException {

	private static final long serialVersionUID = -8596075704298555486L;
	
	public ProcessingFailedException(com.rsa.ucm.common.ProcessingFailedException pfe){
		super(pfe);
	}
}
