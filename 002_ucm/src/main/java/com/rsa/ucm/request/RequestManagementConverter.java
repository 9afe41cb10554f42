/*
 * Translates UCM request data between three shapes: the caller-facing DTOs (UCMRequestDTO,
 * UCMAttributeDTO, WorkitemDTO, ModificationDTO), the business objects (UCMRequest, UCMAttribute,
 * Workitem, Modification) and the data-access rows (UCMRequestAccessDTO, UCMRequestDataAccessDTO).
 * Each kind of value has a single-object converter and an array wrapper that calls it slot by
 * slot. The request converters call the attribute, workitem and modification converters for their
 * nested arrays. Going from business object to DTO also adds display data: identity source and
 * security domain names come from the shared UCMConfiguration bean, and user summaries come from a
 * PrincipalAdministration lookup. Every public method returns null when its main argument is null.
 */
package com.rsa.ucm.request;

import com.rsa.admin.data.ModificationDTO;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.UCMIdentitySource;
import com.rsa.ucm.internal.admin.data.UCMSecurityDomain;
import com.rsa.ucm.internal.request.dal.UCMRequestAccessDTO;
import com.rsa.ucm.internal.request.dal.UCMRequestDataAccessDTO;
import com.rsa.ucm.internal.workflow.data.Workitem;
import com.rsa.ucm.request.data.UCMAttributeDTO;
import com.rsa.ucm.request.data.UCMRequestDTO;
import com.rsa.ucm.request.data.WorkitemDTO;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class whose converters are all static; the only shared state is the configuration bean
 * held below, which is only queried here and is resolved once when the class is initialised.
 */
public final class RequestManagementConverter
{

    /* Global configuration object for UCM */ 
    private static UCMConfiguration  ucmConfig =  (UCMConfiguration) com.rsa.ims.components.ComponentUtils
            .getBean("UCMConfiguration");

    /**
     * Convert Request DTO to request business object
     * @param requests
     * @return Array of UCMRequest business object
     * @throws GUID.UnknownGUIDTypeException 
     */
    public static UCMRequest[] convert(UCMRequestDTO[] requests)
            throws GUID.UnknownGUIDTypeException
    {
        // A null array yields null and an empty array yields an empty array. Each slot goes
        // through the single-request converter, so a null element stays null, and one GUID that
        // cannot be parsed aborts the whole conversion with UnknownGUIDTypeException.
        UCMRequest[] ucmRequests = null;
        int length = 0;
        if (requests != null)
        {
            length = requests.length;
            ucmRequests = new UCMRequest[length];
            
            for (int index = 0; index < length; index++)
            {
                ucmRequests[index] = convert(requests[index]);
            }
        }
        else
        {
            ucmRequests = null;
        }
        return ucmRequests;
    }

    /**
     * Convert Request DTO to request business object
     * @param request
     * @return UCMRequest business object
     * @throws GUID.UnknownGUIDTypeException 
     */
    public static UCMRequest convert(UCMRequestDTO request)
            throws GUID.UnknownGUIDTypeException
    {
        // Nested arrays are converted through the overloads below, and the typed GUID strings for
        // creator, identity source and security domain are turned back into GUID objects.
        UCMRequest ucmRequest = null;
        
        if (request == null)
            return ucmRequest;

        ucmRequest = new UCMRequest();
                
        // A null nested array on the DTO leaves the matching business field null. An empty array
        // converts to an empty array, and the array overloads keep the length and map null
        // elements to null.
        if (request.getAttributeDTO() != null)
        {
            ucmRequest.setAttribute(convert(request.getAttributeDTO()));
        }
        else
        {
            ucmRequest.setAttribute(null);
        }
        
        if (request.getWorkitemDTO() != null)
        {
            ucmRequest.setWorkitem(convert(request.getWorkitemDTO()));
        }
        else
        {
            ucmRequest.setWorkitem(null);
        }

        
        if (request.getModificationDTO() != null)
        {
            ucmRequest.setModification(convert(request.getModificationDTO()));
        }
        else
        {
            ucmRequest.setModification(null);
        }

        
        // Initialize GUIDs with the data provided by DTO object
        if (request.getCreatedBy() != null && request.getCreatedBy().trim().length() > 0)
        {
			// A typed GUID starting with "ims." is parsed; any other value
        	// is wrapped directly in an IMSGUID.
			if(request.getCreatedBy().startsWith("ims."))
			{
        		ucmRequest.setCreatedByGuid(parse(request.getCreatedBy()));
			}
        	else
        	{
            	ucmRequest.setCreatedByGuid(new IMSGUID (request.getCreatedBy()));
        	}
			// The creation date is taken only when a creator is given. With a null or blank
			// creator, both creator and date are cleared, so a DTO that carries only createdOn
			// produces a request with no creation date.
			ucmRequest.setCreatedOn(request.getCreatedOn());
        }
        else
        {
            ucmRequest.setCreatedByGuid(null);
            ucmRequest.setCreatedOn(null);
        }
                
        // Null or blank IDs become null through parse. Non-blank values go to GUID.parse, which
        // may throw UnknownGUIDTypeException and abort the conversion.
        ucmRequest.setIdentitySourceIDGuid(parse(request.getIdentitySourceID()));
        ucmRequest.setSecurityDomainIDGuid(parse(request.getSecurityDomainID()));
        
        ucmRequest.setNotes(request.getNotes());
        ucmRequest.setProcessInstanceID(request.getProcessInstanceID());
        ucmRequest.setRequestID(request.getRequestID());
        ucmRequest.setSelfServiceOperationID(request.getSelfServiceOperationID());
        ucmRequest.setStatus(request.getStatus());
        
        return ucmRequest;
    }

    /**
     * Treats null, empty and whitespace-only strings (for example "  ") as absent and returns
     * null, so optional IDs can be passed straight through. Any other string is handed to
     * GUID.parse as it is, untrimmed.
     */
    private static GUID parse(String parse)
            throws GUID.UnknownGUIDTypeException
    {
        if (parse == null || parse.trim().length() == 0)
            return null;
        else
            return GUID.parse(parse);
    }

    /**
     * Convert array of request business object to request DTO objects
     * @param requests
     * @return 
     *     Array of UCMRequestDTO objects
     * @throws
     *     GUID.UnknownGUIDTypeException
     */
    public static UCMRequestDTO[] convert(UCMRequest[] requests)
            throws GUID.UnknownGUIDTypeException, DataNotFoundException,
            InsufficientPrivilegeException
    {
        // Null elements are skipped, which leaves null in the same slot, so the output has the
        // input's length and positions line up with the input.
        UCMRequestDTO[] ucmRequests = null;
        if (requests != null)
        {
            int length = requests.length;
            ucmRequests = new UCMRequestDTO[length];
            
            for (int index = 0; index < length; index++)
            {
                if (requests[index] != null)
                    ucmRequests[index] = convert(requests[index]);
            }
        }
        else
        {
            ucmRequests = null;
        }
        return ucmRequests;
    }

    /**
     * Convert request business object to the request DTO object
     * @param request
     * @return UCMRequestDTO
     * @throws GUID.UnknownGUIDTypeException
     */
    public static UCMRequestDTO convert(UCMRequest request)
            throws GUID.UnknownGUIDTypeException, DataNotFoundException,
            InsufficientPrivilegeException
    {
        // Builds the caller-facing DTO in three stages: first the nested arrays, then the GUIDs
        // rendered as typed strings through GUID.getTypedGuid, then display data looked up from
        // configuration and from principal administration. The lookups make this direction heavier
        // than the reverse one.
        UCMRequestDTO requestDTO = null;
        if (request == null)
            return requestDTO;

        requestDTO = new UCMRequestDTO();

        // An empty attribute array is treated like null: the DTO field is left at its default
        // rather than set to an empty array.
        if (request.getAttribute() != null && request.getAttribute().length > 0)
        {
            requestDTO.setAttributeDTO(convert(request.getAttribute()));
        }

        if (request.getWorkitem() != null && request.getWorkitem().length > 0)
        {
            requestDTO.setWorkitemDTO(convert(request.getWorkitem()));
            
            // The request's status text is the display status of the last workitem in the array.
            // With three workitems, index 2 is used, so the array order decides which status
            // appears.
            int tempIndex = request.getWorkitem().length - 1;
            if (tempIndex != -1){
                String lastActivityStatus = request.getWorkitem()[tempIndex].getStatusForDisplay();
                requestDTO.setStatusText(lastActivityStatus);
            }
        }

        
        // Initialize GUIDs with the data provided by business object
        requestDTO.setCreatedBy(GUID.getTypedGuid(request.getCreatedByGuid()));
        requestDTO.setCreatedOn(request.getCreatedOn());
        requestDTO.setModifiedBy(GUID.getTypedGuid(request.getModifiedByGuid()));
        requestDTO.setModifiedOn(request.getModifiedOn());
        requestDTO.setNotes(request.getNotes());
        requestDTO.setProcessInstanceID(request.getProcessInstanceID());
        requestDTO.setRequestID(request.getRequestID());
        requestDTO.setSelfServiceOperationID(request.getSelfServiceOperationID());
        requestDTO.setStatus(request.getStatus());
        // Identity source and security domain go into the same string fields that the
        // DTO-to-business converter reads back through parse.
        requestDTO.setIdentitySourceID(GUID.getTypedGuid(request.getIdentitySourceIDGuid()));
        requestDTO.setSecurityDomainID(GUID.getTypedGuid(request.getSecurityDomainIDGuid()));
        
        // Initialize activityStatus with extracted values of activity status
        String activityStatus = request.getActivityStatus();
        // activityStatus holds semicolon-joined values, so "A;B" becomes {"A","B"}. String.split
        // drops trailing empty strings, so "A;" gives {"A"}. A null value leaves the DTO field
        // unset.
        if(activityStatus!=null)
            requestDTO.setActivityStatus(activityStatus.split(";"));
        
        IMSGUID createdByGuid = null;
        IMSGUID modifiedByGuid = null;
        UCMIdentitySource ucmIdentitySource = null;
        UCMSecurityDomain ucmSecurityDomain = null;
        // The identity source is looked up by its GUID object, while the security domain is looked
        // up by the GUID's string form. A null GUID skips the lookup and leaves the related name
        // fields unset.
        GUID identitySourceGUID = request.getIdentitySourceIDGuid();
        if (identitySourceGUID != null)
        {
            ucmIdentitySource = ucmConfig.lookupUCMIdentitySource(identitySourceGUID);
        }
        GUID securityDomainGUID = request.getSecurityDomainIDGuid();
        if (securityDomainGUID != null)
        {
            ucmSecurityDomain = ucmConfig.getUCMSecurityDomain(securityDomainGUID.toString());
        }
        // The display name uses the friendly name and falls back to the plain name only when the
        // friendly name is null, so an empty friendly name is still used. The plain name is stored
        // in its own field as well.
        if (ucmIdentitySource != null)
        {
            if (ucmIdentitySource.getIdentitySourceFriendlyName() != null)
            {
                requestDTO.setIdentitySourceDisplayName(ucmIdentitySource.getIdentitySourceFriendlyName());
            }
            else
            {
                requestDTO.setIdentitySourceDisplayName(ucmIdentitySource.getIdentitySourceName());
            }
            requestDTO.setIdentitySourceName(ucmIdentitySource.getIdentitySourceName());
        }
        // Same friendly-name fallback as for the identity source.
        if (ucmSecurityDomain != null)
        {
            if (ucmSecurityDomain.getSecurityDomainFriendlyName() != null)
            {
                requestDTO.setSecurityDomainDisplayName(ucmSecurityDomain
                        .getSecurityDomainFriendlyName());
            }
            else
            {
                requestDTO.setSecurityDomainDisplayName(ucmSecurityDomain
                        .getSecurityDomainName());
            }
            requestDTO.setSecurityDomainName(ucmSecurityDomain.getSecurityDomainName());
        }

        //Fetch the created by and modified by user details
        if(request.getCreatedByGuid()  !=  null )
            requestDTO.setRequestedBy(getPrincipalDetails(request.getCreatedByGuid()));
        // Each non-null GUID triggers its own principal lookup. A principal that cannot be found
        // yields null text instead of an error.
        if(request.getModifiedByGuid()  !=  null )
            requestDTO.setModifiedByText(getPrincipalDetails(request.getModifiedByGuid()));

        return requestDTO;
    }
    
    /**
     * Formats a principal as "userID (last , first)". For user ID u1, last name L and first name F
     * the result is "u1 (L , F)"; a missing last name gives "u1 ( , F)". Returns null when the
     * lookup returns nothing, when the principal has no user ID, or when the principal no longer
     * exists.
     */
    private static String getPrincipalDetails(GUID principalGUID) throws InsufficientPrivilegeException
    {
        StringBuilder userDetail = null;
        String principalId = null;
        // The administration bean is fetched on every call rather than held in a field.
        PrincipalAdministration admin = (PrincipalAdministration) com.rsa.ims.components.ComponentUtils
            .getBean("PrincipalAdministration");
        Principal pal  = null;
        try
        {
            pal = admin.trustedLookup(
                    null,
                    principalGUID, false, true);
            if (pal != null)
            {
                principalId = pal.getUserID();
                if (principalId != null)
                {
                    userDetail = new StringBuilder(principalId);
                    userDetail.append(" (");
                    if (pal.getLastName() != null)
                    {
                        userDetail.append(pal.getLastName());
                    }
                    userDetail.append(" , ");
                    if (pal.getFirstName() != null)
                    {
                        userDetail.append(pal.getFirstName());
                    }
                    userDetail.append(")");
                    
                }
            }
        }
        catch(DataNotFoundException e)
        {
        	// A principal that no longer exists yields null instead of an error.
        	return null;
        }
        catch (Exception e )
        {
            // Any other failure, checked or unchecked, is rethrown wrapped in SystemException, so
            // lookup errors reach the caller as one exception type.
            throw new SystemException(e);
        }
        // userDetail stays null unless a principal with a non-null user ID was found.
        return userDetail == null ? null : userDetail.toString(); 
    }

        
    /**
     * Convert ucm attribute to attribute DTO
     * @param ucmAttribute
     * @return Get UCMAttributeDTO
     */
    public static UCMAttributeDTO convert(UCMAttribute ucmAttribute)
    {
        // Copies name, values and type. The opposite converter below copies the same three fields,
        // so a new attribute field has to be added to both.
        UCMAttributeDTO ucmAttributeDTO = null;
        if (ucmAttribute == null)
            return ucmAttributeDTO;

        ucmAttributeDTO = new UCMAttributeDTO();
        ucmAttributeDTO.setName(ucmAttribute.getName());
        ucmAttributeDTO.setValues(ucmAttribute.getValues());
        ucmAttributeDTO.setType(ucmAttribute.getType());
        return ucmAttributeDTO;
    }

    /**
     * Convert ucm attribute array to attribute DTO array
     * @param ucmAttributes
     * @return 
     *      Get UCMAttributeDTO array
     */
    public static UCMAttributeDTO[] convert(UCMAttribute[] ucmAttributes)
    {
        // Each slot goes through the single-attribute overload, so null elements stay null and the
        // length is preserved.
        UCMAttributeDTO[] ucmAttributeDTOs = null;
        if (ucmAttributes == null)
            return ucmAttributeDTOs;

        int length = ucmAttributes.length;
        ucmAttributeDTOs = new UCMAttributeDTO[length];
        for (int index = 0; index < length; index++)
            ucmAttributeDTOs[index] = convert(ucmAttributes[index]);
        return ucmAttributeDTOs;
    }

    /**
     * Convert attribute DTO array to UCMAttribute array
     * @param ucmAttributeDTOs
     * @return Get UCMAttribute array
     */
    public static UCMAttribute[] convert(UCMAttributeDTO[] ucmAttributeDTOs)
    {
        // Element-for-element mirror of the array converter above, with the same null and length
        // handling.
        UCMAttribute[] attributes = null;
        if (ucmAttributeDTOs == null)
            return attributes;

        int length = ucmAttributeDTOs.length;
        attributes = new UCMAttribute[length];
        for (int index = 0; index < length; index++)
            attributes[index] = convert(ucmAttributeDTOs[index]);

        return attributes;
    }

    /**
     * Convert attribute DTO to UCMAttribute
     * @param ucmAttributeDTO
     * @return Get UCMAttribute
     */
    public static UCMAttribute convert(UCMAttributeDTO ucmAttributeDTO)
    {
        UCMAttribute ucmAttribute = null;
        
        if (ucmAttributeDTO == null)
            return ucmAttribute;
        
        ucmAttribute = new UCMAttribute();
        ucmAttribute.setName(ucmAttributeDTO.getName());
        ucmAttribute.setValues(ucmAttributeDTO.getValues());
        ucmAttribute.setType(ucmAttributeDTO.getType());
        return ucmAttribute;
    }
    
    public static WorkitemDTO convert(Workitem workitem)
    {
        // Copies twelve fields. The reverse converter below copies the same twelve, so the two
        // must change together.
        WorkitemDTO workitemDTO = null;
        if (workitem == null)
            return workitemDTO;

        workitemDTO = new WorkitemDTO();
        workitemDTO.setApproverWorkitem(workitem.isApproverWorkitem());
        workitemDTO.setProcessInstanceID(workitem.getProcessInstanceID());
        workitemDTO.setResourceID(workitem.getResourceID());
        workitemDTO.setSelectedCompletionOption(workitem
                .getSelectedCompletionOption());
        workitemDTO.setStatus(workitem.getStatus());
        workitemDTO.setWorkitemID(workitem.getWorkitemID());
        workitemDTO.setActivityID(workitem.getActivityID());
        workitemDTO.setWorkitemName(workitem.getWorkitemName());
        workitemDTO.setWorkitemModifiedOn(workitem.getWorkitemModifiedOn());
        workitemDTO.setStatusForDisplay(workitem.getStatusForDisplay());
        workitemDTO.setNotes(workitem.getNotes());
        workitemDTO.setUserData(workitem.getUserData());
        return workitemDTO;
    }

    public static WorkitemDTO[] convert(Workitem[] workitems)
    {
        // Order is preserved, which matters because the request converter reads the status text
        // from the last element.
        WorkitemDTO[] workitemDTO = null;
        if (workitems == null)
            return workitemDTO;

        int length = workitems.length;
        workitemDTO = new WorkitemDTO[length];

        for (int index = 0; index < length; index++)
            workitemDTO[index] = convert(workitems[index]);
        return workitemDTO;
    }

    public static Workitem[] convert(WorkitemDTO[] workitemsDTO)
    {
        Workitem[] workitems = null;
        if (workitemsDTO == null)
            return workitems;

        int length = workitemsDTO.length;
        workitems = new Workitem[length];
        for (int index = 0; index < length; index++)
            workitems[index] = convert(workitemsDTO[index]);

        return workitems;
    }

    public static Workitem convert(WorkitemDTO workitemDTO)
    {
        Workitem workitem = null;
        if (workitemDTO == null)
            return workitem;

        workitem = new Workitem();

        workitem.setApproverWorkitem(workitemDTO.isApproverWorkitem());
        workitem.setProcessInstanceID(workitemDTO.getProcessInstanceID());
        workitem.setResourceID(workitemDTO.getResourceID());
        workitem.setSelectedCompletionOption(workitemDTO
                .getSelectedCompletionOption());
        workitem.setStatus(workitemDTO.getStatus());
        workitem.setWorkitemID(workitemDTO.getWorkitemID());
        workitem.setActivityID(workitemDTO.getActivityID());
        workitem.setWorkitemName(workitemDTO.getWorkitemName());
        workitem.setWorkitemModifiedOn(workitemDTO.getWorkitemModifiedOn());
        workitem.setStatusForDisplay(workitemDTO.getStatusForDisplay());
        workitem.setNotes(workitemDTO.getNotes());
        workitem.setUserData(workitemDTO.getUserData());
        return workitem;
    }

    public static ModificationDTO convert(Modification modification)
    {
        // Copies name, operation and values into a new ModificationDTO.
        ModificationDTO modificationDTO = null;
        if (modification == null)
            return modificationDTO;

        modificationDTO = new ModificationDTO();

        modificationDTO.setName(modification.getName());
        modificationDTO.setOperation(modification.getOperation());
        modificationDTO.setValues(modification.getValues());
        return modificationDTO;
    }

    public static ModificationDTO[] convert(Modification[] modification)
    {
        ModificationDTO[] modificationDTO = null;
        if (modification == null)
            return modificationDTO;

        int length = modification.length;
        modificationDTO = new ModificationDTO[length];
        for (int index = 0; index < length; index++)
            modificationDTO[index] = convert(modification[index]);
        return modificationDTO;
    }

    public static Modification[] convert(ModificationDTO[] modificationsDTO)
    {
        Modification[] modifications = null;
        if (modificationsDTO == null)
            return modifications;

        int length = modificationsDTO.length;
        modifications = new Modification[length];
        for (int index = 0; index < length; index++)
            modifications[index] = convert(modificationsDTO[index]);
        return modifications;
    }

    public static Modification convert(ModificationDTO modificationDTO)
    {
        Modification modification = null;
        if (modificationDTO == null)
            return modification;

        // The Modification constructor is called with its arguments in the order operation, name,
        // values.
        modification = new Modification(modificationDTO.getOperation(),
                modificationDTO.getName(), modificationDTO.getValues());
        return modification;
    }

    /**
     * This method copies the request object from request access DTO.
     * 
     * @param ucmRequestAccessDTO
     * @return 
     *     UCMRequest object from request access DTO
     */
    public static UCMRequest convert(
            UCMRequestAccessDTO ucmRequestAccessDTO,
            UCMRequestDataAccessDTO[] ucmRequestAttributesDTO,
            Workitem[] ucmWorkitems)
    {
        // Assembles a full business request from a stored request row plus its attribute rows and
        // workitems. Unlike convertToBizObj, it also fills notes, attributes and workitems.
        UCMRequest ucmRequest = null;
        if (ucmRequestAccessDTO != null)
        {
            ucmRequest = new UCMRequest();

            // Initialize GUIDs with the data provided by UCMRequestAccessDTO
            ucmRequest.setCreatedByGuid(ucmRequestAccessDTO.getCreatedBy());
            // The data-access row already holds GUID objects, so they are assigned without the
            // parsing that the DTO path needs.
            ucmRequest.setCreatedOn(ucmRequestAccessDTO.getCreatedOn());
            ucmRequest
                    .setIdentitySourceIDGuid(ucmRequestAccessDTO.getIdentitySourceID());
            ucmRequest
                    .setSecurityDomainIDGuid(ucmRequestAccessDTO.getSecurityDomainID());
            ucmRequest.setModifiedByGuid(ucmRequestAccessDTO.getModifiedBy());
            ucmRequest.setModifiedOn(ucmRequestAccessDTO.getModifiedOn());
            ucmRequest.setProcessInstanceID(ucmRequestAccessDTO.getProcessInstanceID());
            ucmRequest.setRequestID(ucmRequestAccessDTO.getRequestID());
            ucmRequest.setSelfServiceOperationID(ucmRequestAccessDTO.getSelfServiceOperationID());
            ucmRequest.setStatus(ucmRequestAccessDTO.getStatus());
            ucmRequest.setNotes(ucmRequestAccessDTO.getNotes());
            // Attribute rows are converted only when present, so a null array leaves the request's
            // attributes unset. Workitems are stored as given, including null.
            if (ucmRequestAttributesDTO != null)
            {
                ucmRequest.setAttribute(convert(ucmRequestAttributesDTO));
            }
            ucmRequest.setWorkitem(ucmWorkitems);
            // Activity status stays as the raw semicolon-joined string; it is split only when the
            // caller DTO is built.
            ucmRequest.setActivityStatus(ucmRequestAccessDTO.getActivityStatus());
        }
        return ucmRequest;
    }

    /**
     * This method converts UCM request business object to data access DTO.
     * 
     * @param ucmRequest
     * @return 
     *     UCM request data access DTO.
     * @throws GUID.UnknownGUIDTypeException
     */
    public static UCMRequestAccessDTO convertToDalDTO(UCMRequest ucmRequest)
            throws GUID.UnknownGUIDTypeException
    {
        // Copies only the scalar request columns; attributes are mapped separately by
        // convertToDalAttributes.
        UCMRequestAccessDTO ucmRequestAccessDTO = null;
        if (ucmRequest != null)
        {
            ucmRequestAccessDTO = new UCMRequestAccessDTO();
            ucmRequestAccessDTO.setCreatedBy(ucmRequest.getCreatedByGuid());
            ucmRequestAccessDTO.setCreatedOn(ucmRequest.getCreatedOn());
            ucmRequestAccessDTO.setModifiedBy(ucmRequest.getModifiedByGuid());
            ucmRequestAccessDTO.setModifiedOn(ucmRequest.getModifiedOn());
            ucmRequestAccessDTO.setProcessInstanceID(ucmRequest.getProcessInstanceID());
            ucmRequestAccessDTO.setRequestID(ucmRequest.getRequestID());
            ucmRequestAccessDTO.setSecurityDomainID(ucmRequest.getSecurityDomainIDGuid());
            ucmRequestAccessDTO.setIdentitySourceID(ucmRequest.getIdentitySourceIDGuid());
            ucmRequestAccessDTO.setSelfServiceOperationID(ucmRequest.getSelfServiceOperationID());
            ucmRequestAccessDTO.setStatus(ucmRequest.getStatus());
            ucmRequestAccessDTO.setActivityStatus(ucmRequest.getActivityStatus());
            ucmRequestAccessDTO.setNotes(ucmRequest.getNotes());
        }
        
        return ucmRequestAccessDTO;
    }
    
    /**
     * This method converts UCM attributes business object to data access DTO.
     * 
     * @param requestID
     * @param attributes
     * @return 
     *     request data access DTO.
     */
    public static UCMRequestDataAccessDTO[] convertToDalAttributes(String requestID,
            UCMAttribute[] attributes)
    {
        // A null array gives null. Otherwise the result holds only the entries that are kept, so
        // it can be shorter than the input.
        if (attributes == null)
            return null;
        
        List<UCMRequestDataAccessDTO> ucmRequestDataDTOList
            = new ArrayList<UCMRequestDataAccessDTO>();
        UCMRequestDataAccessDTO dataAccessDTO = null;
        
        int length = attributes.length;
        for (int index = 0; index < length; index++)
        {
            // A null requestID drops every entry and gives an empty array. For the input {a named
            // "x", null, b named ""}, only a becomes a row.
            if (attributes[index] != null && attributes[index].getName() != null
                    && !attributes[index].getName().equals("")
                    && requestID != null)
            {
                // Only named attributes are converted into UCMRequestDataAccessDTO objects.

                dataAccessDTO = new UCMRequestDataAccessDTO();
                dataAccessDTO.setAttributeType(attributes[index].getType());
                dataAccessDTO.setRequestAttributeName(attributes[index].getName());
                dataAccessDTO.setRequestID(requestID);
                dataAccessDTO.setValues(attributes[index].getValues());
                ucmRequestDataDTOList.add(dataAccessDTO);
            }
        }
        // toArray with a presized array fills that array in list order, which keeps the input
        // order of the kept attributes.
        UCMRequestDataAccessDTO[] ucmRequestAttrAccessDTO = ucmRequestDataDTOList
                .toArray(new UCMRequestDataAccessDTO[ucmRequestDataDTOList.size()]);
        return ucmRequestAttrAccessDTO;
    }
    
    /**
     * This method converts Modification object to data access DTO.
     * 
     * @param requestID
     * @param modification
     * @return data access DTO.
     */
    public static UCMRequestDataAccessDTO convertToDalAttributes(String requestID,
            Modification modification)
    {
        if (modification == null)
            return null;
        
        // Only name, request ID and values are stored. No attribute type is set, and the
        // modification's operation is not written to the row.
        UCMRequestDataAccessDTO dataAccessDTO = new UCMRequestDataAccessDTO();
        // The Modification is converted into the UCMRequestDataAccessDTO object.
        dataAccessDTO.setRequestAttributeName(modification.getName());
        dataAccessDTO.setRequestID(requestID);
        dataAccessDTO.setValues(modification.getValues());
        return dataAccessDTO;
    }

    
    /**
     * This method converts UCMRequestAccessDTO object to Business object
     * 
     * @param ucmRequestAccessDTO
     * @return UCMRequest
     */
    public static UCMRequest convertToBizObj(UCMRequestAccessDTO ucmRequestAccessDTO)
    {
        // Maps the scalar columns of a stored request and leaves notes, attributes and workitems
        // unset; the three-argument convert fills those as well.
        UCMRequest ucmRequest = null;
        if (ucmRequestAccessDTO != null)
        {
            ucmRequest = new UCMRequest();
            ucmRequest.setCreatedByGuid(ucmRequestAccessDTO.getCreatedBy());
            ucmRequest.setCreatedOn(ucmRequestAccessDTO.getCreatedOn());
            ucmRequest.setModifiedByGuid(ucmRequestAccessDTO.getModifiedBy());
            ucmRequest.setModifiedOn(ucmRequestAccessDTO.getModifiedOn());
            ucmRequest.setProcessInstanceID(ucmRequestAccessDTO.getProcessInstanceID());
            ucmRequest.setRequestID(ucmRequestAccessDTO.getRequestID());
            ucmRequest.setIdentitySourceIDGuid(ucmRequestAccessDTO.getIdentitySourceID());
            ucmRequest.setSecurityDomainIDGuid(ucmRequestAccessDTO.getSecurityDomainID());
            ucmRequest.setSelfServiceOperationID(ucmRequestAccessDTO.getSelfServiceOperationID());
            ucmRequest.setStatus(ucmRequestAccessDTO.getStatus());
            ucmRequest.setActivityStatus(ucmRequestAccessDTO.getActivityStatus());
        }
        return ucmRequest;
    }

    /**
     * This method converts UCM request attributes DTO to business object.
     * 
     * @param ucmRequestAttrsAccDTO
     * @return UCMRequestAttributeBizObj object from request attributes DTO
     */
    public static UCMAttribute[] convertForRequestSearch(
            UCMRequestDataAccessDTO[]  ucmRequestAttrsAccDTO)
    {
        if (ucmRequestAttrsAccDTO == null)
            return null;

        // Same mapping as the convert overload for data-access rows below. Each element is
        // dereferenced, so the array must not contain null entries.
        UCMAttribute[] ucmAttributeBizObj = null;
        int length = ucmRequestAttrsAccDTO.length;
        ucmAttributeBizObj = new UCMAttribute[length];
        for (int index = 0; index < length; index++)
        {
            ucmAttributeBizObj[index] = new UCMAttribute();
            ucmAttributeBizObj[index].setName(ucmRequestAttrsAccDTO[index].
                    getRequestAttributeName());
            ucmAttributeBizObj[index].setType(ucmRequestAttrsAccDTO[index].
                    getAttributeType());
            ucmAttributeBizObj[index].setValues(ucmRequestAttrsAccDTO[index
                    ].getValues());
        }
        return ucmAttributeBizObj;
    }
    
    /**
     * This method converts UCM request attributes DTO to business object.
     * 
     * @param ucmRequestAttrsAccDTO
     * @return UCMRequestAttributeBizObj object from request attributes DTO
     */
    public static UCMAttribute[] convert(
            UCMRequestDataAccessDTO[] ucmRequestAttrsAccDTO)
    {
        if (ucmRequestAttrsAccDTO == null)
            return null;
        
        // Every row becomes a new UCMAttribute carrying the row's attribute name, type and values.
        // The row's request ID is not carried over, and each element must be non-null.
        UCMAttribute[] ucmAttributeBizObj = null;
        int length = ucmRequestAttrsAccDTO.length;
        ucmAttributeBizObj = new UCMAttribute[length];
        for (int index = 0; index < length; index++)
        {
            ucmAttributeBizObj[index] = new UCMAttribute();
            ucmAttributeBizObj[index].setName(ucmRequestAttrsAccDTO[index].
                    getRequestAttributeName());
            ucmAttributeBizObj[index].setType(ucmRequestAttrsAccDTO[index].
                    getAttributeType());
            ucmAttributeBizObj[index].setValues(ucmRequestAttrsAccDTO[index
                    ].getValues());
        }
        return ucmAttributeBizObj;
    }

    /**
     * This method copies the request business object from request access DTO object.
     * 
     * @param ucmRequestAccessDTO
     * @return 
     *     UCMRequest object from request access DTO.
     */
    public static UCMRequest[] convertToBizObj(
            UCMRequestAccessDTO[] ucmRequestAccessDTO)
    {
        // Null stays null. Each row goes through the single-row convertToBizObj, so null rows
        // become null slots.
        UCMRequest[] ucmRequest = null;
        if (ucmRequestAccessDTO != null)
        {
            int length = ucmRequestAccessDTO.length;
            ucmRequest = new UCMRequest[length];
            for (int index = 0; index < length; index++)
            {
                ucmRequest[index] = convertToBizObj(ucmRequestAccessDTO[index]);
            }
        }
        return ucmRequest;
    }
    
    public static Attribute convertToIMSAttribute(UCMAttribute attr)
    {
        if(attr == null)
            return null;
        
        // Copies the single value as well as the values array into the IMS Attribute. The
        // attribute type is not carried over.
        Attribute attribute = new Attribute();
        attribute.setName(attr.getName());
        attribute.setValue(attr.getValue());
        attribute.setValues(attr.getValues());
        return attribute;
        
    }
    
    public static Attribute[] convertToIMSAttribute(UCMAttribute[] attr)
    {
        if(attr == null)
            return null;
        
        // The result has the input's length, and null slots stay null.
        Attribute[] attributes = new Attribute[attr.length];
        for (int i = 0; i < attr.length; i++)
            attributes[i]  =convertToIMSAttribute(attr[i]);
        
        return attributes;
        
    }    

}
