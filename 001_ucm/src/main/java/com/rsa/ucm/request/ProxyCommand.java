/*
 * Runs another TargetableCommand under a proxy identity. It first takes a Subject from the
 * IMSProxy bean and, as that subject, asks UCMConfiguration whether the wrapped command may be
 * proxied. If so, it executes the wrapped command against a shared LocalTarget under the same
 * subject. A true answer from the check stops the run before the wrapped command executes.
 * copyResult copies the wrapped command reference across, so its results can be read through
 * getTargetableCommand.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.LocalTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.common.IMSProxy;

import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

public final class ProxyCommand extends TargetableCommand {

	private static final long serialVersionUID = 6183004153053122263L;
	
	/**
	 * Static, so every ProxyCommand runs its wrapped command through this one local target.
	 */
	private static CommandTarget ct = new LocalTarget();
	
	private TargetableCommand targetableCommand;

	@Override
	public void execute() throws CommandException, SystemException {
		super.execute();
	}

	@Override
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	private final static class Executive {

		protected Executive(){
		}

		public static void execute(final ProxyCommand cmd)
				throws CommandException, SystemException {

			//validate targeted command information
			Boolean isNotConfigured = Boolean.FALSE;
			// Declared outside the try so the execution step below runs under the same subject
			// used for the check.
			Subject proxySub = null;
			final TargetableCommand targetCmd = cmd.getTargetableCommand();
			try {
				IMSProxy proxy = (IMSProxy) ComponentUtils
						.getBean(IMSProxy.BEAN_NAME);
				proxySub = proxy.getSubject();
				// The check's result is cast to Boolean; a true value means the command must not
				// run.
				isNotConfigured = (Boolean) SecurityContext.doAs(proxySub,
						new PrivilegedExceptionAction<Object>() {

							public Object run() throws InvalidArgumentException, DataNotFoundException {
								UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils
										.getBean("UCMConfiguration");
								return ucmConfig
										.checkProxyCommandConfiguration(targetCmd);
							}

						});
			}catch(InvalidArgumentException iae) {
				throw new com.rsa.command.exception.InvalidArgumentException(iae);
			}catch(DataNotFoundException dnfe) {
				throw new com.rsa.command.exception.DataNotFoundException(dnfe);
			}
			catch (Exception e) {
				// Any other failure becomes a SystemException, including failure to look up a bean
				// or to cast the check's result.
				throw new SystemException(e);
			}
			// A command that failed the check is reported as an invalid argument with code
			// INVALID_COMMAND, and nothing is executed.
			if (isNotConfigured) {
				throw new com.rsa.command.exception.InvalidArgumentException("Targetable Command cannot be executed", "INVALID_COMMAND", new Object[] {});
			}
			//perform actual execution
			try {
				SecurityContext.doAs(proxySub,
						new PrivilegedExceptionAction<Object>() {

					@Override
					public Object run() throws CommandException {
						// Runs inside doAs so the wrapped command sees proxySub as the caller, not
						// the original caller.
						targetCmd.execute(ct);
						return null;
					}

				}); 
			} 			catch (CommandException ce) {
				// A CommandException is rethrown as is, so callers get the wrapped command's own
				// error. Every other exception becomes a SystemException.
				throw ce;
			} catch (Exception e) {
				throw new SystemException(e);
			}
		}
	}

	@Override
	public void reset() {
		targetableCommand = null;
	}
	
	public TargetableCommand getTargetableCommand() {
		return targetableCommand;
	}

	public void setTargetableCommand(TargetableCommand targetableCommand) {
		this.targetableCommand = targetableCommand;
	}
	
	@Override
	protected void copyResult(TargetableCommand tc) throws SystemException {
		// tc must be a ProxyCommand; only the wrapped command reference is taken over.
		ProxyCommand proxyCmd = (ProxyCommand) tc;
		this.targetableCommand = proxyCmd.getTargetableCommand();
	}
	
	@Override
	public void execute(CommandTarget target) throws CommandException,
			SystemException {
		super.execute(target);
	}

	@Override
	protected byte getTxOption() {
		return 0;
	}

	@Override
	protected byte getCmdCategory() {
		return 66;
	}

	
}
