/*
 * Command that completes the work items of the requests listed in requests through the
 * RequestHandler bean. It passes comments and completionOption on unchanged and records how many
 * items the handler reports as completed. The nested Executive does the work and rethrows service
 * exceptions in command-layer form, and copyResult carries only that count over from another
 * executed instance.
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
 * This command completes the work items of a list of requests and reports
 * how many were completed.
 */

public final class CompleteWorkitemsCommand extends TargetableCommand {
	private static final long serialVersionUID = -5269406583883057190L;
	
	private String[] requests;
	
	private String comments;
	
	/**
	 * Defaults to 0 when never set. Its meaning is left to completeWorkitems.
	 */
	private int completionOption;
	
	/**
	 * Starts at 0 and is written only by a successful handler call or through the setter, so a
	 * failed execution leaves the earlier value in place.
	 */
	private int noOfCompletedRequests = 0;
	
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}
	
	 private static final class Executive
	    {
	        protected Executive() {
	        		//empty constructor
	        }
	        
	        public static void execute(CompleteWorkitemsCommand cmd) throws CommandException, SystemException{
	        	try{
	        		RequestHandler requestHandler = (RequestHandler) ComponentUtils.getBean("RequestHandler");
	        		// Only null is rejected; an empty array is passed on to the handler.
	        		if (cmd.requests == null)
						throw new InvalidArgumentException("Request object is not provided with values","INSUFFICIENT_DATA",new Object[]{new Object()});
	        		 
	        		// Stores the handler's return value. For example, three request entries with a
	        		// reported count of 2 make getNoOfCompletedRequests return 2.
	        		cmd.noOfCompletedRequests = requestHandler.completeWorkitems(cmd.requests, cmd.comments, cmd.completionOption);
	        	}catch(com.rsa.ucm.common.ProcessingFailedException e){ 
	                // The same-package ProcessingFailedException wraps the common one.
	                throw new ProcessingFailedException(e);
	            }catch (InsufficientPrivilegeException e){ 
	                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
	            }catch (DataNotFoundException e){ 
	                throw new com.rsa.command.exception.DataNotFoundException(e);
	            }catch (com.rsa.common.InvalidArgumentException e){ 
	                throw new com.rsa.command.exception.InvalidArgumentException(e);
	            }catch(LicenseException le){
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
			// Only requests is cleared; comments, completionOption and the completed count keep
			// their values.
			requests = null;	
		}
	
	
		public int getNoOfCompletedRequests() {
			return noOfCompletedRequests;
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
		/**
		 * @return the completionOption
		 */
		public int getCompletionOption() {
			return completionOption;
		}
		/**
		 * @param completionOption the completionOption to set
		 */
		public void setCompletionOption(int completionOption) {
			this.completionOption = completionOption;
		}
		
		protected void copyResult(TargetableCommand tc) {
			CompleteWorkitemsCommand result = (CompleteWorkitemsCommand)tc;
			// Copies the count alone; requests and comments on this instance are left as they are.
			noOfCompletedRequests = result.getNoOfCompletedRequests();
			
		}
		
		public void setNoOfCompletedRequests(int noOfCompletedRequests){
			this.noOfCompletedRequests = noOfCompletedRequests;
		}
}
