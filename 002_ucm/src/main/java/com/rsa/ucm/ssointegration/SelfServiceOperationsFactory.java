package com.rsa.ucm.ssointegration;

import java.util.List;

/**
 * The lists are raw, so implementations decide the element types and callers cast what they read.
 */
public interface SelfServiceOperationsFactory {

    /**
     * Gets the list of self service operations
     */
    public java.util.List getSelfServiceOperations();

    /**
     * Gets the validator for the given self service operation
     */
    public Validator getValidator(String selfServiceOperationID);

    /**
     * Gets the adapter for the given self service operation
     */
    public AbstractAdapter getAdapter(String selfServiceOperationID);

    /**
     * Gets all available workitem type
     */
    public List getAllRequestTypes();

    /**
     * Gets the name of the product implementing these self service operations
     */
    public String getProductName();

    /**
     * Gets the bean name of this class
     */
    public String getBeanName();
}
