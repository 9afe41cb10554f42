/*
 * Links the principal that created a request to each group named in the request's USER_GROUP
 * attribute. handleRequest first scans the attributes to collect the group IDs. It then requires a
 * non-blank creator GUID and looks up GroupAdministration into the instance field. For each
 * non-blank group ID, it runs the link action under the IMS proxy's subject. The inner action
 * reads that shared field, so it must be set before any action runs.
 */
package com.rsa.ucm.ssointegration.ims.adapter;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.GroupAdministration;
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

/**
 * 
 *  This class handles adding the user to a group 
 *
 */
public class ChangeUserGroupMembershipAdapter extends AbstractAdapter {
	/**
	 * 
	 * Init the logger
	 * 
	 */
	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(ChangeUserGroupMembershipAdapter.class);

	// TODO: the recommendation is not to use member variables as the class could be 
	//   called concurrently by multiple threads and that would be bad.
	private GroupAdministration groupAdmin = null;

	/**
	 * Links the request's creator to every group listed in the USER_GROUP attribute
	 * 
	 * @param request the UCMRequest to be processed
	 * @return the processed request
	 */
	@Override
	public UCMRequest handleRequest(UCMRequest request) throws ProcessingFailedException {

		// Stays null when no USER_GROUP attribute exists; nothing is then linked, but the request
		// is still returned.
		String[] groups = null;
		
		GUID createdBy = request.getCreatedByGuid();
		GUID identitySourceID = request.getIdentitySourceIDGuid();
		UCMAttribute[] attributes = request.getAttribute();

		// The attribute array must be non-null. The loop does not stop at a match, so a later
		// USER_GROUP attribute replaces an earlier one.
		for (int i = 0; i < attributes.length; i++) {

			UCMAttribute attribute = (UCMAttribute) attributes[i];

			// If the attribute is the group attribute, get all the group ids
			if (attribute != null && attribute.getName().trim().equals("USER_GROUP")) {
				Object[] groupAttributes = attribute.getValues();

				// Every value must be a String, or arraycopy throws ArrayStoreException before the
				// try block is reached.
				groups = new String[groupAttributes.length];

				System.arraycopy(groupAttributes, 0, groups, 0, groups.length);

			}
		}

		// A blank creator ID is treated the same as a missing one.
		if (createdBy != null && !createdBy.getId().trim().equals("")) {

			// The linking call takes an array of principals, so the single creator is wrapped in
			// one.
			GUID[] guids = new GUID[1];
			guids[0] = createdBy;

			try {
		        // Must be assigned before any doAs, because the inner action calls linkPrincipals
		        // on this field.
		        this.groupAdmin = 
		        		(GroupAdministration)ComponentUtils.getBean("GroupAdministration");

				if (groups != null) {
					for (int i = 0; i < groups.length; i++) {

						// Null or blank group entries are skipped rather than treated as errors.
						if (groups[i] != null && !groups[i].trim().equals("")) {

							GUID groupIDBytes = GUID.parse(groups[i]);

							IMSProxy proxy = (IMSProxy)ComponentUtils.getBean(IMSProxy.BEAN_NAME);
							// Passing true asks linkPrincipals to ignore principals that are
							// already linked, so repeating a request does not fail on an existing
							// membership.
							SecurityContext.doAs(proxy.getSubject(), new LinkPrincipalGroupsPrivilegedExceptionActionImpl(identitySourceID,
									groupIDBytes, guids, true));
						}
					}
				}
			} catch (Exception e) {
				// Any failure, including a parse error or a ProcessingFailedException raised by
				// the action, ends up as a SystemException. Groups linked before the failure stay
				// linked.
				if (TRACE_LOG.isEnabled(Level.ERROR)) {
					TRACE_LOG.log(Level.ERROR, e.getMessage());
				}
				throw new SystemException(e);
			}
		} else {
			throw new ProcessingFailedException("Principal GUID not set", "PRINCIPAL_GUID_REQUIRED");
		}

		// The same request object is returned, without modification.
		return request;
	}

	
	/**
	 * Captures the link arguments for one group. The GroupAdministration it uses is read from the
	 * outer instance when run is called.
	 */
	class LinkPrincipalGroupsPrivilegedExceptionActionImpl implements PrivilegedExceptionAction {
		GUID identitySrcGUID = null;
		GUID groupGUID = null;
		GUID[] principalGUIDs = null;
		boolean ignoreAlreadyLinked = true;

		LinkPrincipalGroupsPrivilegedExceptionActionImpl(GUID identitySrcGUID, GUID groupGUID, GUID[] principalGUIDs, boolean ignoreAlreadyLinked) {
			super();
			this.identitySrcGUID = identitySrcGUID;
			this.groupGUID = groupGUID;
			this.principalGUIDs = principalGUIDs;
			this.ignoreAlreadyLinked = ignoreAlreadyLinked;
		}

		/**
		 * Each of the four checked exceptions from linkPrincipals is wrapped as a
		 * ProcessingFailedException; on success the action returns null.
		 */
		public Object run() throws ProcessingFailedException {
			try {
				// link the principals
				groupAdmin.linkPrincipals(identitySrcGUID, this.groupGUID, principalGUIDs, ignoreAlreadyLinked);
			} catch (InsufficientPrivilegeException e1) {
				throw new ProcessingFailedException(e1);
			} catch (DataNotFoundException e1) {
				throw new ProcessingFailedException(e1);
			} catch (InvalidArgumentException e1) {
				throw new ProcessingFailedException(e1);
			} catch (DuplicateDataException e1) {
				throw new ProcessingFailedException(e1);
			}
			return null;
		}

	}

}
