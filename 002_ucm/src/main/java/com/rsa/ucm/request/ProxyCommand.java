/*
 * Runs another command under the IMS proxy subject, but only after a configuration check lets it
 * through. performExecute passes the work to the nested Executive. Executive first asks the
 * UCMConfiguration bean, as the proxy subject, whether the wrapped command is rejected. If it is
 * not, Executive executes that command against a shared local target under the same subject. Call
 * setTargetableCommand before execution; copyResult takes the wrapped command from the executed
 * proxy, so its results can be read through getTargetableCommand afterwards.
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

public final class ProxyCommand
    extends TargetableCommand
{

	private static final long serialVersionUID = 6183004153053122263L;
	/**
	 * Static, so every ProxyCommand shares it; wrapped commands run against this local target, not
	 * the target the proxy itself was executed on.
	 */
	private static CommandTarget ct = new LocalTarget();
    private TargetableCommand targetableCommand;

    public void execute()
        throws CommandException, SystemException
    {
        super.execute();
    }

    protected void performExecute()
        throws CommandException, SystemException
    {
        Executive.execute(this);
    }

    public void reset()
    {
        targetableCommand = null;
    }

    public TargetableCommand getTargetableCommand()
    {
        return targetableCommand;
    }

    public void setTargetableCommand(TargetableCommand targetableCommand)
    {
        this.targetableCommand = targetableCommand;
    }

    protected void copyResult(TargetableCommand command)
        throws SystemException
    {
        targetableCommand = ((ProxyCommand)command).getTargetableCommand();
    }

    public void execute(CommandTarget target)
        throws CommandException, SystemException
    {
        super.execute(target);
    }

   
    protected byte getTxOption()
    {
        return 0;
    }

    
    protected byte getCmdCategory()
    {
        return 66;
    }

    private static final class Executive
    {

        public static void execute(final ProxyCommand command)
            throws CommandException, SystemException
        {
            Boolean flag = Boolean.FALSE;
            Object placeholder = null;
            // Read once and captured by both privileged actions, so the command that is checked is
            // the same one that runs.
            final TargetableCommand targetCmd = command.getTargetableCommand();
            Subject subject;
            Boolean rejected;
            try
            {
                // The configuration check and the wrapped command both run as the IMS proxy subject
                subject = ((IMSProxy)ComponentUtils.getBean(IMSProxy.BEAN_NAME)).getSubject();
                // Here true means the configuration rejects the command; false lets it run.
                rejected = (Boolean)SecurityContext.doAs(subject, new PrivilegedExceptionAction() {

                    public Boolean run()
                        throws InvalidArgumentException, DataNotFoundException
                    {
                        return ((UCMConfiguration)ComponentUtils.getBean("UCMConfiguration")).checkProxyCommandConfiguration(targetCmd);
                    }

                });
            }
            catch(InvalidArgumentException e)
            {
                throw new com.rsa.command.exception.InvalidArgumentException(e);
            }
            catch(DataNotFoundException e)
            {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            }
            catch(Exception e)
            {
                // Any other failure from the bean lookups or doAs, including unexpected ones, is
                // reported as a SystemException.
                throw new SystemException(e);
            }
            // A rejected command stops here with code INVALID_COMMAND, before any part of it has
            // executed.
            if(rejected.booleanValue())
                throw new com.rsa.command.exception.InvalidArgumentException("Targetable Command cannot be executed", "INVALID_COMMAND", new Object[] {
                   
                });

            try {
				// Second doAs under the same subject; the results stay on targetCmd, which is the
				// object the caller later reads through getTargetableCommand.
				SecurityContext.doAs(subject, new PrivilegedExceptionAction() {

					public Object run() throws CommandException {
						targetCmd.execute(ct);
						return null;
					}

				});
			} catch (CommandException e) {
				// A CommandException thrown by doAs is rethrown unchanged, so callers see the
				// wrapped command's own error; anything else is wrapped as a SystemException.
				throw e;
			} catch (Exception e) {
				throw new SystemException(e);
			}
        }

        protected Executive()
        {
        }
    }

}
