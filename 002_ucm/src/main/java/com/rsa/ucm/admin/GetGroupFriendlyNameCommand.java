/*
 * A command that looks up the friendly names of selected groups in one identity source and returns
 * them as name-value pairs. The caller sets identitySource and groupIds, and may set basicFilter,
 * before execution. performExecute hands the command to the nested Executive. Executive fetches
 * the source's groups from the UCMConfiguration bean, builds an ID-to-friendly-name map and keeps
 * only the entries whose ID was requested. The result is stored in groupData, and copyResult
 * carries that field across to another instance of this command.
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

	private static final long serialVersionUID = 4638138371809814681L;

	/**
	 * Must be non-null when the command executes; Executive checks it first and throws
	 * InvalidArgumentException before any lookup is made.
	 */
	private String identitySource = null;
	/**
	 * Must be non-null when executed, because its length is read directly; an empty array skips
	 * the lookup entirely.
	 */
	private String[] groupIds;
	
    /**
     * Passed unchanged to getUCMGroupsFriendlyName to narrow which groups of the identity source
     * are fetched.
     */
    private Filter basicFilter = Filter.empty();
	
	private NameValuePair[] groupData = null;
	
	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(GetGroupFriendlyNameCommand.class);

	
	@Override
	protected void performExecute() throws InvalidArgumentException,
			CommandException, SystemException, UCMLicenseException,
			DataNotFoundException {
		GetGroupFriendlyNameCommand.Executive.execute(this);

	}

	/**
	 * Clears the result together with identitySource and basicFilter, but leaves groupIds as it
	 * was set.
	 */
	public void reset() {
		this.groupData = null;
		this.basicFilter = null;
		this.identitySource = null;
	}
	
	public void setIdentitySource(String identitySource) {
		this.identitySource = identitySource;
	}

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
	
	@Override
	protected void copyResult(TargetableCommand other) {
		// The cast means other must be an instance of this command; only groupData is copied, not
		// the inputs.
		final GetGroupFriendlyNameCommand cmd = (GetGroupFriendlyNameCommand) other;
		this.groupData = cmd.getGroupData();
	}
	
	public NameValuePair[] getGroupData() {
		return groupData;
	}
	
	public void setGroupData(NameValuePair[] values) {
		this.groupData = values;
	}
	private static final class Executive {

	     protected Executive() {
	     }
	
	     public static void execute(GetGroupFriendlyNameCommand command)
				throws InvalidArgumentException, CommandException,
				SystemException, UCMLicenseException, DataNotFoundException 
	     {
			try 
			{
				if (command.identitySource == null) 
				{
					throw new InvalidArgumentException(	"Identity Source ID is not set ", "IDENTITY_SOURCE_NOT_FOUND", new Object[] { new Object() });
				}
			    Map groups = new HashMap();
			    // With no requested IDs the configuration is never queried, and groupData becomes
			    // the pairs of an empty map.
			    if(command.groupIds.length > 0 ) 
			    {
			    	UCMConfiguration ucmConfiguration = (UCMConfiguration)ComponentUtils.getBean("UCMConfiguration");
				    UCMGroup[] ucmGroups = ucmConfiguration.getUCMGroupsFriendlyName(command.identitySource, command.basicFilter, 0);
				    // group id -> friendly name, used to pick out the requested groups
				    Map groupFname = new HashMap();
				    for(int i=0;i<ucmGroups.length;i++) 
				    {
				    	groupFname.put(ucmGroups[i].getGroupID(),ucmGroups[i].getGroupFriendlyName());
				    	if (TRACE_LOG.isEnabled(Level.INFO)) 
				    	{
				    		TRACE_LOG.log(Level.INFO, "from command step1"+ucmGroups[i].getGroupID()+"group id with friendly name"+ucmGroups[i].getGroupFriendlyName());		    			
				    	}
				    }
				    // Only requested IDs found among the fetched groups survive. For example,
				    // fetched {A→"Alpha", B→"Beta"} and requested {B, C} give the single pair
				    // B→"Beta", and C is silently dropped. A repeated ID lands on the same key
				    // once.
				    for(int i=0;i<command.groupIds.length;i++)
				    {
				    	if(groupFname.containsKey(command.groupIds[i]))
				    	{
				    		groups.put(command.groupIds[i],groupFname.get(command.groupIds[i]));
				    		if (TRACE_LOG.isEnabled(Level.INFO)) 
				    		{
				    			TRACE_LOG.log(Level.INFO, "from command step2"+command.groupIds[i]+"group id with friendly name"+groupFname.get(command.groupIds[i]));		    			
				    		}
				    	}
				    }
			    }	
			    command.groupData = NameValuePair.fromMap(groups);
				command.setGroupData(command.groupData);
			}
			catch (com.rsa.common.DataNotFoundException e) 
			{
				// Library-level not-found, invalid-argument and license exceptions are rethrown as
				// their command-layer counterparts of the same kind.
				throw new DataNotFoundException(e);
			}
			catch (com.rsa.common.InvalidArgumentException e) 
			{
				throw new InvalidArgumentException(e);
			}
			catch (LicenseException e) {
				throw new UCMLicenseException(e);
			}
			catch (Exception e) 
			{
				// Catch-all: any other failure, including a runtime error from a null groupIds
				// array, reaches the caller wrapped in SystemException.
				throw new SystemException(e);
			}
     }
   }
  }
