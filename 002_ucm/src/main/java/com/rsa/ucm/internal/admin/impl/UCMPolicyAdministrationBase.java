package com.rsa.ucm.internal.admin.impl;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.AuthenticationCache;
import com.rsa.ims.authn.AuthenticationConfig;
import com.rsa.ims.authn.AuthenticationConfigLocator;
import com.rsa.ims.authn.dal.ManagedPolicyAccess;
import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;
import com.rsa.ims.authn.policy.InvalidRuntimePolicyException;
import com.rsa.ims.authn.policy.PolicyConverter;
import com.rsa.ims.authn.policy.RuntimePolicyBase;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.DomainObjectType;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.MethodTraceEventDetails;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.publisher.PublicationException;
import com.rsa.ims.messaging.publisher.Publisher;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.util.Collection;
import java.util.Date;

/**
 * Template for the policy administration objects.
 */
public abstract class UCMPolicyAdministrationBase {

    /**
     * This static trace logger is shared by all subclasses. The trace records use
     * getClass().getName(), so they name the concrete subclass.
     */
    private static TraceLog traceLog = TraceLog.getTraceLogger(UCMPolicyAdministrationBase.class);

    private PolicyConverter policyConverter;
    private Publisher publisher;
    private ManagedPolicyAccess policyDAO;
    private AuthenticationConfigLocator authenticationConfigLocator;
    protected AuthenticationCache cache;
    
    /**
     * Sets the event publisher.
     * 
     * @param publisher - event publisher
     */
    public void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    /**
     * Sets the policy access object.
     * 
     * @param policyDAO - ManagedPolicyAccess
     */
    public final void setManagedPolicyAccess(ManagedPolicyAccess policyDAO) {
        // The final setters cannot be overridden, so subclasses always get these collaborators
        // wired in the same way.
        this.policyDAO = policyDAO;
    }

    /**
     * Sets the utility to convert domain object and internal policy representation.
     * 
     * @param policyConverter - policy converter
     */
    public final void setPolicyConverter(PolicyConverter policyConverter) {
        this.policyConverter = policyConverter;
    }

    /**
     * Sets the authentication configuration locator.
     * 
     * @param authenticationConfigLocator - authentication configuration locator
     */
    public void setAuthenticationConfigLocator(AuthenticationConfigLocator authenticationConfigLocator) {
        this.authenticationConfigLocator = authenticationConfigLocator;
    }
    
    /**
     * Gets the authentication configuration locator.
     * 
     * @return AuthenticationConfigLocator
     */
    public AuthenticationConfigLocator getAuthenticationConfigLocator() {
        return this.authenticationConfigLocator;
    }

    /**
     * Sets the authentication cache object.
     * 
     * @param cache - cache object
     */
    public final void setAuthenticationCache(AuthenticationCache cache) {
        this.cache = cache;
    }

    /**
     * Gets the trace log for resource logging.
     * 
     * @return TraceLog
     */
    protected TraceLog getTraceLog() {
        return traceLog;
    }

    /**
     * Validates and stores the given policy, invalidates its cached runtime form
     * and publishes a modification event.
     * 
     * @param  runtimePolicy - specified policy to update
     * @param  trusted - trusted operation flag (not checked here)
     * @exception InsufficientPrivilegeException - denotes internal access control check failed 
     * @exception InvalidArgumentException 
     * @exception ConcurrentUpdateException
     * @exception DataNotFoundException - denotes object not found 
     * @exception DuplicateDataException
     */
    protected final void updateInternal(RuntimePolicyBase runtimePolicy, boolean trusted)
            throws InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException,
            DataNotFoundException, DuplicateDataException {
        // The level check avoids building the argument array and event details when verbose
        // tracing is off.
        if (traceLog.isEnabled(Level.VERBOSE))
        {
            // 0 = method enter
            traceLog.log(Level.VERBOSE, new MethodTraceEventDetails(0,
                    new Object[] { runtimePolicy },
                    this.getClass().getName()));
        }

        // Check validity of policy
        validatePolicy(runtimePolicy, getUpdateEventKey());
        
        // Check that the policy guid is not null
        validateRequiredGuidParameter(runtimePolicy.getGuid(), "AUTHN_POLICY_GUID_REQUIRED", "Policy GUID required on update");
        
        // Prepare internal policy for update
        ManagedPolicyDomainObject domainObjectPolicy = convertFromRuntimeToDomainObject(runtimePolicy);
        // The trusted flag is not consulted. Even trusted updates therefore need a current
        // principal that is an RSAPrincipal; any other type throws ClassCastException.
        domainObjectPolicy.setLastUpdatedBy(getAdministratorName());
        // Stamped after validation and conversion, so a rejected policy never gets an update
        // timestamp.
        domainObjectPolicy.setLastUpdatedOn(new Date(System.currentTimeMillis()));

        // Update policy
        policyDAO.update(domainObjectPolicy);

        // Runs only after policyDAO.update returns, so a failed store leaves the cached runtime
        // policy in place. The GUID here is non-null because it was validated above.
        cache.invalidateRuntimePolicy(domainObjectPolicy.getGuid());

        // Send update event (12 = modified) to subscribers
        publishEvent((byte) 12, domainObjectPolicy.getGuid(), getUpdateSystemEventKey());
        // If publishing failed, a SystemException was thrown after the store and cache
        // invalidation had already taken effect, and neither is undone here.
        if (traceLog.isEnabled(Level.VERBOSE))
        {
            // 1 = method exit
            traceLog.log(Level.VERBOSE, new MethodTraceEventDetails(1,
                    null,
                    this.getClass().getName()));
        }
    }

    /**
     * Looks up a policy and converts it to its runtime form.
     * 
     * @param  guid - specified object to lookup
     * @param  trusted - trusted operation flag (not checked here)
     * @return RuntimePolicyBase
     * @exception InsufficientPrivilegeException - denotes internal access control check failed
     * @exception DataNotFoundException - denotes object not found
     * @exception InvalidArgumentException 
     */
    protected RuntimePolicyBase lookupInternal(GUID guid, boolean trusted)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
    {
        // The trusted flag is not consulted. A missing GUID is rejected before the DAO is called.
        if (traceLog.isEnabled(Level.VERBOSE))
        {
            traceLog.log(Level.VERBOSE, new MethodTraceEventDetails(0,
                                                                    new Object[] { guid },
                                                                    this.getClass().getName()));
        }

        validateRequiredGuidParameter(guid, "AUTHN_POLICY_GUID_REQUIRED", "Policy GUID required on lookup");

        // The result carries the authentication configuration that is current at lookup time.
        RuntimePolicyBase base = convertFromDomainObjectToRuntime(policyDAO.lookup(guid));
        
        if (traceLog.isEnabled(Level.VERBOSE))
        {
            traceLog.log(Level.VERBOSE, new MethodTraceEventDetails(1,
                                                                    new Object[] { base },
                                                                    this.getClass().getName()));
        }
        return base;
    }

    /**
     * Gets the container resource that allows for application specific access controls.
     * 
     * @return String
     */
    abstract String getAdminResource();
    
    /**
     * Gets the create event key for the specific type of policy to be logged.
     * 
     * @return AdminActionKey
     */
    abstract AdminActionKey getCreateEventKey();
    
    /**
     * Gets the create system event key for the specific type of policy to be logged.
     * 
     * @return SystemActionKey
     */
    abstract SystemActionKey getCreateSystemEventKey();
    
    /**
     * Gets the delete event key for the specific type of policy to be logged.
     * 
     * @return AdminActionKey
     */
    abstract AdminActionKey getDeleteEventKey();
    
    /**
     * Gets the delete system event key for the specific type of policy to be logged.
     * 
     * @return SystemActionKey
     */
    abstract SystemActionKey getDeleteSystemEventKey();
    
    /**
     * Gets the update event key for the specific type of policy to be logged.
     * 
     * @return AdminActionKey
     */
    abstract AdminActionKey getUpdateEventKey();
    
    /**
     * Gets the update system event key for the specific type of policy to be logged.
     * 
     * @return SystemActionKey
     */
    abstract SystemActionKey getUpdateSystemEventKey();
    
    /**
     * Gets the read event key for the specific type of policy to be logged.
     * 
     * @return AdminActionKey
     */
    abstract AdminActionKey getReadEventKey();
    
    /**
     * Gets the policy invalid reason for the specific type of policy to be logged.
     * 
     * @return String
     */
    abstract String getReasonPolicyInvalid();
    
    /**
     * Gets the domain object type.
     * 
     * @return DomainObjectType
     */
    abstract DomainObjectType getDomainObjectType();

    /**
     * Converts a ManagedPolicyDomainObject to a RuntimePolicyBase policy object for
     * API consumption.
     * 
     * @param domainObjectPolicy - policy in domain object form
     * @return RuntimePolicyBase
     */
    private RuntimePolicyBase convertFromDomainObjectToRuntime(ManagedPolicyDomainObject domainObjectPolicy)
    {
        // The configuration is attached after conversion, so every runtime policy returned by a
        // lookup has one set.
        RuntimePolicyBase internalPolicy = policyConverter.toRuntimePolicy(domainObjectPolicy);
        internalPolicy.setAuthenticationConfig(getConfig());
        return internalPolicy;
    }

    /**
     * Converts a RuntimePolicyBase object to a policy in the form of a ManagedPolicyDomainObject.
     * 
     * @param runtimePolicy - policy being converted
     * @return ManagedPolicyDomainObject
     */
    private ManagedPolicyDomainObject convertFromRuntimeToDomainObject(RuntimePolicyBase runtimePolicy)
    {
        // The authentication configuration is not carried over in this direction; the domain
        // object gets only what the converter produces.
        ManagedPolicyDomainObject domainObject = policyConverter.toDomainObject(runtimePolicy);
        return domainObject;
    }

    /**
     * Gets the administrator name from the security context of the thread.
     * 
     * @return String
     */
    String getAdministratorName()
    {
        // Throws ClassCastException if the current principal is not an RSAPrincipal.
        return ((RSAPrincipal) SecurityContext.getCurrentPrincipal()).getName();
    }

    /**
     * Validates the policy.
     * 
     * @param  runtimePolicy - policy to be validate
     * @param  administratorAction - administrator action to be performed on policy
     * @return void
     * @exception InvalidArgumentException
     */
    private void validatePolicy(RuntimePolicyBase runtimePolicy, AdminActionKey administratorAction)
    throws InvalidArgumentException
    {
        // Set Authentication configuration before validation.
    	runtimePolicy.setAuthenticationConfig(getConfig());
        // Both failure kinds become InvalidArgumentException, so callers handle a single exception
        // type for invalid policies.
        try
        {
            // Validate authentication policy
        	runtimePolicy.validate();
        }
        catch(InvalidRuntimePolicyException irpe)
        {
            if (traceLog.isEnabled(Level.INFO)) 
            {
                // String.valueOf prints "null" for a null action or reason instead of failing.
                traceLog.log(Level.INFO, String.valueOf(administratorAction), Result.FAIL.toString(),
                							     String.valueOf(getReasonPolicyInvalid()), runtimePolicy.getName());
            }

            // If the exceptions message has a key associated with it, use it.
            String messageKeyToUse = irpe.getMessageKey() == null ? 
                "AUTHN_POLICY_INVALID_GENERIC" : irpe.getMessageKey();
            
            // A missing message key falls back to AUTHN_POLICY_INVALID_GENERIC, and the
            // exception's parameters are kept.
            throw new InvalidArgumentException(
                irpe.getMessage(), 
                messageKeyToUse,
                irpe.getParameters());
        }
        catch(IllegalStateException ise)
        {
            if (traceLog.isEnabled(Level.INFO)) 
            {
                traceLog.log(Level.INFO, administratorAction.toString(), Result.FAIL.toString(),
                             getReasonPolicyInvalid().toString(), runtimePolicy.getName());
            }
            
            // An IllegalStateException always maps to the generic key and carries no parameters.
            throw new InvalidArgumentException(ise.getMessage(), 
            		"AUTHN_POLICY_INVALID_GENERIC");
        }
    }

    /**
     * Validates a GUID.
     * 
     * @param guid - GUID for validation
     * @param errorKey - error key
     * @param errorMessage - error message
     */
    protected void validateRequiredGuidParameter(GUID guid, String errorKey, String errorMessage)
            throws InvalidArgumentException
    {
        // A null GUID and a GUID with a null id are both rejected. The message is traced only when
        // INFO is enabled, but the exception is always thrown.
        if(guid == null || guid.getId() == null)
        {
            if (traceLog.isEnabled(Level.INFO)) 
            {
                traceLog.log(Level.INFO, errorMessage);
            }
            throw new InvalidArgumentException(errorMessage, errorKey, null);
        }
    }

    /**
     * Overriding class must implement.
     */
    abstract void invalidateCachedSdPolicyLinkages(Collection realmDomains);

    /**
     * Publishes an event.
     * 
     * @param eventType - type of event
     * @param guid - specified object event was created about
     * @return void
     */
    private void publishEvent(byte eventType, GUID guid, SystemActionKey systemActionKey)
    {
        try
        {
            // The event carries the concrete class name as the object name, the GUID as a string,
            // and the current time. The GUID must be non-null, or toString throws.
            DomainObjectEvent event = new DomainObjectEvent(eventType,
                                                            this.getClass().getName(), 
                                                            guid.toString(),
                                                            System.currentTimeMillis());
            publisher.broadcast(event);
        }
        catch (PublicationException pe)
        {
            // The publication failure is rethrown unchecked with its original message and cause.
            throw new SystemException(pe.getMessage(), pe);
        }
    }

    /**
     * Gets the authentication configuration.
     * 
     * @return AuthenticationConfig
     */
    protected AuthenticationConfig getConfig()
    {
       // The configuration is fetched from the locator on every call and is not kept in this
       // object.
       return authenticationConfigLocator.getConfig();
    }
}
