package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.request.RequestHandler;
import com.rsa.ucm.request.data.UCMAttributeDTO;
import com.rsa.ucm.request.data.UCMRequestDTO;
import com.rsa.ucm.ssointegration.data.UCMAttribute;

/**
 * <code>SearchUCMRequestsByAttributeCommand</code> retrieves all the 
 * UCM requests that have the given attribute/value pairs.
 *
 */
public final class SearchUCMRequestsByAttributeCommand extends TargetableCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Output of the search. It stays null until Executive.execute assigns it, and reset clears it
     * so a reused command starts with no result.
     */
    private UCMRequestDTO[] ucmRequests;
    /**
     * Must be non-empty before execution. GUID.parse turns it into the id passed to the search,
     * and a value it cannot parse ends as INVALID_GUID.
     */
    private String principalGuid = null;
    /**
     * At least one attribute is required, because isReadyToCallExecute rejects both a null and an
     * empty array.
     */
    private UCMAttributeDTO[] ucmAttributes = null;

    /**
     * {@inheritDoc}
     *
     * @throws CommandException A generic Command framework exception.
     * @throws SystemException  A system wide error.
     */
    protected void performExecute()
            throws CommandException, SystemException,
            UCMLicenseException, InsufficientPrivilegeException,
            InvalidArgumentException {
        // All logic sits in the private Executive. Checked exceptions thrown there propagate
        // unchanged to the framework.
        Executive.execute(this);
    }

    /**
     * Used by Command framework to reset the member variables to default
     * values, so that the command object can be reused for subsequence command
     * executions.
     */
    public void reset() {
        ucmRequests = null;
        principalGuid = null;
        ucmAttributes = null;
    }

    /**
     * {@inheritDoc}
     *
     * @param command The command from which the result should be copied.
     */
    protected void copyResult(final TargetableCommand command) {
        // Only the result array reference is taken from the executed command, and this command's
        // inputs are left as they were. A command of another type fails the cast with
        // ClassCastException.
        ucmRequests =
            ((SearchUCMRequestsByAttributeCommand) command).getUcmRequests();
    }

    /**
     * {@inheritDoc}
     *
     * @return The flag indicating the readiness of the member variables of the
     *         command for command execution.
     */
    protected boolean isReadyToCallExecute() {
        boolean isReady = true;

        // The guid is checked first. A null or empty guid, or a null or empty attribute array,
        // makes the command not ready.
        if (principalGuid == null || principalGuid.equals("")) {
            isReady = false;
        } else if (ucmAttributes == null || ucmAttributes.length <= 0) {
            isReady = false;
        }
        return isReady;
    }

    /**
     * Get the UCM requests.
     * 
     * @return an array of ucmRequests
     */
    public UCMRequestDTO[] getUcmRequests() {
        return ucmRequests;
    }

    /**
     * sets the UCM requests.
     * @param ucmRequests an array of ucmRequest objects
     */
    public void setUcmRequests(UCMRequestDTO[] ucmRequests) {
        this.ucmRequests = ucmRequests;
    }

    public String getPrincipalGuid() {
        return principalGuid;
    }

    public void setPrincipalGuid(final String principalGuid) {
        this.principalGuid = principalGuid;
    }

    public UCMAttributeDTO[] getUcmAttributes() {
        return ucmAttributes;
    }

    public void setUcmAttributes(final UCMAttributeDTO[] ucmAttributes) {
        this.ucmAttributes = ucmAttributes;
    }

    /**
     * {@inheritDoc}
     *
     * @return The <code>Command</code> framework defined flag specifying
     *         the transaction requirements for this <code>Command</code>.
     */
    protected byte getTxOption() {
        return 0;
    }

    /**
     * {@inheritDoc}
     *
     * @return The <code>Command</code> framework defined manage command
     *         category.
     */
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * Keep the command execution logic in an inner-class, instead of putting it
     * in the <code>performExecute</code> method of the enclosing class. This
     * will protect the algorithm from being overriden by another subclass of
     * <code>TargetableCommand</code>, which is not allowed. 
     *
     */
    private static final class Executive {

        /**
         * Hidden constructor to prevent accidental instantiation of this class.
         */
        protected Executive() {
            // Empty method, just to have constructor explicitly defined.
        }

        /**
         * Executes this command. This method invokes the corresponding IMS
         * layer and returns the output returned by it. 
         * 
         * @throws CommandException A Command Framework Exception.
         * @throws UCMLicenseException An UCM license exception.
         * @throws InsufficientPrivilegeException InsufficientPrivilegeException.
         * @throws InvalidArgumentException if an invalid argument is passed.
         * @throws SystemException A System Error.
         */
        public static void execute(final SearchUCMRequestsByAttributeCommand
                                        target)
            throws CommandException, SystemException,
            UCMLicenseException, InsufficientPrivilegeException,
                        InvalidArgumentException {
            try {
                RequestHandler requestHandler =
                        (RequestHandler) ComponentUtils.getBean("RequestHandler");

                // Attributes are converted before the guid is parsed, so conversion runs even when
                // the guid later proves invalid.
                UCMAttribute[] attributes =
                    RequestManagementConverter.convert(
                        target.ucmAttributes);

                target.ucmRequests =
                    RequestManagementConverter.convert(
                        requestHandler.searchByAttributeValue(
                            GUID.parse(target.principalGuid).getId(),
                            attributes));
            } catch (LicenseException e) {
                throw new UCMLicenseException(e);
            } catch (
                    com.rsa.common.InsufficientPrivilegeException
                                              e) {
                throw new InsufficientPrivilegeException(e);
            } catch (GUID.UnknownGUIDTypeException e) {
                // The parse failure's message is not carried over. Callers get only this fixed
                // text and the INVALID_GUID key.
                throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID",
                        new Object[0]);
            } catch (DataNotFoundException e) {
                // Rethrown as the command-layer class of the same name, which is why the package
                // is spelled out here.
                throw new com.rsa.command.exception
                            .DataNotFoundException(e);
            }
        } // End of static method execute().
    } // End of static class SearchUCMRequestsByAttributeCommand.Executive
} // End of class SearchUCMRequestsByAttributeCommand
