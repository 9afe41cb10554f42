/*
 * Declares the request operations that callers look up by BEAN_NAME: creating, reading, updating,
 * listing, searching and cancelling UCM requests, and completing work items singly or in bulk.
 * Most methods report bad input, missing data, insufficient privilege or processing failure
 * through checked exceptions. MailAgent reads a request through getWorkitemDetails with
 * getUCMRequestDetails as its fallback, then writes modifications back through updateUCMRequest.
 */
package com.rsa.ucm.internal.request;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ucm.common.ProcessingFailedException;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

public interface RequestHandler {
    
    /**
     * The component name passed to ComponentUtils.getBean to obtain the implementation.
     */
    public static final String BEAN_NAME = "RequestHandler";
    
    public UCMRequest addUCMRequest(UCMRequest request) throws InvalidArgumentException, ProcessingFailedException, DataNotFoundException, InsufficientPrivilegeException;
    
    /**
     * MailAgent calls this first and falls back to getUCMRequestDetails if it throws.
     */
    public UCMRequest getWorkitemDetails(String processInstanceId) throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, ProcessingFailedException;

    public void completeWorkitem(UCMRequest ucmRequest) throws InsufficientPrivilegeException, InvalidArgumentException, ProcessingFailedException;

    /**
     * Takes many job references with one shared comment and completion option, and returns an int.
     */
    public int completeWorkitems(String[] jobReferenceIDs, String completionComments, int completionOption) throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, ProcessingFailedException;

    /**
     * MailAgent calls this with both flags false after attaching its Modification array to the
     * request.
     */
    public void updateUCMRequest(UCMRequest ucmRequest,boolean markAsRead, boolean markAsUnRead) throws InvalidArgumentException, ProcessingFailedException, InsufficientPrivilegeException;

    public UCMRequest getUCMRequestDetails(String processInstanceId) throws InvalidArgumentException, DataNotFoundException;

    public UCMRequest[] getProvisioneeRequests(String guid) throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, ProcessingFailedException;

    /**
     * The isCount flag and separate count filter are passed alongside the result filter, sort
     * field, order, authorization filter and maximum.
     */
    public UCMRequest[] getUCMRequests(boolean isCount, Filter filterForCount, Filter filter, String sortField, String orderBy, Filter authProjFilter, int max) throws ProcessingFailedException, InsufficientPrivilegeException, InvalidArgumentException;
    
    
    public UCMRequest[] searchByAttributeValue(String attrName, UCMAttribute[] searchCriteria) throws UnexpectedDataStoreException, SystemException;
    
    
    public void cancelRequests(String[] processInstanceIds, String cancelReason) throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, ProcessingFailedException;
    
}
