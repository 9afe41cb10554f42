/*
 * Looks up friendly names for a caller-chosen list of group ids within one identity source and
 * stores them on the command as name/value pairs. performExecute hands the command to the nested
 * Executive. Executive checks the identity source, fetches the groups through the UCMConfiguration
 * bean with the command's filter, and keeps only the requested ids. copyResult then moves the
 * resulting groupData onto the calling instance. setIdentitySource and setGroupIds have to be
 * called before execution.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.license.LicenseException;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.UCMGroup;

import java.util.HashMap;
import java.util.Map;

public class GetGroupFriendlyNameCommand extends TargetableCommand {

	private static final long	serialVersionUID			= 4638138371809814681L;
	private String[]			groupIds;
	private String				identitySource				= null;
	private Filter				basicFilter					= Filter.empty();
	private NameValuePair[]		groupData					= null;

	// Logger
	private final static TraceLog	TRACE_LOG				= TraceLog.getTraceLogger(GetGroupFriendlyNameCommand.class);


	@Override
	protected void performExecute() throws InvalidArgumentException,
			CommandException, SystemException, UCMLicenseException,
			DataNotFoundException {
		Executive.execute(this);
	}

	private static final class Executive {

		protected Executive() {
		}

		public static void execute(GetGroupFriendlyNameCommand cmd)
				throws InvalidArgumentException, CommandException, SystemException,
				UCMLicenseException, DataNotFoundException {
			// Checked failures from the lookup are translated into the command-layer exception
			// types. Any other exception, including a NullPointerException when groupIds was never
			// set, is wrapped in SystemException.
			try {

				// Arguments validation
				if (cmd.identitySource == null) {
					throw new com.rsa.command.exception.InvalidArgumentException(
							"Identity Source ID is not set ",
							"IDENTITY_SOURCE_NOT_FOUND", new Object[] { new Object() });
				}
				
				Map<String, String> groups = new HashMap<String, String>();

				// Get Groups from Identity Source
				if(cmd.groupIds.length>0){
					UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils.getBean("UCMConfiguration");
					UCMGroup[] bizDTOs = ucmConfig.getUCMGroupsFriendlyName(cmd.identitySource, cmd.basicFilter, 0);
					// The map is keyed by group id, so a later fetched group with the same id
					// overwrites an earlier one.
					HashMap<String, String> ucmGroups = new HashMap<String, String>();
					for (int i = 0; i < bizDTOs.length; i++) {
						ucmGroups.put(bizDTOs[i].getGroupID(), bizDTOs[i].getGroupFriendlyName());
						if(TRACE_LOG.isEnabled(Level.INFO)){
							TRACE_LOG.log(Level.INFO, ("from command step1"+bizDTOs[i].getGroupID()+"group id with friendly name"+bizDTOs[i].getGroupFriendlyName()));
						}
					}
					// Only requested ids found in the fetched map are kept, and repeated ids
					// collapse to one entry; for example, groupIds {"g1","g2"} with fetched groups
					// holding only g1 -> "Admins" yields the single pair g1/Admins.
					for(int j=0;j<cmd.groupIds.length;j++){
						if(ucmGroups.containsKey(cmd.groupIds[j])){
							groups.put(cmd.groupIds[j],ucmGroups.get(cmd.groupIds[j]));
							if(TRACE_LOG.isEnabled(Level.INFO)){
								TRACE_LOG.log(Level.INFO, ("from command step2"+cmd.groupIds[j]+"group id with friendly name"+ucmGroups.get(cmd.groupIds[j])));
							}
						}
					}
				}
				cmd.groupData = NameValuePair.fromMap(groups);
				cmd.setGroupData(cmd.groupData);
			} catch (com.rsa.common.DataNotFoundException exc) {
				throw new com.rsa.command.exception.DataNotFoundException(exc);
			} catch (com.rsa.common.InvalidArgumentException e) {
				throw new com.rsa.command.exception.InvalidArgumentException(e);
			} catch (LicenseException le) {
				throw new UCMLicenseException(le);
			} catch (Exception e) {
				throw new SystemException(e);
			}
		}
	}

	/**
	 * groupIds keeps its value, and basicFilter becomes null rather than returning to the
	 * Filter.empty() default.
	 */
	@Override
	public void reset() {
		this.groupData = null;
		this.basicFilter = null;
		this.identitySource = null;
	}

	/**
	 * Set the identity source
	 * 
	 * @param identitySource
	 */
	public void setIdentitySource(String identitySource) {
		this.identitySource = identitySource;
	}

	/**
	 * Get the identity source inside the command
	 * 
	 * @return identitySource
	 */
	public String getIdentitySource() {
		return identitySource;
	}

	public String[] getGroupIds() {
		return groupIds;
	}

	public void setGroupIds(String[] groupIds) {
		this.groupIds = groupIds;
	}

	@Override
	protected byte getTxOption() {
		return 0;
	}

	@Override
	protected byte getCmdCategory() {
		return 66;
	}
	
	public Filter getBasicFilter() {
		return basicFilter;
	}

	public void setBasicFilter(Filter filter) {
		this.basicFilter = filter;
	}
	

	/**
	 * Copies only groupData from the executed command. tc must be a GetGroupFriendlyNameCommand,
	 * or the cast throws ClassCastException.
	 */
	@Override
	protected void copyResult(TargetableCommand tc) {
		GetGroupFriendlyNameCommand result = (GetGroupFriendlyNameCommand) tc;
		this.groupData = result.getGroupData();
	}
	
	/**
	 * Get the group id to friendly name pairs inside the command
	 * 
	 * @return group data
	 */
	public NameValuePair[] getGroupData() {
		return this.groupData;
	}

	public void setGroupData(NameValuePair[] groupData){
		this.groupData = groupData;
	}
}
