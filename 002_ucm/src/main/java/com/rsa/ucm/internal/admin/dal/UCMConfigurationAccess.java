/*
 * Declares the data-access operations for self-service configuration: self-service operations,
 * request types, groups, security domains, identity sources, attribute definitions and key/value
 * configuration maps. Each operation takes or returns the plain holder classes of the data
 * package, and most bulk writes take whole arrays of them. Exceptions are declared per method, so
 * a caller's error handling depends on the operation: some lookups declare DataNotFoundException,
 * and most single-entity deletes declare only InvalidArgumentException. The interface holds no
 * state besides its name constant, so any ordering between calls is left to implementations.
 */
package com.rsa.ucm.internal.admin.dal;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ucm.internal.admin.data.RequestType;
import com.rsa.ucm.internal.admin.data.SelfServiceOperation;
import com.rsa.ucm.internal.admin.data.UCMAttributeDefinition;
import com.rsa.ucm.internal.admin.data.UCMGroup;
import com.rsa.ucm.internal.admin.data.UCMIdentitySource;
import com.rsa.ucm.internal.admin.data.UCMSecurityDomain;

import java.util.Collection;
import java.util.Map;

public interface UCMConfigurationAccess
{
  /**
   * As an interface field this is implicitly public, static and final, so every implementation and
   * caller sees the same fixed name string.
   */
  public static final String BEAN_NAME = "UCMConfigurationAccess";

  public abstract SelfServiceOperation[] getSelfServiceOperations()
    throws UnexpectedDataStoreException;

  /**
   * Declares only UnexpectedDataStoreException, unlike getUCMSecurityDomain and
   * getUCMIdentitySource, so callers cannot rely on a checked exception to learn that the ID
   * matched nothing.
   */
  public abstract SelfServiceOperation getSelfServiceOperation(String selfServiceOperationID)
    throws UnexpectedDataStoreException;

  /**
   * Overload narrowed by self-service operation ID; the no-argument form below takes no ID and so
   * is not limited to one operation.
   */
  public abstract RequestType[] getRequestTypes(String selfServiceOperationID)
    throws UnexpectedDataStoreException;

  public abstract RequestType[] getRequestTypes()
    throws UnexpectedDataStoreException;

  public abstract RequestType getRequestType(String requestTypeID)
    throws UnexpectedDataStoreException;

  /**
   * Takes the whole array in one call and declares duplicate, argument and store failures, so a
   * caller must be ready for any of the three.
   */
  public abstract void updateSelfServiceOperations(SelfServiceOperation[] selfServiceOperations)
    throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException;

  public abstract UCMGroup[] getGroups(String realmID)
    throws UnexpectedDataStoreException;

  /**
   * Wider form of getGroups(realmID) that adds a security domain ID, a Filter and a result cap
   * passed as a plain int.
   */
  public abstract UCMGroup[] getGroups(String realmID, String securityDomainID, Filter filter, int maxResults)
    throws UnexpectedDataStoreException;

  public abstract void updateGroups(UCMGroup[] groups)
    throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException;

  public abstract void createGroups(UCMGroup[] groups)
    throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException;

  public abstract UCMSecurityDomain[] getSecurityDomains(String realmID)
    throws UnexpectedDataStoreException;

  public abstract UCMSecurityDomain[] getSecurityDomains(String realmID, String securityDomainName)
    throws UnexpectedDataStoreException;

  /**
   * Unlike the plural getSecurityDomains forms, this single lookup declares DataNotFoundException,
   * so a missing ID surfaces as a checked exception.
   */
  public abstract UCMSecurityDomain getUCMSecurityDomain(String securityDomainID)
    throws DataNotFoundException, UnexpectedDataStoreException;

  public abstract void updateSecurityDomains(UCMSecurityDomain[] securityDomains)
    throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException;

  public abstract void createSecurityDomains(UCMSecurityDomain[] securityDomains)
    throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException;

  public abstract UCMIdentitySource[] getIdentitySources(String realmID, String identitySourceName)
    throws UnexpectedDataStoreException;

  public abstract UCMIdentitySource[] getIdentitySources(String realmID)
    throws UnexpectedDataStoreException;

  public abstract UCMIdentitySource getUCMIdentitySource(String identitySourceID)
    throws DataNotFoundException, UnexpectedDataStoreException;

  /**
   * The realm is passed beside the array because UCMIdentitySource has no realm field, whereas
   * UCMSecurityDomain carries its own realmID and createSecurityDomains takes none.
   */
  public abstract void createIdentitySources(UCMIdentitySource[] identitySources, String realmID)
    throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException;

  public abstract void updateIdentitySources(UCMIdentitySource[] identitySources)
    throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException;

  public abstract UCMAttributeDefinition[] getAttributeDefinitions(String identitySourceID)
    throws UnexpectedDataStoreException;

  public abstract void updateAttributeDefinitions(UCMAttributeDefinition[] attributeDefinitions)
    throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException;

  public abstract void insertAttributeDefinitions(UCMAttributeDefinition[] attributeDefinitions)
    throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException;

  /**
   * Declares no checked exceptions, unlike most other reads here.
   */
  public abstract UCMSSOProcessDefinitionDataAccessDTO[] getUCMProcessDefinitions(String selfServiceID);

  public abstract SelfServiceOperation[] getSelfServiceOperationIDUsingFilter(Filter filter);

  public abstract void deleteUCMSecurityDomains(String realmID)
    throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException;

  public abstract void deleteAllUCMIdentitySources(String realmID)
    throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException;

  /**
   * The shipping choice is a boolean argument here, while UCMAttributeDefinition keeps its own
   * includeShipping as a String defaulting to "0".
   */
  public abstract void updateUCMShippingAttributeDefinitions(UCMAttributeDefinition[] attributeDefinitions, boolean includeShipping)
    throws DuplicateDataException, UnexpectedDataStoreException, InvalidArgumentException;

  public abstract void deleteUCMIdentitySource(String identitySourceID)
    throws InvalidArgumentException;

  /**
   * The Collection is raw, so the element type of the security domain IDs is not fixed by the
   * signature.
   */
  public abstract void unlinkUCMIdentitySource(String identitySourceID, Collection securityDomainIDs)
    throws InvalidArgumentException;

  public abstract void deleteUCMSecurityDomain(String securityDomainID)
    throws InvalidArgumentException;

  public abstract void deleteUCMGroup(String groupID)
    throws InvalidArgumentException;

  public abstract void deleteUCMGroups(String[] groupIDs)
    throws InvalidArgumentException;

  public abstract void deleteUCMAttribute(String attributeID)
    throws InvalidArgumentException;

  /**
   * The raw Map gives no key or value types for the attribute data.
   */
  public abstract void deleteUCMAttribute(String attributeID, Map attributeData)
    throws InvalidArgumentException;

  public abstract void deleteUCMRealm(String realmID)
    throws InvalidArgumentException;

  /**
   * Configuration travels as raw Maps in both directions, so key and value types are set by
   * implementations, not by this signature.
   */
  public abstract Map getConfigData(String configKey)
    throws DataNotFoundException, UnexpectedDataStoreException;

  public abstract void setConfigData(Map configData)
    throws DataNotFoundException;

  public abstract Map getMetaData()
    throws DataNotFoundException, UnexpectedDataStoreException;
}
