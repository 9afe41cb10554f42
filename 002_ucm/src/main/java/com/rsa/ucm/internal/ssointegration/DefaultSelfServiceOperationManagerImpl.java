/*
 * Routes self-service operations and request types to factory beans, then runs the routines
 * configured for each request type. Factories, cache and configuration are injected through
 * setters. initializeSelfServiceOperations must run after them, because it writes prefix-plus-name
 * keys mapping to bean names into the shared cache. The lookup methods read those keys back and
 * resolve the factory through ComponentUtils.getBean. The validate and process methods load
 * RequestType definitions from UCMConfiguration and find each type's factory. They then call the
 * validators of PRE_REQUEST_ROUTINE routines, the adapter preHandleRequest of a
 * PRE_PROCESSING_ROUTINE, and the adapter handleRequest of POST_PROCESSING_ROUTINE routines.
 */
package com.rsa.ucm.internal.ssointegration;

import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.common.ProcessingFailedException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.RequestType;
import com.rsa.ucm.internal.admin.data.RequestTypeRoutine;
import com.rsa.ucm.ssointegration.SelfServiceOperationsFactory;
import com.rsa.ucm.ssointegration.SelfServiceOperationsManager;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.util.ArrayList;
import java.util.List;

public class DefaultSelfServiceOperationManagerImpl implements
		SelfServiceOperationsManager {
	
	/**
	 * Injected list whose elements are cast to SelfServiceOperationsFactory during initialization;
	 * a null or empty list makes initialization a no-op.
	 */
	private List factories = new ArrayList();
	/**
	 * Shared between initialization, which writes it, and both factory lookups, which read it; it
	 * must be set before initializeSelfServiceOperations runs.
	 */
	private IMSCacheManager ssoCache = null;
	/**
	 * The three prefixes keep the key spaces apart, e.g. request type "X" is stored under
	 * "RequestTypeFactoryRelationX" and operation "X" under "SSOFactoryRelationX".
	 */
	private static final String PRODUCT_FACTORY_PREFIX = "ProductFactoryRelation";
	private static final String SSO_FACTORY_PREFIX = "SSOFactoryRelation";	
	private static final String REQUESTTYPE_FACTORY_PREFIX = "RequestTypeFactoryRelation";
	private UCMConfiguration config = null;
	
	/**
	 *  Registers the bean name of each factory in the cache under its
	 *  product name, self-service operations and request types.
	 */
	public void initializeSelfServiceOperations() {
		
		List sos = new ArrayList();
		
		if (factories == null || factories.isEmpty())
			return;
		
		for (int i = 0; i < factories.size(); i++) 
		{
			SelfServiceOperationsFactory factory = 
				(SelfServiceOperationsFactory) factories.get(i);
			
			// Loads list of Factories into IMS Cache
			String factoryProdNameKey = PRODUCT_FACTORY_PREFIX + factory.getProductName();
			// The cache stores the factory's bean name, not the factory, so each lookup resolves
			// the bean again through ComponentUtils.
			ssoCache.put(factoryProdNameKey, factory.getBeanName());

			// Add each self service operation in factory to IMS Cache
			List allSSO = factory.getSelfServiceOperations();
			// A factory with a null operation or request-type list is still registered under its
			// product name.
			if (allSSO != null) 
			{
				for (int j = 0; j < allSSO.size(); j++) 
				{
					String currSSO = (String) allSSO.get(j);
					sos.add(currSSO);
					String re1_sso = SSO_FACTORY_PREFIX + currSSO;
					ssoCache.put(re1_sso, factory.getBeanName());						
				}
			}
			
			// Add each request type in the factory to the IMS Cache
			List allRequestTypes = factory.getAllRequestTypes();
			if (allRequestTypes != null) 
			{
				for (int j = 0; j < allRequestTypes.size(); j++) 
				{
					String currRequestType = (String) allRequestTypes.get(j);
					String re2_rtype = REQUESTTYPE_FACTORY_PREFIX + currRequestType;
					ssoCache.put(re2_rtype, factory.getBeanName());
				}
			}

		}
	}
	
	/**
	 * 	Validates a UCMRequest. 
	 */
	public void validateRequest(UCMRequest request)
			throws InvalidArgumentException {		

		// Runs every pre-request validator of every request type configured for the operation, in
		// configuration order; the first validator that throws stops the rest.
		String ssoId = request.getSelfServiceOperationID();		
		
		if (ssoId == null) {
			throw new InvalidArgumentException("Self-service operation ID not set", "DATA_NOT_FOUND");
		}
		
		RequestType[]  rts = config.getRequestTypes(ssoId);
		// Missing or empty request types fail before any validator runs.
		if (rts == null || rts.length <= 0){
			throw new InvalidArgumentException("Request types not found for given Self-service operation ID", "DATA_NOT_FOUND");
		}
		
		RequestType requestTypeInfo = null;
		
		for(int i=0; i<rts.length; i++){
			requestTypeInfo = rts[i];
			// The factory comes from the cache entry keyed by the request type id.
			SelfServiceOperationsFactory targetFactory = getFactoryForRequestType(requestTypeInfo.getRequestTypeID());						
			RequestTypeRoutine[] rtr = requestTypeInfo.getRequestTypeRoutines();
			
			for (int r = 0; r < rtr.length; r++){
				RequestTypeRoutine currRoutine = rtr[r];  
				if( currRoutine.getRoutineType() == RequestType.PRE_REQUEST_ROUTINE){					
					// Routines without an id are skipped.
					if(currRoutine.getRoutineID() != null){
						targetFactory.getValidator(currRoutine.getRoutineID()).validateRequest(request);						
					}					
				}				
			}	
		}
	}
	
	/**
	 * Single-type variant: only the routines of the named request type are checked, and an unknown
	 * type id raises InvalidArgumentException.
	 */
	public void validateRequest(UCMRequest request, String requestTypeID) 
		throws InvalidArgumentException {

		RequestType requestTypeInfo = null;
		RequestType reqType = config.getRequestType(requestTypeID);  

		if (reqType != null) 
		{
			SelfServiceOperationsFactory targetFactory = 
				getFactoryForRequestType(reqType.getRequestTypeID());
			
			RequestTypeRoutine[] rtr = reqType.getRequestTypeRoutines();
			
			for (int r = 0; r < rtr.length; r++){
				RequestTypeRoutine currRoutine = rtr[r];  
				if( currRoutine.getRoutineType() == RequestType.PRE_REQUEST_ROUTINE){					
					if(currRoutine.getRoutineID() != null){
						targetFactory.getValidator(currRoutine.getRoutineID()).validateRequest(request);						
					}					
				}				
			}			

		} else {
			throw new InvalidArgumentException("Invalid request type", "DATA_NOT_FOUND");
		}
	}	
	
	/**
	 * Returns the preHandleRequest result of the first PRE_PROCESSING routine that has an id; any
	 * later pre-processing routines are not run.
	 */
	public int preProcessRequest(UCMRequest req, String requestTypeID) throws ProcessingFailedException
	{		
		RequestType requestTypeInfo = null;
		RequestType reqType = config.getRequestType(requestTypeID);  
 
		if (reqType != null) {
			SelfServiceOperationsFactory targetFactory = getFactoryForRequestType(reqType
					.getRequestTypeID());
			
			RequestTypeRoutine[] rtr = reqType.getRequestTypeRoutines();
			
			for (int r = 0; r < rtr.length; r++){
				RequestTypeRoutine currRoutine = rtr[r];  
				if(currRoutine.getRoutineType() == RequestType.PRE_PROCESSING_ROUTINE){
					if(currRoutine.getRoutineID() != null)
						return targetFactory.getAdapter(currRoutine.getRoutineID()).preHandleRequest(req);						
				}
			}
		} else {
			throw new ProcessingFailedException("Invalid request type", "DATA_NOT_FOUND");
		}

		// -1 is returned when the type has no pre-processing routine with an id.
		return -1;
	}	
	
	/**
	 * Every post-processing routine with an id runs in order, but only the last handleRequest
	 * result is kept; the result is null if there is none.
	 */
	public UCMRequest processRequest(UCMRequest req, String requestTypeID) throws ProcessingFailedException
	{
		UCMRequest returnReq = null;
		RequestType requestTypeInfo = null;
		RequestType reqType = config.getRequestType(requestTypeID);

		if (reqType != null)
		{
			SelfServiceOperationsFactory targetFactory =
				getFactoryForRequestType(reqType.getRequestTypeID());

			RequestTypeRoutine[] rtr = reqType.getRequestTypeRoutines();

			for (int r = 0; r < rtr.length; r++)
			{
				RequestTypeRoutine currRoutine = rtr[r];
				if(currRoutine.getRoutineType() == RequestType.POST_PROCESSING_ROUTINE){
					if(currRoutine.getRoutineID() != null){
						returnReq = targetFactory.getAdapter(currRoutine.getRoutineID()).handleRequest(req);
					}
				}
			}
		} else {
			throw new ProcessingFailedException("Invalid request type", "DATA_NOT_FOUND");
		}
		return returnReq;
	}	
	
	/**
	 * Operation-level variant that returns null when no request types are configured. It reloads
	 * each type by id and skips any that is missing. It returns the result of the last
	 * post-processing routine across all types.
	 */
	public UCMRequest processRequest(UCMRequest req) throws ProcessingFailedException
	{
		RequestType[]  rts = config.getRequestTypes(req.getSelfServiceOperationID());
		if (rts == null){
			return null;
		}
		
		RequestType requestTypeInfo = null;
		RequestType rt = null;
		UCMRequest returnReq = null;
		
		for(int i=0; i<rts.length; i++){			
			rt = config.getRequestType(rts[i].getRequestTypeID());
			if (rt == null){
				continue;		// Next iteration
			}
			
			SelfServiceOperationsFactory targetFactory = getFactoryForRequestType(rt.getRequestTypeID());

			RequestTypeRoutine[] rtr = rt.getRequestTypeRoutines();
			
			for (int r = 0; r < rtr.length; r++){
				RequestTypeRoutine currRoutine = rtr[r];  
				if(currRoutine.getRoutineType() == RequestType.POST_PROCESSING_ROUTINE){					
					if(currRoutine.getRoutineID() != null){
						returnReq = targetFactory.getAdapter(currRoutine.getRoutineID()).handleRequest(req);						
					}
				}
			}	
		}
		
		return returnReq;
	}	

	/* (non-Javadoc)
	 * @see com.rsa.ucm.ssointegration.SelfServiceOperationsManager#getFactoryForSelfServiceOperation(String)
	 */
	public SelfServiceOperationsFactory getFactoryForSelfServiceOperation(String selfServiceOperationID) 
	{
		// Stays null when the cache has no bean name for the key or reports that the entry needs a
		// refresh.
		SelfServiceOperationsFactory targetFactory = null;		
		
		boolean needsRefresh = false;
		
		String factoryKey = SSO_FACTORY_PREFIX + selfServiceOperationID;
		
		try
		{
			// the cache holds the factory's bean name
			String beanName = (String) ssoCache.get(factoryKey);
			if (beanName != null)
				targetFactory = (SelfServiceOperationsFactory) ComponentUtils.getBean(beanName);
		}
		catch (IMSCacheEntryNeedsRefreshException ex)
		{
			needsRefresh = true;
		}
		finally 
		{
			// After a needs-refresh exception, cancelUpdate is called on the key so the pending
			// update on that entry is not left open; the method then returns null.
			if (needsRefresh)
				ssoCache.cancelUpdate(factoryKey);
		}

		return targetFactory;
	}

	/* (non-Javadoc)
	 * @see com.rsa.ucm.ssointegration.SelfServiceOperationsManager#getFactoryForRequestType(String)
	 */
	public SelfServiceOperationsFactory getFactoryForRequestType(String requestTypeID) {
		SelfServiceOperationsFactory targetFactory = null;
		boolean needsRefresh = false;

		String factoryKey = REQUESTTYPE_FACTORY_PREFIX + requestTypeID;
		
		try
		{
			// Resolves the bean named by the cached value for the request type key.
			targetFactory = (SelfServiceOperationsFactory) ComponentUtils.getBean((String)ssoCache.get(factoryKey));
		}
		catch (IMSCacheEntryNeedsRefreshException ex)
		{
			needsRefresh = true;
		}
		finally 
		{
			if (needsRefresh)
				ssoCache.cancelUpdate(factoryKey);
		}

		return targetFactory;
	}	

	/**
	 * @return Returns the factories.
	 */
	public List getFactories() {
		return factories;
	}

	/**
	 * @param factories The factories to set.
	 */
	public void setFactories(List factories) {
		// Replaces the list read by initializeSelfServiceOperations; later changes take effect
		// only if initialization runs again.
		this.factories = factories;
	}
	

	/**
	 * @param ssoCache The ssoCache to set.
	 */
	public void setSsoCache(IMSCacheManager ssoCache) {
		this.ssoCache = ssoCache;
	}

	/**
	 * @return Returns the ssoCache.
	 */
	public IMSCacheManager getSsoCache() {
		return ssoCache;
	}

	public UCMConfiguration getConfig() {
		return config;
	}

	public void setConfig(UCMConfiguration config) {
		// Source of the RequestType definitions used by every validate and process method.
		this.config = config;
	}
}
