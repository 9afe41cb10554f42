/*
 * Cancels a set of requests identified by strings and passes the caller's comments along. The
 * caller sets requests and, optionally, comments, and execution hands both to
 * RequestHandler.cancelRequests; nothing is returned to the caller. reset clears only requests, so
 * comments set earlier survive a reset and reach the next execution.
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

public final class CancelUCMRequestsCommand extends TargetableCommand {

    private static final long serialVersionUID = 4603418597441641582L;

    /**
     * Request identifiers, which must be non-null when execute runs; an empty array is not
     * rejected here.
     */
    private String[] requests;

    /**
     * Passed through unchanged, and nothing here checks it for null.
     */
    private String comments;

    protected void performExecute() throws CommandException, SystemException {
        CancelUCMRequestsCommand.Executive.execute(this);
    }

    public void reset() {
        requests = null;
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
         * Cancels the given requests with the given comments.
         * 
         * @param cmd
         *            the Command instance
         * @throws CommandException
         *             throws SystemException and InvalidArgumentException as a
         *             CommandException
         */
        public static void execute(CancelUCMRequestsCommand cmd)
                throws CommandException, SystemException {
            try {
            	RequestHandler requestHandler = (RequestHandler) ComponentUtils
                .getBean("RequestHandler");
                // Only a null array is refused here, and because the bean is looked up first, the
                // lookup runs even in that case.
                if (cmd.requests == null) {
                    throw new InvalidArgumentException(
                            "Request object is not provided with values",
                            "INSUFFICIENT_DATA", new Object[] { new Object() });
                }  

                requestHandler.cancelRequests(cmd.requests, cmd.comments);
            } catch (com.rsa.ucm.common.ProcessingFailedException e) {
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
