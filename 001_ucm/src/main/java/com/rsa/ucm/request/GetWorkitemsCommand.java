/*
 * Searches work items within a security domain using basic, extended and status filters and a
 * result limit, and returns them as request DTOs. It follows GetUCMRequestsCommand step for step:
 * setters fill the inputs, and isReadyToCallExecute wants a domain and a positive limit. Executive
 * checks the domain and status filter, calls RequestHandler.getUCMRequests with true as the first
 * argument and converts the result. copyResult copies the found DTOs, and reset restores the
 * declared defaults.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.request.RequestHandler;
import com.rsa.ucm.request.data.UCMRequestDTO;
import com.rsa.ucm.ssointegration.data.UCMRequest;

/**
 * 
 * Command to retrieve workitems based on search filter parameters
 */

public final class GetWorkitemsCommand extends TargetableCommand
{

    private static final long serialVersionUID = -8006407851648376255L;

    /**
     * The result array; filled by Executive after a search or by setUcmRequest.
     */
    private UCMRequestDTO[] ucmRequest;
    private Filter basicFilter = Filter.empty();
    private Filter extendedFilter = Filter.empty();
    private String identitySourceID;
    private String securityDomainID;
    /**
     * Empty by default, and an empty status filter makes execution fail with
     * SEARCH_FILTER_REQUIRED, so a caller has to set one before executing.
     */
    private Filter statusFilter = Filter.empty();
    /**
     * 0 by default; a positive value is needed before isReadyToCallExecute returns true.
     */
    private int limit = 0;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    private static final class Executive {
        protected Executive() {
        }

        public static void execute(GetWorkitemsCommand cmd ) throws CommandException, SystemException {
            try {
                // Rejects null, text that trims to empty and the exact text "null"; " null " with
                // spaces still passes, since only the untrimmed value is compared with "null".
                if ((cmd.securityDomainID == null) || cmd.securityDomainID.toString().trim().equals("") || cmd.securityDomainID.equals("null")) {
                    throw new InvalidArgumentException("Security Domain GUID is required for searching request", "SEARCH_MISSING_SECURITY_DOMAIN", new Object[0]);
                }
                if (cmd.statusFilter.checkEmpty()) {
                    throw new InvalidArgumentException("Filter criteria has to be set for searching either active or inactive requests", "SEARCH_FILTER_REQUIRED", new Object[0]);
                }

                RequestHandler requestHandler = (RequestHandler) ComponentUtils.getBean("RequestHandler");

                // The only difference from GetUCMRequestsCommand's search is the true first
                // argument; filters, IDs and limit are passed unchanged.
                UCMRequest[] searchUCMRequests = requestHandler.getUCMRequests(true, cmd.basicFilter, cmd.extendedFilter, cmd.identitySourceID, cmd.securityDomainID, cmd.statusFilter, cmd.limit);
                cmd.ucmRequest = RequestManagementConverter.convert(searchUCMRequests);

            } catch (com.rsa.common.InvalidArgumentException iae) {
                // Handler-layer argument errors become the command-layer InvalidArgumentException
                // imported above, so callers see one type for these and for the input checks.
                throw new InvalidArgumentException(iae);
            } catch (InsufficientPrivilegeException ipe) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(ipe);
            } catch (com.rsa.ucm.common.ProcessingFailedException e) {
                throw new ProcessingFailedException(e);
            } catch (LicenseException le) {
                throw new UCMLicenseException(le);
            } catch (DataNotFoundException e) {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            } catch (GUID.UnknownGUIDTypeException e) {
                // The GUID exception is replaced, not chained, leaving only the INVALID_GUID code
                // and message.
                throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID", new Object[0]);
            }

        }
    }

    /**
     * @param tc
     */
    protected void copyResult(TargetableCommand tc) {
        GetWorkitemsCommand result = (GetWorkitemsCommand) tc;
        // Only the result array is copied; the search inputs on this instance are untouched.
        this.ucmRequest = result.getUcmRequest();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#reset()
     */
    public void reset() {
        // Returns every field to its declared default, so the security domain and a positive limit
        // must be set again before the command is ready.
        this.ucmRequest = null;
        this.basicFilter = Filter.empty();
        this.extendedFilter = Filter.empty();
        this.identitySourceID = null;
        this.securityDomainID = null;
        this.statusFilter = Filter.empty();
        this.limit = 0;

    }

    /**
     * 
     * @return UCMRequestDTO
     */
    public UCMRequestDTO[] getUcmRequest() {
        return ucmRequest;
    }

    /**
     * set the UCMRequestDTO
     * @param ucmRequest
     */
    public void setUcmRequest(UCMRequestDTO[] ucmRequest) {
        this.ucmRequest = ucmRequest;
    }

    /**
     * 
     * @return Filter
     */
    public Filter getBasicFilter() {
        return basicFilter;
    }

    /**
     * set the basic filter
     * @param basicFilter
     */
    public void setBasicFilter(Filter basicFilter) {
        this.basicFilter = basicFilter;
    }

    /**
     * 
     * @return Filter
     */
    public Filter getExtendedFilter() {
        return extendedFilter;
    }

    /**
     * set the extended filter
     * @param extendedFilter
     */
    public void setExtendedFilter(Filter extendedFilter) {
        this.extendedFilter = extendedFilter;
    }

    /**
     * Set the identity source id
     * @param identitySourceID
     */
    public void setIdentitySourceID(String identitySourceID) {
        this.identitySourceID = identitySourceID;
    }

    /**
     * Set the security domain id
     * @param securityDomainID
     */
    public void setSecurityDomainID(String securityDomainID) {
        this.securityDomainID = securityDomainID;
    }

    /**
     * Set the status filter
     *  @param statusFilter
     */
    public void setStatusFilter(Filter statusFilter) {
        this.statusFilter = statusFilter;
    }

    /**
     * Required by super class
     */
    protected boolean isReadyToCallExecute() {
        // Accepts a blank or "null" domain ID, which Executive rejects later. Example: domain "d1"
        // with limit 0 gives false, and limit 25 gives true.
        return null != this.securityDomainID && 0 < this.limit;
    }

    /**
     * Gets the search limit
     * @return int
     */
    public int getLimit()
    {
        return this.limit;
    }

    /**
     * Sets the search limit
     * @param aLimit
     */
    public void setLimit(final int aLimit) {
        this.limit = aLimit;
    }

    /**
     * Required by super class
     * 
     */
    protected byte getTxOption() {
        return 0;
    }

    /**
     * Required by super class
     * 
     */
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * @return String
     */
    public String getIdentitySourceID() {
        return identitySourceID;
    }

    /**
     * @return String
     */
    public String getSecurityDomainID() {
        return securityDomainID;
    }

    /**
     * @return Filter
     */
    public Filter getStatusFilter() {
        return statusFilter;
    }

}
