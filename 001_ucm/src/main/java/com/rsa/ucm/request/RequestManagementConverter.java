/*
 * Translates UCM request data between four shapes: command DTOs (UCMRequestDTO, UCMAttributeDTO,
 * WorkitemDTO, ModificationDTO), business objects (UCMRequest, UCMAttribute, Workitem,
 * Modification), data-access records (UCMRequestAccessDTO, UCMRequestDataAccessDTO) and IMS
 * Attribute objects. Most array overloads loop over the matching single-item overload. Every
 * conversion returns null when its main input is null. Turning a UCMRequest into a UCMRequestDTO
 * is the one path that does side lookups. It resolves identity source and security domain names
 * through the shared UCMConfiguration bean, and principal names through the
 * PrincipalAdministration bean.
 */
package com.rsa.ucm.request;

import com.rsa.admin.data.ModificationDTO;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.GUID.UnknownGUIDTypeException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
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
 * Holds only static methods. The convert overloads are chosen by the static type of the argument,
 * so a call with a literal null must be cast to pick one.
 */
public final class RequestManagementConverter {

	/**
	 * Looked up once when the class is initialised and shared by all callers; only the
	 * UCMRequest-to-UCMRequestDTO conversion reads it, to turn identity source and security domain
	 * GUIDs into names.
	 */
	private static UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils
			.getBean("UCMConfiguration");

	/**
	 * conversion method
	 * 
	 * @param cmdDTOs
	 * @return UCMRequest[]
	 * @throws UnknownGUIDTypeException
	 */
	public static UCMRequest[] convert(UCMRequestDTO[] cmdDTOs)
			throws UnknownGUIDTypeException {

		if (cmdDTOs == null) {
			return null;
		}
		UCMRequest[] out = new UCMRequest[cmdDTOs.length];

		// Null elements are not skipped here, but they still end up as null slots because the
		// single-item overload returns null for them.
		for (int i = 0; i < cmdDTOs.length; i++) {
			out[i] = convert(cmdDTOs[i]);
		}
		return out;
	}

	/**
	 * conversion method
	 * 
	 * @param cmdDTO
	 * @return UCMRequest
	 * @throws UnknownGUIDTypeException
	 */
	public static UCMRequest convert(UCMRequestDTO cmdDTO)
			throws UnknownGUIDTypeException {

		if (cmdDTO == null) {
			return null;
		}

		UCMRequest out = new UCMRequest();

		// Each nested array goes through its own overload; a missing array stays null on the
		// output rather than becoming empty, while an empty one stays empty.
		if (cmdDTO.getAttributeDTO() != null) {
			UCMAttribute[] attribute = convert(cmdDTO.getAttributeDTO());
			out.setAttribute(attribute);
		} else {
			out.setAttribute(null);
		}

		if (cmdDTO.getWorkitemDTO() != null) {
			Workitem[] workitem = convert(cmdDTO.getWorkitemDTO());
			out.setWorkitem(workitem);
		} else {
			out.setWorkitem(null);
		}

		if (cmdDTO.getModificationDTO() != null) {
			Modification[] modification = convert(cmdDTO.getModificationDTO());
			out.setModification(modification);
		} else {
			out.setModification(null);
		}

		// A blank creator such as "  " counts as absent, and then both the creator GUID and the
		// creation time are cleared, so createdOn is carried over only when a creator is present.
		if (cmdDTO.getCreatedBy() != null
				&& cmdDTO.getCreatedBy().trim().length() > 0) {
			// Creator strings that start with "ims." go through the typed GUID parser; any other
			// non-blank string is wrapped directly as an IMSGUID.
			if (cmdDTO.getCreatedBy().startsWith("ims.")) {
				out.setCreatedByGuid(parse(cmdDTO.getCreatedBy()));
			} else {
				out.setCreatedByGuid(new IMSGUID(cmdDTO.getCreatedBy()));
			}
			out.setCreatedOn(cmdDTO.getCreatedOn());
		} else {
			out.setCreatedByGuid(null);
			out.setCreatedOn(null);
		}
		// parse maps null or blank IDs to null GUIDs, so only non-blank values can raise
		// UnknownGUIDTypeException.
		out.setIdentitySourceIDGuid(parse(cmdDTO.getIdentitySourceID()));
		out.setSecurityDomainIDGuid(parse(cmdDTO.getSecurityDomainID()));
		// Only these scalar fields are copied, so modifier fields and activity status stay unset
		// on the result.
		out.setNotes(cmdDTO.getNotes());
		out.setProcessInstanceID(cmdDTO.getProcessInstanceID());
		out.setRequestID(cmdDTO.getRequestID());
		out.setSelfServiceOperationID(cmdDTO.getSelfServiceOperationID());
		out.setStatus(cmdDTO.getStatus());

		return out;
	}

	/**
	 * helper method to parse a String into GUID
	 * 
	 * @param guid
	 * @return GUID
	 * @throws UnknownGUIDTypeException
	 */
	private static GUID parse(String guid) throws UnknownGUIDTypeException {

		// Trimming means a whitespace-only ID is treated the same as null instead of reaching
		// GUID.parse.
		if (guid == null || guid.trim().length() == 0) {
			return null;
		}
		return GUID.parse(guid);
	}

	/**
	 * method for converting UCMRequests to UCMRequestDTOs
	 * 
	 * @param bizDTOs
	 * @return UCMRequestDTO[]
	 * @throws InsufficientPrivilegeException
	 * @throws DataNotFoundException
	 * @throws UnknownGUIDTypeException
	 */
	public static UCMRequestDTO[] convert(UCMRequest[] bizDTOs)
			throws InsufficientPrivilegeException, DataNotFoundException,
			UnknownGUIDTypeException {

		if (bizDTOs == null) {
			return null;
		}
		UCMRequestDTO[] out = new UCMRequestDTO[bizDTOs.length];
		// Null entries are skipped, leaving null at the same index so positions line up with the
		// input.
		for (int i = 0; i < bizDTOs.length; i++) {
			if (bizDTOs[i] != null) {
				out[i] = convert(bizDTOs[i]);
			}

		}
		return out;
	}

	/**
	 * method for converting UCMRequest to UCMRequestDTO
	 * 
	 * @param bizDTO
	 * @return UCMRequestDTO
	 * @throws UnknownGUIDTypeException
	 * @throws DataNotFoundException
	 * @throws InsufficientPrivilegeException
	 */
	public static UCMRequestDTO convert(UCMRequest bizDTO)
			throws UnknownGUIDTypeException, DataNotFoundException,
			InsufficientPrivilegeException {

		if (bizDTO == null) {
			return null;
		}

		UCMRequestDTO out = new UCMRequestDTO();

		// Empty attribute or workitem arrays are treated like null and leave the DTO field unset;
		// the reverse conversion instead passes an empty array through as empty.
		if (bizDTO.getAttribute() != null && bizDTO.getAttribute().length > 0) {
			UCMAttributeDTO[] attributeDTO = new UCMAttributeDTO[bizDTO
					.getAttribute().length];
			attributeDTO = convert(bizDTO.getAttribute());
			out.setAttributeDTO(attributeDTO);
		}

		if (bizDTO.getWorkitem() != null && bizDTO.getWorkitem().length > 0) {
			WorkitemDTO[] workitemDTO = new WorkitemDTO[bizDTO.getWorkitem().length];
			workitemDTO = convert(bizDTO.getWorkitem());
			out.setWorkitemDTO(workitemDTO);
			// Setting status text for display purpose
			int recentlyModifiedWorkitem = bizDTO.getWorkitem().length - 1;
			// The last workitem supplies the request's status text; with three workitems, index 3
			// - 1 = 2 is read.
			if (recentlyModifiedWorkitem != -1) {
				out.setStatusText(bizDTO.getWorkitem()[recentlyModifiedWorkitem]
						.getStatusForDisplay());

			}
		}
		// Each GUID field is turned into a string with GUID.getTypedGuid before it is stored on
		// the DTO.
		out.setCreatedBy(GUID.getTypedGuid(bizDTO.getCreatedByGuid()));
		out.setCreatedOn(bizDTO.getCreatedOn());
		out.setModifiedBy(GUID.getTypedGuid(bizDTO.getModifiedByGuid()));
		out.setModifiedOn(bizDTO.getModifiedOn());
		out.setNotes(bizDTO.getNotes());
		out.setProcessInstanceID(bizDTO.getProcessInstanceID());
		out.setRequestID(bizDTO.getRequestID());
		out.setSelfServiceOperationID(bizDTO.getSelfServiceOperationID());
		out.setStatus(bizDTO.getStatus());
		out.setIdentitySourceID(GUID.getTypedGuid(bizDTO
				.getIdentitySourceIDGuid()));
		out.setSecurityDomainID(GUID.getTypedGuid(bizDTO
				.getSecurityDomainIDGuid()));
		// Adding activity status
		String activityStatus = bizDTO.getActivityStatus();
		// A stored value such as "A;B;C" becomes [A, B, C]; by String.split rules "A;B;" gives [A,
		// B] with the trailing empty part dropped, and a null value leaves the field unset.
		if (activityStatus != null) {
			out.setActivityStatus(activityStatus.split(";"));
		}
		// Adding security domain and identity source attributes
		GUID identitySourceGUID = null;
		GUID securityDomainGUID = null;
		UCMIdentitySource ucmIdentitySource = null;
		UCMSecurityDomain ucmSecurityDomain = null;

		identitySourceGUID = bizDTO.getIdentitySourceIDGuid();
		// The identity source is looked up by GUID object, while the security domain below is
		// looked up by the GUID's string form; a null GUID skips the lookup and leaves the related
		// name fields unset.
		if (identitySourceGUID != null) {
			ucmIdentitySource = ucmConfig
					.lookupUCMIdentitySource(identitySourceGUID);
		}
		securityDomainGUID = bizDTO.getSecurityDomainIDGuid();
		if (securityDomainGUID != null) {
			ucmSecurityDomain = ucmConfig
					.getUCMSecurityDomain(securityDomainGUID.toString());
		}
		// The display name prefers the friendly name and falls back to the plain name, while the
		// name field is always given the plain name.
		if (ucmIdentitySource != null) {
			if (ucmIdentitySource.getIdentitySourceFriendlyName() != null) {
				out.setIdentitySourceDisplayName(ucmIdentitySource
						.getIdentitySourceFriendlyName());
			} else {
				out.setIdentitySourceDisplayName(ucmIdentitySource
						.getIdentitySourceName());
			}
			out.setIdentitySourceName(ucmIdentitySource.getIdentitySourceName());
		}
		if (ucmSecurityDomain != null) {
			if (ucmSecurityDomain.getSecurityDomainFriendlyName() != null) {
				out.setSecurityDomainDisplayName(ucmSecurityDomain
						.getSecurityDomainFriendlyName());
			} else {
				out.setSecurityDomainDisplayName(ucmSecurityDomain
						.getSecurityDomainName());
			}
			out.setSecurityDomainName(ucmSecurityDomain.getSecurityDomainName());
		}

		// Adding principal attributes
		// Calling PrincipalAdministration to get values for the requestedBy field
		if (bizDTO.getCreatedByGuid() != null) {
			// An unknown principal gives null text here, and other lookup failures surface as
			// SystemException.
			String requestedBy = getPrincipalDetails(bizDTO.getCreatedByGuid());
			out.setRequestedBy(requestedBy);
		}
		if (bizDTO.getModifiedByGuid() != null) {
			// Calling PrincipalAdministration to get values for the
			// modifiedByText field
			String modifiedBy = getPrincipalDetails(bizDTO.getModifiedByGuid());
			out.setModifiedByText(modifiedBy);
		}

		return out;
	}

	/**
	 * Builds "userID (lastName , firstName)" for the given principal, or
	 * null if it cannot be found.
	 */
	private static String getPrincipalDetails(
			GUID provisioneeOrParticipantGUID) throws InsufficientPrivilegeException {
		// The bean is fetched on every call, unlike ucmConfig, which is held in a static field.
		PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils
				.getBean("PrincipalAdministration");

		try {
			Principal p = principalAdmin.trustedLookup(null,
					provisioneeOrParticipantGUID, false, true);
			// A principal with no user ID yields null, since the user ID starts the text.
			if (p == null || p.getUserID() == null) {
				return null;
			}
			// For user ID u1, last name L and first name F the result is "u1 (L , F)"; a missing
			// name part is left blank, giving for example "u1 ( , F)".
			StringBuilder principalInfoInDetail = new StringBuilder(
					p.getUserID());
			principalInfoInDetail.append(" (");
			if (p.getLastName() != null) {
				principalInfoInDetail.append(p.getLastName());
			}
			principalInfoInDetail.append(" , ");
			if (p.getFirstName() != null) {
				principalInfoInDetail.append(p.getFirstName());
			}
			principalInfoInDetail.append(")");
			return principalInfoInDetail.toString();
		} catch (DataNotFoundException e) {
			// A principal that cannot be found is reported as null instead of failing the whole
			// request conversion.
			return null;
		} catch (Exception e) {
			// Every other exception, checked or unchecked, is wrapped in SystemException, which
			// must be unchecked because neither this method nor its callers declare it.
			throw new SystemException(e);
		}

	}

	/**
	 * method for converting UCMAttribute to UCMAttributeDTO
	 * 
	 * @param bizDTO
	 * @return UCMAttributeDTO
	 */
	public static UCMAttributeDTO convert(UCMAttribute bizDTO) {

		if (bizDTO == null) {
			return null;
		}

		UCMAttributeDTO out = new UCMAttributeDTO();
		out.setName(bizDTO.getName());
		out.setValues(bizDTO.getValues());
		out.setType(bizDTO.getType());

		return out;
	}

	/**
	 * method for converting UCMAttributes to UCMAttributeDTOs
	 * 
	 * @param bizDTOs
	 * @return UCMAttributeDTO[]
	 */
	public static UCMAttributeDTO[] convert(UCMAttribute[] bizDTOs) {

		if (bizDTOs == null) {
			return null;
		}

		UCMAttributeDTO[] out = new UCMAttributeDTO[bizDTOs.length];

		for (int i = 0; i < bizDTOs.length; i++) {
			// Null elements map to null through the single-item overload.
			out[i] = convert(bizDTOs[i]);
		}

		return out;
	}

	/**
	 * method for converting UCMAttributeDTOs to UCMAttributes
	 * 
	 * @param cmdDTOs
	 * @return UCMAttribute[]
	 */
	public static UCMAttribute[] convert(UCMAttributeDTO[] cmdDTOs) {

		if (cmdDTOs == null) {
			return null;
		}

		UCMAttribute[] out = new UCMAttribute[cmdDTOs.length];

		for (int i = 0; i < cmdDTOs.length; i++) {
			// Null elements map to null through the single-item overload.
			out[i] = convert(cmdDTOs[i]);
		}

		return out;
	}

	/**
	 * method for converting UCMAttributeDTO to UCMAttribute
	 * 
	 * @param cmdDTO
	 * @return UCMAttribute
	 */
	public static UCMAttribute convert(UCMAttributeDTO cmdDTO) {

		if (cmdDTO == null) {
			return null;
		}

		UCMAttribute out = new UCMAttribute();
		out.setName(cmdDTO.getName());
		out.setValues(cmdDTO.getValues());
		out.setType(cmdDTO.getType());

		return out;
	}

	/**
	 * method for converting Workitem to WorkitemDTO
	 * 
	 * @param bizDTO
	 * @return WorkitemDTO
	 */
	public static WorkitemDTO convert(Workitem bizDTO) {

		if (bizDTO == null) {
			return null;
		}

		WorkitemDTO out = new WorkitemDTO();

		// This mapping and its reverse below copy the same twelve properties, so a property added
		// to one must be added to the other for a round trip to keep it.
		out.setApproverWorkitem(bizDTO.isApproverWorkitem());
		out.setProcessInstanceID(bizDTO.getProcessInstanceID());
		out.setResourceID(bizDTO.getResourceID());
		out.setSelectedCompletionOption(bizDTO.getSelectedCompletionOption());
		out.setStatus(bizDTO.getStatus());
		out.setWorkitemID(bizDTO.getWorkitemID());
		out.setActivityID(bizDTO.getActivityID());
		out.setWorkitemName(bizDTO.getWorkitemName());
		out.setWorkitemModifiedOn(bizDTO.getWorkitemModifiedOn());
		out.setStatusForDisplay(bizDTO.getStatusForDisplay());
		out.setNotes(bizDTO.getNotes());
		out.setUserData(bizDTO.getUserData());

		return out;
	}

	/**
	 * method for converting Workitems to WorkitemDTOs
	 * 
	 * @param bizDTOs
	 * @return WorkitemDTO[]
	 */
	public static WorkitemDTO[] convert(Workitem[] bizDTOs) {

		if (bizDTOs == null) {
			return null;
		}

		WorkitemDTO[] out = new WorkitemDTO[bizDTOs.length];

		for (int i = 0; i < bizDTOs.length; i++) {
			// Null elements map to null through the single-item overload.
			out[i] = convert(bizDTOs[i]);
		}

		return out;
	}

	/**
	 * method for converting WorkitemDTOs to Workitems
	 * 
	 * @param cmdDTOs
	 * @return Workitem[]
	 */
	public static Workitem[] convert(WorkitemDTO[] cmdDTOs) {

		if (cmdDTOs == null) {
			return null;
		}

		Workitem[] out = new Workitem[cmdDTOs.length];

		for (int i = 0; i < cmdDTOs.length; i++) {
			out[i] = convert(cmdDTOs[i]);
		}

		return out;
	}

	/**
	 * method for converting WorkitemDTO to Workitem
	 * 
	 * @param cmdDTO
	 * @return Workitem
	 */
	public static Workitem convert(WorkitemDTO cmdDTO) {

		if (cmdDTO == null) {
			return null;
		}

		Workitem out = new Workitem();

		// Mirrors the Workitem-to-WorkitemDTO mapping property for property.
		out.setApproverWorkitem(cmdDTO.isApproverWorkitem());
		out.setProcessInstanceID(cmdDTO.getProcessInstanceID());
		out.setResourceID(cmdDTO.getResourceID());
		out.setSelectedCompletionOption(cmdDTO.getSelectedCompletionOption());
		out.setStatus(cmdDTO.getStatus());
		out.setWorkitemID(cmdDTO.getWorkitemID());
		out.setActivityID(cmdDTO.getActivityID());
		out.setWorkitemName(cmdDTO.getWorkitemName());
		out.setWorkitemModifiedOn(cmdDTO.getWorkitemModifiedOn());
		out.setStatusForDisplay(cmdDTO.getStatusForDisplay());
		out.setNotes(cmdDTO.getNotes());
		out.setUserData(cmdDTO.getUserData());

		return out;
	}

	/**
	 * method for converting Modification to ModificationDTO
	 * 
	 * @param bizDTO
	 * @return ModificationDTO
	 */
	public static ModificationDTO convert(Modification bizDTO) {

		if (bizDTO == null) {
			return null;
		}

		ModificationDTO out = new ModificationDTO();
		out.setName(bizDTO.getName());
		out.setOperation(bizDTO.getOperation());
		out.setValues(bizDTO.getValues());

		return out;
	}

	/**
	 * method for converting Modifications to ModificationDTOs
	 * 
	 * @param bizDTOs
	 * @return ModificationDTO[]
	 */
	public static ModificationDTO[] convert(Modification[] bizDTOs) {

		if (bizDTOs == null) {
			return null;
		}

		ModificationDTO[] out = new ModificationDTO[bizDTOs.length];

		for (int i = 0; i < bizDTOs.length; i++) {
			// Null elements map to null through the single-item overload.
			out[i] = convert(bizDTOs[i]);
		}

		return out;
	}

	/**
	 * method for converting ModificationDTOs to Modifications
	 * 
	 * @param cmdDTOs
	 * @return Modification[]
	 */
	public static Modification[] convert(ModificationDTO[] cmdDTOs) {

		if (cmdDTOs == null) {
			return null;
		}

		Modification[] out = new Modification[cmdDTOs.length];

		for (int i = 0; i < cmdDTOs.length; i++) {
			out[i] = convert(cmdDTOs[i]);
		}

		return out;
	}

	/**
	 * method for converting ModificationDTO to Modification
	 * 
	 * @param cmdDTO
	 * @return Modification
	 */
	public static Modification convert(ModificationDTO cmdDTO) {

		if (cmdDTO == null) {
			return null;
		}

		// The Modification constructor takes operation first, then name, then values, which is not
		// the order the setters use in the other direction.
		Modification out = new Modification(cmdDTO.getOperation(),
				cmdDTO.getName(), cmdDTO.getValues());

		return out;
	}

	/**
	 * Assembles a business request from a stored header row, its stored attribute rows and already
	 * loaded workitems; a null header gives null even when attributes or workitems are supplied.
	 * Unlike convertToBizObj, it also copies notes and attributes.
	 */
	public static UCMRequest convert(
			UCMRequestAccessDTO ucmRequestInformations,
			UCMRequestDataAccessDTO[] ucmRequestAttributeDetails,
			Workitem[] workitem) {
		UCMRequest out = null;
		if (ucmRequestInformations != null) {
			out = new UCMRequest();

			out.setCreatedByGuid(ucmRequestInformations.getCreatedBy());
			out.setCreatedOn(ucmRequestInformations.getCreatedOn());
			out.setIdentitySourceIDGuid(ucmRequestInformations
					.getIdentitySourceID());
			out.setSecurityDomainIDGuid(ucmRequestInformations
					.getSecurityDomainID());
			out.setModifiedByGuid(ucmRequestInformations.getModifiedBy());
			out.setModifiedOn(ucmRequestInformations.getModifiedOn());
			out.setProcessInstanceID(ucmRequestInformations
					.getProcessInstanceID());
			out.setRequestID(ucmRequestInformations.getRequestID());
			out.setSelfServiceOperationID(ucmRequestInformations
					.getSelfServiceOperationID());
			out.setStatus(ucmRequestInformations.getStatus());
			out.setNotes(ucmRequestInformations.getNotes());
			// Attribute rows are converted one by one, and a null attribute array leaves the
			// request's attributes unset.
			if (ucmRequestAttributeDetails != null) {
				out.setAttribute(convert(ucmRequestAttributeDetails));
			}

			// The workitem array is attached as given, without conversion.
			out.setWorkitem(workitem);
			// Activity status stays a single string here; it is split on ';' only when the request
			// is later converted to a UCMRequestDTO.
			out.setActivityStatus(ucmRequestInformations.getActivityStatus());

		}

		return out;
	}

	/**
	 * This method converts UCMRequest to UCMRequestAccessDTO(for data access
	 * layer)
	 * 
	 * @param ucmRequest
	 * @return UCMRequestAccessDTO
	 * @throws UnknownGUIDTypeException
	 */
	public static UCMRequestAccessDTO convertToDalDTO(UCMRequest ucmRequest)
			throws UnknownGUIDTypeException {

		if (ucmRequest == null) {
			return null;
		}
		UCMRequestAccessDTO requestAccess = new UCMRequestAccessDTO();
		// GUID fields pass through as GUID objects. Attributes and workitems are not copied into
		// this record; attributes go through convertToDalAttributes instead.
		requestAccess.setCreatedBy(ucmRequest.getCreatedByGuid());
		requestAccess.setCreatedOn(ucmRequest.getCreatedOn());
		requestAccess.setModifiedBy(ucmRequest.getModifiedByGuid());
		requestAccess.setModifiedOn(ucmRequest.getModifiedOn());
		requestAccess.setProcessInstanceID(ucmRequest.getProcessInstanceID());
		requestAccess.setRequestID(ucmRequest.getRequestID());
		requestAccess.setSecurityDomainID(ucmRequest.getSecurityDomainIDGuid());
		requestAccess.setIdentitySourceID(ucmRequest.getIdentitySourceIDGuid());
		requestAccess.setSelfServiceOperationID(ucmRequest
				.getSelfServiceOperationID());
		requestAccess.setStatus(ucmRequest.getStatus());
		requestAccess.setActivityStatus(ucmRequest.getActivityStatus());
		requestAccess.setNotes(ucmRequest.getNotes());
		return requestAccess;
	}

	/**
	 * This method converts UCMAttribute to UCMRequestDataAccessDTO(for data
	 * access layer)
	 * 
	 * @param requestID
	 * @param ucmAttribute
	 * @return UCMRequestDataAccessDTO[]
	 */
	public static UCMRequestDataAccessDTO[] convertToDalAttributes(
			String requestID, UCMAttribute[] ucmAttribute) {
		if (ucmAttribute == null) {
			return null;
		}
		// Rows are gathered in a list because filtered entries can make the result shorter than
		// the input.
		List<UCMRequestDataAccessDTO> requestDataList = new ArrayList<UCMRequestDataAccessDTO>();
		UCMRequestDataAccessDTO requestData = null;
		for (int i = 0; i < ucmAttribute.length; i++) {
			// An entry is kept only if it is non-null with a non-empty name and requestID is
			// non-null. For three attributes where one has name "", two rows come out, and a null
			// requestID yields an empty array rather than null.
			if (ucmAttribute[i] != null && ucmAttribute[i].getName() != null
					&& !ucmAttribute[i].getName().equals("")
					&& requestID != null) {
				requestData = new UCMRequestDataAccessDTO();
				requestData.setAttributeType(ucmAttribute[i].getType());
				requestData
						.setRequestAttributeName(ucmAttribute[i].getName());
				requestData.setRequestID(requestID);
				requestData.setValues(ucmAttribute[i].getValues());
				requestDataList.add(requestData);
			}

		}

		return requestDataList
				.toArray(new UCMRequestDataAccessDTO[requestDataList.size()]);
	}

	/**
	 * Builds one stored row from a Modification keyed by requestID. Only name and values are
	 * copied, so the row's attribute type stays unset and the modification's operation is not
	 * recorded.
	 */
	public static UCMRequestDataAccessDTO convertToDalAttributes(
			String requestID, Modification modUCMAttribute) {
		if (modUCMAttribute == null) {
			return null;
		}

		UCMRequestDataAccessDTO requestData = new UCMRequestDataAccessDTO();
		requestData.setRequestAttributeName(modUCMAttribute.getName());
		requestData.setRequestID(requestID);
		requestData.setValues(modUCMAttribute.getValues());

		return requestData;
	}

	/**
	 * This method converts UCMRequestAccessDTO to UCMRequest (biz object)
	 * 
	 * @param requestAccess
	 * @return UCMRequest
	 */
	public static UCMRequest convertToBizObj(UCMRequestAccessDTO requestAccess) {
		if (requestAccess == null) {
			return null;
		}
		UCMRequest request = new UCMRequest();

		// Notes, attributes and workitems are not filled in here; the three-argument convert
		// copies notes and attributes as well.
		request.setCreatedByGuid(requestAccess.getCreatedBy());
		request.setCreatedOn(requestAccess.getCreatedOn());
		request.setModifiedByGuid(requestAccess.getModifiedBy());
		request.setModifiedOn(requestAccess.getModifiedOn());
		request.setProcessInstanceID(requestAccess.getProcessInstanceID());
		request.setRequestID(requestAccess.getRequestID());
		request.setIdentitySourceIDGuid(requestAccess.getIdentitySourceID());
		request.setSecurityDomainIDGuid(requestAccess.getSecurityDomainID());
		request.setSelfServiceOperationID(requestAccess
				.getSelfServiceOperationID());
		request.setStatus(requestAccess.getStatus());
		request.setActivityStatus(requestAccess.getActivityStatus());

		return request;

	}

	/**
	 * This method converts UCMRequestDataAccessDTO to UCMAttribute (biz object)
	 * 
	 * @param ucmRequestAttributeDetails
	 * @return UCMAttribute[]
	 */
	public static UCMAttribute[] convertForRequestSearch(
			UCMRequestDataAccessDTO[] ucmRequestAttributeDetails) {
		if (ucmRequestAttributeDetails == null) {
			return null;
		}
		UCMAttribute[] attribute = null;

		// Every element must be non-null, since each one is dereferenced without a check, and the
		// result always has the input's length.
		attribute = new UCMAttribute[ucmRequestAttributeDetails.length];
		for (int i = 0; i < ucmRequestAttributeDetails.length; i++) {
			attribute[i] = new UCMAttribute();
			attribute[i].setName(ucmRequestAttributeDetails[i]
					.getRequestAttributeName());
			attribute[i].setType(ucmRequestAttributeDetails[i]
					.getAttributeType());
			attribute[i].setValues(ucmRequestAttributeDetails[i].getValues());
		}

		return attribute;
	}

	/**
	 * This method converts UCMRequestDataAccessDTO to UCMAttribute (biz object)
	 * 
	 * @param ucmRequestAttributeDetails
	 * @return UCMAttribute[]
	 */
	public static UCMAttribute[] convert(
			UCMRequestDataAccessDTO[] ucmRequestAttributeDetails) {
		if (ucmRequestAttributeDetails == null) {
			return null;
		}
		UCMAttribute[] attribute = null;

		// Same mapping as convertForRequestSearch; the three-argument convert uses this overload
		// for stored attribute rows.
		attribute = new UCMAttribute[ucmRequestAttributeDetails.length];
		for (int i = 0; i < ucmRequestAttributeDetails.length; i++) {
			attribute[i] = new UCMAttribute();
			attribute[i].setName(ucmRequestAttributeDetails[i]
					.getRequestAttributeName());
			attribute[i].setType(ucmRequestAttributeDetails[i]
					.getAttributeType());
			attribute[i].setValues(ucmRequestAttributeDetails[i].getValues());
		}

		return attribute;
	}

	/**
	 * This method converts UCMRequestAccessDTO to UCMRequest (biz object)
	 * 
	 * @param requestAccess
	 * @return UCMRequest[]
	 */
	public static UCMRequest[] convertToBizObj(
			UCMRequestAccessDTO[] requestAccess) {
		if (requestAccess == null) {
			return null;
		}
		UCMRequest[] request = new UCMRequest[requestAccess.length];

		for (int i = 0; i < requestAccess.length; i++) {
			// Null entries stay null through the single-item convertToBizObj.
			request[i] = convertToBizObj(requestAccess[i]);

		}
		return request;
	}

	/**
	 * This method converts UCMAttribute to Attribute (IMS)
	 * 
	 * @param ucmAttribute
	 * @return Attribute
	 */
	public static Attribute convertToIMSAttribute(UCMAttribute ucmAttribute) {
		if (ucmAttribute == null) {
			return null;
		}
		Attribute out = new Attribute();
		out.setName(ucmAttribute.getName());
		// Both the single value and the value array are copied onto the IMS attribute.
		out.setValue(ucmAttribute.getValue());
		out.setValues(ucmAttribute.getValues());
		return out;
	}

	/**
	 * This method converts UCMAttributes to Attributes (IMS)
	 * 
	 * @param ucmAttribute
	 * @return Attribute[]
	 */
	public static Attribute[] convertToIMSAttribute(UCMAttribute[] ucmAttribute) {
		if (ucmAttribute == null) {
			return null;
		}
		Attribute[] out = new Attribute[ucmAttribute.length];
		for (int i = 0; i < ucmAttribute.length; i++) {
			// Null entries stay null through the single-item overload.
			out[i] = convertToIMSAttribute(ucmAttribute[i]);
		}
		return out;
	}

}
