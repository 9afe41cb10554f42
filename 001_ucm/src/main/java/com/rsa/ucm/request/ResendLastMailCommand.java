/*
 * Carries an email-history record and a comment string to the bean registered as
 * "UCMEmailHistroyAdministration" and asks it to resend the last mail. Callers set both fields
 * through the setters, then run the command. performExecute hands this instance to the nested
 * Executive, which converts the DTO with UCMEmailHistoryConverter before making the call. License
 * and missing-data failures are mapped to command-layer exceptions.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.request.UCMEmailHistroyAdministration;
import com.rsa.ucm.request.data.UCMEmailHistoryDTO;

public class ResendLastMailCommand extends TargetableCommand {
	private static final long serialVersionUID = 7092276533787872907L;
	private UCMEmailHistoryDTO ucmEmailHistory;

	private String comments;

	/*
	 * (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	private static final class Executive {
		protected Executive() {

		}

		public static void execute(ResendLastMailCommand cmd) throws CommandException, SystemException {
			try {
				UCMEmailHistroyAdministration emailHistoryAdmin = (UCMEmailHistroyAdministration) ComponentUtils
						.getBean("UCMEmailHistroyAdministration");

				// A null history DTO converts to null and is passed on as null, and comments may
				// be null too; this class checks neither field before the call.
				emailHistoryAdmin.resendLastMail(UCMEmailHistoryConverter.convert(cmd.ucmEmailHistory), cmd.comments);
			} catch (LicenseException le) {
				throw new UCMLicenseException(le);
			} catch (DataNotFoundException e) {
				// The common-package DataNotFoundException is wrapped in the command-package
				// exception of the same name, so callers see only the command-layer type.
				throw new com.rsa.command.exception.DataNotFoundException(e);
			}
		}
	} // closing brace for Executive class

	/**
	 * Clears both inputs so the instance can be reused; a later run without setters would send
	 * null for both.
	 */
	public void reset() {
		ucmEmailHistory = null;
		comments = null;
	}

	public void setUCMEmailHistory(UCMEmailHistoryDTO ucmEmailHistory) {
		this.ucmEmailHistory = ucmEmailHistory;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public UCMEmailHistoryDTO getUCMEmailHistory() {
		return ucmEmailHistory;
	}

	public String getComments() {
		return comments;
	}

}
