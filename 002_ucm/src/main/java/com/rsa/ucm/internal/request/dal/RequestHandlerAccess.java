/*
 * Declares the storage operations for provisioning requests. Each request is kept as one request
 * record plus a set of attribute records tied to it by its request ID. Requests can be added,
 * fetched, listed by request type or provisionee, updated, deleted, and searched by filters or
 * attribute values. Attributes are added, read, updated and deleted by request ID.
 */
package com.rsa.ucm.internal.request.dal;

import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Modification;
import com.rsa.ucm.ssointegration.data.UCMAttribute;

import java.util.Collection;

public interface RequestHandlerAccess  {
	
	
	String addUCMRequest(UCMRequestAccessDTO newRequest );
	void addUCMRequestAttributes(UCMRequestDataAccessDTO[] attributes);
	
	UCMRequestAccessDTO[] getUCMRequests(int requestType);
	void deleteUCMRequests(int requestType);
	void deleteUCMRequestsAttributes(String requestID);
	
	UCMRequestAccessDTO getUCMRequestDetails(String requestID);
	UCMRequestDataAccessDTO[] getUCMRequestAttributeDetails(String requestID);
	
	void updateUCMRequestDetails(UCMRequestAccessDTO requestDTO) throws InvalidArgumentException;
	void updateUCMRequestAttributes(String requestID, Modification[] modificationObject, UCMAttribute[] tokens) throws InvalidArgumentException;
	UCMRequestAccessDTO[] getProvisioneeRequests(String provisioneeID);
	
	UCMRequestAccessDTO[] getUCMRequestsWithFilter(Filter ucmRequestsFilter, Filter ucmRequestsAttributesFilter, Collection allowedIdentitySources, int maxCount);
	
	UCMRequestAccessDTO[] searchByAttributeValue(String searchString, UCMAttribute[] relatedAttributes);
}
