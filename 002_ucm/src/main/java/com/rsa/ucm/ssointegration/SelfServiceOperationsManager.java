package com.rsa.ucm.ssointegration;

import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ucm.common.ProcessingFailedException;
import com.rsa.ucm.ssointegration.data.UCMRequest;

/**
 * Overloads that take a selfServiceOperationID act on that one operation. The others take no
 * operation id.
 */
public interface SelfServiceOperationsManager {

    /**
     * Passed to ComponentUtils.getBean, so it must match the name the bean is registered under.
     */
    public static final String BEAN_NAME = "SelfServiceOperationsManager";

    /**
     * Validates a UCM request against each of the self service operation 
     * validators available. If there is any exception validation fails.
     */
    public void validateRequest(UCMRequest ucmRequest) throws InvalidArgumentException;

    /**
     * Validates a UCM request against the given self service operation 
     * validator. If there is any exception validation fails.
     */
    public void validateRequest(UCMRequest ucmRequest, String selfServiceOperationID)
            throws InvalidArgumentException;

    /**
     * Initializes all the self service operations.
     */
    public void initializeSelfServiceOperations();

    /**
     * Processes a UCM request for the given self service operation.
     */
    public UCMRequest processRequest(UCMRequest ucmRequest, String selfServiceOperationID)
            throws ProcessingFailedException;

    /**
     * Method to prehandle the ucm request
     */
    public int preProcessRequest(UCMRequest ucmRequest, String selfServiceOperationID)
            throws ProcessingFailedException;
    
    /**
     * Processes a UCM request and adds the request to UCM.
     */
    public UCMRequest processRequest(UCMRequest ucmRequest) throws ProcessingFailedException;

    /**
     * Gets the factory in which the bean definition was done for the given self
     * service operation
     */
    public SelfServiceOperationsFactory getFactoryForSelfServiceOperation(String selfServiceOperationID);

    /**
     * Gets the factory that has info about the given request type
     */
    public SelfServiceOperationsFactory getFactoryForRequestType(String requestType);

	public void setSsoCache(IMSCacheManager ssoCache);
}
