/*
 * Retrieves a soft token seed file by file ID, through an exporter chosen by plugin module name,
 * and returns the file's name and bytes. Executive first refuses anonymous callers. Then, as the
 * IMS proxy subject, it loads the file and stores its name and content on the command. If a token
 * type key is given, the token type's family key may select a fixed file-name prefix. If a prefix
 * applies or the configured seed file format is sdtid, the stored content is read as a zip, and
 * the name and bytes of its first entry replace it. copyResult carries fileContent and fileName
 * from another instance into this one.
 */
package com.rsa.ucm.am;

import com.rsa.authmgr.internal.admin.filemgt.dal.FileData;
import com.rsa.authmgr.internal.admin.tokenmgt.SoftTokenExporter;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenTypesAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenDeviceType;
import com.rsa.authmgr.internal.admin.tokenmgt.impl.SoftTokenExporterFactory;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.common.IMSProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Principal;
import java.security.PrivilegedExceptionAction;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.security.auth.Subject;

public final class GetTokenSeedFileCommand extends TargetableCommand
{
    
	private static final long serialVersionUID = -2589094634825216676L;	
	/**
	 * Input: the string form of the file GUID. isReadyToCallExecute requires it, and it is parsed
	 * inside the first privileged action.
	 */
	private String fileID = null;
	/**
	 * Optional input. When it is null or empty, no token type lookup is done and no prefix is
	 * applied.
	 */
	private String tokenTypeKey = null;
	/**
	 * Output bytes. These are first the raw stored file content, then possibly the content of the
	 * first zip entry.
	 */
	private byte[] fileContent;
	/**
	 * Required input that names which exporter the factory creates.
	 */
	private String pluginModuleName = null;
	/**
	 * Output name. It is either the stored file name or the first zip entry's name with an
	 * optional prefix.
	 */
	private String fileName = null;

	
	/**
     * Method to perform the execute
     */
    protected void performExecute() throws CommandException, SystemException,
    InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
     DuplicateDataException, ConcurrentUpdateException
    {
        Executive.execute(this);
    }
	
	
    /**
     * Executive class. Implements all functionality of the command.
     */
    @SuppressWarnings("unchecked")
	private static final class Executive
    {

        protected Executive()
        {
        }

        public static void execute(GetTokenSeedFileCommand cmd) 
        		throws CommandException, SystemException, InsufficientPrivilegeException, 
        		InvalidArgumentException, DataNotFoundException,
        		DuplicateDataException, ConcurrentUpdateException
        {
           boolean anonymousUser = false;
           Principal prin = SecurityContext.getCurrentPrincipal();
           anonymousUser = SecurityContext.isAnonymous(prin);
                 
           // The check runs before the try, so this exception reaches the caller directly and does
           // not go through the mapping below. No bean lookups have happened yet.
           if (anonymousUser) {
           	throw new InsufficientPrivilegeException(new com.rsa.common.InsufficientPrivilegeException(
                   "Anonymous User can not retrieve the seed file", "INSUFFICIENT_PRIVILEGE"));
           }
            try {

            	IMSProxy proxy = (IMSProxy)ComponentUtils.getBean(IMSProxy.BEAN_NAME);
            	Subject proxySub = proxy.getSubject();

            	//Get the file data
            	final String fileID = cmd.fileID;
            	// Both values are copied into finals so the anonymous privileged action can
            	// capture them.
            	final String pluginModuleName = cmd.pluginModuleName;

            	FileData fileData = (FileData) SecurityContext.doAs(proxySub, 
            			new PrivilegedExceptionAction  <FileData>(){
            		public FileData run() throws Exception{
            			// Parsing happens inside the action, so an invalid file ID is raised out
            			// of doAs.
            			GUID fileGUID = GUID.parse(fileID);
            			SoftTokenExporter softTokenExporter = null;
            			//create the SoftTokenExporter based on the plugin module name provided.
            			SoftTokenExporterFactory exporterFactory = (SoftTokenExporterFactory)ComponentUtils.getBean("SoftTokenExporterFactory");
            			softTokenExporter = exporterFactory.createExporter(pluginModuleName);
            			FileData fileData = softTokenExporter.getSoftTokenFile(fileGUID);

            			long fileSize = softTokenExporter.getSoftTokenFile(fileGUID).getFileContent().getContent().length;
            			if (fileSize > Integer.MAX_VALUE) {
            				throw new com.rsa.common.InvalidArgumentException("File is too large", "FILE_INVALID");
            			}
            			return fileData;
            		}
            	});


            	// Name and content are first set from the stored file; the zip branch below may
            	// replace both.
            	cmd.setFileName(fileData.getFileName());
            	cmd.setFileContent(fileData.getFileContent().getContent());            	

                String seedFilePrefix = null;
                // Only a non-null, non-empty key triggers the token type lookup, which also runs
                // as the proxy subject.
                if (cmd.tokenTypeKey != null && !cmd.tokenTypeKey.equals("")){
                    //Add BlackBerry prefix to the file name if the soft token file is for 
                    //blackBerry Token family type 
                	final String tokenTypeKey = cmd.tokenTypeKey;
                    SoftTokenDeviceType softTokenDeviceType = (SoftTokenDeviceType) SecurityContext.doAs(proxySub, 
                    		new PrivilegedExceptionAction  <SoftTokenDeviceType>(){
                		public SoftTokenDeviceType  run() throws Exception{
                			TokenTypesAdministration tokenTypesAdministration = (TokenTypesAdministration) ComponentUtils.getBean("TokenTypesAdministration");
                			SoftTokenDeviceType  softTokenDeviceType = tokenTypesAdministration.lookupSoftTokenDeviceType(GUID.parse(tokenTypeKey));
                			return softTokenDeviceType;
                		}
                	});
                    String tokenFamilyKey = null;
                    tokenFamilyKey = softTokenDeviceType.getFamilyKey();                    
                    // Only an exact, case-sensitive match on this family key sets the prefix. Any
                    // other family key, or a null one, leaves seedFilePrefix null.
                    if (tokenFamilyKey!=null && (tokenFamilyKey.equals("BlackBerry")))
                    {
                        seedFilePrefix = "x-rimdevice";
                    }
                }
                	
                //get the seed file format from properties
                String seedFileFormat = getConfigValue("ucm.token.seedFileFormat");
                // if a prefix is set or the seed file format is sdtid,
                // extract the zip and get the token file contents
                if (seedFilePrefix != null || (seedFileFormat!= null && seedFileFormat.equals("sdtid"))) {
                	//Unzip the contents and get the inner file content and set the seed file
                	ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(cmd.fileContent));
                	// Only the first zip entry is read. If the data yields no entry, the name and
                	// content keep the raw values taken from the stored file.
                	ZipEntry entry = zipInputStream.getNextEntry();
                	if (entry != null) {
                		// The entry name replaces the stored file name even when no prefix
                		// applies, as in the sdtid-only case.
                		cmd.fileName = entry.getName();
                		
                		// Add Prefix for BlackBerry Tokens in fileName
                		if (seedFilePrefix != null && !(seedFilePrefix.trim()).equals("")) {
                			// For example, with the prefix set and an entry named a.sdtid,
                			// fileName becomes the prefix directly followed by a.sdtid.
                			cmd.fileName = seedFilePrefix + cmd.fileName;
                		}

                		//Read the contents from entry and write it to a byte[]
                		byte[] buf = new byte[1024];
                		// ZipInputStream.read stops at the end of the current entry and returns -1
                		// there, so this loop copies exactly one entry, in 1024-byte chunks.
                		int len = 0;
                		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                		while ( (len = zipInputStream.read(buf)) > 0 ) {
                			byteArrayOutputStream.write(buf, 0, len);
                		}

                		//set the file contents that of contents from entry in the zip
                		if (byteArrayOutputStream.size() > 0 ) {
                			cmd.fileContent = byteArrayOutputStream.toByteArray();
                		} else {
                			// An empty first entry counts as missing content. It raises
                			// InvalidArgumentException with code FILE_NOT_FOUND, which the mapping
                			// below rewraps.
                			throw new com.rsa.common.InvalidArgumentException("Unable to retrieve file content", "FILE_NOT_FOUND");
                		}    

                		byteArrayOutputStream.close();
                	}
                	// Reached whether or not an entry was found.
                	zipInputStream.close();
                }

            }
            catch (com.rsa.common.InsufficientPrivilegeException ipex){
            	throw new InsufficientPrivilegeException(ipex);               
            }
            catch (com.rsa.common.DataNotFoundException dex){
                throw new DataNotFoundException(dex);
            }
            catch (GUID.UnknownGUIDTypeException ugex)
            {
                // Unknown GUID types, from either the file ID or the token type key, become
                // InvalidArgumentException with code INVALID_GUID and an empty parameter array.
                throw new InvalidArgumentException(ugex.getMessage(), "INVALID_GUID", new Object[0]);                
            }
            catch (com.rsa.common.InvalidArgumentException e) {
            	throw new InvalidArgumentException(e);
            }            
            catch (com.rsa.common.DuplicateDataException e) {
            	throw new DuplicateDataException(e);
            }
            catch (com.rsa.common.ConcurrentUpdateException e) {
                throw new ConcurrentUpdateException(e);
            }
            catch (Exception e) {
            	// Other exceptions, including I/O errors while reading the zip, become
            	// SystemException.
            	throw new SystemException(e);
            }
        }
        
        /**
         * Reads one configuration value as the proxy subject.
         * UCMConfiguration.getConfiguration(key) returns a map, and the value under the same key
         * is taken from it and cast to String. Any failure during the lookup is wrapped as
         * SystemException.
         */
        private static String getConfigValue(final String key) {

        	Map configValues      = null;
        	try {

        		IMSProxy proxy = (IMSProxy)ComponentUtils.getBean(IMSProxy.BEAN_NAME);
        		Subject proxySub = proxy.getSubject();
        		configValues = (Map) SecurityContext.doAs(proxySub,
        				new PrivilegedExceptionAction<Map>()
        				{
        					public Map run() throws Exception
        					{
        						UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils.getBean("UCMConfiguration");
        						return ucmConfig.getConfiguration(key);
        					}
        				});
        	} catch (Exception e) {
        		throw new SystemException(e);
        	}

        	return (String) configValues.get(key);
        }
    }

    protected boolean isReadyToCallExecute() {
      // Both the file ID and the plugin module name must be set; tokenTypeKey is optional.
      return ((null != this.fileID) && (null != this.pluginModuleName) );
    } 

    public void reset() 
    {
    	// Clears the file ID, the content and the plugin module name. tokenTypeKey and fileName
    	// keep their values.
    	this.fileID = null;
       	this.fileContent = null;
       	this.pluginModuleName = null;

    }
    
    /**
	 * @return the fileContent
	 */
	public byte[] getFileContent() {
		return fileContent;
	}


	/**
	 * @param fileContent the fileContent to set
	 */
	public void setFileContent(byte[] fileContent) {
		this.fileContent = fileContent;
	}


	/**
	 * @param pluginModuleName the pluginModuleName to set
	 */
	public void setPluginModuleName(String pluginModuleName) {
		this.pluginModuleName = pluginModuleName;
	}


	/**
	 * @return the pluginModuleName
	 */
	public String getPluginModuleName() {
		return pluginModuleName;
	}

	/**
	 * @param tokenTypeKey the tokenTypeKey to set
	 */
	public void setTokenTypeKey(String tokenTypeKey) {
		this.tokenTypeKey = tokenTypeKey;
	}

	
	/**
	 * @return the tokenTypeKey
	 */
	public String getTokenTypeKey() {
		return tokenTypeKey;
	}
	
	/**
	 * @param fileID the fileID to set
	 */
	public void setFileID(String fileID) {
		this.fileID = fileID;
	}


	/**
	 * @return the fileID
	 */
	public String getFileID() {
		return fileID;
	}


	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}


	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * Copies the two outputs from the given instance into this one; the content is shared by array
	 * reference.
	 */
	@Override protected void copyResult(TargetableCommand tc)
    	  {
		  GetTokenSeedFileCommand result = (GetTokenSeedFileCommand)tc;
		  this.fileContent = result.fileContent;
		  this.fileName = result.fileName;
    	  }
   
    protected byte getTxOption()
    {
        return 0;
    }
    
    protected byte getCmdCategory()
    {
        return 66;
    }
    
}
