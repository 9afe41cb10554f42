/*
 * Searches requests within a security domain using basic, extended and status filters plus a
 * result limit, and returns them as DTOs. Setters fill the search inputs, and isReadyToCallExecute
 * wants a security domain and a positive limit. performExecute hands off to the nested Executive,
 * which checks the inputs again, calls the RequestHandler bean with false as its first argument
 * and converts the result. copyResult copies only the found DTOs from an executed copy, and reset
 * puts every field back to the value its declaration gives it.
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

/*
 * Commands to retrieve List of UCMRequestDTO based on search filter parameters
 */
public final class GetUCMRequestsCommand extends TargetableCommand
{
    private static final long serialVersionUID = 2605417663599065277L;
    private UCMRequestDTO[] ucmRequests;
    /**
     * Filters start as Filter.empty() rather than null, so Executive can call checkEmpty on the
     * status filter without a null check, unless a setter has stored null.
     */
    private Filter basicFilter = Filter.empty();
    private Filter extendedFilter = Filter.empty();
    private String identitySourceID;
    private String securityDomainID;
    private Filter statusFilter = Filter.empty();
    /**
     * Starts at 0, which keeps isReadyToCallExecute false until a positive limit is set.
     */
    private int limit = 0;

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#performExecute()
     */
    protected void performExecute() throws CommandException, SystemException
    {
        Executive.execute(this);

    }

    /**
     * Execution class
     *
     */
    private static final class Executive
    {
        protected Executive()
        {
        }

        /**
         * Executes the request based on the filter value
         * @param cmd
         * @throws CommandException
         * @throws SystemException
         */
        public static void execute(GetUCMRequestsCommand cmd ) throws CommandException, SystemException
        {
            try 
            {
                // Three cases fail: null, text that trims to empty (two spaces trim to ""), and
                // the literal text "null"; toString on a String returns the same value.
                if ((cmd.securityDomainID == null) || cmd.securityDomainID.toString().trim().equals("") || cmd.securityDomainID.equals("null")) {
                    throw new InvalidArgumentException("Security Domain GUID is required for searching request", "SEARCH_MISSING_SECURITY_DOMAIN", new Object[0]);
                }

                // An empty status filter, as left by the declaration or by reset, is rejected with
                // the SEARCH_FILTER_REQUIRED code before the handler is called.
                if(cmd.statusFilter.checkEmpty()) {
                    throw new InvalidArgumentException("Filter criteria has to be set for searching either active or inactive requests", "SEARCH_FILTER_REQUIRED", new Object[0]);
                }

                RequestHandler requestHandler = (RequestHandler) ComponentUtils.getBean("RequestHandler");
                // Passes false as the first argument, where GetWorkitemsCommand passes true; every
                // other input goes through unchanged, including identitySourceID, which may still
                // be null.
                UCMRequest[] searchRequests = requestHandler.getUCMRequests(false, cmd.basicFilter, cmd.extendedFilter, cmd.identitySourceID, cmd.securityDomainID, cmd.statusFilter, cmd.limit);
                cmd.ucmRequests =  RequestManagementConverter.convert(searchRequests);

            } 
            catch (InsufficientPrivilegeException ipe) 
            {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(ipe);
            } 
            catch (GUID.UnknownGUIDTypeException e) 
            {
                // The GUID exception is replaced rather than wrapped, so only the INVALID_GUID
                // code and message reach the caller.
                throw new com.rsa.command.exception.InvalidArgumentException("Invalid GUID", "INVALID_GUID", new Object[0]);
            } 
            catch (DataNotFoundException e) 
            {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            } 
            catch (com.rsa.common.InvalidArgumentException iae) 
            {
                // Argument errors from the handler layer are wrapped in the command-layer
                // InvalidArgumentException imported above, the same type the input checks at the
                // top of execute throw.
                throw new InvalidArgumentException(iae);
            } 
            catch (com.rsa.ucm.common.ProcessingFailedException e) 
            {
                throw new ProcessingFailedException(e);
            } 
            catch (LicenseException le) 
            {
                throw new UCMLicenseException(le);
            }
        }
    }

    /**
     * @param tc
     */
    protected void copyResult(TargetableCommand tc) 
    {
        GetUCMRequestsCommand result = (GetUCMRequestsCommand) tc;
        // Only the result array is copied; the filters, IDs and limit on this instance are left as
        // they are.
        this.ucmRequests = result.getUcmRequests();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.rsa.command.TargetableCommand#reset()
     */
    public void reset() 
    {
        // Restores each field to its declared starting value, so after a reset
        // isReadyToCallExecute is false until the security domain and a positive limit are set
        // again.
        this.ucmRequests = null;
        this.basicFilter = Filter.empty();
        this.extendedFilter = Filter.empty();
        this.identitySourceID = null;
        this.securityDomainID = null;
        this.statusFilter = Filter.empty();
        this.limit = 0;

    }

    /**
     * @return UCMRequestDTO
     */
    public UCMRequestDTO[] getUcmRequests() 
    {
        return ucmRequests;
    }

    /**
     *  Set the UCMRequestDTO
     * @param ucmRequests
     */
    public void setUcmRequests(UCMRequestDTO[] ucmRequests) 
    {
        this.ucmRequests = ucmRequests;
    }

    /**
     * @param identitySourceID
     */
    public void setIdentitySourceID(final String identitySourceID) 
    {
        this.identitySourceID = identitySourceID;
    }

    /**
     * @param basicFilter
     */
    public void setBasicFilter(final Filter basicFilter) 
    {
        this.basicFilter = basicFilter;
    }

    /**
     * @param extendedFilter
     */
    public void setExtendedFilter(final Filter extendedFilter) 
    {
        this.extendedFilter = extendedFilter;
    }

    /**
     * @param securityDomainID
     */
    public void setSecurityDomainID(final String securityDomainID) 
    {
        this.securityDomainID = securityDomainID;
    }

    /**
     * @param statusFilter
     */
    public void setStatusFilter(final Filter statusFilter)
    {
        this.statusFilter = statusFilter;
    }

    /**
     * @return int
     */
    public int getLimit()
    {
        return this.limit;
    }

    /**
     * @param aLimit
     */
    public void setLimit(final int aLimit) 
    {
        this.limit = aLimit;
    }

    /**
     * Required by super class
     */
    protected boolean isReadyToCallExecute() 
    {
        // Looser than Executive: a blank or "null" security domain ID passes here and is rejected
        // only once execution starts. Example: domain "d1" with limit 0 is not ready, while limit
        // 50 makes it ready.
        return null != this.securityDomainID && 0 < this.limit;
    }   

    /**
     * Required by super class
     * 
     * 
     */
    protected byte getTxOption() 
    {
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.rsa.command.TargetableCommand#getCmdCategory()
     */
    protected byte getCmdCategory() 
    {
        return 66;
    }

    /**
     * @return basic filter
     */
    public Filter getBasicFilter()
    {
        return this.basicFilter;
    }

    /**
     * @return extended filter
     */
    public Filter getExtendedFilter()
    {
        return this.extendedFilter;
    }

    /**
     * @return String
     */
    public String getIdentitySourceID()
    {
        return this.identitySourceID;
    }

    /**
     * @return String
     */
    public String getSecurityDomainID()
    {
        return this.securityDomainID;
    }

    /**
     * @return Filter
     */
    public Filter getStatusFilter()
    {
        return this.statusFilter;
    }

}
