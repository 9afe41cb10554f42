/*
 * Handles a user enrollment request against an identity store. It reads control attributes from
 * the request, then either creates a new principal or updates an existing one, and can also link
 * the resulting principal to groups. Each store call runs inside SecurityContext.doAs under the
 * subject from the IMSProxy bean, through the small PrivilegedExceptionAction classes at the end.
 * For an update, the existing principal is looked up first and each requested attribute is
 * compared with it to pick a modification code, so attributes judged unchanged are not sent. On
 * success, the request is returned with two modification entries attached and its created-by GUID
 * set to the principal's GUID.
 */
package com.rsa.ucm.ssointegration.ims.adapter;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.PasswordRegistryHelper;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.common.ProcessingFailedException;
import com.rsa.ucm.internal.common.IMSProxy;
import com.rsa.ucm.ssointegration.AbstractAdapter;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

public class EnrollUserAdapter extends AbstractAdapter {
  private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(EnrollUserAdapter.class);

  /* (non-Javadoc)
   * @see com.rsa.ucm.ssointegration.AbstractAdapter#handleRequest(com.rsa.ucm.ssointegration.data.UCMRequest)
   */
  public UCMRequest handleRequest(UCMRequest request) throws ProcessingFailedException {

    GUID createdByGuid = null;
    boolean existingUser = false;
    boolean groupExist = false;
    String[] groups = null;
    GUID createdUserGUID = null;
    String principalGroupGUID = null;

    // Scans the attributes for control values only; names are trimmed before comparison.
    // EXISTING_USER selects the update path by its presence alone, and its value is ignored.
    // USER_GROUP supplies group ids and PRINCIPAL_GUID names the existing principal. Null entries
    // are skipped, and a later duplicate overwrites an earlier one. A null attribute array throws
    // NullPointerException here, before the try block.
    UCMAttribute[] attributes = (UCMAttribute[]) request.getAttribute();
    for ( int i = 0; i < attributes.length; ++i) {
      UCMAttribute attr = attributes[i];

      if (attr != null) {
        if ( attr.getName().trim().equals("EXISTING_USER") ) {
          existingUser = true;
        } else if ( attr.getName().trim().equals("USER_GROUP")){ //if we have membership data
          Object[] groupsArrayObject = attr.getValues();
          groups = new String[groupsArrayObject.length];
          // System.arraycopy checks each element as it stores it into the String array, so a
          // non-String group value throws ArrayStoreException.
          System.arraycopy(groupsArrayObject, 0, groups, 0, groups.length);
          if ( groups != null ) {
            groupExist = true;
          }
        } else if ( attr.getName().trim().equals("PRINCIPAL_GUID")) {
          principalGroupGUID = attr.getValue().toString();
        }
      }
    }

    Modification[] modification = null;
    Principal prin = null;

    GUID securityDomainIDGuid = request.getSecurityDomainIDGuid();
    GUID identitySourceIDGuid = request.getIdentitySourceIDGuid();
    final UCMRequest sfRequest = request;
    try {
      //get the subject
      Subject subject = ((IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME)).getSubject();

      if ( !existingUser ) {
        //new principal: call add.
        createdUserGUID = processNewUserData(sfRequest, subject, securityDomainIDGuid, identitySourceIDGuid);
      } else {
        //existing/update method for a principal
        createdUserGUID = processExistingUserData(sfRequest, subject, securityDomainIDGuid, identitySourceIDGuid, new DNGUID(principalGroupGUID));
      }

      // Group linking must come after the create or update, because it needs the GUID that step
      // returns.
      if (groupExist == true) {
        //group membership update
        SecurityContext.doAs(subject, new UpdateGroupPrivilegedExceptionActionImpl(identitySourceIDGuid, groups, createdUserGUID));
      }

      // modifications for the password and security answers attributes
      modification = new Modification[2];
      // Both entries use code 3 with an empty string value. They are attached on both the create
      // and the update path.
      modification[0] = new Modification(3, "PASSWORD", "");
      modification[1] = new Modification(3, "SECURITY_QUES_ANSWERS", "");

      // attach them to the request
      request.setModification(modification);

    } catch (ProcessingFailedException e) { //dont rewrap
      throw(e);
    } catch (AuthenticationException ae) {
      if (TRACE_LOG.isEnabled(Level.ERROR))
        TRACE_LOG.log(Level.ERROR, ae.getMessage());
      throw new ProcessingFailedException(ae.getMessage(), "AUTHN_MSG_UNEXPECTED_ERROR");
    } catch (Exception ex) {
      if (TRACE_LOG.isEnabled(Level.ERROR)) {
        TRACE_LOG.log(Level.ERROR, ex.getMessage());
      }
      throw new SystemException(ex);
    }
    // This is reached only when the try block completed, so the created-by GUID is never set to a
    // partial result.
    request.setCreatedByGuid(createdUserGUID);

    return request;
  }
  /**
   *
   * @param request
   *
   * @return the GUID of this new user
   * @throws Exception
   */
  private GUID processNewUserData(UCMRequest request, Subject subject, GUID securityDomainGuid, GUID identitySourceGuid) throws Exception {
    Modification[] modification = null;
    Principal prin = null;

    // Builds a fresh Principal from the request. Type 1 attributes fill Principal fields by name,
    // type 2 attributes become extended Attribute entries, and other types are ignored.
    prin = new Principal();
    UCMAttribute[] attributes = (UCMAttribute[]) request.getAttribute();

    // modify the name, email, etc of the user
    List attrList = new ArrayList();
    for ( int i = 0; i < attributes.length; ++i) {
      UCMAttribute attr = attributes[i];

      if (attr != null) {
        int type = attr.getType();

        switch(type) {
          case 1:
            populatePrincipalData (prin, attr);
            // new users are enabled, starting from the request's creation date
            prin.setEnabled(true);
            prin.setStartDate(request.getCreatedOn());
            break;
          case 2:
            Attribute extAttr = new Attribute();
            extAttr.setName(attr.getName());

            Object[] uaValues = attr.getValues();

            // The extended attribute is skipped only when its values are null, empty, or a single
            // entry that is null or blank. For example, {""} and {"  "} are skipped, but {"", "x"}
            // is kept.
            if ((uaValues != null) && (uaValues.length >= 1) && !((uaValues.length == 1) && (uaValues[0] == null || (uaValues[0] instanceof String) && (((String)uaValues[0]).trim().equals("")))  )) {
              // if the value of the EXT_ATTR is an empty value, don't add
              // otherwise, go ahead and add it.
              extAttr.setValues(attr.getValues());
              attrList.add(extAttr);
            }
            break;
        } // end case
      } // end if
    }

    // Set even when no extended attribute qualified, in which case it is a zero-length array.
    prin.setAttributes((Attribute[])attrList.toArray(new Attribute[attrList.size()]));

    // kick off the creation of the new user. return the GUID of the created user.
    GUID createdGuid = null;

    // The add action returns the GUID the store assigned, and that GUID becomes this method's
    // result.
    createdGuid = (GUID) SecurityContext.doAs(subject, new AddPrincipalPrivilegedExceptionActionImpl(securityDomainGuid, identitySourceGuid, prin));
    prin.setGuid(createdGuid);

    return createdGuid;
  }

  /**
   * Process the modification/update of a principal that already exists in the IMS
   *
   * @param request
   * @param subject
   * @param securityDomainGuid
   * @param identitySourceGuid
   * @param principalGUID
   * @return the GUID of the principal that was updated.
   *
   * @throws Exception
   */
  private GUID processExistingUserData(UCMRequest request, Subject subject, GUID securityDomainGuid, GUID identitySourceGuid, GUID principalGUID) throws Exception {
    Modification[] modification = null;
    Principal prin = null;
    Principal prinLDAP = null;
    List modLists = new ArrayList();

    // The current principal is fetched first so each requested value can be compared against
    // stored data. GUID.parse of the string form turns the DNGUID into a plain GUID.
    prin = (Principal) SecurityContext.doAs(subject, new LookupPrincipalPrivilegedExceptionActionImpl(identitySourceGuid, GUID.parse(principalGUID.toString())));
    // This fixed string becomes the existing value that getCoreAttributeAction compares a PASSWORD
    // attribute against. Any other password value is therefore treated as different.
    prin.setPassword("deRSAPwd");

    UCMAttribute[] attributes = (UCMAttribute[]) request.getAttribute();

    for ( int i = 0; i < attributes.length; i++) {
      UCMAttribute attr = attributes[i];

      if (attr != null) {
        int type = attr.getType();
        int action = -1;

        switch(type) {
        // calls getExtendedAttributeAction()
        case 2:
          action = getExtendedAttributeAction(prin, attr);
          if ( action != -1 ){
            modLists.add(new Modification(action, attr.getName(), attr.getValues()));
          }
          break;
        case 1:
          // The action is decided on the raw string value. Only then are the security answers
          // converted to a NameValuePair built from the parsed map, and the required count
          // converted to an Integer. A non-numeric count throws NumberFormatException.
          action = getCoreAttributeAction(prin, attr);
          if ( action != -1 ){
            if (attr.getName().trim().equals("SECURITY_QUES_ANSWERS")) {
              attr.setValues(new Object[] { NameValuePair.fromMap( convertStringToSecurityQuestionsArray(attr.getValue().toString()) ) });
            } else if (attr.getName().trim().equals("SECURITY_QUES_REQUIRED_AUTHN")){
              attr.setValue(new Integer(attr.getValue().toString()) );
            }
            modLists.add(new Modification(action, attr.getName(), attr.getValues()));
          }
          break;
        // Attributes of any other type never go through the comparison helpers. PRINCIPAL_GUID
        // redirects the update target, and START_DATE is always sent with code 1.
        default:
          if ( attr.getName().trim().equals("PRINCIPAL_GUID"))
            principalGUID = new DNGUID(attr.getValue().toString());
          else if (attr.getName().trim().equals("START_DATE") ){
             modLists.add(new Modification(1, attr.getName(), attr.getValues()));
          }
          break;
        }
      }
    }
    // check security domain
    if  (!prin.getSecurityDomain().equals(securityDomainGuid)) {
      modLists.add(new Modification(2, "OWNER_ID", securityDomainGuid.toString()));
    }

    // The update is sent even when the modification list is empty. The GUID returned is read back
    // from the principal after the update.
    return (GUID)SecurityContext.doAs(subject, new UpdatePrincipalPrivilegedExceptionActionImpl(identitySourceGuid, GUID.parse(principalGUID.toString()), (Modification[])modLists.toArray(new Modification[modLists.size()])));
  }

  /*
   * Determines what modification action needs to be done for this attribute.
   *
   * Generally speaking, if existing data not equal to the new data, this function determines the "correct" modification action (i.e. add, replace, remove)
   * that needs to be performed for this value.
   *
   * @param prin
   * @param attr
   * @return
   */
  private int getCoreAttributeAction(Principal prin, UCMAttribute attr) {
    // Only six names are read from the principal. For any other core name, such as CERT_DN or a
    // SECURITY_QUES_ entry, the existing value stays null, so any non-blank new value yields 1.
    int CHANGE_CANCELLED = -1;
    Object ldapValue = attr.getValue();
    String existingValue = null;

    if (attr.getName().trim().equals("FIRST_NAME"))
      existingValue = prin.getFirstName();
    else if (attr.getName().trim().equals("MIDDLE_NAME"))
      existingValue = prin.getMiddleName();
    else if (attr.getName().trim().equals("LAST_NAME"))
      existingValue = prin.getLastName();
    else if ( attr.getName().trim().equals("LOGINUID"))
      existingValue = prin.getUserID();
    else if ( attr.getName().trim().equals("EMAIL"))
      existingValue = prin.getEmail();
    else if ( attr.getName().trim().equals("PASSWORD"))
      existingValue = prin.getPassword();

    // Returns -1 when both values are absent or blank, 1 when only the new value exists, and 3
    // when only the stored value exists. It returns 2 only when the new value is also a String and
    // differs. For example, stored "Smith" with new "Smyth" gives 2, and stored "Smith" with new
    // "" also gives 2. A non-String new value yields -1.
    if ( existingValue == null && (ldapValue == null || ldapValue.toString().trim().equals("")) ){ // neither value present
      return(CHANGE_CANCELLED);
    } else if (existingValue == null) { // only the new value present
      return(1);
    } else if (ldapValue == null)// only the existing value present
      return (3);
    else if (existingValue.getClass().isInstance(ldapValue) && !existingValue.equals(ldapValue)){ // differing values of the same type
      return(2);
    }
    return(CHANGE_CANCELLED);
  }

  /*
   * Determines what modification action needs to be done for the extended attributes
   * based on the values of the extended attributes in the existing principal and the
   * extended attributes in the UCM message.
   *
   * @param prin - existing principal from IS
   * @param attr - modified principal from UCM
   * @return
   */
  private int getExtendedAttributeAction(Principal prin, UCMAttribute attr) {
    // The decision comes from the first stored attribute whose name matches exactly (not trimmed).
    // Each non-matching entry before it only sets the fallback result to 1, so a name absent from
    // the principal returns 1.
    int CHANGE_CANCELLED = -1;
    int action = CHANGE_CANCELLED;
    boolean existsStr = false;
    String tmpArr[] = null;
    Object[] ldapValue = attr.getValues();
    Object[] existingVal;

    // A principal with no extended attributes gets code 1 for any incoming attribute, even one
    // with no values.
    if (prin.getAttributes() == null || prin.getAttributes().length == 0)
      return(1);

    for (int i = 0; i < prin.getAttributes().length; ++i){
      Attribute existingAttr = prin.getAttributes()[i];
      existingVal = (Object[]) existingAttr.getValues();

      if (!attr.getName().equals(existingAttr.getName())) {
        if (!existsStr) {
          action = 1;
        }
        continue;
      }

      // With no new values, the result is 3 if the stored attribute has values and -1 otherwise.
      if (ldapValue == null || ldapValue.length == 0) { // no new values
        if (existingVal.length != 0) {
          return(3);
        } else {
          return(CHANGE_CANCELLED);
        }
      }
      else if (ldapValue.length == 1) {
        // For a single non-null new value: an equal single stored value gives -1, and a blank
        // string against a single stored value gives 3. Everything else gives 2. For example, new
        // "y" against stored {"a","b"} gives 2.
        if(ldapValue[0] != null){
          if ((existingVal.length == 1) && ldapValue[0].equals(existingVal[0])) { // unchanged
            return(CHANGE_CANCELLED);
          } else if (existingVal.length == 1) {
            if (ldapValue[0] instanceof String && ((String)ldapValue[0]).trim().equals("") )
              return(3);
          }
          return(2);
        } else {
          // A single null new value is treated like no value: 3 if values are stored, otherwise
          // -1.
          if (existingVal.length == 0) {
            return(CHANGE_CANCELLED);
          } else {
            return(3);
          }
        }
       } else {
         // Both arrays are sorted in place so that order does not count as a change. For example,
         // stored {"b","a"} and new {"a","b"} give -1. The elements must be mutually Comparable,
         // or sort throws ClassCastException.
         Arrays.sort(existingVal);
         Arrays.sort(ldapValue);

         // unchanged
         if (Arrays.equals(existingVal, ldapValue))
           return(CHANGE_CANCELLED);

         return (2);
       }
    } // for loop
    return(action);
  }

  /*
   * Populates the principal data based on the passed in UCMAttribute.
   *
   * @param prin
   * @param attr
   */
  private void populatePrincipalData (Principal prin, UCMAttribute attr) {
    // Names are matched after trimming, and names not listed here are ignored. A matched attribute
    // with a null value throws NullPointerException at toString.
    if ( attr.getName().trim().equals("FIRST_NAME"))
      prin.setFirstName(attr.getValue().toString());
    else if ( attr.getName().trim().equals("MIDDLE_NAME"))
      prin.setMiddleName(attr.getValue().toString());
    else if ( attr.getName().trim().equals("LAST_NAME"))
      prin.setLastName(attr.getValue().toString());
    else if ( attr.getName().trim().equals("LOGINUID"))
      prin.setUserID(attr.getValue().toString());
    else if ( attr.getName().trim().equals("EMAIL"))
      prin.setEmail((attr.getValue().toString()));
    else if ( attr.getName().trim().equals("PASSWORD"))
      prin.setPassword(attr.getValue().toString());
    else if ( attr.getName().trim().equals("CERT_DN"))
      prin.setCertDN(attr.getValue().toString());
    else if (attr.getName().trim().equals("SECURITY_QUES_ANSWERS"))
      prin.setSecurityQuestionsAnswers(convertStringToSecurityQuestionsArray(attr.getValue().toString()));
    else if (attr.getName().trim().equals("SECURITY_QUES_LANGUAGE"))
      prin.setSecurityQuestionsLocaleLanguage( attr.getValue().toString());
    else if (attr.getName().trim().equals("SECURITY_QUES_COUNTRY"))
      prin.setSecurityQuestionsLocaleCountry(attr.getValue().toString());
    else if (attr.getName().trim().equals("SECURITY_QUES_REQUIRED_AUTHN"))
      prin.setSecurityQuestionsRequiredAuthn( new Integer(attr.getValue().toString()));
  }

  /*
   * Converts the string of security questions and answers to a map.
   * The string is a sequence of "id|answer|" pairs.
   *
   * @param s
   * @return
   */
  private static Map convertStringToSecurityQuestionsArray(String s) {

    // Each record is an integer id, a pipe, the answer text and a pipe. For example,
    // "3|blue|7|dog|" yields {3=blue, 7=dog}. An empty string yields an empty map.
    if (s == null)
       return(null);
    Map result = new HashMap();
    // The loop header finds the pipe that ends an id, and the body finds the pipe that ends the
    // answer. Text after the last pipe, as in "3|blue|x", is ignored because no further pipe is
    // found.
    for (int start = 0, end = -1; -1 != (end = s.indexOf('|', end+1)); start = end+1) {
      // A non-numeric id throws NumberFormatException.
      Integer i = Integer.parseInt(s.substring(start, end));
      start = end+1;
      end = s.indexOf('|', end+1);
      // An id with no closing pipe after its answer, as in "3|blue", is rejected here.
      if (end == -1) {
        throw new IllegalStateException("Stored answers to security questions are malformed.");
      }
      // A repeated id overwrites the earlier answer in the map.
      result.put(i, s.substring(start, end));
    }

    return result;
  }

  // Implementation of the PrivilegedExceptionAction to add a Principal
  class AddPrincipalPrivilegedExceptionActionImpl implements PrivilegedExceptionAction {
    GUID securityDomGUID = null;
    GUID identitySrcGUID = null;
    Principal prin = null;
    GUID prinGUID = null;
    PasswordRegistryHelper ldapPasswordReg = null;
    PasswordRegistryHelper rsaPasswordReg = null;
    IdentitySourceAdministration isAdmin =null;

    /**
     * The beans are fetched when the action is constructed, which happens on the caller's thread
     * before doAs runs it.
     */
    AddPrincipalPrivilegedExceptionActionImpl(GUID securityDomGUID, GUID identitySrcGUID, Principal prin) {
      ldapPasswordReg = (PasswordRegistryHelper) ComponentUtils.getBean("LDAPPasswordRegistryHelper");
      rsaPasswordReg = (PasswordRegistryHelper) ComponentUtils.getBean("RSAPasswordRegistryHelper");
      isAdmin = (IdentitySourceAdministration) ComponentUtils.getBean("IdentitySourceAdministration");

      this.securityDomGUID = securityDomGUID;
      this.identitySrcGUID = identitySrcGUID;
      this.prin = prin;
    }

    /**
     * Adds the principal and returns the GUID the store assigned. Every checked store exception is
     * wrapped in ProcessingFailedException, which handleRequest passes through unchanged.
     */
    public GUID run() throws ProcessingFailedException {
      PrincipalAdministration pAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
      try {
              prinGUID = pAdmin.add(securityDomGUID, identitySrcGUID, prin);
      } catch (InsufficientPrivilegeException e) {
        throw new ProcessingFailedException(e);
      } catch (InvalidArgumentException iae) {
        // Three known message keys get a fixed explanatory message under the same key. Any other
        // invalid-argument failure is wrapped as it is.
        if ( iae.getMessageKey() != null && iae.getMessageKey().equals("PRINCIPAL_BAD_LDAP_PASSWORD")) {
          throw new ProcessingFailedException("Attempt to assign a password to a user that violates the password policy established in the external identity source", "PRINCIPAL_BAD_LDAP_PASSWORD");
        } else if ( iae.getMessageKey() != null && iae.getMessageKey().equals("PRINCIPAL_BAD_ATTRIBUTE_VALUE")) {
          throw new ProcessingFailedException("The name you specified is too long for an Active Directory field.", "PRINCIPAL_BAD_ATTRIBUTE_VALUE");
        } else if ( iae.getMessageKey() != null && iae.getMessageKey().equals("PRINCIPAL_BAD_ATTRIBUTE_MAPPING")) {
          throw new ProcessingFailedException("A directory naming exception error has occurred. Possible causes include invalid character entry, incorrect identity source mappings, or invalid attribute definition mappings.", "PRINCIPAL_BAD_ATTRIBUTE_MAPPING");
        }
        throw new ProcessingFailedException(iae);
      } catch (DuplicateDataException e) {
        throw new ProcessingFailedException(e);
      } catch (DataNotFoundException e) {
        throw new ProcessingFailedException(e);
      }
      return(prinGUID);
    }
  }

  // Implementation of the PrivilegedExceptionAction to update a Principal
  class UpdatePrincipalPrivilegedExceptionActionImpl implements PrivilegedExceptionAction {
    GUID identitySrcGUID = null;
    GUID prinGUID = null;
    Principal prin = null;
    Modification[] mod = null;

    UpdatePrincipalPrivilegedExceptionActionImpl(GUID identitySrcGUID, GUID prinGUID, Modification[] mod) {
      this.identitySrcGUID = identitySrcGUID;
      this.prinGUID = prinGUID;
      this.mod = mod;
    }

    /**
     * Looks up the principal, updates it, then looks it up again and returns the GUID from that
     * fresh copy.
     */
    public GUID run() throws ProcessingFailedException {
      PrincipalAdministration pAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
      try {
        // This lookup supplies the current row version for the update. If another writer changes
        // the principal in between, the store raises ConcurrentUpdateException, which is wrapped
        // below.
        prin = pAdmin.trustedLookup(identitySrcGUID, prinGUID);
        pAdmin.update(identitySrcGUID, prin.getRowVersion(), prinGUID, mod);
        prin = pAdmin.trustedLookup(identitySrcGUID, prinGUID);
      } catch (InsufficientPrivilegeException e) {
        throw new ProcessingFailedException(e);
      } catch (InvalidArgumentException iae) {
        if ( iae.getMessageKey() != null && iae.getMessageKey().equals("PRINCIPAL_BAD_LDAP_PASSWORD")) {
          throw new ProcessingFailedException("Attempt to assign a password to a user that violates the password policy established in the external identity source", "PRINCIPAL_BAD_LDAP_PASSWORD");
        } else if ( iae.getMessageKey() != null && iae.getMessageKey().equals("PRINCIPAL_BAD_ATTRIBUTE_VALUE")) {
          throw new ProcessingFailedException("The name you specified is too long for an Active Directory field.", "PRINCIPAL_BAD_ATTRIBUTE_VALUE");
        } else if ( iae.getMessageKey() != null && iae.getMessageKey().equals("PRINCIPAL_BAD_ATTRIBUTE_MAPPING")) {
          throw new ProcessingFailedException("A directory naming exception error has occurred. Possible causes include invalid character entry, incorrect identity source mappings, or invalid attribute definition mappings.", "PRINCIPAL_BAD_ATTRIBUTE_MAPPING");
        }
        throw new ProcessingFailedException(iae);
      } catch (DuplicateDataException e) {
        throw new ProcessingFailedException(e);
      } catch (DataNotFoundException e) {
        throw new ProcessingFailedException(e);
      } catch (ConcurrentUpdateException ce) {
        throw new ProcessingFailedException(ce);
      }
      return prin.getGuid();
    }
  }

  // Implementation of the PrivilegedExceptionAction to look up a Principal
  class LookupPrincipalPrivilegedExceptionActionImpl implements PrivilegedExceptionAction {
    GUID identitySrcGUID = null;
    GUID prinGUID = null;
    Principal prin = null;

    LookupPrincipalPrivilegedExceptionActionImpl(GUID identitySrcGUID, GUID prinGUID) {
      this.identitySrcGUID = identitySrcGUID;
      this.prinGUID = prinGUID;
    }

    /**
     * Returns the principal from trustedLookup. Only DataNotFoundException is caught and wrapped.
     */
    public Principal run() throws ProcessingFailedException {
      PrincipalAdministration pAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
      try {
        prin = pAdmin.trustedLookup(identitySrcGUID, prinGUID);
      } catch (DataNotFoundException e) {
        throw new ProcessingFailedException(e);
      }
      return(prin);
    }
  }
  // Implementation of the PrivilegedExceptionAction to update a Group Membership
  class UpdateGroupPrivilegedExceptionActionImpl implements PrivilegedExceptionAction {
    String[] groupId = null;
    GUID principalId = null;
    GUID identitySourceGUID = null;

    UpdateGroupPrivilegedExceptionActionImpl(GUID identitySourceGUID, String[] groupId, GUID principalId) {
      this.groupId = groupId;
      this.principalId = principalId;
      this.identitySourceGUID = identitySourceGUID;
    }

    public Object run() throws ProcessingFailedException {
      try {
        // The principal GUID is turned into its typed string form and back into a one-element GUID
        // array, which is the form linkPrincipals takes.
        GUID[] uids = GUID.toGuidArray(new String[]{principalId.getTypedGuid()});

        GroupAdministration admin = (GroupAdministration) ComponentUtils.getBean("GroupAdministration");
        // Links the principal to each group in order. If one group fails, the groups already
        // linked stay linked, because the exception ends the loop.
        for (int i = 0; i < groupId.length; ++i) {
          GUID parentGUID = GUID.parse(groupId[i]);
          admin.linkPrincipals(identitySourceGUID, parentGUID, uids, true);
        }

      } catch (UnexpectedDataStoreException udse) {
        throw new ProcessingFailedException(udse.getMessage(), "UNEXPECTED_DATASORE_FAILURE");
      } catch (com.rsa.common.InvalidArgumentException iae) {
        throw new ProcessingFailedException(iae);
      } catch (GUID.UnknownGUIDTypeException gipe) {
        // A group id that GUID.parse cannot type is reported under INVALID_GUID, even though the
        // message mentions the security domain.
        throw new ProcessingFailedException("Security domain GUID can't be parsed.", "INVALID_GUID");
      } catch (InsufficientPrivilegeException pe) {
        throw new ProcessingFailedException(pe);
      } catch (DataNotFoundException e) {
        throw new ProcessingFailedException(e);
      } catch (DuplicateDataException e) {
        throw new ProcessingFailedException(e);
      }
      return null;
    }
  }
}
