/*
 * A localizable exception built in one of two ways: from a message and message key with no
 * arguments, or around another Throwable that is kept only in detail and returned by getDetail.
 */
package com.rsa.ucm.common;

import com.rsa.common.LocalizableException;

public class WorkflowException extends LocalizableException
{
	private static final long serialVersionUID = 1325187939872323259L;
	private Throwable detail; 
    
    public WorkflowException(String msg, String msgKey) {
        super(msg, msgKey, new Object[0]);
    }
    
    public WorkflowException(Throwable detail) { 
        this.detail = detail; 
    } 
    
    public Throwable getDetail() { 
        return detail; 
    }
}
