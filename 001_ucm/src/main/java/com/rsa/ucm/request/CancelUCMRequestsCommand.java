/*
 * Command that cancels the pending requests listed in requests through the RequestHandler bean,
 * passing comments along. performExecute delegates to the nested Executive, which rejects a null
 * array and rethrows service exceptions in their command-layer forms. The command produces no
 * result beyond success or an exception.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.request.RequestHandler;

/**
 * This commands cancels a list of pending requests.
 */
public final class CancelUCMRequestsCommand extends TargetableCommand{
	private static final long serialVersionUID = 4603418597441641582L;
	
	/**
	 * Must be non-null by execution time. reset sets it back to null.
	 */
	private String[] requests;
	
	/**
	 * Not checked here; it is passed to cancelRequests as is, null included.
	 */
	private String comments;
	
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}
	
	 private static final class Executive
	    {
	        protected Executive() {
	        		//empty constructor
	        }
	        
	        public static void execute(CancelUCMRequestsCommand cmd) throws CommandException, SystemException{
	        	try{
	        		// The handler is looked up on every execution rather than held by the command.
	        		RequestHandler requestHandler = (RequestHandler) ComponentUtils.getBean("RequestHandler");
	        		// Only null is rejected; an empty array still reaches cancelRequests.
	        		if (cmd.requests == null)
						throw new InvalidArgumentException("Request object is not provided with values","INSUFFICIENT_DATA",new Object[]{new Object()});
	        		requestHandler.cancelRequests(cmd.requests, cmd.comments);
	        		
	        	}catch(com.rsa.ucm.common.ProcessingFailedException e){ 
	                // The unqualified name is the same-package ProcessingFailedException.
	                throw new ProcessingFailedException(e);
	            }catch (InsufficientPrivilegeException e){ 
	                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
	            }catch (DataNotFoundException e){ 
	                throw new com.rsa.command.exception.DataNotFoundException(e);
	            }catch (com.rsa.common.InvalidArgumentException e){ 
	                throw new com.rsa.command.exception.InvalidArgumentException(e);
	            }catch(LicenseException le){
	            	// License failures surface as UCMLicenseException.
	            	throw new UCMLicenseException(le);
	            }
	        	
	        }
	       
	 }
	
    /**
	 * Each time this command object is re-used, a call must be made to this
	 * method before any properties are populated.
	 * 
	 */
	public void reset() {
		// Only requests is cleared; comments keeps its value until it is set again.
		requests = null;	
	}

	/**
	 * @return the requests
	 */
	public String[] getRequests() {
		return requests;
	}

	/**
	 * @param requests the requests to set
	 */
	public void setRequests(String[] requests) {
		this.requests = requests;
	}

	/**
	 * @return the comments
	 */
	public String getComments() {
		return comments;
	}

	/**
	 * @param comments the comments to set
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}
}
