/*
 * Completes the workitems of many requests in one call and reports how many were completed. The
 * caller sets requests, comments and completionOption, and execution passes all three to
 * RequestHandler.completeWorkitems. The returned count is stored in noOfCompletedRequests, which
 * copyResult transfers from another instance and getNoOfCompletedRequests exposes. reset clears
 * only requests, so comments, the completion option and the last count keep their values.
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

public final class CompleteWorkitemsCommand extends TargetableCommand {

    private static final long serialVersionUID = -5269406583883057190L;

    private String[] requests;

    private String comments;

    /**
     * Passed through unchanged; no range is checked here, and it is 0 if never set.
     */
    private int completionOption;

    /**
     * Starts at 0 and changes only through a successful execute, copyResult or the setter.
     */
    private int noOfCompletedRequests = 0;

    protected void performExecute() throws CommandException, SystemException {
        CompleteWorkitemsCommand.Executive.execute(this);
    }

    public void reset() {
        requests = null;
    }

    public int getNoOfCompletedRequests() {
        return noOfCompletedRequests;
    }

    public String[] getRequests() {
        return requests;
    }

    public void setRequests(String[] requests) {
        this.requests = requests;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public int getCompletionOption() {
        return completionOption;
    }

    public void setCompletionOption(int completionOption) {
        this.completionOption = completionOption;
    }

    protected void copyResult(TargetableCommand workflowCmd) {
        // The cast throws ClassCastException if the other command is of a different class.
        noOfCompletedRequests = ((CompleteWorkitemsCommand) workflowCmd)
                .getNoOfCompletedRequests();
    }

    public void setNoOfCompletedRequests(int noOfCompletedRequests) {
        this.noOfCompletedRequests = noOfCompletedRequests;
    }

    /**
     * This is the private class which performs all task for executing the
     * command.
     */
    private static final class Executive {
        /**
         * Constructor for Executive.
         */
        protected Executive() {

        }

        /**
         * Completes the workitems of the given requests and stores how many
         * were completed.
         * 
         * @param cmd
         *            the Command instance
         * @throws CommandException
         *             throws SystemException and InvalidArgumentException as a
         *             CommandException
         */
        public static void execute(CompleteWorkitemsCommand cmd)
                throws CommandException, SystemException {
            try {
            	RequestHandler requestHandler = (RequestHandler) ComponentUtils
                .getBean("RequestHandler");
                // Only a null array is refused, and the bean lookup before this check still runs;
                // an empty array goes on to the handler.
                if (cmd.requests == null) {
                    throw new InvalidArgumentException(
                            "Request object is not provided with values",
                            "INSUFFICIENT_DATA", new Object[] { new Object() });
                }
                // The assignment happens only after completeWorkitems returns, so an exception
                // from the handler leaves the earlier count in place.
                cmd.noOfCompletedRequests = requestHandler.completeWorkitems(cmd.requests, cmd.comments,
                        cmd.completionOption);
                
            } catch (com.rsa.ucm.common.ProcessingFailedException e) {
                // Each component-level failure leaves as its command-layer counterpart, and
                // ProcessingFailedException here is this package's class.
                throw new ProcessingFailedException(e);
			} catch (InsufficientPrivilegeException e) {
			         throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
			} catch (DataNotFoundException e) {
			         throw new com.rsa.command.exception.DataNotFoundException(e);
			} catch (com.rsa.common.InvalidArgumentException e) {
			        throw new com.rsa.command.exception.InvalidArgumentException(e);
			} catch (LicenseException e) {
			        throw new UCMLicenseException(e);
                
            }
        }
    }

}
