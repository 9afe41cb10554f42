/*
 * Serves the console runtime authentication policy through the shared policy administration base.
 * trustedLookupConsolePolicy(GUID) loads the policy with lookupInternal and fixes its position at
 * 1. trustedUpdateConsolePolicy(RuntimeAuthenticationPolicy) reloads that stored policy, copies in
 * the caller's expression and saves it with updateInternal, which validates, persists, invalidates
 * the cache and publishes a modification event. Checked failures from these base calls become
 * SystemException. The audit key, resource and domain type hooks return null, and the remaining
 * policy operations return null or do nothing.
 */
package com.rsa.ucm.internal.admin.impl;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.DomainObjectType;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ucm.internal.admin.UCMAuthenticationPolicyAdministration;

import java.util.Collection;
import java.util.List;

/**
 * Reuses the base class's DAO, converter, cache, publisher and config locator, which must be
 * injected through the base setters before the trusted methods run.
 */
public class UCMAuthenticationPolicyAdministrationImpl extends UCMPolicyAdministrationBase implements UCMAuthenticationPolicyAdministration {

    String getAdminResource() {
        return null;
    }

    AdminActionKey getCreateEventKey() {
        return null;
    }

    SystemActionKey getCreateSystemEventKey() {
        return null;
    }

    AdminActionKey getDeleteEventKey() {
        return null;
    }

    SystemActionKey getDeleteSystemEventKey() {
        return null;
    }

    AdminActionKey getUpdateEventKey() {
        return null;
    }

    SystemActionKey getUpdateSystemEventKey() {
        return null;
    }

    AdminActionKey getReadEventKey() {
        return null;
    }

    String getReasonPolicyInvalid() {
        return null;
    }

    DomainObjectType getDomainObjectType() {
        return null;
    }

    void invalidateCachedSdPolicyLinkages(Collection domainObjects) {
        // Do nothing
    }

    public GUID add(RuntimeAuthenticationPolicy policy, GUID securityDomainPolicy, int position)
            throws InsufficientPrivilegeException, InvalidArgumentException, InvalidArgumentException, DuplicateDataException,
            ConcurrentUpdateException {
        return null;
    }

    public void delete(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException, ObjectInUseException,
            InvalidArgumentException, ConcurrentUpdateException {
    	 // Do nothing
    }

    public void update(RuntimeAuthenticationPolicy policy, GUID securityDomainPolicy, int position)
            throws InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException, DataNotFoundException,
            DuplicateDataException {
    	 // Do nothing
    }

    public RuntimeAuthenticationPolicy lookup(GUID guid) throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException {
        return null;
    }

    public RuntimeAuthenticationPolicy lookupWithPosition(GUID policyGuid) throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException {
        return null;
    }

	

	public RuntimeAuthenticationPolicy trustedLookupConsolePolicy() {
        return null;
    }
	
	public RuntimeAuthenticationPolicy trustedLookupConsolePolicy(GUID policy)
    {
		RuntimeAuthenticationPolicy consolePolicy;
		try {
			// lookupInternal rejects a null GUID, or one whose id is null, with
			// InvalidArgumentException. It then loads the stored policy and attaches the current
			// authentication config.
			consolePolicy = (RuntimeAuthenticationPolicy) lookupInternal(policy, true);
		} catch (InsufficientPrivilegeException e) {
			// All three checked lookup failures become unchecked SystemException, so this trusted
			// method declares no checked exceptions.
			throw new SystemException("Unexpected permission check failure during trusted lookup.", e);
		} catch (DataNotFoundException e) {
			throw new SystemException("Console authentication policy lookup failed.", e);
		} catch (InvalidArgumentException e) {
			throw new SystemException("Console authentication policy lookup failed.", e);
		}

        // The stored position is overwritten: the returned policy always has position 1, keyed to
        // its own GUID.
        consolePolicy.setPosition(1);
        consolePolicy.setPolicyGuidForPosition(policy);
        return consolePolicy;
    }
    
    public void trustedUpdateConsolePolicy(String policyId) throws InvalidArgumentException
    {        
        // Do nothing
    }
    
    public void trustedUpdateConsolePolicy(RuntimeAuthenticationPolicy policy) throws InvalidArgumentException 
    {
    	RuntimeAuthenticationPolicy p;
        // Lookup console policy
    	p = trustedLookupConsolePolicy(policy.getGuid());
        
        // Update policy
    	p.setPolicyExpression(policy.getPolicyExpression());
       
        try 
        {
            // updateInternal validates p against the current config, requires its GUID, stamps the
            // current principal's name and the time, writes it, invalidates the cached runtime
            // policy and broadcasts event type 12. An InvalidArgumentException from validation
            // passes straight to the caller.
            updateInternal(p, true);
        }
        catch(InsufficientPrivilegeException ipe)
        {
            // An insufficient privilege exception should not be thrown by a trusted operation.
            // Treat this as a system exception.
            throw new SystemException("Unexpected permission check failure during trusted update.", ipe);
        }
        catch(DuplicateDataException dupplicateDataException)
        {
            throw new SystemException("Console authentication policy update failed.", dupplicateDataException);
        }
        catch(ConcurrentUpdateException cue)
        {
            // Ignored
        } catch (DataNotFoundException e) {
        	// A policy missing at write time is reported as SystemException, like the other
        	// trusted path failures.
        	throw new SystemException("Console authentication policy not found.  Update failed.", e);
		}

    }

    public List searchRealm(GUID realm) throws InsufficientPrivilegeException, InvalidArgumentException {
        return null;
    }

    public List searchRealmForMetadata(GUID realm) throws InvalidArgumentException {
        return null;
    }

    public RuntimeAuthenticationPolicy lookupBySecurityDomain(GUID securityDomain)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
        return null;
    }
}
