/*
 * Downloads one soft token seed file and, when needed, unpacks it from its zip wrapper. Callers
 * set the file ID and the plugin module name, optionally a token type key, and then run the
 * command. The nested Executive rejects anonymous callers, then, under the IMS proxy bean's
 * subject, asks a SoftTokenExporter created for that module for the file and stores its name and
 * bytes on the command. If the token type's family is BlackBerry, or the UCM setting
 * ucm.token.seedFileFormat is sdtid, the bytes are read as a zip and replaced by its first entry,
 * and the name is taken from that entry. copyResult passes the name and content on to another
 * instance.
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
import java.security.PrivilegedExceptionAction;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.security.auth.Subject;

/**
 * This is a command class to be used for downloading Token Seed Files.
 * The seed file content is returned as a byte array through getFileContent().
 * 
 */
public final class GetTokenSeedFileCommand
extends TargetableCommand
{
    
    private static final long serialVersionUID = -2589094634825216676L;
    
    private String fileID = null;
    
    /**
     * Optional. When it is null or empty, no device type lookup is made and no name prefix is
     * applied.
     */
    private String tokenTypeKey = null;
    
    private byte fileContent[];
    
    /**
     * Passed to SoftTokenExporterFactory.createExporter to choose the exporter that fetches the
     * file.
     */
    private String pluginModuleName = null;
    
    /**
     * Set from the exported file, then replaced by the zip entry name, possibly prefixed, when the
     * content is unpacked.
     */
    private String fileName = null;
    
    protected void performExecute()
        throws CommandException, SystemException, 
               InsufficientPrivilegeException, InvalidArgumentException, 
               DataNotFoundException, DuplicateDataException,
               ConcurrentUpdateException
    {
        Executive.execute(this);
    }

    protected boolean isReadyToCallExecute()
    {
        
        // Only fileID and pluginModuleName are required. tokenTypeKey may stay unset.
        return fileID != null && pluginModuleName != null;
    }

    public void reset()
    {
        // Clears the two inputs that isReadyToCallExecute checks, along with the downloaded
        // content.
        fileID=null;
        fileContent=null;
        pluginModuleName= null;
    }
    
    public byte[] getFileContent()
    {
        return fileContent;
    }
    
    public void setFileContent(byte [] result)
    {
        this.fileContent=result;
    }
    
    public void setPluginModuleName(String moduleName){
        this.pluginModuleName = moduleName;
    }
    
    public String getPluginModuleName(){
        return this.pluginModuleName;
    }
    
    public void setTokenTypeKey(String key) {
        this.tokenTypeKey = key;
    }
    
    public String getTokenTypeKey() {
        return this.tokenTypeKey;
    }
    
    
    /**
     * @return Returns the fileID.
     */
    public String getFileID()
    {
        return fileID;
    }

    /**
     * @param fileID The fileID to set.
     */
    public void setFileID(String fileID)
    {
        this.fileID = fileID;
    }
    
    public String getFileName() {
        return this.fileName;
    }
    
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    protected void copyResult(TargetableCommand cmd)
    {
        GetTokenSeedFileCommand castCmd = ((GetTokenSeedFileCommand)cmd);
        // The byte array and the name are taken by reference from the executed command. The cast
        // requires cmd to be a GetTokenSeedFileCommand.
        this.fileContent = castCmd.fileContent;
        this.fileName = castCmd.fileName;
    }

    protected byte getTxOption()
    {
        return 0;
    }

    protected byte getCmdCategory()
    {
        return 66;
    }
    
    private static final class Executive
    {
        protected Executive()
        {
        };

        
        public static void execute(final GetTokenSeedFileCommand cmd)
        throws CommandException, SystemException, 
               InsufficientPrivilegeException, InvalidArgumentException, 
               DataNotFoundException, DuplicateDataException,
               ConcurrentUpdateException

        {
			int placeholder = 0;
			// This check runs before the try, so its exception is thrown directly rather than
			// passing through the catch blocks below.
			if (SecurityContext.isAnonymous(SecurityContext.getCurrentPrincipal())) {
				throw new InsufficientPrivilegeException(
						new com.rsa.common.InsufficientPrivilegeException(
								"Anonymous User can not retrieve the seed file", "INSUFFICIENT_PRIVILEGE"));
			} else {
				try {
                    IMSProxy proxy = (IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME);
                    final Subject subject = proxy.getSubject();
                    // Copied into final locals so the anonymous action class can read them.
                    final String fileID= cmd.fileID;
                    final String pluginModuleName = cmd.pluginModuleName;
                    FileData subFile = (FileData) SecurityContext.doAs(subject,
						new PrivilegedExceptionAction() {
							public FileData run() throws Exception {
								final GUID IDguid = GUID.parse(fileID);
								
								int tempInt = 0;
								SoftTokenExporterFactory exporterFactory = (SoftTokenExporterFactory)ComponentUtils.getBean("SoftTokenExporterFactory");
								SoftTokenExporter exporter = exporterFactory.createExporter(pluginModuleName);
						        FileData fd = exporter.getSoftTokenFile(IDguid);
						        long fileSize = exporter.getSoftTokenFile(IDguid).getFileContent().getContent().length;
								if(fileSize > 2147483647)
								{
								   throw new com.rsa.common.InvalidArgumentException("File is too large","FILE_INVALID");
								}									
								else{									
								    return fd;
								}
							}
					       });
   
                    // The exporter's name and raw bytes are stored first. The unpacking step below
                    // may overwrite both.
                    cmd.setFileName(subFile.getFileName()); 
                    cmd.setFileContent(subFile.getFileContent().getContent());
                    
                    String fileNamePrefix = null;
                    // Only a non-empty type key triggers the device type lookup, and that lookup
                    // is what decides the BlackBerry prefix.
                    if (cmd.tokenTypeKey != null && !cmd.tokenTypeKey.equals("")) {
                        final String tokenTypeKey = cmd.tokenTypeKey;
                        SoftTokenDeviceType sTokenDeviceType = (SoftTokenDeviceType) SecurityContext.doAs(subject,
                                new PrivilegedExceptionAction() {
                                    public SoftTokenDeviceType run() throws Exception {
                                        TokenTypesAdministration proxy = (TokenTypesAdministration) ComponentUtils
                                                .getBean("TokenTypesAdministration");
                                        return proxy.lookupSoftTokenDeviceType(GUID.parse(tokenTypeKey));
                                    }
                                });
                        String familyKey;
                        int placeholder1 = 0;
                        familyKey = sTokenDeviceType.getFamilyKey();
                        // The family key is compared exactly, case included. Any other family
                        // leaves the prefix null.
                        if (familyKey != null && familyKey.equals("BlackBerry") )
                        {
                                fileNamePrefix = "x-rimdevice";
                        }
                    }
                    // get UCM configuration for seed file format
                    String seedFileFormat = getConfigValue("ucm.token.seedFileFormat");
                    // The content is unpacked when a prefix was chosen or the configured format is
                    // exactly sdtid. For example, a BlackBerry token whose zip holds an entry
                    // named token.sdtid is returned as x-rimdevicetoken.sdtid, carrying that
                    // entry's bytes.
                    if (fileNamePrefix != null || (seedFileFormat != null && seedFileFormat.equals("sdtid"))) {
                        ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(cmd.fileContent));
                        ZipEntry zipEntry = zipInputStream.getNextEntry();
                        // If the bytes yield no zip entry, the name and content from the exporter
                        // are kept unchanged.
                        if (zipEntry != null) {
                            cmd.fileName = zipEntry.getName();
                            // A prefix made only of spaces is treated as no prefix.
                            if (fileNamePrefix != null && !fileNamePrefix.trim().equals(""))
                                cmd.fileName = fileNamePrefix + cmd.fileName;
                            byte[] buf = new byte[1024];

                            int len=0;
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Reads the first entry in 1024-byte chunks until read signals the end
                            // of that entry. Any later entries are ignored.
                            while ((len = zipInputStream.read(buf)) > 0) {
                                baos.write(buf, 0, len);
                            }
                            // An entry with no bytes is reported as an InvalidArgumentException
                            // coded FILE_NOT_FOUND instead of returning an empty file.
                            if (baos.size() > 0) {
                                cmd.fileContent = baos.toByteArray();
                                baos.close();
                             } else {
                                throw new com.rsa.common.InvalidArgumentException("Unable to retrieve file content", "FILE_NOT_FOUND");
                            }
                        }                       
                        zipInputStream.close();
                    }
                                        
                } catch (com.rsa.common.InsufficientPrivilegeException e) {
                    throw new InsufficientPrivilegeException(e);
                }catch(com.rsa.common.DataNotFoundException e){
                	throw new DataNotFoundException(e);
                }catch(GUID.UnknownGUIDTypeException e){
                	throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID", new Object[]{});
                }catch(com.rsa.common.InvalidArgumentException e){
                	throw new InvalidArgumentException(e);
                }catch(com.rsa.common.DuplicateDataException e){
                	throw new DuplicateDataException(e);
                }catch(com.rsa.common.ConcurrentUpdateException e){
                	throw new ConcurrentUpdateException(e);
                }catch(Exception e){
                	throw new SystemException(e);
                }
			}
        }
        
        
        /**
         * Reads one UCM configuration value under the IMS proxy subject. The same key is used to
         * fetch the map and to pick the entry, so the result is null when the map has no entry for
         * that key. Any failure during the lookup is wrapped in SystemException, and the stored
         * value must be a String for the final cast.
         */
        private static String getConfigValue(String configKey) {
            Map configuration = null;
            try {
                IMSProxy proxy = (IMSProxy) ComponentUtils.getBean(IMSProxy.BEAN_NAME);
                final Subject subject = proxy.getSubject();
                final String key = configKey;
                configuration = (Map)SecurityContext.doAs(subject,
                          new PrivilegedExceptionAction() {
                            public Map run() throws Exception {
                                UCMConfiguration proxy = (UCMConfiguration) ComponentUtils
                                        .getBean("UCMConfiguration");
                                return proxy.getConfiguration(key);
                            }
                        });
            } catch (Exception ex) {
                throw new SystemException(ex);
            }
            
            return (String)configuration.get(configKey);
        }
    }
    
}
