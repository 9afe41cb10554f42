package com.rsa.ucm.internal.report;

import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.reportframework.ReportBase;
import com.rsa.reportframework.common.TimePeriod;

import java.util.Date;

/**
 * UCM Report Base Class.
 */
abstract class UCMReportBase extends ReportBase {
    protected TimePeriod requestCompleted;        
    protected GUID domainId;
    protected GUID idSrcId;
    
    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.ims.reportframework.ReportBase#getProductSpecificResourceBundleNames()
     */
    public String[] getProductSpecificResourceBundleNames() {    	
        return new String[] { "UCM_REPORT_RESOURCE_BUNDLE" };
    }
        
    /**
     * Must run before the three fields are used. validate and generateReport both call it first.
     */
    void getRequestFilterAttributes() {    	
    	requestCompleted = (TimePeriod) getParameterValue(UCMReportConstants.COMPLETED_ON);    	
    	domainId = (GUID) getParameterValue(UCMReportConstants.DOMAIN_ID);    	
    	idSrcId = (GUID) getParameterValue(UCMReportConstants.IDSRC_ID);    	
    }
    
    /**
	 * builds the date filter if dates are specified
	 * 
	 * @return Filter used to query requests by completed date.
	 */
	protected Filter getRequestSearchDateFilter() {
		// A null period or type 11 leaves this empty, meaning no date limit. date1, when present,
		// is an inclusive lower bound.
		Filter filter = Filter.empty();		
		// time period type 11 applies no date restriction
		if ((requestCompleted != null) && 
	    	(requestCompleted.getType() != 11)) {
			
			// The range is worked out for the report locale before date1 and date2 are read.
			requestCompleted.calculateRange(this.getReportDTO().retrieveLocale());
	
			Date date1 = requestCompleted.getDate1();
			if (date1 != null) {
				filter = Filter.and(filter, Filter.or(
						Filter.greater("MODIFIED_ON", date1),
						Filter.equal("MODIFIED_ON", date1)));
			}
	
			Date date2 = requestCompleted.getDate2();
			if (date2 != null) {
				if (requestCompleted.getType() == 9) {
					// custom date, get a date in a range that bounds the end date
					// to be inclusive of the full day
					final long MILLSECONDS_IN_DAY = 86400000;
					// Type 9 moves the end forward one day and makes it exclusive. For example,
					// midnight on the 10th plus 86400000 ms (24 x 60 x 60 x 1000) gives midnight
					// on the 11th, so all of the 10th is included.
					long time = date2.getTime() + MILLSECONDS_IN_DAY;
					date2 = new Date(time);
					filter = Filter.and(filter, Filter.less("MODIFIED_ON", date2));
					
				} else {
					// For other types the end date is an inclusive upper bound.
					filter = Filter.and(filter, Filter.or(
						Filter.less("MODIFIED_ON", date2),
						Filter.equal("MODIFIED_ON", date2)));
				}
			}
					
		}
	
		return filter;
	}
	    
}
