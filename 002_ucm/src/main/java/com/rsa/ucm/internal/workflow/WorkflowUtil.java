/*
 * Static helpers that turn workflow job data into display values: completion and status labels for
 * work items, an ordered array of a job's visible nodes, and a localized date-time string.
 * getStatus chains string2IntCompletionCode and getCompletionString, converting a completion
 * option number first into a completion code and then into a label.
 */
package com.rsa.ucm.internal.workflow;

import com.rsa.ucm.common.SelfServiceConstants;
import com.workpoint.common.data.JobData;
import com.workpoint.common.data.JobNodeData;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WorkflowUtil {
	public static final String SPACE = " ";

	public static  String getCompletionString(int completionCode)
    {
        String result = "";
        // Only codes 1, 2 and 4 have labels; any other code, including NO_DECISION (3), yields an
        // empty string.
        switch( completionCode )
        {
        case WorkflowConstants.APPROVE_COMPLETION_CODE:
            result = "APPROVED";
            break;
        case WorkflowConstants.REJECT_COMPLETION_CODE:
            result = "REJECTED";
            break;
        case WorkflowConstants.DISTRIBUTE_COMPLETION_CODE:
            result = "DISTRIBUTED";
            break;
        default:
            break;
        }
        return( result );
    }
	
	// work item states: 3 = suspended, 6 = cancelled
	public static  String getStatus(boolean isApprove,short state,int completionOption)
    {
        
		// Example: isApprove false, state 5, option 3 maps to code 4 and returns DISTRIBUTED;
		// option 0 maps to code 3 and returns an empty string.
		String result="";
	    if( isApprove ){
        	if(state== 3){
        		result = "APPROVAL_REQUIRED";
        	}
        	else if(state== 6){
        		result = "CANCELLED";
        	}
        	else
        		result = getCompletionString( WorkflowUtil.string2IntCompletionCode(completionOption));
        }
	    else if(!isApprove){ 
	    	if(state== 3){
	    		result = "DISTRIBUTION_REQUIRED";
	        }
	    	else if(state== 6){
	        		result = "CANCELLED";
	        }
	    	else{
        		result = getCompletionString( WorkflowUtil.string2IntCompletionCode(completionOption));
	    	}
        
	    }
        return( result );
    }
	
	public static  int string2IntCompletionCode(int completionOptionCode)
    {
	  // Options outside 0 to 3 stay 0, which getCompletionString also renders as empty.
	  int result =0;
	  if(completionOptionCode==1)
		  result = WorkflowConstants.APPROVE_COMPLETION_CODE;
	  else if(completionOptionCode==2)
		  result = WorkflowConstants.REJECT_COMPLETION_CODE;
	  else if(completionOptionCode==3)
		  result = WorkflowConstants.DISTRIBUTE_COMPLETION_CODE;
	  	else if(completionOptionCode==0)
			  result = WorkflowConstants.NO_DECISION_COMPLETION_CODE;
			 
      return( result );
  }
	
	/**
	 * Gets the ordered node data array.
	 * 
	 * @param data
	 *            the data
	 * 
	 * @return the ordered node data array
	 */
	public static JobNodeData[] getOrderedNodeDataArray(final JobData data) {
		final List nodeList = data.getNodeList();

		Map map = new HashMap();
		List list = new ArrayList();

		for (Iterator iterator = nodeList.iterator(); iterator.hasNext();) {
			JobNodeData node = (JobNodeData) iterator.next();
			// parseBoolean returns false for a missing value, so a server-automated node without
			// the flag is skipped.
			final boolean completedNodes = Boolean.parseBoolean(node
					.getBulkUserDataString(WorkflowConstants.NODE_AUTO_COMPLETED));

			if (node.getActivity() == null
					|| (node.getServerAutomated() && !completedNodes)) {
				continue;
			}

			// The sort key is the second comma-separated field of the display info, so "120,40"
			// gives 40; a string with no comma or a non-numeric field there throws to the caller.
			Integer key = new Integer(node.getDisplayInfo().split(
					",")[1]);
			// When two nodes share a key the later one replaces the earlier in the map while the
			// key is listed once, so the array has no gaps and holds the last such node.
			if (map.put(key, node) == null) {
				list.add(key);
			}
		}

		JobNodeData[] nodeArray = new JobNodeData[map.size()];

		// Sorting the keys ascending orders the nodes, so keys 40 and 10 put the key-10 node
		// first.
		Collections.sort(list);
		int i = 0;
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			nodeArray[i++] = (JobNodeData) map.get(iterator.next());
		}
		return nodeArray;
	}
	
	/**
	 * This method will format the date.
	 * @param calendar   the calendar
	 * @return the formatted date
	 */
	public static String formateDate(Calendar calendar){
		 String listDate="";
		   try{
		   // Date and time styles come from SelfServiceConstants and use the default locale; the
		   // two parts are joined by one space.
		   DateFormat dateFormat = DateFormat.getDateInstance(SelfServiceConstants.listDateFormat);
		   DateFormat timeFormat = DateFormat.getTimeInstance(SelfServiceConstants.listTimeFormat);
		   listDate=dateFormat.format(calendar.getTime()).toString();
		   listDate+=SPACE;
		   listDate+=timeFormat.format(calendar.getTime()).toString();
		   }catch(Exception e){
			   // return whatever was formatted so far
		   }
		return listDate;
		
	}


}
