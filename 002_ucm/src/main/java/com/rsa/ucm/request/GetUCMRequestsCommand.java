/*
 * Searches request records by security domain, identity source and three filters (basic, extended
 * and status), capped by limit, and returns them as request DTOs. Callers set the inputs through
 * the setters, and isReadyToCallExecute then demands a security domain and a positive limit.
 * performExecute delegates to the nested Executive, which repeats stricter checks, calls the
 * RequestHandler bean's getUCMRequests with false as its first argument and converts the result
 * into ucmRequests. Service-layer exceptions are mapped onto command-layer types, and reset
 * returns every field to its initial value.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.request.RequestHandler;
import com.rsa.ucm.request.data.UCMRequestDTO;

public final class GetUCMRequestsCommand extends TargetableCommand {
    
	private static final long serialVersionUID = 2605417663599065277L;

	private static final class Executive {

		protected Executive() {
            super();
        }        
        
        public static void execute(GetUCMRequestsCommand command) throws CommandException, SystemException {
            try {

            	// Three cases are rejected: null, blank after trimming, and the literal text
            	// "null". For example "  " fails the second test and "null" the third, both with
            	// the SEARCH_MISSING_SECURITY_DOMAIN key.
            	if (command.securityDomainID == null ||
            			command.securityDomainID.toString().trim().equals("") ||
            			command.securityDomainID.equals("null")) {
            
            		throw new InvalidArgumentException("Security Domain GUID is required for searching request", "SEARCH_MISSING_SECURITY_DOMAIN", new Object[] {});
            	}
            	
            	// The status filter's own checkEmpty decides the SEARCH_FILTER_REQUIRED failure.
            	// basicFilter and extendedFilter get no such test and are passed through as set.
            	if (command.statusFilter.checkEmpty()){
            		throw new InvalidArgumentException("Filter criteria has to be set for searching either active or inactive requests", "SEARCH_FILTER_REQUIRED", new Object[] {});
            	}
            	
            	RequestHandler requestHandler = (RequestHandler)ComponentUtils.getBean("RequestHandler");                
                // Arguments go to getUCMRequests in this order. The leading false is the only
                // argument that differs from the workitem search, which passes true with the same
                // remaining fields.
                command.ucmRequests = RequestManagementConverter.convert(requestHandler.getUCMRequests(false,command.basicFilter, command.extendedFilter, command.identitySourceID, command.securityDomainID, command.statusFilter, command.limit));  
            }
            catch(com.rsa.common.InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            }
            catch(GUID.UnknownGUIDTypeException e) {
                // Only the fixed INVALID_GUID message reaches the caller, and the original GUID
                // exception is not attached.
                throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID", new Object[] {});
            }
            catch(com.rsa.common.DataNotFoundException e) {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            }
            catch(com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            }
            catch(com.rsa.ucm.common.ProcessingFailedException e) {
                throw new ProcessingFailedException(e);
            }
            catch(LicenseException e) {
                throw new UCMLicenseException(e);
            }
        }
    }

	private UCMRequestDTO[] ucmRequests;
	/**
	 * Filters start as Filter.empty() and reset restores that value, so an unset filter is null
	 * only if a caller passes null to a setter.
	 */
	private Filter          basicFilter    = Filter.empty();
	private Filter          extendedFilter = Filter.empty();
	private String          identitySourceID;
	private String          securityDomainID;
    private Filter          statusFilter   = Filter.empty();
    /**
     * Zero is the initial and reset value, and isReadyToCallExecute treats it as not ready. For
     * example, limit 50 with a domain set passes, while limit 0 or -1 does not.
     */
    private int             limit          = 0;

    /**
     * Inputs are cleared along with the result, so a reused command needs its domain, limit and
     * status filter set again.
     */
    public void reset() {
        ucmRequests     = null;
        basicFilter     = Filter.empty();
        extendedFilter  = Filter.empty();
        identitySourceID  = null;
        securityDomainID = null;
        statusFilter = Filter.empty();
        limit = 0;
    }

    public UCMRequestDTO[] getUcmRequests() {
        return ucmRequests;
    }
    
    public void setUcmRequests(UCMRequestDTO[] ucmRequests) {
        this.ucmRequests = ucmRequests;
    }
    
    public void setIdentitySourceID(String identitySourceID) {
        this.identitySourceID = identitySourceID;
    }
    
    public void setBasicFilter(Filter basicFilter) {
        this.basicFilter = basicFilter;
    }
    
    public void setExtendedFilter(Filter extendedFilter) {
        this.extendedFilter = extendedFilter;
    }
    
    public void setSecurityDomainID(String securityDomainID) {
        this.securityDomainID = securityDomainID;
    }
    
    public void setStatusFilter(Filter statusFilter){
    	this.statusFilter=statusFilter;
    }
    
    public int getLimit() {
        return limit;
    }    
    
    public void setLimit(int limit) {
        this.limit = limit;
    }

    protected boolean isReadyToCallExecute() {
        
        return (null != securityDomainID && 0 < limit);
    }
    
    protected byte getTxOption() {
        return 0;
    }

    protected byte getCmdCategory() {
        return 66;
    }

    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    protected void copyResult(TargetableCommand command) {
        ucmRequests    = ((GetUCMRequestsCommand)command).getUcmRequests();
    }
    
    public Filter getBasicFilter() {
        return basicFilter;
    }
    
    public Filter getExtendedFilter() {
        return extendedFilter;
    }

    public String getIdentitySourceID() {
        return identitySourceID;
    }
    
    public String getSecurityDomainID() {
        return securityDomainID;
    } 
    
    public Filter getStatusFilter(){
    	return statusFilter;
    }
}
