/*
 * Merges the shipping attribute definitions of every identity source in one security domain into a
 * single sorted array. A caller sets securityDomainGuid and, if wanted, includeCore and
 * includeDuplicates. performExecute then hands the command to the nested Executive, which reads
 * the domain's identity sources and asks the UCMConfiguration bean for each source's definitions.
 * It writes the merged array back into attributeDefinitions, and copyResult moves that array from
 * an executed instance of this same command into this one.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.admin.data.UCMAttributeDefinitionDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class GetUCMShippingAttributeDefinitionsCommand extends
		TargetableCommand {

	private static final long serialVersionUID = -2020319521411235037L;

	/**
	 * Result of execution; while execute runs it also holds each identity source's converted batch
	 * in turn, until the merged, sorted array replaces it.
	 */
	private UCMAttributeDefinitionDTO[] attributeDefinitions;

	private boolean includeCore = false; // default false, exclude core attrs
	
	/**
	 * When false, a definition is skipped if its attribute ID was already collected, whether from
	 * an earlier source or earlier in the same batch.
	 */
	private boolean includeDuplicates = false; // default false, exclude duplicate attrs
	
	/**
	 * Must be set before execution: a null value makes execute throw before identity sources are
	 * read, and a value that does not parse as a GUID is reported as INVALID_GUID.
	 */
	private String securityDomainGuid=null;

	protected void performExecute() throws InvalidArgumentException,
			CommandException, SystemException, UCMLicenseException {
		Executive.execute(this);
	}

	public boolean isIncludeCore() {
		return includeCore;
	}

	public void setIncludeCore(boolean includeCore) {
		this.includeCore = includeCore;
	}

	protected byte getCmdCategory() {
		return 0x42;
	}

	protected byte getTxOption() {
		return 0;
	}

	public UCMAttributeDefinitionDTO[] getAttributeDefinitions() {
		return this.attributeDefinitions;
	}

	public void setAttributeDefinitions(UCMAttributeDefinitionDTO[] attributeDefinitions) {
		this.attributeDefinitions = attributeDefinitions;
	}
	
	public String getSecurityDomainGuid() {
		return securityDomainGuid;
	}



	public void setSecurityDomainGuid(String securityDomainGuid) {
		this.securityDomainGuid = securityDomainGuid;
	}



	protected void copyResult(TargetableCommand targetableCommand) {
		// The cast assumes the source is the same command type; any other TargetableCommand raises
		// ClassCastException.
		attributeDefinitions = ((GetUCMShippingAttributeDefinitionsCommand) targetableCommand).getAttributeDefinitions();
	}
	
	/**
	 * Restores the three inputs to their defaults; attributeDefinitions keeps its last value.
	 */
	public void reset() {
		securityDomainGuid=null;
		includeCore = false;
		includeDuplicates=false;
	}
	
	public void setIncludeDuplicates(boolean includeDuplicates) {
		this.includeDuplicates = includeDuplicates;
	}
	
	public boolean isIncludeDuplicates() {
		return includeDuplicates;
	}

	private static final class Executive {
		protected Executive() {
		}

		public static void execute(
				GetUCMShippingAttributeDefinitionsCommand command)
				throws InvalidArgumentException, CommandException,
				SystemException, UCMLicenseException {
			try {
				UCMConfiguration helper = (UCMConfiguration) ComponentUtils
						.getBean("UCMConfiguration");
				if(command.securityDomainGuid==null){
					throw new InvalidArgumentException(
							"Realm ID is not set ", "REALM_NOT_FOUND",
							new Object[] { new Object() });
				}else{
					Iterator iter = getIdentitySources(
							command.securityDomainGuid).iterator();
					
					ArrayList ucmAttributeDefinitions = new ArrayList();
					// attribute ID -> definition, used to detect duplicates across identity sources
					Map ucmAttributeMap = new HashMap();
					
					while (iter.hasNext()) {
						
						
						
							// Overwrites the command's result field with this source's batch;
							// results accumulate across sources only in the local list.
							command.attributeDefinitions = AdminConverter.convert(helper
									.getShippingAttributesForIS((GUID) iter.next(),command.includeCore));
							
							for (int i =0 ;i<command.attributeDefinitions.length;i++){
								// With nothing collected yet, no duplicate is possible, so the
								// entry is added and indexed by attribute ID directly.
								if (ucmAttributeDefinitions.size()==0){
									ucmAttributeDefinitions.add(command.attributeDefinitions[i]);
									ucmAttributeMap.put(command.attributeDefinitions[i].getAttributeID(), command.attributeDefinitions[i]);
								}else{
									boolean notToBeAdded = false;
									// Example: source A yields IDs X and Y, and source B yields Y
									// and Z. With includeDuplicates false the list ends as X, Y,
									// Z, keeping A's Y. With it true, both Y entries stay and the
									// map points at B's.
									if (!command.includeDuplicates && ucmAttributeMap.containsKey(command.attributeDefinitions[i].getAttributeID())){
										notToBeAdded = true;
									}
									
									if(!notToBeAdded ){
										ucmAttributeDefinitions.add(command.attributeDefinitions[i]);
										ucmAttributeMap.put(command.attributeDefinitions[i].getAttributeID(), command.attributeDefinitions[i]);
									}
									
								}
							}
							
					}
					// Copies the list into a typed array of the right size, then sorts it by the
					// DTO's natural ordering, so output order does not follow source order; no
					// sources gives an empty array.
					command.attributeDefinitions = (UCMAttributeDefinitionDTO[]) ucmAttributeDefinitions.toArray(new UCMAttributeDefinitionDTO[ucmAttributeDefinitions.size()]);
					Arrays.sort(command.attributeDefinitions);
				}
				
				
			} catch (GUID.UnknownGUIDTypeException e) {
				// A GUID string that fails to parse in getIdentitySources is reported as
				// INVALID_GUID; license failures become UCMLicenseException, and any other
				// exception is wrapped in SystemException.
				throw new InvalidArgumentException("Bad GUID supplied.",
						"INVALID_GUID", new Object[] { new Object() });
			} catch (LicenseException e) {
				throw new UCMLicenseException(e);
			} catch (Exception e) {
				throw new SystemException(e);
			}
		}
		
		/**
		 * Parses the GUID string, then asks the SecurityDomainAdministration bean for the domain's
		 * identity sources. The common InvalidArgumentException is rethrown as the command-layer
		 * one, while parse and data-store exceptions pass to the caller unchanged.
		 */
		private static Collection getIdentitySources(String guid) throws GUID.UnknownGUIDTypeException, DataNotFoundException, InvalidArgumentException, UnexpectedDataStoreException {
	        Collection identitySources;
	        try {
	            SecurityDomainAdministration realmConfigAdminService = (SecurityDomainAdministration)ComponentUtils.getBean("SecurityDomainAdministration");
	            
	            identitySources = realmConfigAdminService.trustedGetIdentitySources(GUID.parse(guid));
	            
	            return identitySources;
	        }
	        catch(com.rsa.common.InvalidArgumentException e) {
	            throw new InvalidArgumentException(e);
	        }
	    }
	}

}
