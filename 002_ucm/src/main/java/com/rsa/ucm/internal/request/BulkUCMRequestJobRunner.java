/*
 * Imports a CSV file in bulk, creating one UCM request per data row: token requests for the
 * "BulkToken" job type and user-group update requests for "BulkGroup". validate checks the job
 * type and that the file's header holds exactly the column names listed in the "ucm"
 * configuration. startBatchJob then rereads the file, builds each row's request with
 * constructUCMRequest and saves it in a separate transaction through importUCMRequest. It writes
 * one success or error entry per row to a log under logs/CLU, and for token jobs copies any
 * generated PIN or seed file password to a credential CSV. provisionableTokenTypes must be filled
 * before token rows are built, and appendLogInfo carries group-name warnings from getUserGoupIds
 * into the next success log entry.
 */
package com.rsa.ucm.internal.request;

import com.rsa.authmgr.common.ondemandmgt.PinIndicator;
import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;
import com.rsa.authmgr.internal.admin.policymgt.PinGenerator;
import com.rsa.authmgr.internal.admin.policymgt.RuntimeProtectedSecretPolicy;
import com.rsa.authmgr.internal.admin.policymgt.RuntimeTokenPolicy;
import com.rsa.authmgr.internal.admin.policymgt.util.a;
import com.rsa.authmgr.internal.admin.selfservicetokenmgt.SelfServiceTokenInfoAdministration;
import com.rsa.authmgr.internal.admin.selfservicetokenmgt.dal.SelfServiceTokenInfo;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfiguration;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfigurationManager;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenDeviceType;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.common.ProcessingFailedException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.UCMGroup;
import com.rsa.ucm.internal.common.IMSProxy;
import com.rsa.ucm.request.data.BulkUCMRequestDTO;
import com.rsa.ucm.ssointegration.am.AMDomainObjectUtil;
import com.rsa.ucm.ssointegration.am.ActivationCodeGenerator;
import com.rsa.ucm.ssointegration.data.UCMAttribute;
import com.rsa.ucm.ssointegration.data.UCMRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.PrivilegedExceptionAction;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.security.auth.Subject;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Batch job runner whose validate and startBatchJob methods both work from the BulkUCMRequestDTO
 * returned by getBatchJob.
 */
public class BulkUCMRequestJobRunner extends BatchJobRunner{

	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(BulkUCMRequestJobRunner.class);
	/**
	 * These cached service beans start null and are fetched from ComponentUtils on the first call
	 * to their getters.
	 */
	private IdentitySourceAdministration isAdmin = null;
	private PrincipalAdministration principalAdmin = null;
	private Authorization authzAdmin = null;

	/**
	 * validate accepts only these two job type values, compared case-sensitively; each one also
	 * selects the configuration key that lists the required header columns.
	 */
	private static final String TOKEN_JOB_TYPE = "BulkToken";
	private static final String USER_GROUP_JOB_TYPE = "BulkGroup";
	/**
	 * Used to split both the header and data rows with StringTokenizer, which skips empty tokens:
	 * in "u1,,SoftID" only two values remain, so later values line up with earlier header names.
	 * It also joins the fields of each credential file entry.
	 */
	private static final String REQUEST_ATTRIBUTE_DELIMITER = ",";
	private static final String SUCCESS_MESSAGE = "Request has been created successfully";

	private UCMConfiguration ucmConfiguration = null;
	/**
	 * Set by getUserGoupIds when only some group names matched; startBatchJob adds it in brackets
	 * to that row's success entry and then resets it to null.
	 */
	private String appendLogInfo = null;
	/**
	 * Maps a token type's friendly name to its SelfServiceTokenInfo; filled by
	 * setProvisionableTokenTypes before the first token row is read.
	 */
	protected Map provisionableTokenTypes = new HashMap();

	/**
	 * Returns false; instead, importUCMRequest opens and ends its own transaction for each row.
	 */
	public boolean requireTransaction() {

		return false;
	}

	/**
	 * Performs validations with respect to inputFile and JobTYpe.
	 */
	public void validate() throws InvalidArgumentException,
			InsufficientPrivilegeException 
	{
		BulkUCMRequestDTO inputDTO = getBulkUCMRequestDTO();
		String jobType = inputDTO.getJobType();
		// A null or empty job type fails with JOB_TYPE_NOT_FOUND; a value other than the two
		// constants fails with JOB_TYPE_INVALID.
		if(jobType == null || jobType.equals("")){
			throw new InvalidArgumentException("Job Type Not Set.", 
				"JOB_TYPE_NOT_FOUND");
		}
		else
			if(!jobType.equals(TOKEN_JOB_TYPE) 				
				&&  !jobType.equals(USER_GROUP_JOB_TYPE)){
			throw new InvalidArgumentException("Job Type Invalid.", 
				"JOB_TYPE_INVALID");
		}
		// The file is checked only after the job type is known, because the set of required header
		// columns depends on it.
		validateInputFile(inputDTO.getFileName(), jobType);
	}

	/*
	 * Performs validations with respect to Input CSV file
	 */
	private void validateInputFile(String fileName, String jobType)
		throws InvalidArgumentException, InsufficientPrivilegeException {


		try
		{
			if(fileName == null || fileName.equals("")){
			throw new InvalidArgumentException( 
				"Must provide bulk load requests file name for bulk token request.",
				"FILE_NAME_REQUIRED");
			}

			// Only checks that ".csv" appears somewhere in the lower-cased name, so "Requests.CSV"
			// and "data.csv.bak" both pass.
			if(fileName.toLowerCase().lastIndexOf(".csv") == -1){
				throw new InvalidArgumentException("File should be CSV file",
				 "FILE_INVALID");
			}

			BufferedReader bufferedReader = null; 
			// Opening the file here is what turns a missing file into the FILE_NOT_FOUND error in
			// the outer catch.
			FileReader fileReader = new FileReader(fileName);
            // A DataNotFoundException from the configuration lookup is turned into DATA_NOT_FOUND
            // by the second outer catch.
            Map metaData = getMetadata();

            String requiredAttributes = null;
			// The configured value is a comma-separated list of column names, for example
			// "USER_ID,IDENTITY_SOURCE_NAME,TOKEN_TYPE".
			if(jobType.equals(TOKEN_JOB_TYPE)){
				requiredAttributes = (String)metaData.get(
					"ucm.bulk.token.attributes");
			}else if(jobType.equals(USER_GROUP_JOB_TYPE)){
				requiredAttributes = (String)metaData.get(
					"ucm.bulk.userGroup.attributes");				
			}


			if(requiredAttributes == null || requiredAttributes.equals("")){
				throw new InvalidArgumentException("Meta data not found",
					"DATA_NOT_FOUND");
			}

				bufferedReader = new BufferedReader(fileReader);
				String headerLine  = null;	

				try{
					// Only the header line is read here; startBatchJob opens the file again and
					// reads it from the start.
					headerLine  = bufferedReader.readLine();	
					bufferedReader.close();
					fileReader.close();
				}catch(IOException io){
					if (TRACE_LOG.isEnabled(Level.ERROR))
					{
		    			TRACE_LOG.log(Level.ERROR, io.getMessage());
					}
			   		throw new SystemException(io);
				}


			// readLine returns null only when the file has no content at all, not even a header
			// line.
			if(headerLine == null){
				throw new InvalidArgumentException("File can not be empty", 
					"DATA_NOT_FOUND");
			}


			String[] headerColumns = getStringArray(headerLine, 
				REQUEST_ATTRIBUTE_DELIMITER);
			// Column order doesn't matter: the header "TOKEN_TYPE,USER_ID,IDENTITY_SOURCE_NAME"
			// passes against the example list above, because both arrays are sorted before
			// comparison.
			checkRequiredAttributes(
				getStringArray(requiredAttributes, 
					REQUEST_ATTRIBUTE_DELIMITER), headerColumns);
		
		}catch(FileNotFoundException fe){
             if (TRACE_LOG.isEnabled(Level.ERROR))
			    {
			        TRACE_LOG.log(Level.ERROR, fe.getMessage());
			    }
			    throw new InvalidArgumentException("File Not found.", 
			     "FILE_NOT_FOUND");
			    
		}catch(DataNotFoundException de){
             if (TRACE_LOG.isEnabled(Level.ERROR))
			    {
			        TRACE_LOG.log(Level.ERROR, de.getMessage());
			    }
			    throw new InvalidArgumentException("File Not found.", 
			     "DATA_NOT_FOUND");
			    
		}

	}

	/**
	 * Start the BulkLoad UCM request JOB
	 */
	public byte startBatchJob() throws Exception {

		FileOutputStream logStream = null;
		
		try
		{
			File logFile = createLogFile();
			// The log is opened in append mode, so a job that reuses a log file name adds its
			// entries after any existing ones.
			logStream = new FileOutputStream(logFile, true);
		}catch(FileNotFoundException fe){
	       if (TRACE_LOG.isEnabled(Level.ERROR))
	       {
	           TRACE_LOG.log(Level.ERROR, fe.getMessage());
	       }
	       
	       this.getBatchJob().setErrorMessage("Unable to create Log File");
	       // Returns 3 with the reason recorded on the batch job, before any row has been read.
	       return 3;
		}    
		
		BulkUCMRequestDTO inputDTO = getBulkUCMRequestDTO();
		String jobType = inputDTO.getJobType();
		// READ INFORMATION FROM INPUT FILE
		BufferedReader bufferedReader = null;


		try{
			// Reopens the input file; its header is read again below and used to map each row's
			// values to column names.
			bufferedReader = new BufferedReader(new FileReader(
				inputDTO.getFileName()));
		}catch(FileNotFoundException fe){
	       if (TRACE_LOG.isEnabled(Level.ERROR))
	       {
	           TRACE_LOG.log(Level.ERROR, fe.getMessage());
	       }
	       try
	   	   {
	   		  // The log stream was opened above but the main try block with its finally hasn't
	   		  // been entered yet, so it is closed here.
	   		  logStream.close();	
	   	   }catch(IOException io){}
	   	   this.getBatchJob().setErrorMessage(fe.getMessage());
	       return 3;
		}

		try
		{
			// READ FIRST LINE - HEADER ATTRIBUTES 
			String headerLine  = bufferedReader.readLine();

			// If the file is empty or the header has no tokens, no rows are processed and the
			// method falls through to return 2.
			if(headerLine != null){

				String[] headerColumns = getStringArray(headerLine, 
					REQUEST_ATTRIBUTE_DELIMITER);

				if(headerColumns != null){

					// WRITE CREDENTIALS TO FILE - for each token type
					int rowNumber = 1;
					String line = null;
					FileOutputStream credentialFile = null; 
					String requestBaseName = null;
					if(jobType.equals(TOKEN_JOB_TYPE)){
						try{
							// Token types are loaded once, before any rows are read; if none are
							// provisionable, the whole job stops with 3.
							setProvisionableTokenTypes();
							requestBaseName = "ImportBulkTokenRequest";
						}catch(Exception e){

				           if (TRACE_LOG.isEnabled(Level.ERROR))
				           {
				               TRACE_LOG.log(Level.ERROR, e.getMessage());
				           }
				           this.getBatchJob().setErrorMessage(e.getMessage());
				           return 3;
						}
					}
					else
						requestBaseName = "ImportBulkGroupRequest";

					UCMRequest reqObj = null;
					// Any exception inside the per-row try is logged against that row and the loop
					// moves on, so one bad row doesn't stop the rows after it.
					while ((line = bufferedReader.readLine()) != null)
					{
						try
						{
							// This name becomes the name of the transaction that importUCMRequest
							// opens for the row.
							String currRequestName = requestBaseName + rowNumber;
							// CONSTRUCT UCM REQUEST BASED ON JOB TYPE
							reqObj = importUCMRequest(currRequestName, jobType, 
								line, headerColumns);

							if(jobType.equals(TOKEN_JOB_TYPE)){
							// WRITE pin and password to a SEPARATE credential file		
								String entry = 
									retrieveCredentialEntry(line, reqObj);
								if(entry != null){
									// The credential file is created only when the first entry
									// appears, so a job without any credentials leaves no such
									// file. If it already exists, the job returns 3 at that row,
									// and the requests saved for earlier rows remain committed.
									if(credentialFile == null)
									{
										try{
										credentialFile = createCredentialFile(headerLine);
									}catch(IOException io)
									{
										 if (TRACE_LOG.isEnabled(Level.ERROR))
										 {
										  TRACE_LOG.log(Level.ERROR, 
										  	io.getMessage());
										 }
										 this.getBatchJob().setErrorMessage("Unable to create Seed File Protection Password File");
									     return 3;
									}
								  }	
									// The entry is written only after the request has been saved,
									// so it includes the new request ID.
									credentialFile.write(entry.getBytes());
								}
							}

							// A success entry quotes the saved request's ID and, when
							// getUserGoupIds reported unmatched group names for this row, adds
							// them in brackets.
							if(appendLogInfo == null)
						      logStream.write(getLogEntry(rowNumber, line, new Date(System.currentTimeMillis()), 
							      SUCCESS_MESSAGE + " (Request Id : " + 
							      reqObj.getRequestID() + ")", false));
							else
						      logStream.write(getLogEntry(rowNumber, line, new Date(System.currentTimeMillis()), 
							      SUCCESS_MESSAGE + " (Request Id : " + 
							      reqObj.getRequestID() + ")" + " [" + appendLogInfo + "] ", false));
						      // Reset here after the success entry is written, so that a later
						      // row's entry doesn't repeat this row's warning.
						      appendLogInfo = null;
						    
						}catch(Exception e)
						{
						 if (TRACE_LOG.isEnabled(Level.ERROR))
						 {
						  TRACE_LOG.log(Level.ERROR, e.getMessage());
						 }
				       
				       // Logs the message of the deepest cause, so a SystemException that wraps a
				       // data store error logs the data store error's text.
				       logStream.write(getLogEntry(rowNumber, line, new Date(System.currentTimeMillis()), 
							 getRootCauseMessage(e), true));   
				  		}
				        // Incremented for failed rows too, so ROW numbers in the log stay aligned
				        // with the data rows in the file.
				        rowNumber++;
				  }

				  if(credentialFile != null)
				    credentialFile.close();

				}
			}
		}catch (FileNotFoundException fe)
		{
		 if (TRACE_LOG.isEnabled(Level.ERROR))
         {
             TRACE_LOG.log(Level.ERROR, fe.getMessage());
         }
         this.getBatchJob().setErrorMessage(fe.getMessage());
         return 3;   
		}
		catch(IOException io)
		{
		 if (TRACE_LOG.isEnabled(Level.ERROR))
         {
             TRACE_LOG.log(Level.ERROR, io.getMessage());
         }

         this.getBatchJob().setErrorMessage(io.getMessage());
         return 3;   
		}
		finally
		{
		   // The finally block closes both the log and the input reader on every exit from the
		   // try, including the return-3 paths inside it.
		   try
		   {
		   		  logStream.close();	
		   }catch(IOException io){}
		   
		   try
		   {
		     bufferedReader.close();	
		   }catch(IOException io){}
		}

        // Returns 2 once every row has been attempted, however many of them failed; failures show
        // only in the log.
        return 2;
	}

 
   /**
	* Create UCM request using different transactions 
	* @param - currRequestName - name of the transaction for this request.
	* @param - jobType
	* @param - line from Input File
	* @param - array of header attributes		
	* 
	* @return - UCM request after insertion into the system.
	*/
	private UCMRequest importUCMRequest(String currRequestName, 
		String jobType, String line, String[] headerColumns) throws 
		UnexpectedDataStoreException, InvalidArgumentException, 
		InsufficientPrivilegeException, DataNotFoundException, 
		GUID.UnknownGUIDTypeException, ProcessingFailedException
	{
		UCMRequest savedRequestObj = null;
		// CONSTRUCT UCM REQUEST BASED ON JOB TYPE
		UCMRequest reqObj = constructUCMRequest(jobType, line, headerColumns);

		PlatformTransactionManager ptm = getPlatformTransactionManager();
		// Opens a transaction named after the row, using the default settings of
		// DefaultTransactionDefinition.
		TransactionStatus tmStatus = ptm.getTransaction(
			getDefaultTransactionDefinition(currRequestName));
		// After a rollback, the four listed checked exceptions are rethrown unchanged and anything
		// else is wrapped in SystemException; startBatchJob logs the root cause either way.
		try
   		{        		
	         savedRequestObj = getRequestHandler().addUCMRequest(reqObj);

		}catch(ProcessingFailedException de){
			ptm.rollback(tmStatus);
			throw de;
		}catch(InvalidArgumentException ie){
			ptm.rollback(tmStatus);
			throw ie;
		}catch(DataNotFoundException de){
			ptm.rollback(tmStatus);
			throw de;
		}catch(InsufficientPrivilegeException ie)
		{
			ptm.rollback(tmStatus);
			throw ie;
		}catch(Exception e)
		{
			ptm.rollback(tmStatus);
			throw new SystemException(e);
		}

		// Committed only when addUCMRequest returned normally; the saved object it returns carries
		// the request ID used in the log and credential entries.
		ptm.commit(tmStatus);

    return savedRequestObj;
	}

	private PlatformTransactionManager getPlatformTransactionManager()
	{
	  // The transaction manager is looked up by bean name on every call, once per row.
	  PlatformTransactionManager ptm = (PlatformTransactionManager) 
		ComponentUtils.getBean("TransactionManager");
	  return ptm;
	}

	private DefaultTransactionDefinition getDefaultTransactionDefinition(
		String name)
	{
	  DefaultTransactionDefinition def = new DefaultTransactionDefinition();
      def.setName(name);
      return def;
	}

	private File createLogFile()
	{
	  final String logFileExt = ".log";
	  // Relative to the working directory; a log file name of "job42" gives logs/CLU/job42.log.
	  File logDir = new File("logs"+File.separatorChar+"CLU");
	  String logFileName = getBulkUCMRequestDTO().getLogFileName() + logFileExt;
      // If the directories can't be created, the error shows up as a FileNotFoundException when
      // startBatchJob opens the stream.
      logDir.mkdirs(); //return value ignored
      return new File(logDir.getPath() + File.separatorChar + logFileName);
	}

	/**
	* Construct UCM Request from line.
	*/
	private UCMRequest constructUCMRequest(String jobType, String line, 
		String[] headerColumns) throws UnexpectedDataStoreException, 
		InvalidArgumentException, InsufficientPrivilegeException, 
		DataNotFoundException, GUID.UnknownGUIDTypeException 
	{

		UCMRequest request = null;

		// Any job type other than the token type builds a group request; validate limits the job
		// type to these two values.
		if(jobType.equals(TOKEN_JOB_TYPE)){
			request = constructTokenRequest(line, REQUEST_ATTRIBUTE_DELIMITER, 
			headerColumns);
		}
		else{
			request = constructGroupRequest(line, REQUEST_ATTRIBUTE_DELIMITER, 
			headerColumns);
		}
		return request;
	}

	private RequestHandler getRequestHandler()
	{
	  // The request handler is looked up on each call rather than cached like the administration
	  // beans.
	  RequestHandler rh = (RequestHandler) ComponentUtils.getBean(
	  	"RequestHandler");
	  return rh;
	}


	/**
	 * The method casts the getBatchJob() of BatchJobRunner to 
	  * BulkUCMRequestDTO 
	 */
	protected BulkUCMRequestDTO getBulkUCMRequestDTO()
	{
		return (BulkUCMRequestDTO) getBatchJob();
	}


	//Splits the string on the delimiter; null when there are no tokens
	private String[] getStringArray(String aString, String delimiter) 
	{

		  // Returns null rather than an empty array when there are no tokens, for example for ""
		  // or ",,,"; tokens are not trimmed, so " USER_ID" keeps its leading space.
		  if(aString == null || delimiter == null)
		  	return null;

	      String[] aTemp = null;
	      StringTokenizer aStrToken = new StringTokenizer(aString, delimiter);
	      
	      ArrayList aList = new ArrayList();
	    
	      while (aStrToken.hasMoreTokens())
	      {
	         aList.add(aStrToken.nextToken());
	      }

	      if (aList != null && aList.size() > 0)
	      { 
	      	  aTemp =  (String[]) aList.toArray(new String[aList.size()]); 
	      }

	      return aTemp;	
	}

	private UCMRequest constructTokenRequest(String line, String delimiter,
	 String[] headerColumns) throws UnexpectedDataStoreException, 
			InvalidArgumentException, InsufficientPrivilegeException, 
			DataNotFoundException,GUID.UnknownGUIDTypeException
	{
		UCMRequest retObj = new UCMRequest();
		    
		StringTokenizer strToken = new StringTokenizer(line, delimiter);
		String identitySourceName = null; 
		String userId = null;
		String tokenType = null;

		// Values are matched to header columns by position, and pairing stops at whichever runs
		// out first: extra values are ignored, and missing trailing values leave their fields
		// null.
		for(int i = 0; strToken.hasMoreTokens() && i < headerColumns.length; i++){

			String headerColumn = headerColumns[i];
			String token  = strToken.nextToken(); 

			// Column names must match exactly; columns with any other name are read and ignored.
			if(headerColumn.equals("USER_ID"))userId = token;
			else if(headerColumn.equals("IDENTITY_SOURCE_NAME"))
			identitySourceName = token;
			else if(headerColumn.equals("TOKEN_TYPE")){
				tokenType = token;
			}
		}

		// Whitespace-only values count as missing, but values that pass are used untrimmed in the
		// name lookups below.
		if(identitySourceName == null || identitySourceName.trim().equals(""))
		{
				throw new InvalidArgumentException
					("Values not found for required attribute(s)", "INSUFFICIENT_DATA");
		}

		if(userId == null || userId.trim().equals(""))
		{
				throw new InvalidArgumentException
					("Values not found for required attribute(s)", "INSUFFICIENT_DATA");
		}		

		if(tokenType==null || tokenType.trim().equals(""))
		{
				throw new InvalidArgumentException
					("Values not found for required attribute(s)", "INSUFFICIENT_DATA");
		}		

		// Get Identity Source id for identity source name.
		GUID isGUID = getIdentitySourceId(identitySourceName);
		retObj.setIdentitySourceIDGuid(isGUID);

		Principal principal = getPrincipal(userId, isGUID);
		// The user's own security domain and GUID are recorded on the request, with the user as
		// its creator.
		retObj.setSecurityDomainIDGuid(principal.getSecurityDomain());	 	
		retObj.setCreatedByGuid(principal.getGuid());
		retObj.setStatus(1);

		// The configuration is fetched again for each row, so changes made while the job runs
		// affect later rows.
		Map metaData =  getMetadata();
		UCMAttribute obj = null;

		// IF TOKEN_TYPE is ON_DEMAND set
		String isSMSAllowed = (String) metaData.get("ucm.token.sms.allowed");
	   // The SMS token type is recognised by the configured display name before the provisionable
	   // types are checked; if "ucm.token.sms.allowed" is not exactly "yes", that name is rejected
	   // even if a provisionable type has the same friendly name.
	   if(tokenType.equals((String)metaData.get("ucm.token.sms.displayName")))
	   {
			if("yes".equals(isSMSAllowed))
			{
				return constructOnDemandTokenRequest(retObj, 
					principal.getSecurityDomain());
			}
			else 
			{
				throw new InvalidArgumentException("Invalid Token Type",
						"INVALID_TOKEN_TYPE");
			}
		}
		else
		{
			SelfServiceTokenInfo tokenInfo = 
					(SelfServiceTokenInfo) provisionableTokenTypes.get(tokenType);
			if(tokenInfo == null)
			{
				throw new InvalidArgumentException("Invalid Token Type",
						"INVALID_TOKEN_TYPE");
			}
			String tokenCategory = null;
			String tokenTypeKey = null;
			ArrayList attributes = new ArrayList();

			// A device type ID marks a software token, whose type key comes from the device type;
			// without one, the row is a hardware token keyed by its token type ID.
			if(tokenInfo.getDeviceTypeId() != null)
			{
				retObj.setSelfServiceOperationID("SWTKN");
				tokenTypeKey = tokenInfo.getDeviceTypeId().getTypedGuid();
				tokenCategory = "software";
				
				SoftTokenDeviceType sDevice = AMDomainObjectUtil.getSoftTokenDeviceType
					(tokenInfo.getDeviceTypeId());

				// Adds the software-only PIN, policy and seed password attributes to the same list
				// before the common attributes below.
				setSoftwareTokenSecurityAttributes(principal.getSecurityDomain(), attributes, 
					tokenInfo, sDevice, metaData);
			}
			else
			{
				retObj.setSelfServiceOperationID("HWTKN");
				tokenTypeKey = tokenInfo.getTokenTypeId().getTypedGuid();
				tokenCategory = "hardware";	
				
			}

			// Every software or hardware token request ends with these three attributes, with
			// BULK_MODE set to "1".
			obj =  new UCMAttribute();
			obj.setName("TOKEN_TYPE_KEY");
			obj.setValue(tokenTypeKey);
			attributes.add(obj);

			obj =  new UCMAttribute();
			obj.setName("TOKEN_CATEGORY");
			obj.setValue(tokenCategory);
			attributes.add(obj);

			obj =  new UCMAttribute();
			obj.setName("BULK_MODE");
			obj.setValue("1");
			attributes.add(obj);

			retObj.setAttribute((UCMAttribute[])attributes.toArray(
					new UCMAttribute[attributes.size()]));	
			return retObj;
		}
	}

	private UCMRequest constructGroupRequest(String line, String delimiter, 
		String[] headerColumns) throws UnexpectedDataStoreException, 
		InsufficientPrivilegeException, InvalidArgumentException, 
		DataNotFoundException, GUID.UnknownGUIDTypeException 
	{
		UCMRequest retObj = new UCMRequest();
		    
		StringTokenizer strToken = new StringTokenizer(line, delimiter);
		String identitySourceName = null; 
		String userId = null;
		String userGroupName = null;

		// Same positional pairing of values and headers as for token rows.
		for(int i = 0; strToken.hasMoreTokens() && i < headerColumns.length; i++){

			String headerColumn = headerColumns[i];
			String token  = strToken.nextToken(); 

			if(headerColumn.equals("USER_ID"))userId = token;
			else if(headerColumn.equals("IDENTITY_SOURCE_NAME"))
				identitySourceName = token;
			else if(headerColumn.equals("USER_GROUP_NAME")){
				userGroupName = token;
			}
		}

		if(identitySourceName == null || identitySourceName.trim().equals(""))
		{
				throw new InvalidArgumentException
					("Values not found for required attribute(s)", "INSUFFICIENT_DATA");
		}

		if(userId == null || userId.trim().equals(""))
		{
				throw new InvalidArgumentException
					("Values not found for required attribute(s)", "INSUFFICIENT_DATA");
		}		

		if(userGroupName==null || userGroupName.trim().equals(""))
		{
				throw new InvalidArgumentException
					("Values not found for required attribute(s)", "INSUFFICIENT_DATA");
		}		

		// Get IdentitySource id for identity source name.
		GUID isGUID = getIdentitySourceId(identitySourceName);
		retObj.setIdentitySourceIDGuid(isGUID);

		Principal principal = getPrincipal(userId, isGUID);
		retObj.setSecurityDomainIDGuid(principal.getSecurityDomain());	 	
		retObj.setCreatedByGuid(principal.getGuid());
		// A group request carries one USER_GROUP attribute whose values are the group IDs that
		// matched.
		retObj.setSelfServiceOperationID("UPDGRP");

		UCMAttribute obj =  new UCMAttribute();
		obj.setName("USER_GROUP");
		// May set appendLogInfo if some of the semicolon-separated names didn't match any group.
		obj.setValues(getUserGoupIds(userGroupName, isGUID));

		retObj.setAttribute(new UCMAttribute[]{obj});	
		retObj.setStatus(1);
		return retObj;

	}


	/**
	 * Construct OnDemand Token Code Service Request.
	*/
	private UCMRequest constructOnDemandTokenRequest(UCMRequest retObj, 
		GUID securityDomainGuid) throws UnexpectedDataStoreException, 
		InvalidArgumentException, InsufficientPrivilegeException, 
		DataNotFoundException  
	{
		retObj.setSelfServiceOperationID("SMSTKN");

		// Uses the SMS configuration of the user's top-level security domain.
		SMSConfiguration smsConfig = getSMSConfiguration(securityDomainGuid);
		String deliveryMechanism = null;
		// Choose the delivery mechanism from the enabled transmission options
		if(smsConfig.isSMSTransmissionEnabled() && 
			smsConfig.isSMTPTransmissionEnabled()){
			deliveryMechanism = getBulkUCMRequestDTO().getOttDeliveryMethod();
		}
		else if (smsConfig.isSMTPTransmissionEnabled()){
			deliveryMechanism = TransmissionMechanism.SMTP.toString();
		}
		else if (smsConfig.isSMSTransmissionEnabled())
		{
			deliveryMechanism = TransmissionMechanism.SMS.toString();
		}
		else
		{
			throw new InvalidArgumentException("Delivery Options for On Demand Token Code Service not Configured", "SMS_INVALID_DELIVERY_MECHANISM");
		}
		ArrayList attributeList =  new ArrayList();
		UCMAttribute obj =  new UCMAttribute();
		obj.setName("SMS_DELIVERY_METHOD");
		obj.setValue(deliveryMechanism);
		attributeList.add(obj);

		obj =  new UCMAttribute();
		obj.setName("SMS_PIN_INDICATOR");
		obj.setValue(PinIndicator.SET_TEMP_PIN.toString());
		attributeList.add(obj);

		obj =  new UCMAttribute();
		obj.setName("TOKEN_PIN");
		// false selects the domain's standard PIN policy rather than the policy for PIN-added
		// tokens.
		obj.setValue(genearetePin(securityDomainGuid, false));
		attributeList.add(obj);
		retObj.setAttribute((UCMAttribute[])attributeList.toArray(
			new UCMAttribute[attributeList.size()]));
		return retObj;
	}


	/**
 	* Get Identity Source guid for identity source name.
 	*/
	private GUID getIdentitySourceId(String isName) 
		throws  DataNotFoundException 
	{
		IdentitySourceAdministration admin = getIsAdmin();
		// Scans the list returned by getIdentitySources(true) and returns the first source whose
		// name matches exactly, case-sensitively.
		IdentitySource[] identitySources = admin.getIdentitySources(true);

		for(int i = 0; i < identitySources.length ; i++){
			if(identitySources[i].getName().equals(isName)){
				return identitySources[i].getGuid();
			}
		}
		throw new DataNotFoundException("Identity Source Not found", 
			"IDENTITY_SOURCE_NOT_FOUND");

	}

	/**
	* Looks up for a Principal row with matching loginUid and Identity source 
	*
	* @param - userId
	* @param - identitySourceGuid GUID of the indetity source
	*
	* @return Look up
	*
	* @throws InvalidArgumentException
	* @throws InsufficientPrivilegeException
	* @throws DataNotFoundException
	*/
	private Principal getPrincipal(String userId, GUID identitySourceGuid)
			throws InsufficientPrivilegeException, 
					InvalidArgumentException, DataNotFoundException {
				
		// The search runs under the subject returned by the IMSProxy bean, through
		// SecurityContext.doAs.
		IMSProxy proxy
					= (IMSProxy)ComponentUtils.getBean(IMSProxy.BEAN_NAME);
		Subject invokerSubject = proxy.getSubject();
			
		try
		{
		    // The three listed exception types are passed through unchanged and any other
		    // exception is wrapped in SystemException, matching the throws clause.
		    Principal result = (Principal)SecurityContext.doAs(
		    		invokerSubject, new GetPrincipalPrivilegedExceptionActionImpl(userId, 
		    				identitySourceGuid));
		    return result;		
		}
	    catch (InsufficientPrivilegeException ipe)
	    {
	        throw ipe;
	    }
	    catch (InvalidArgumentException iae)
	    {
	        throw iae;
	    }
	    catch (DataNotFoundException dne)
	    {
	        throw dne;
	    }
	    catch (Exception e)
	    {
				throw new SystemException(e);
		}
	}

		
	/**
	 * Wraps a principal search in a PrivilegedExceptionAction so it can run under another subject;
	 * run simply delegates to searchPrincipal.
	 */
	private class GetPrincipalPrivilegedExceptionActionImpl 
												implements PrivilegedExceptionAction
	{
		
		private GUID identitySourceGuid = null;
		private String userId = null;
		
		GetPrincipalPrivilegedExceptionActionImpl(String aUserId, GUID guid)
		{
			identitySourceGuid = guid;
			userId = aUserId;
		}
	
		/**
		 * Looks up for a Principal row with matching loginUid.
		 *
		 * @return result of the lookup
		 *
		 * @throws DataNotFoundException
    	 */
		public Principal searchPrincipal()
		       throws Exception	
		{
			// Matches the LOGINUID attribute exactly within the given identity source, with 1
			// passed as the page limit.
			Filter filter = Filter.equal("LOGINUID", userId);
			int maxPage = 1;
			Principal[] principals = getPrincipalAdmin().
								search(identitySourceGuid, filter, maxPage, null);
		
			// Any count other than one is reported as PRINCIPAL_NOT_FOUND.
			if (principals.length  == 1)
			{
				// Found !
				return principals[0];
			}
			else
			{
				// Not found.
				throw new DataNotFoundException("Principal " + userId + " not found", 
			      "PRINCIPAL_NOT_FOUND");
			}
		}
		
		public Object run()
				throws Exception
				{
				   return searchPrincipal();
				}
	} 

	/**
	 * The getters below fetch their bean on first use and then return the cached instance.
	 */
	protected IdentitySourceAdministration getIsAdmin()
	{
		  if(isAdmin == null){
			  isAdmin = (IdentitySourceAdministration) ComponentUtils.getBean
		    	("IdentitySourceAdministration");
	      }
	  	return isAdmin;
	}

	protected PrincipalAdministration getPrincipalAdmin()
	{
		if(principalAdmin == null){
		  principalAdmin = (PrincipalAdministration) ComponentUtils.getBean
		    	("PrincipalAdministration");
		}
	  return principalAdmin;
	}

	protected Authorization getAuthorization()
	{
		if(authzAdmin == null){
		  authzAdmin = (Authorization) ComponentUtils.getBean
		    	("Authorization");
		}
	  return authzAdmin;
	}

	protected UCMConfiguration getUCMConfiguration()
	{
		if(ucmConfiguration == null){
			ucmConfiguration = (UCMConfiguration) ComponentUtils.getBean
		    	("UCMConfiguration");
		}
	  return ucmConfiguration;
	}


	private void checkRequiredAttributes(String[] reqHeaderAttr, 
		String[] headerCols) throws InvalidArgumentException 
	{
		// A missing or empty required list fails with DATA_NOT_FOUND, and a missing header with
		// FILE_INVALID.
		if(reqHeaderAttr == null || reqHeaderAttr.length < 1){
				throw new InvalidArgumentException("Meta data not found", 
					"DATA_NOT_FOUND");

		}
		if(headerCols == null){
			throw new InvalidArgumentException
			("File misses header line or contains invalid header line", 
				"FILE_INVALID");
		}

		// Lengths must match first; duplicates still fail after sorting, for example
		// "USER_ID,USER_ID,TOKEN_TYPE" against three distinct required names.
		if(reqHeaderAttr.length != headerCols.length){
			throw new InvalidArgumentException
			("File misses header line or contains invalid header line",
				 "FILE_INVALID");
		}
		// Naive sort and compare.
		Arrays.sort(headerCols);
		Arrays.sort(reqHeaderAttr);

		if(!Arrays.equals(headerCols, reqHeaderAttr)){
			throw new InvalidArgumentException
			("File misses header line or contains invalid header line",
				 "FILE_INVALID");
		}
	}


	public void checkAddJobPermission()
			throws InsufficientPrivilegeException 
	{
		// Access is checked with "ALL" against the UCMREQUEST admin resource with no security
		// domain; without access, the job is refused with INSUFFICIENT_PRIVILEGE.
		final String PM_UCM_ADMIN_GUID = "ALL";
		final String UCMREQUEST = "UCMREQUEST";

		ResourceData resourceData = new ResourceData();
		ResourceData[] resourceDataArray;

		resourceData.setAdminResource(UCMREQUEST);
		resourceData.setSecurityDomain(null);

		resourceDataArray = new ResourceData[]{resourceData};

		if (!getAuthorization().checkAccess(PM_UCM_ADMIN_GUID, resourceDataArray))
		{
	        if (TRACE_LOG.isEnabled(Level.ERROR))
	        {
	            TRACE_LOG.log(Level.ERROR, "Insufficient privilege exception");
	        }
	        throw new InsufficientPrivilegeException("User does not have " +
	                                        "permission to run this batch job",
	                                        "INSUFFICIENT_PRIVILEGE");		
		}	

	}

	private byte[] getLogEntry(int rowNumber, String line, Date date, String 
		message, boolean isError)
	{
	   // Uses the default locale, a LONG date style and a FULL time style; an entry looks like
	   // "<date> ROW : 3 <u1,LDAP,SoftID> Error : message" followed by a newline.
	   DateFormat dateFormat = DateFormat.getDateTimeInstance(
	   	DateFormat.LONG, DateFormat.FULL);
	   StringBuffer logEntry = new StringBuffer(dateFormat.format(date));
	   logEntry.append(" ROW : ");
	   logEntry.append(rowNumber);
	   logEntry.append(" ");
	   logEntry.append("<");
	   logEntry.append(line);
	   
       logEntry.append(">");
       logEntry.append(" ");
       if(isError)logEntry.append("Error : ");
	     
	   logEntry.append(message);

	   logEntry.append("\n");

	   // Encoded with the platform default charset.
	   return logEntry.toString().getBytes();
	}

	// Not required for BulkRequest.
	public void cleanup() throws Exception {}

	private String[] getUserGoupIds(String userGroupNames, GUID isGUID) 
		throws UnexpectedDataStoreException, InsufficientPrivilegeException, 
		InvalidArgumentException, DataNotFoundException 
	{
		// Group names are separated by ";" inside the one CSV field, since "," already separates
		// the fields.
		String[] nameList = getStringArray(userGroupNames, ";");
		String[] userGroupIds = new String[nameList.length];
		String errorMessage = null;
		int validGroups = 0;

		for(int i = 0; i < nameList.length ; i++){
			// Each name is looked up separately, and a null result marks a name with no matching
			// group.
			userGroupIds[i] = getUserGoupId(nameList[i], null ,isGUID); 
			if(userGroupIds[i] == null)
			{
				if(errorMessage == null){
					errorMessage = nameList[i];
				}
				else
				{
					errorMessage = errorMessage + ", " + nameList[i];
				}
			}
			else validGroups++;
		}

		// If none of the names match, the row fails with USER_GROUP_NOT_FOUND.
		if(validGroups == 0){
			throw new InvalidArgumentException
				("Inavaild Group Name/Group is not configured in UCM", 
					"USER_GROUP_NOT_FOUND");
		}

		// If every name matched, the array is returned as is; otherwise the matched IDs are packed
		// into a shorter array. For "A;B;C" where only B is unknown, the IDs of A and C are
		// returned and appendLogInfo becomes "Invalid Group Names : B".
		if(validGroups == nameList.length)return userGroupIds;

		String[] validUserGroupIds = new String[validGroups];
		//Filter out all valid ids and fetch them.
		for(int j = 0, k=0; j < nameList.length; j++){
			if(userGroupIds[j] != null){
				validUserGroupIds[k] = userGroupIds[j];
				k++;
			}
		}	

		// record appendLogInfo about the invaild group name log.
		appendLogInfo = "Invalid Group Names : " + errorMessage;
		return validUserGroupIds;
			
	}

	private String getUserGoupId(String grpName, GUID scopeGuid, GUID isGUID) 
		throws UnexpectedDataStoreException, InsufficientPrivilegeException, 
		InvalidArgumentException, DataNotFoundException
	{
			Filter filter = Filter.empty();

			// A null scope is passed for every call, so the groups are selected only by identity
			// source and the empty filter.
			String scopeTguid = GUID.getTypedGuid(scopeGuid);
			String isTGuid = GUID.getTypedGuid(isGUID);
			UCMGroup[] retArr = 
			getUCMConfiguration().getUCMGroups
				(scopeTguid, isTGuid, filter, 0);

			for(int i = 0; i < retArr.length; i++)
			{
				// Returns the typed GUID of the first group whose name matches exactly; the whole
				// group list is fetched again for each name.
				if(retArr[i].getGroupName().equals(grpName)){
					return new IMSGUID(retArr[i].getGroupID()).getTypedGuid();
				}
			}
			return null;
	}

	private void setProvisionableTokenTypes() 
			throws UnexpectedDataStoreException, InsufficientPrivilegeException, 
			DataNotFoundException, InvalidArgumentException
	{
		SelfServiceTokenInfoAdministration ssTokenInfoAdmin = 
			(SelfServiceTokenInfoAdministration)ComponentUtils.getBean(
				"SelfServiceTokenInfoAdministration");

		// Only token info records flagged provisionable are loaded; if there are none, the job
		// stops with TOKENS_NOT_CONFIGURED.
		SelfServiceTokenInfo[] tokenInfoArr = ssTokenInfoAdmin.search(
					Filter.equal("provisionable", true));

		if(tokenInfoArr.length < 1)
		{
			throw new InvalidArgumentException("No token types configured in UCM",
							"TOKENS_NOT_CONFIGURED");
		}
		else
		{
			
			for(int i = 0; i < tokenInfoArr.length; i++)
			{
				// Keyed by friendly name, so if two records share a name, the later one in the
				// search result replaces the earlier one.
				provisionableTokenTypes.put(
					tokenInfoArr[i].getFriendlyName(), tokenInfoArr[i]);
			}

		}
	}

	private void setSoftwareTokenSecurityAttributes(GUID securityDomain, 
	 ArrayList attributes, SelfServiceTokenInfo tokenInfo, 
	 SoftTokenDeviceType sDevice, Map metaData)
	{
    	boolean isPINAdded = tokenInfo.isPinAdded();
    	boolean isAppDefinedSeed = tokenInfo.isAppDefinedSeed();
        UCMAttribute obj = null;
    
        // With a PIN added, the token gets a generated PIN, the domain's token policy GUID and, if
        // configured, a seed file password. Without one, it gets only a seed file password, and
        // only for application-defined seeds.
        if (isPINAdded)
        {  
        	 obj = new UCMAttribute();
        	 obj.setName("TOKEN_PIN");

        	 // The device's default PIN pad option decides which PIN policy genearetePin uses.
        	 boolean defaultPinPadOption = AMDomainObjectUtil.getDefaultPinPadOption(sDevice);
        	 obj.setValue(genearetePin(securityDomain, defaultPinPadOption));
			 attributes.add(obj);

			 obj = new UCMAttribute();
			 obj.setName("TOKEN_POLICY_GUID"); 
			 obj.setValue(getTokenPolicyGuid(securityDomain));
			 attributes.add(obj);
			
			// if metaData specifies seed file password to be generated?
			String seedFilePasswordRequired = (String)metaData.get
				("ucm.token.seedFilePassword.required");

			// The seed file password is added only when "ucm.token.seedFilePassword.required" is
			// "1" (surrounding spaces allowed) and the token uses an application-defined seed.
			if(seedFilePasswordRequired.trim().equals("1") && 
				(isAppDefinedSeed == true))
			{
            	obj =  new UCMAttribute();
            	obj.setName("TOKEN_SEED_FILE_PASSWORD");
            	obj.setValue(generateSeedFilePassword());
				attributes.add(obj);				
			}
		}
		else
        {
            // Requires a password to protect seed file.
            if (isAppDefinedSeed == true)
            {
            	obj = new UCMAttribute();
            	obj.setName("TOKEN_SEED_FILE_PASSWORD");
            	obj.setValue(generateSeedFilePassword());
				attributes.add(obj);
            }
        }
	}

	private String genearetePin(GUID securityDomainId, 
		boolean appliesToPinAdded) 
	{
		a apm = (a) ComponentUtils.getBean("AuthenticationManagerPolicyCache");

		// Finds the token policy of the given security domain through the bean named
		// AuthenticationManagerPolicyCache.
		RuntimeTokenPolicy tokenPolicy = apm.locateTokenPolicyBySecurityDomain
				(securityDomainId);

		RuntimeProtectedSecretPolicy pinPolicy = null;
		// true selects the PIN policy for PIN-added tokens, false the standard PIN policy;
		// PinGenerator then generates a new value under that policy.
		if(appliesToPinAdded){
			pinPolicy =  tokenPolicy.getRuntimePinPolicyForPinAddedTokens();
		}else
		{
			pinPolicy = tokenPolicy.getRuntimePinPolicy();
		}

		PinGenerator pinGen = (PinGenerator) ComponentUtils.getBean
				("PinGenerator");

		return pinGen.generateSecret(pinPolicy);
	}


    private Map getMetadata() throws DataNotFoundException, 
		InsufficientPrivilegeException 
	{
        UCMConfiguration ucmConfig = (UCMConfiguration)ComponentUtils.getBean
         ("UCMConfiguration");
        // Returns the map of settings under "ucm"; the bean is looked up on every call rather than
        // through the cached getter.
        Map metaData = ucmConfig.getConfiguration("ucm");

        return metaData;
    }

    private String generateSeedFilePassword()
    {
        // Each call returns a new value from ActivationCodeGenerator with the same fixed
        // arguments, so every row gets its own password.
        ActivationCodeGenerator caGen = new ActivationCodeGenerator();
        return caGen.generateActivationCode(8, true, true, false);
    }

    private String retrieveCredentialEntry(String line, UCMRequest request)
    {
    	String pin = null;
    	String sfPassword = null;

    	UCMAttribute[] ucmAttributes = request.getAttribute();
    	// If the same attribute name appears more than once, the last value found is kept.
    	for(int k = 0 ; k < ucmAttributes.length; k++){

    		if("TOKEN_SEED_FILE_PASSWORD".equals(
    			ucmAttributes[k].getName())){
    			sfPassword = (String)ucmAttributes[k].getValue();
    		}
    		else if("TOKEN_PIN".equals(
    			ucmAttributes[k].getName())){
    			pin = (String)ucmAttributes[k].getValue();
    		}
    	}

    	if(pin == null && sfPassword == null)
    	{
    		return null;
    	}

    	// The fields line up with the header written by createCredentialFile: for row
    	// "u1,LDAP,SoftID" with request R7, PIN 1234 and no password, the entry is
    	// "u1,LDAP,SoftID,R7,1234,NA" followed by a newline.
    	StringBuffer strBuf = new StringBuffer(line);
    	strBuf.append(REQUEST_ATTRIBUTE_DELIMITER);
    	strBuf.append(request.getRequestID());

    	if(pin != null){
    	  strBuf.append(REQUEST_ATTRIBUTE_DELIMITER);
    	  strBuf.append(pin);
    	}
    	else
    	{
    	  	strBuf.append(REQUEST_ATTRIBUTE_DELIMITER);
    		strBuf.append("NA");
    	}

    	if(sfPassword != null){
    	  strBuf.append(REQUEST_ATTRIBUTE_DELIMITER);
    	  strBuf.append(sfPassword);
    	}
    	else
    	{
    	  strBuf.append(REQUEST_ATTRIBUTE_DELIMITER);
    	  strBuf.append("NA");
    	}
    		strBuf.append("\n");

    	return strBuf.toString();
    }

    private FileOutputStream createCredentialFile(String headerLine) throws IOException
    {
       final String logFileExt = ".csv";
	  // Same logs/CLU directory as the log file, with the same base name but a .csv extension.
	  File logDir = new File("." + File.separator +"logs"+
		 File.separator+ "CLU");
	  String logFileName = getBulkUCMRequestDTO().getLogFileName();
	  // The header is the input file's header followed by three added columns, matching the
	  // entries built by retrieveCredentialEntry.
	  StringBuffer sb = new StringBuffer(headerLine);
	  sb.append(REQUEST_ATTRIBUTE_DELIMITER);
	  sb.append("Request Id");
	  sb.append(REQUEST_ATTRIBUTE_DELIMITER);
	  sb.append("Pin");
	  sb.append(REQUEST_ATTRIBUTE_DELIMITER);
	  sb.append("Seed File Password"); 
	  sb.append("\n");

	  File credentialFile =  new File(logDir.getPath() + File.separator
	   + logFileName + logFileExt);

      // Refuses to reuse an existing file, so entries from two jobs never end up in one credential
      // file.
      if(credentialFile.exists()){
      	throw new IOException("File alredy exists");
      }

      FileOutputStream fout = new FileOutputStream (credentialFile, true);
      fout.write(sb.toString().getBytes());
      return fout;
    }

    private SMSConfiguration getSMSConfiguration(GUID securityDomainId) throws 
    	UnexpectedDataStoreException, InvalidArgumentException, 
    		InsufficientPrivilegeException, DataNotFoundException 
	{
		SecurityDomainAdministration securityDomainAdmin = 
			     (SecurityDomainAdministration) ComponentUtils.getBean
                 ("SecurityDomainAdministration");

		SMSConfigurationManager smsConfigrationAdmin = 
			    (SMSConfigurationManager) ComponentUtils.getBean
                 ("SMSConfigurationManager");

		// Look up by the top level domain id
        return smsConfigrationAdmin.lookup(
        	securityDomainAdmin.lookup(securityDomainId).getTopLevelId());
	}

	private String getRootCauseMessage(Throwable t)
	{
		// Follows the getCause chain to its end and returns that exception's message, which can be
		// null.
		if(t.getCause()!= null){
			return getRootCauseMessage(t.getCause());
		}
		return t.getMessage();
	}

	private String getTokenPolicyGuid(GUID securityDomainId)
	{
		a apm = (a) ComponentUtils.getBean("AuthenticationManagerPolicyCache");
		RuntimeTokenPolicy tokenPolicy = apm.locateTokenPolicyBySecurityDomain
				(securityDomainId);

		// Returns the typed GUID of the security domain's token policy, found through the same
		// policy cache bean as genearetePin.
		return tokenPolicy.getId().getTypedGuid();
	}
}
