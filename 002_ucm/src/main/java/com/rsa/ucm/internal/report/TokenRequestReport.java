package com.rsa.ucm.internal.report;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.reportframework.common.ReportDTO;
import com.rsa.reportframework.common.ReportHelper;
import com.rsa.ucm.internal.report.util.UCMReportHelper;
import com.rsa.ucm.internal.request.RequestHandler;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.text.DateFormat;
import java.util.Locale;

/**
 * Lists token requests with STATUS 8 for one security domain and identity source, writing one
 * 16-cell row per request.
 */
public class TokenRequestReport extends UCMReportBase {
    /**
     * Must equal the number of cells setDataArray fills, which is 16. Adding a column means
     * changing both, or the writes run past the array.
     */
    private static final int TABLE_SIZE = 16;  
    private final static String TABLE_NAME = "UCM_REPORT_TOKEN_REQUEST";
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(TokenRequestReport.class);
    private final String UCM_REQUEST_RESOURCE = "UCMREQUEST";
    private ReportHelper reportHelper;
    private DateFormat df;
    private UCMReportHelper ucmReportHelper;
    
    public String getReportTableName() {
        return TABLE_NAME;
    }

    /**
     * Parameters are read first. Then the domain is checked, then the identity source, then the
     * date range type.
     */
    public void validate() throws InvalidArgumentException, InsufficientPrivilegeException {
    	this.getRequestFilterAttributes();
        if (domainId == null){
            throw new  InvalidArgumentException("Security Domain is requried", "SECURITY_DOMAIN_REQUIRED");  
        }
        
        SecurityDomainAdministration sdAdministration = (SecurityDomainAdministration) ComponentUtils
                .getBean("SecurityDomainAdministration");
        
        try {
        	// The lookup only proves the domain exists; a missing one becomes an
        	// InvalidArgumentException.
        	sdAdministration.trustedLookup(domainId);
        } catch(DataNotFoundException ex){
        	throw new  InvalidArgumentException("Supplied Security Domain is not valid", "SECURITY_DOMAIN_INVALID"); 
        }
        
        if (idSrcId == null){
            throw new  InvalidArgumentException("Identity Source is requried", "IDENTITY_SOURCE_REQUIRED");  
        }
        
        IdentitySourceAdministration idsrcAdministration = (IdentitySourceAdministration) ComponentUtils
                .getBean("IdentitySourceAdministration");
        
        try {
        	idsrcAdministration.trustedLookup(idSrcId);
        } catch(DataNotFoundException ex){
        	throw new  InvalidArgumentException("Supplied identity Source  is not valid", "IDENTITY_SOURCE_INVALID"); 
        }
        
        // A null range is allowed. Types 5, 4, 3 and 10 are rejected, types 2, 1 and 0 need a
        // number of at least 1, and all other types pass with any number.
        if(requestCompleted != null){
    		// time period types 5, 4, 3 and 10 are not allowed for this report
    		if((requestCompleted.getType() == 5) || (requestCompleted.getType() == 4) || (requestCompleted.getType() == 3) || (requestCompleted.getType() == 10) ) {
    			throw new  InvalidArgumentException("Invalid Completed On(Date Range) value", "INVALID_DATE_RANGE_DATA");
    		}else{        			
    			// time period types 2, 1 and 0 need a count of at least 1
    			if(((requestCompleted.getType() == 2) || (requestCompleted.getType() == 1) || (requestCompleted.getType() == 0)) && (requestCompleted.getNumber() < 1)){
    				throw new  InvalidArgumentException("Completed On(Date Range) value can not be lass than 1", "INVALID_DATE_RANGE_DATA");
    			}				
    		}	        	
        }        

    }

    /*
     * Generate the contents of the report and write them to the report DB.
     */
    public byte generateReport() throws Exception {
    	// Parameters are read again here rather than relying on validate(), because the loop below
    	// overwrites domainId and idSrcId.
    	this.getRequestFilterAttributes();
        reportHelper = new ReportHelper();        
        
        ReportDTO reportDTO = getReportDTO();
        Locale locale = reportDTO.retrieveLocale();
        
        ucmReportHelper = new UCMReportHelper(locale);
        
        /**
         * Step1: write the report title, sub title, description
         */
        writeTitleSubTitleDescription(reportDTO.getName(), getDefaultReportSubtitle(), ucmReportHelper.getI18NString(locale, "DISTRIBUTED_TOKEN_DESC",
                new Object[] { reportHelper.getFullSecurityDomainNameByGUID(domainId) }));
                       
        /**
         * Step2: search the fulfilled token requests. 
         */
        RequestHandler requestHandler = (RequestHandler) ComponentUtils.getBean("RequestHandler");
        PrincipalAdministration principalAdministration = (PrincipalAdministration)ComponentUtils.getBean("PrincipalAdministration");
        
        Filter requestStatus = Filter.equal("STATUS", 8);
        Filter dateFilter = this.getRequestSearchDateFilter();
        UCMRequest[] requests = null;
        try {
        	// At most 500 requests are fetched. Any failure is swallowed and treated as zero
        	// requests, so the report finishes empty with a total of 0.
        	requests = requestHandler.getUCMRequests(false, Filter.empty(), dateFilter, idSrcId.getTypedGuid(), domainId.getTypedGuid(), requestStatus, 500);
        }catch(Exception e) {
        	//If no request record found. 
        }
        
        Principal principal = null;
        int requestNumber = 0 ;
        if (requests != null && requests.length > 0) {
        	requestNumber = requests.length; 
        }
        // The total counts fetched requests, not written rows, so the finished number can end up
        // lower.
        reportDTO.setTotalNumber(requestNumber);
        
        /**
         * Step3: Read through the result set and output report content to report DB through REport framework.
         */
        String[] dataArray ;
        int record = 0;
        // Uses the default locale, not the report locale.
        df = DateFormat.getDateInstance(DateFormat.MEDIUM);        
        
        for (int i = 0; i < requestNumber; i++) {
        	// check if job has been cancled or not. If yes, stop processing and return.
            if (isJobCanceled()) {
                // clean up existing report pack files;
                finishWriteDB();
                cleanup();
                // canceled
                return 6;
            }
            
            try {            	
            	// A creator that cannot be found skips this row with a trace entry, and the count
            	// is not raised. Any other exception aborts the report without finishWriteDB.
            	principal = principalAdministration.trustedLookup(requests[i].getCreatedByGuid());
            	// The fields are overwritten with this request's own IDs for setDataArray's name
            	// columns. After the loop they no longer hold the report parameters.
            	idSrcId = requests[i].getIdentitySourceIDGuid();
            	domainId = requests[i].getSecurityDomainIDGuid();
                dataArray = new String[TABLE_SIZE];                
                setDataArray(requests[i], principal, dataArray);  
                
                writeToDB(dataArray);
                record++;
            } catch (DataNotFoundException ex) {
                if (TRACE_LOG.isEnabled(Level.ERROR)) {
                    TRACE_LOG.log(Level.ERROR, ex.getMessage());
                }
            } catch (Exception ex) {
                if (TRACE_LOG.isEnabled(Level.ERROR)) {
                    TRACE_LOG.log(Level.ERROR, ex.getMessage());
                }
                throw ex;
            }

            /*
             * After the last request, report the finished count.
             */
            if (i == requestNumber - 1) {
                reportDTO.setFinishedNumber(record);
                /*
                 * If all the results are added to report pack. Must call refresh progress.
                 */
                refreshProgress();
            }
        }
        
        // finish write Table to REPORT db
        finishWriteDB();
        // completed
        return 2;
    }

	/**
	 * Gather data for the report based on the request attributes.
	 * @param request
	 * @param principal
	 * @param reportRecord the string array that receives the report information.
	 */
	private void setDataArray(UCMRequest request, Principal principal, String[] reportRecord){
		
		// If an attribute name repeats, the last value wins; missing attributes leave null cells.
		// Values are cast to String, so any other type throws and aborts the report.
		UCMAttribute[] reqAttrs = request.getAttribute();
		String tokenSN = null;
		String resp = null;
		String tName = null;
		String ac = null;
		String shippingAddress = null;
	
		int c = 0;

		for (int i = 0; i < reqAttrs.length; i++) {
			if ("TOKEN_SERIAL_NUMBER".equals(reqAttrs[i].getName())) {
				tokenSN = (String) reqAttrs[i].getValue();
			}
			else if ("TOKEN_CATEGORY".equals(reqAttrs[i].getName())) {
				resp = (String) reqAttrs[i].getValue();
			}
			else if ("display_Name".equals(reqAttrs[i].getName())) {
				tName = (String) reqAttrs[i].getValue();
			}
			else if ("TOKEN_ACTIVATION_CODE".equals(reqAttrs[i].getName())) {
				ac = (String) reqAttrs[i].getValue();
			}
			else if ("SHIPPING_ADDRESS".equals(reqAttrs[i].getName())) {
				shippingAddress = (String) reqAttrs[i].getValue();
			}
		}
		// The write order here is the table column order, and c ends at 16.
		reportRecord[c++] = request.getRequestID();

		reportRecord[c++] = ucmReportHelper.getUCMI18NString(request.getSelfServiceOperationID());
		reportRecord[c++] = df.format(request.getCreatedOn());
		// The label key comes from the status number. For example, status 8 gives
		// "REQUEST_STATE.8".
		reportRecord[c++] = ucmReportHelper.getUCMI18NString("REQUEST_STATE."+String.valueOf(request.getStatus()));
		reportRecord[c++] = df.format(request.getModifiedOn());
		reportRecord[c++] = shippingAddress;
		reportRecord[c++] = principal.getUserID();
		reportRecord[c++] = principal.getFirstName();
		reportRecord[c++] = principal.getLastName();
		reportRecord[c++] = principal.getEmail();
		reportRecord[c++] = reportHelper.getIdentitySourceNameByGUID(idSrcId);
		reportRecord[c++] = reportHelper.getFullSecurityDomainNameByGUID(domainId);
		reportRecord[c++] = resp;
		reportRecord[c++] = tName;
		reportRecord[c++] = ac;
		reportRecord[c++] = tokenSN;			
	}
    
    /**
     * @return whether the supported data tier is required to support full transactional control.
     */
    public boolean requireTransaction() {
        return false;
    }

    /**
     * Make sure supported job creator has permission to create the supported job.
     */
    @Override
    public void checkAddJobPermission() throws InsufficientPrivilegeException {
        // Simple in RBAC, we need read permission on UCMRequest in order to execute the supported job
        super.checkAddJobPermission();
        
        // domainId is loaded directly here; this check does not call getRequestFilterAttributes. A
        // null value is passed to checkPermission as is.
        this.domainId = (GUID)getParameterValue(UCMReportConstants.DOMAIN_ID);
        if(!checkPermission(domainId, "READ", UCM_REQUEST_RESOURCE)){
        	throw new InsufficientPrivilegeException("Unable to check permission!");
        }
    }	
	
}
