package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.admin.data.UCMIdentitySourceDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.UCMIdentitySource;

/**
 * Lookup a UCM identity source.
 */
public final class LookupUCMIdentitySourceCommand extends TargetableCommand {
    private static final long serialVersionUID = 0L;

    private String identitySourceID;

    private UCMIdentitySourceDTO identitySource;

    /**
     * @see com.rsa.command.Command#performExecute()
     */
    protected void performExecute() throws InvalidArgumentException,
        SystemException, UCMLicenseException, CommandException {
        Executive.execute(this);
    }

    /**
     * @see com.rsa.command.TargetableCommand#getTxOption()
     */
    protected byte getTxOption() {
        return 0;
    }

    /**
     * @see com.rsa.command.TargetableCommand#getCmdCategory()
     */
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * @return the identitySourceID
     */
    public String getIdentitySourceID() {
        return identitySourceID;
    }

    /**
     * @return the identitySource
     */
    public UCMIdentitySourceDTO getIdentitySource() {
        return identitySource;
    }

    /**
     * {@inheritDoc}
     */
    public void reset() {
        // Clears both the result and the input ID.
        this.identitySource = null;
        this.identitySourceID = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void copyResult(TargetableCommand tc) {
        LookupUCMIdentitySourceCommand result =
            (LookupUCMIdentitySourceCommand) tc;

        // Only the looked-up identity source is copied back, not the ID.
        this.identitySource = result.getIdentitySource();
    }

    /**
     * @param identitySourceID
     *     The identitySourceID to set.
     */
    public void setIdentitySourceID(String identitySourceID) {
        this.identitySourceID = identitySourceID;
    }

    /**
     * @param identitySource
     *     The identitySource to set.
     */
    public void setIdentitySource(UCMIdentitySourceDTO identitySource) {
        this.identitySource = identitySource;
    }

    /**
     * Contains the delegated Executive logic for the parent.
     */
    private static final class Executive {

        /**
         * Default constructor.
         */
        protected Executive() {
            super();
        }

        /**
         * Handles execution of the parent command.
         * @param cmd - parent command object.
         * @throws InvalidArgumentException - parameters are incorrect.
         * @throws SystemException - on unexpected failures.
         */
        public static void execute(
            LookupUCMIdentitySourceCommand cmd)
            throws InvalidArgumentException, CommandException, SystemException,
            UCMLicenseException {
            // The steps run in order: null check, GUID parse, lookup, conversion. identitySource
            // is assigned only at the last step, so a failure at any earlier step leaves its
            // previous value in place.
            try {
                GUID identitySourceGUID = null;

                // ensure that the identitySourceID attribute was set
                if (cmd.identitySourceID == null) {
                    throw new DataNotFoundException(
                        new com.rsa.common.DataNotFoundException(
                        "Identity source ID not found", "DATA_NOT_FOUND"));
                }

                // get the GUID from the identitySourceID attribute
                identitySourceGUID = GUID.parse(cmd.identitySourceID);

                // access the ucm configuration
                final UCMConfiguration ucmConfig =
                    (UCMConfiguration)ComponentUtils.getBean("UCMConfiguration");

                // look up the identity source
                final UCMIdentitySource bizDTO =
                    ucmConfig.lookupUCMIdentitySource(identitySourceGUID);

                // convert the result back up to the client layer
                cmd.identitySource = AdminConverter.convert(bizDTO);
            } catch (GUID.UnknownGUIDTypeException e) {
                // A string that GUID.parse cannot classify is reported as INVALID_GUID. The
                // original exception is not attached as the cause.
                throw new InvalidArgumentException(
                    "Bad GUID supplied.",
                    "INVALID_GUID",  new Object[] {new Object()});
            } catch (LicenseException le) {
                // License failures keep their own type. Every other exception is wrapped in
                // SystemException.
                throw new UCMLicenseException(le);
            } catch (Exception e) {
                throw new SystemException(e);
            }
        }
    }
}
