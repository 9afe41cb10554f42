/*
 * Archives UCM request data in one of two directions, chosen by the batch job's archive option.
 * Export pages through UCM_REQUEST rows created in a date range. It writes each page and its
 * UCM_REQUEST_ATT_VALUE rows to CSV files, has the workflow service export the linked process
 * instances, bundles these into a timestamped ZIP, and can then delete the exported data. Import
 * extracts such a ZIP beside itself, identifies the files by their header column counts, and
 * inserts requests, then attributes, then workflow jobs in one transaction. validate runs first;
 * startBatchJob must then set up the workflow service, credentials and JDBC template before any
 * database or workflow call, and during export the fields requestIds, procIds and
 * requestIdsToCompare carry state between the query handler, the CSV writer and the next page's
 * query.
 */
package com.rsa.ucm.internal.request;

import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.ucm.common.WorkflowException;
import com.rsa.ucm.internal.workflow.WorkflowService;
import com.rsa.ucm.request.data.ArchiveUCMRequestDTO;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.sql.DataSource;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * This class provides the business functionality to perform the
 * UCM data archive
 *
 * 
 */
public class ArchiveUCMRequestJobRunner extends BatchJobRunner {

    /** class variables */
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(ArchiveUCMRequestJobRunner.class);

    /**
     * Admin resource on which checkAddJobPermission requires ALL access.
     */
    private static final String UCM_RESOURCE = "UCMREQUEST";

    /**
     * Export page size: RequestCallbackHandler stops at 1000 rows through its own literal, and
     * exportRequest keeps paging only while a page comes back exactly this full.
     */
    private static final int NO_OF_UCM_REQUEST_FOR_SINGLE_FILE = 1000;

    /**
     * Set in startBatchJob and used for every process-instance export, import and delete; null
     * before that.
     */
    private WorkflowService workflowService = null;

    /**
     * Cached by getAuthorization on first use.
     */
    private Authorization authzAdmin = null;

    /**
     * Keys of the map returned by validateFiles, naming the role each extracted file plays.
     */
    private static final String REQUEST_FILE = "REQUEST_FILE";

    private static final String REQUEST_ATTRIBUTE_FILE = "REQUEST_ATTRIBUTE_FILE";

    private static final String WORKFLOW_FILE = "WORKFLOW_FILE";

    /**
     * Read in startBatchJob and passed, together with password, to every workflow service call.
     */
    private String resourceID = null;
    private String password = null;

    /**
     * Built by setDataSource from startBatchJob; every query, insert and delete goes through it.
     */
    private JdbcTemplate jdbcTemplate;

    /**
     * Request ids of the last 20 rows of a full export page. RequestCallbackHandler skips them on
     * the next page, because the next query starts again at the last row's CREATED_ON and BETWEEN
     * includes that bound.
     */
    private HashMap requestIdsToCompare = null;
    /**
     * Ids of the current export page, filled by exportUCMRequestsToCSV and used as bind values for
     * the attribute query and the deletes; cleared on each page.
     */
    private List requestIds = null;
    /**
     * Non-null PROCINST_ID values of the current page, collected alongside requestIds.
     */
    private List procIds = null;

    /** Defines whether a batch job of this type needs to run in a transaction
     *
     * @return boolean always false for this job
     */
    public boolean requireTransaction() {
        // The job opens its own transactions instead: one per export page, and one around the
        // whole import.
        return false;
    }

    /** Validate method this is run before starting
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     */
    public void validate() throws InvalidArgumentException,
            InsufficientPrivilegeException {


        // Checks done before the job starts. The directory must exist (export may create it) and,
        // for export, must be writable; for import the named ZIP must exist and extract into valid
        // request, attribute and workflow files.
        ArchiveUCMRequestDTO archiveUCMRequestDTO = getArchiveUCMRequestDTO();

        if (archiveUCMRequestDTO == null) {
            throw new SystemException("Batch job null");
        }

        // check directory path
        String directoryPath = archiveUCMRequestDTO.getDirectoryPath().trim();

        String archiveOption = archiveUCMRequestDTO.getArchiveOption();

        // For a missing directory, export creates it with all parents, while import cannot
        // continue without it.
        if (isFileInvalid(directoryPath)) {
            if (archiveOption.equalsIgnoreCase("export")) {
                File f = new File(directoryPath);
                if (!f.mkdirs()) {
                    throw new InvalidArgumentException(
                            "Unable to create the directory",
                            "DIRECTORY_DOES_NOT_EXIST");

                }
            } else {
                throw new InvalidArgumentException(
                    "directory does not exist",
                    "DIRECTORY_DOES_NOT_EXIST");
            }

        }

        /*If the address exists and the operation is export, check for read-only*/
        if (archiveOption.equalsIgnoreCase("export")) {

            // Writability is probed by creating and then deleting temp.txt in the directory; any
            // failure there, including createNewFile returning false, is reported as a read-only
            // directory.
            try {
                File f = new File(directoryPath
                                  + File.separator + "temp.txt");
                boolean created = f.createNewFile();
                if (created) {
                    f.delete();
                } else {
                    throw new Exception();
                }
            } catch (Exception e) {
                throw new InvalidArgumentException(
                        "Directory is readonly or no permission to write",
                        "DIRECTORY_DOES_NOT_EXIST");
            }
        }

        // The archive is extracted here to check its content. On a SystemException the extracted
        // files are removed; otherwise they stay until startBatchJob extracts the archive again
        // and overwrites them.
        if (archiveOption.equalsIgnoreCase("import")) {
            String fileName = archiveUCMRequestDTO.getFileName().trim();

            //Check whether the file exists or not
            if (isFileInvalid(directoryPath + File.separator + fileName)) {

                throw new InvalidArgumentException(
                        "File does not exist",
                        "UCM_REQUEST_FILE_DOES_NOT_EXIST");
            } else {
                String zipAdress =
                        archiveUCMRequestDTO.getDirectoryPath().trim()
                        + File.separator
                        + archiveUCMRequestDTO.getFileName().trim();

                String[] zippedFiles = null;
                //Check whether the file has all the csv's that have to be there
                zippedFiles = readZipFile(zipAdress);
                try {

                validateFiles(zippedFiles);
                }catch (SystemException se) {
                    deleteFiles(zippedFiles);
                    throw se;
                }
            }
        }

    }

    /**
     * Returns true when the path is neither an existing file nor a directory; both the archive
     * directory and the import ZIP are checked this way.
     */
    private boolean isFileInvalid(String path) {
        File f = new File(path);
        if (f.exists() || f.isDirectory()) {
            return false;
        }

        return true;
    }

    /** startBatchJob
     */
    public byte startBatchJob() {

        // Returns 2 on success and 3 on failure, after copying the failure message onto the batch
        // job. The workflow service, credentials and JDBC template set up here are needed by every
        // later step, so a failure in this setup ends the job before any export or import starts.
        workflowService =
                (WorkflowService) ComponentUtils.getBean("WorkflowService");
        try {
            ServerAccessInfo saInfo = new ServerAccessInfo();
            resourceID = saInfo.getStringValue("com.rsa.cmdclient.user");
            password = saInfo.getStringValue("com.rsa.cmdclient.user.password");

            // setDataSource builds the JdbcTemplate; every query of both branches depends on it.
            this.setDataSource((DataSource) ComponentUtils.getBean("DataSource"));
        } catch (Exception e) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, e.getMessage());
            }
            getBatchJob().setErrorMessage(e.getMessage());
            return 3;
        }

        ArchiveUCMRequestDTO archiveUCMRequestDTO = getArchiveUCMRequestDTO();
        // Any option other than export, compared without case, takes the import branch.
        if (archiveUCMRequestDTO.getArchiveOption().equalsIgnoreCase("export")) {
            Date fromDate = null;
            Date toDate = null;
            fromDate = archiveUCMRequestDTO.getFromDate();
            toDate = archiveUCMRequestDTO.getToDate();

            try {
                // exportRequest commits page by page, so an exception here leaves earlier pages
                // committed and their ZIP files on disk.
                this.exportRequest(fromDate, toDate);

            } catch (Exception e) {
                if (TRACE_LOG.isEnabled(Level.ERROR)) {
                    TRACE_LOG.log(Level.ERROR, e.getMessage());
                }
                getBatchJob().setErrorMessage(e.getMessage());
                return 3;
            }
        } else {
            String zipAdress =
                archiveUCMRequestDTO.getDirectoryPath().trim()
                + File.separator
                + archiveUCMRequestDTO.getFileName().trim();

            String[] zippedFiles = null;
            HashMap csvFiles = null;
            try {
                // zippedFiles stays null if extraction fails, and deleteFiles then does nothing;
                // if classification fails, all extracted files are removed.
                zippedFiles = readZipFile(zipAdress);
                csvFiles = validateFiles(zippedFiles);
            } catch (Exception e) {
                if (TRACE_LOG.isEnabled(Level.ERROR)) {
                    TRACE_LOG.log(Level.ERROR, e.getMessage());
                }
                getBatchJob().setErrorMessage(e.getMessage());
                deleteFiles(zippedFiles);
                return 3;
            }


            //Begin the transaction now
            PlatformTransactionManager transactionManager =
                getPlatformTransactionManager();
            // One transaction covers the request insert, the attribute insert and the workflow
            // import. It is committed only after all three succeed and rolled back at the first
            // failure, and the extracted files are deleted in both cases.
            TransactionStatus txnStatus =
                transactionManager.getTransaction(getDefaultTransactionDefinition(
                                                          "ArchiveUCMRequest"));

            //import requests
            try {
                importUCMRequests((String)csvFiles.get(REQUEST_FILE));
            } catch (Exception e) {
                transactionManager.rollback(txnStatus);
                if (TRACE_LOG.isEnabled(Level.ERROR)) {
                    TRACE_LOG.log(Level.ERROR, e.getMessage());
                }
                // Messages carrying ORA-00001, the unique-constraint error, mean a REQUEST_ID from
                // the file is already stored; they are reported in plain words instead of the
                // driver text.
                if (e.getMessage().toUpperCase().indexOf("ORA-00001") > -1) {
                    getBatchJob().setErrorMessage("Request already exists in the system");
                } else {
                    getBatchJob().setErrorMessage(e.getMessage());
                }
                deleteFiles(zippedFiles);
                return 3;
            }

            //import attributess
            try {
                // Attribute rows are inserted after their requests, in the same transaction.
                importUCMReqAtts((String)csvFiles.get(REQUEST_ATTRIBUTE_FILE));
            } catch (Exception e) {
                transactionManager.rollback(txnStatus);
                if (TRACE_LOG.isEnabled(Level.ERROR)) {
                    TRACE_LOG.log(Level.ERROR, e.getMessage());
                }
                getBatchJob().setErrorMessage(e.getMessage());
                deleteFiles(zippedFiles);
                return 3;
            }

            //import proc instance
            try {
                String wfFile = (String)csvFiles.get(WORKFLOW_FILE);
                // The workflow file is optional: validateFiles records one only when the archive
                // holds a ZIP of XML entries, and an export page without process instances packs
                // none.
                if (wfFile != null) {
                    importProcessInstances(wfFile);
                }
            } catch (WorkflowException we) {
                transactionManager.rollback(txnStatus);
                if (TRACE_LOG.isEnabled(Level.ERROR)) {
                    TRACE_LOG.log(Level.ERROR, we.getMessage());
                }
                getBatchJob().setErrorMessage(we.getMessage());
                deleteFiles(zippedFiles);
                return 3;
            }
            //Commit the transaction
            transactionManager.commit(txnStatus);

            // delete all the files
            deleteFiles(zippedFiles);
        }

        return 2;
    }

    /**
     * Removes the given process instances through the workflow service with the command client
     * credentials; any exception is passed on unchanged.
     */
    private void deleteProcessInstances(String[] procIds) throws Exception  {

            try {
                this.workflowService.deleteProcessInstances(procIds,
                        this.resourceID,
                        this.password);
                } catch (Exception wfe)  {
                    throw wfe;
                }
    }
    /**
     * The workflow service writes the instances to a Request_WF_ ZIP in the archive directory,
     * named after the current second. The returned path is then packed into the outer ZIP and
     * deleted.
     */
    private String exportProcessInstances(String[] procIds) throws WorkflowException {
        String wfFile = getArchiveUCMRequestDTO().getDirectoryPath().trim()
                + File.separator + "Request_WF_"
                + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date())
                + ".ZIP";
            this.workflowService.exportJobs(procIds,wfFile,
                    this.resourceID,
                    this.password);
            return wfFile;
    }

    /**
     * Thin wrapper; the insert runs in importUCMReqFromCSV inside the caller's transaction.
     */
    private void importUCMRequests(String requestFile)  throws Exception{

        importUCMReqFromCSV(requestFile);

    }
    private void importUCMReqAtts(String ucmReqAttFile) throws Exception {


            importUCMReqAttFromCSV(ucmReqAttFile);

    }

    /**
     * Imports the workflow ZIP through the workflow service with the same credentials that export
     * uses.
     */
    private void importProcessInstances(String wfFile) throws WorkflowException{


        this.workflowService.importJobs(wfFile,
                this.resourceID,
                this.password);
    }
    /** getArchiveUCMRequestDTO
     *
     * @return ArchiveUCMRequestDTO
     */
    protected ArchiveUCMRequestDTO getArchiveUCMRequestDTO() {
        // The running batch job is cast to the DTO type, so job settings such as paths, dates and
        // options are read from it on each call.
        return (ArchiveUCMRequestDTO)getBatchJob();
    }

    /** getAuthorization
     * @return Authorization
     */
    protected Authorization getAuthorization() {
        // Looked up once and kept for later checks.
        if (authzAdmin == null) {
            authzAdmin =
                    (Authorization) ComponentUtils.getBean("Authorization");
        }
        return authzAdmin;
    }

    /** checkAddjobPermission
     *
     * @throws InsufficientPrivilegeException
     */
    public void checkAddJobPermission()
            throws
            InsufficientPrivilegeException {

        // Requires ALL privilege on the UCMREQUEST admin resource with no security domain before
        // the job can be added.
        ResourceData[] resources = new ResourceData[1];
        ResourceData resource = new ResourceData();
        resource.setAdminResource(UCM_RESOURCE);
        resource.setSecurityDomain(null);
        resources[0] = resource;

        boolean isAuthorized = getAuthorization().checkAccess("ALL",
                      resources); // checks has ALL admin privilege ?

        if (!isAuthorized) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR,
                        "Insufficient privilege exception");
            }
            throw new InsufficientPrivilegeException(
                    " Only Super administrator can run this utility",
                    "INSUFFICIENT_PRIVILEGE");
        }
    }
    /**
     * In the event to cancel or stop a job.
     * Clean up any used temporal objects.
     *
     */
    public void cleanup()
            throws Exception {
    }

    /**
     * Packs the given files into Request_<second>.ZIP in the archive directory. If that name
     * exists, _1, _2 and so on are appended until a free name is found, so pages finished within
     * the same second do not overwrite each other. Null entries, such as the absent workflow file
     * of a page without process instances, are skipped.
     */
    private void createZipFile(String[] fileName) throws Exception {
        byte[] buf = new byte[1024];
        String zipBase = getArchiveUCMRequestDTO().getDirectoryPath().trim()
                + File.separator + "Request_"
                + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
        String zipfile = zipBase + ".ZIP";
        // Example: if Request_T.ZIP exists, Request_T_1.ZIP is tried next, then Request_T_2.ZIP.
        for (int n = 1; new File(zipfile).exists(); n++) {
            zipfile = zipBase + "_" + n + ".ZIP";
        }

        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipfile));
        for (int i = 0; i < fileName.length; i++) {
            if (fileName[i] == null) {
                continue;
            }
            FileInputStream in = new FileInputStream(fileName[i]);
            // The entry name is the full path as passed in; readZipFile keeps only the last name
            // component, so extraction still puts the files next to the archive.
            out.putNextEntry(new ZipEntry(fileName[i]));
            int len;
            while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
            out.closeEntry();
            in.close();
        }
        out.close();
    }

    /**
     * Extracts every entry into the archive's own directory and returns the paths written, in
     * entry order, overwriting files of the same name. Any failure, including read, write or close
     * errors inside the loop, ends as the single message Bad or not a zip file, because the outer
     * catch rewraps it.
     */
    private String[] readZipFile(String zipfile) {
        ZipFile zf = null;
        List files = new ArrayList();

        try {
            zf = new ZipFile(zipfile);
            for (Enumeration entries = zf.entries();
                     entries.hasMoreElements(); ) {
                /*
                 * Each instance of ZipEntry represents one entry in
                 * the zip archive.
                 */
                ZipEntry zipEntry = (ZipEntry)entries.nextElement();
                // The path is recorded before the entry is written; resolveEntryFile decides where
                // it goes.
                File target = resolveEntryFile(zipfile, zipEntry.getName());
                files.add(target.getPath());

                /*
                 * Map an InputStream for reading the compressed data.
                 */
                InputStream is = zf.getInputStream(zipEntry);

                /*
                 * Open a file output stream
                 */
                OutputStream os =
                    new BufferedOutputStream(
                            new FileOutputStream(target));

                int bytesRead = 0;
                byte[] bytesIn = new byte[1024];

                /*
                 * Read a chunk of data from the input stream, write
                 * it to the output stream.
                 */
                try {
                    // read returns -1 only at the end of the entry, so the loop stops there.
                    while ((bytesRead = is.read(bytesIn)) >= 0) {
                        os.write(bytesIn, 0, bytesRead);
                    }
                } catch (Exception e) {
                    throw new SystemException(
                            "Unable to read/write file");
                }
                // close streams
                finally {
                    try {

                        if (is != null) {
                            is.close();
                        }
                        if (os != null) {
                            os.close();
                        }
                    } catch (Exception e) {
                        throw new SystemException(
                                "Unable to close file stream");
                    }
                }
            }
        } catch (Exception e) {
            throw new SystemException("Bad or not a zip file");
        } finally {
            // If the ZipFile constructor failed, zf is null and close throws a
            // NullPointerException, which the RuntimeException catch turns into the same zip
            // error.
            try {
                try {
                    zf.close();
                } catch (IOException ioe) {
                    throw new SystemException("Unable to close file stream");
                }
            } catch (RuntimeException rune) {
                throw new SystemException("Bad or not a zip file");
            }
        }

        String[] filesInZip = new String[files.size()];
        files.toArray(filesInZip);

        return filesInZip;
    }

    /**
     * Keeps only the last name component of the entry, rejecting empty, . and .., so each file is
     * written directly into the archive's directory whatever directories the entry name carries.
     * Example: entry a/b/Request_Att_x.CSV in /arch/data.zip becomes /arch/Request_Att_x.CSV; a
     * ZIP path with no parent puts it in the working directory.
     */
    private File resolveEntryFile(String zipfile, String entryName) {
        String name = new File(entryName).getName();
        if (name.length() == 0 || name.equals(".") || name.equals("..")) {
            throw new SystemException("Bad or not a zip file");
        }
        File parent = new File(zipfile).getParentFile();
        return (parent == null) ? new File(name) : new File(parent, name);
    }

    /**
     * Best effort: a null array and null entries are skipped, and delete results are ignored.
     */
    private void deleteFiles(String[] fileNames) {

        if (fileNames == null) {
            return;
        } else {
            for (int i = 0; i < fileNames.length; i++) {
                if (fileNames[i] == null) {
                    continue;
                } else {
                    File fileToDelete = new File(fileNames[i]);
                    fileToDelete.delete();
                }
            }
        }

    }

    /**
     * Classifies each extracted file by the comma count of its first line. Twelve header fields
     * mark the request CSV and eight the attribute CSV; anything else is tried as a ZIP and taken
     * as the workflow file when all its entries end in XML, and files that do not open as a ZIP
     * are skipped. Despite its name, isWFFile marks an invalid or missing workflow file and makes
     * the method fail at the end.
     */
    private HashMap validateFiles(String[] fileNames) {

        BufferedReader br = null;
        FileReader fr = null;
        ZipFile zipFile = null;
        File file = null;
        HashMap filesMap = new HashMap();

        if (fileNames == null) {
           return filesMap;
        } else {

            // set when the zip content does not match a valid workflow file
            boolean isWFFile = false;
            // fileNames.length counts every extracted entry, so below it is the number of files in
            // the archive.
            for (int i = 0; i < fileNames.length; i++) {
                if (fileNames[i] == null) {
                    continue;
                }
                try {
                    file = new File(fileNames[i]);
                    fr = new FileReader(file);
                    br = new BufferedReader(fr);


                    String request = br.readLine();
                    String[] requestFileHeader = null;
                    if (request != null) {
                        requestFileHeader = request.split(",");
                    }
                    if (requestFileHeader != null
                        && requestFileHeader.length == 12) {
                        String line = null;
                        // Rows are read through readRequestRow, so multi-line notes count as one
                        // row, until the first row with a PROCINST_ID other than null. With fewer
                        // than 3 files, that row needs a workflow file that cannot be there, so
                        // the archive is rejected; with exactly 3 the scan stops at it. Example: a
                        // ZIP holding only the two CSVs and a row with PROCINST_ID P1 ends with
                        // the work flow file error.
                        while ((line = readRequestRow(br)) != null) {
                            String[] cols = line.split(",");
                            if (cols[2] != null && !cols[2].equals("null")
                                    && fileNames.length < 3) {
                                    isWFFile = true;
                                    break;
                            }

                            if (cols[2] == null || cols[2].equals("null")
                                    || fileNames.length != 3) {
                                continue;
                            }
                            break;
                        }
                        // The file is registered as the request CSV whatever the scan found; a
                        // missing workflow file is reported only through isWFFile.
                        filesMap.put(REQUEST_FILE, fileNames[i]);
                    } else if (requestFileHeader != null
                               && requestFileHeader.length == 8) {
                        // Eight header fields identify the attribute CSV; its rows are not checked
                        // here.
                        filesMap.put(REQUEST_ATTRIBUTE_FILE, fileNames[i]);
                    } else {
                        try {
                            zipFile = new ZipFile(file);

                         } catch (Exception ze) {
                            continue;
                        }

                        for (Enumeration entries = zipFile.entries();
                                 entries.hasMoreElements(); ) {
                            ZipEntry zipEntry =
                                (ZipEntry)entries.nextElement();
                            String fName = zipEntry.getName();

                            String extension =
                                fName.substring(fName.lastIndexOf(".") + 1);
                            // The extension is everything after the last dot, or the whole name
                            // when there is no dot; any entry without an XML extension marks the
                            // workflow file invalid.
                            if  (!(extension.equalsIgnoreCase("XML"))) {
                                isWFFile = true;

                                }
                        }
                        if (!isWFFile){
                            filesMap.put(WORKFLOW_FILE,
                                     fileNames[i]);
                             }
                         }


                }catch (IOException ioe) {
                    throw new SystemException(ioe.getMessage());
                } catch (Exception e) {
                    // Other exceptions, such as a row too short for cols[2], are printed and the
                    // file is left unclassified, so the checks below report it as missing.
                    e.printStackTrace();
                } finally {
                    try {
                        if (br != null) {
                            br.close();
                        }
                        if (zipFile != null) {
                            zipFile.close();
                        }
                    } catch (IOException ioe) {
                        throw new SystemException(ioe.getMessage());
                    }

                }
            }

            // The request and attribute CSVs are mandatory; the workflow file is checked only
            // through isWFFile.
            if (filesMap.get(REQUEST_FILE) == null) {
                throw new SystemException(
                        "The zip file contains invalid or no request CSV file");
            }
            if (filesMap.get(REQUEST_ATTRIBUTE_FILE) == null) {
                throw new SystemException(
                        "The zip file contains invalid or no request attribute CSV file");
            }
            if (isWFFile == true) {
                throw new SystemException(
                        "Zip file contains invalid or no work flow file");
            }
        }

        return filesMap;
    }

    /**
     * Fetched from the component registry on every call; export calls it once per page.
     */
    private PlatformTransactionManager getPlatformTransactionManager() {
        return (PlatformTransactionManager)ComponentUtils.getBean("TransactionManager");
    }
    /**
     * A named DefaultTransactionDefinition keeps Spring's defaults, including
     * PROPAGATION_REQUIRED.
     */
    private DefaultTransactionDefinition getDefaultTransactionDefinition(String transName) {
        DefaultTransactionDefinition def = new DefaultTransactionDefinition();
        def.setName(transName);
        return def;
    }
    /**
     * This method sets the dataSource of the JDBC template
     *
     * @param pDataSource The data source to be set
     * @throws SQLException
     * @throws InvalidArgumentException
     */
    private void setDataSource(DataSource pDataSource)
            throws SQLException, InvalidArgumentException {
        // The fetch size matches the 1000-row export page. The query timeout is in seconds, so
        // 1200 allows twenty minutes per statement.
        this.jdbcTemplate = new JdbcTemplate(pDataSource);
        this.jdbcTemplate.setFetchSize(1000);
        this.jdbcTemplate.setQueryTimeout(1200);
    }

    /**
     * Exports all requests created between the two dates, up to 1000 rows per page, each page in
     * its own transaction and its own ZIP. The next page starts at the last exported CREATED_ON,
     * and ids already written around that point are skipped through requestIdsToCompare. With
     * deleteAfterExport, the page's process instances, attributes and requests are deleted after
     * its ZIP is written.
     */
    private void exportRequest(Date startDate, Date endDate)
        throws Exception {

        PlatformTransactionManager transactionManager = null;
        TransactionStatus txnStatus = null;
        String[] filesCreated = new String[3];
        List requests = null;
        try {
            //Get the request data, store it in CSV
            //Get the attributes data, store it in CSV
            //Get the proc instance data, store it in ZIP
            //Create a ZIP of the three files
            //Delete the CSV and ZIP files
            //If delete requests option is enabled then delete requests
            //Step 1, Get the request data
            RequestCallbackHandler requestCBH =
                new RequestCallbackHandler();

            RequestAttributeCallbackHandler requestAttributeCBHandler =
                new RequestAttributeCallbackHandler();
            Object[] objectsArray = null;
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(endDate.getTime());
            //Increase the date by a day
            cal.add(Calendar.DATE,1);
            // The end bound moves one day later so the whole end day is covered: an end date of
            // midnight on day D becomes midnight on D+1, and BETWEEN includes both bounds.
            endDate = cal.getTime();

            // Reused by the query on every pass; only element 0 changes between pages.
            objectsArray = new Object[]{startDate,endDate};

            requestIdsToCompare = new HashMap();
            requestIds = new ArrayList();
            procIds = new ArrayList();
            SimpleDateFormat sdf =
                new SimpleDateFormat("MM/dd/yyyy HH:mm:ss a");

            // Read once before the loop and applied to every page.
            boolean deleteAfterExport =
                this.getArchiveUCMRequestDTO().getDeleteAfterExport();
            do {

                // The handler uses the requestIdsToCompare of the previous page during this query,
                // so the map is cleared only after the query returns.
                requests =
                    (List)jdbcTemplate.query(buildRequestQuery(), objectsArray,
                                             requestCBH);

                // Cleaning on demand.
                requestIdsToCompare.clear();
                this.requestIds.clear();
                this.procIds.clear();

                // An empty page ends the loop before any transaction or file is created.
                if (requests.size()==0){
                    break;
                }
                transactionManager = getPlatformTransactionManager();
                txnStatus = transactionManager.getTransaction(getDefaultTransactionDefinition("ArchiveUCMRequest"));



                    // Must run before the attribute query, because it fills requestIds and
                    // procIds, which the query text and its bind values depend on.
                    filesCreated[0] = exportUCMRequestsToCSV(requests);
                    // One bind value per request id of this page, matching the placeholders that
                    // buildRequestAttributeQuery builds.
                    List requestAttributes =
                        (List)jdbcTemplate.query(buildRequestAttributeQuery(),
                                             requestIds.toArray(),
                                             requestAttributeCBHandler);
                    filesCreated[1] = exportUCMReqAttToCSV(requestAttributes);
                    // Reset so that a page without process instances does not pack the previous
                    // page's workflow file into its ZIP.
                    filesCreated[2] = null;
                    if (procIds.size() != 0) {
                        filesCreated[2] =
                                exportProcessInstances((String[])procIds.toArray(new String[procIds.size()]));
                    }

                // The loose CSV and workflow files are deleted only after they are packed.
                createZipFile(filesCreated);
                deleteFiles(filesCreated);
                // Deletes run inside the page transaction, after the ZIP holds the data; process
                // instances go first, through the workflow service.
                if (deleteAfterExport) {
                    if (procIds.size() != 0) {
                        deleteProcessInstances((String[])procIds.toArray(new String[procIds.size()]));
                    }
                    // Attributes are deleted before their requests.
                    deleteAttribute((String[])requestIds.toArray(new String[requestIds.size()]));
                    deleteRequests((String[])requestIds.toArray(new String[requestIds.size()]));
                }
                //Set the startDate for the next iteration
                Object[] lastRequest =
                    (Object[])requests.get(requests.size() - 1);


                // The last row's CREATED_ON comes back as a seconds-precision string from
                // RequestCallbackHandler and is parsed and normalized here as the next start.
                // Because the milliseconds were dropped, the new start can be up to a second
                // before the real value, so rows already exported can come back and are filtered
                // by id.
                Date sDate = sdf.parse((String)lastRequest[4]);
                sDate = TimestampHelper.normalize(sDate);

                objectsArray[0] = sDate;
                //Take the last 20 requests in the previous list
                if (requests.size()==NO_OF_UCM_REQUEST_FOR_SINGLE_FILE) {
                    // Collects the ids at positions size-1 down to size-20, the last 20 rows of
                    // the full page.
                    for (int i=1;i<21;i++) {
                        Object[] lastReq =
                            (Object[])requests.get(requests.size() - i);
                        requestIdsToCompare.put(lastReq[0], lastReq[0]);
                    }
                }
                // The page transaction is committed only after its files and deletes are done.
                transactionManager.commit(txnStatus);


            } while (requests.size() == NO_OF_UCM_REQUEST_FOR_SINGLE_FILE);

        } catch (Exception e) {

            // Removes the loose CSV and workflow files of the failing page and rolls back its open
            // transaction before the exception reaches startBatchJob.
            deleteFiles(filesCreated);
            if (txnStatus != null && !txnStatus.isCompleted()) {
                transactionManager.rollback(txnStatus);
            }
            e.printStackTrace();
            throw e;
        }catch (Throwable e) {

            deleteFiles(filesCreated);
            if (txnStatus != null && !txnStatus.isCompleted()) {
                transactionManager.rollback(txnStatus);
            }
            e.printStackTrace();
        }
    }

    /**
     * Writes a header and one line per request, with the twelve values joined by commas; null
     * values come out as the text null, which the import setters turn back into SQL NULL. Values
     * are not quoted, so NOTES may carry commas and line breaks, which readRequestRow and
     * importUCMReqFromCSV rebuild. As a side effect, each row's id goes into requestIds and any
     * PROCINST_ID into procIds.
     */
    public String exportUCMRequestsToCSV(List requests)  throws SystemException {

        BufferedWriter wr = null;
        //Step 1, create a file with all the columns as in ucm_request_table

        String reqFileName = getArchiveUCMRequestDTO().getDirectoryPath().trim()
        + File.separator + "Request_"
        + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date())
        + ".CSV";

        // The file name carries the current second, like the other export files.
        try {
            wr = new BufferedWriter(new FileWriter(reqFileName));
        } catch (IOException ioe) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, ioe.getMessage());
            }
            throw new SystemException(ioe);
        }
        try {
            wr.write("REQUEST_ID,");
            wr.write("SELFSERVICE_ID,");
            wr.write("PROCINST_ID,");
            wr.write("CREATED_BY,");
            wr.write("CREATED_ON,");
            wr.write("MODIFIED_BY,");
            wr.write("MODIFIED_ON,");
            wr.write("NOTES,");
            wr.write("STATUS,");
            wr.write("IDENTITY_SOURCE_ID,");
            wr.write("SEC_DOMAIN_ID,");
            wr.write("ACTIVITY_STATUS");


            //Iterate through the requests data, collecting the request
            //and process instance ids
            for (Iterator i = requests.iterator(); i.hasNext();) {
                Object[] requestData = (Object[])i.next();
                requestIds.add(requestData[0]);
                if (requestData[2] != null) {
                    procIds.add(requestData[2]);
                }
                wr.newLine();
                wr.write(requestData[0] + ",");
                wr.write(requestData[1] + ",");
                wr.write(requestData[2] + ",");
                wr.write(requestData[3] + ",");
                wr.write(requestData[4] + ",");
                wr.write(requestData[5] + ",");
                wr.write(requestData[6] + ",");
                wr.write(requestData[7] + ",");
                wr.write(requestData[8] + ",");
                wr.write(requestData[9] + ",");
                wr.write(requestData[10] + ",");
                wr.write(requestData[11] + "");
                wr.flush();
            }

        } catch (IOException ioe) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, ioe.getMessage());
            }
            throw new SystemException(ioe);
        } finally {
            try {
                wr.close();
            } catch (IOException ioe) {
                // ignore
            }
        }

        return reqFileName;
    }

    /**
     * Writes the attribute CSV: a header and one line per row of eight values, with null written
     * as the text null. STRING_VALUE is last, so commas and line breaks in it stay inside that
     * column when importUCMReqAttFromCSV splits with a limit of 8 and rejoins continuation lines.
     */
    public String exportUCMReqAttToCSV(List requestAttributes)
            throws SystemException {

        BufferedWriter br = null;
        File file = null;
        FileWriter fileWriter = null;
        String attrFileName =null;
        try {
            attrFileName = getArchiveUCMRequestDTO().getDirectoryPath().trim()
                    + File.separator + "Request_Att_"
                    + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date())
                    + ".CSV";
            file = new File(attrFileName);

            try {
                fileWriter = new FileWriter(file);
             } catch (IOException ioe) {
                if (TRACE_LOG.isEnabled(Level.ERROR)) {
                    TRACE_LOG.log(Level.ERROR, ioe.getMessage());
                }

            }
            //Step 2, create a file with all the columns as in ucm_request_attribute
            br = new BufferedWriter(fileWriter);
            br.write("ATT_NAME,");
            br.write("REQUEST_ID,");
            br.write("ATT_TYPE,");
            br.write("BOOL_VALUE,");
            br.write("DATE_VALUE,");
            br.write("FLOAT_VALUE,");
            br.write("INT_VALUE,");
            br.write("STRING_VALUE");

            for (Iterator i = requestAttributes.iterator(); i.hasNext(); ) {
                Object[] attData = (Object[])i.next();
                br.newLine();
                br.write(attData[0] + ",");
                br.write(attData[1] + ",");
                br.write(attData[2] + ",");
                br.write(attData[3] + ",");
                br.write(attData[4] + ",");
                br.write(attData[5] + ",");
                br.write(attData[6] + ",");
                br.write(attData[7] + "");

            }


        } catch(Exception e) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, e.getMessage());
            }
            throw new SystemException(e);

        } finally {
            try {
                br.close();

            } catch (IOException ioe) {
                throw new SystemException(ioe);
            }
        }
        return attrFileName;
    }

    /**
     * Selects requests created between the two bind values, excluding STATUS 1, ordered by
     * CREATED_ON so each page can resume from the last timestamp. The columns follow the order
     * that RequestCallbackHandler and the CSV header use.
     */
    public String buildRequestQuery() {

            StringBuffer sql = new StringBuffer();
            sql.append("SELECT REQUEST_ID,SELFSERVICE_ID,PROCINST_ID,");
            sql.append("CREATED_BY,CREATED_ON,MODIFIED_BY,MODIFIED_ON,");
            sql.append("NOTES,STATUS,IDENTITY_SOURCE_ID,SEC_DOMAIN_ID,ACTIVITY_STATUS ");
            sql.append("FROM UCM_REQUEST");
            sql.append(" WHERE CREATED_ON BETWEEN ? AND ?");
            sql.append(" AND STATUS!=1");
            sql.append(" ORDER BY CREATED_ON");

            return sql.toString();
    }

    /**
     * Adds one REQUEST_ID=? OR per entry of requestIds and cuts the text at the last OR. Example:
     * two ids give WHERE  REQUEST_ID=? OR REQUEST_ID=? . exportRequest calls it only after a
     * non-empty page, so at least one OR exists.
     */
    public String buildRequestAttributeQuery() {

    /* Select all the attributes belonging to the requests previously queried for;
     * one bind parameter per request id
     * */

            StringBuffer sql = new StringBuffer();
            sql.append("SELECT ATT_NAME,REQUEST_ID,ATT_TYPE,");
            sql.append("BOOL_VALUE,DATE_VALUE,FLOAT_VALUE,INT_VALUE,");
            sql.append("STRING_VALUE ");
            sql.append("FROM UCM_REQUEST_ATT_VALUE");
            sql.append(" WHERE ");
            for (int i = 0; i < this.requestIds.size(); i++) {
                sql.append(" REQUEST_ID=? OR");
            }
            return sql.substring(0,sql.lastIndexOf("OR"));
    }
    /**
     * Deletes the attribute rows of the given ids in one statement, with one placeholder per id
     * trimmed at the last OR as in buildRequestAttributeQuery; exportRequest passes the current
     * page's ids.
     */
    public void deleteAttribute(String[] requestIds) {
        StringBuffer sql = new StringBuffer();
        sql.append("DELETE FROM ");
        sql.append("UCM_REQUEST_ATT_VALUE");
        sql.append(" WHERE ");
        for (int i=0; i<requestIds.length ;i++) {
            sql.append(" REQUEST_ID = ? OR");
        }
        String query = sql.substring(0,sql.lastIndexOf("OR"));
        jdbcTemplate.update(query, (Object[]) requestIds);
    }

    /**
     * Same construction for UCM_REQUEST, called after deleteAttribute so the attribute rows are
     * gone first.
     */
    public void deleteRequests(String[] requestIds) {
        StringBuffer sql = new StringBuffer();
        sql.append("DELETE FROM ");
        sql.append("UCM_REQUEST");
        sql.append(" WHERE ");
        for (int i=0; i<requestIds.length ;i++) {
            sql.append(" REQUEST_ID = ? OR");
        }
        String query = sql.substring(0,sql.lastIndexOf("OR"));
        jdbcTemplate.update(query, (Object[]) requestIds);
    }
    /**
     * Reads a row of the request file: line breaks in the notes continue the row on the next
     * lines, up to the four columns after the notes.
     */
    private static String readRequestRow(BufferedReader br) throws IOException {
        // Physical lines are joined with a newline until the row has at least 12 comma-separated
        // fields or the file ends. The -1 limit keeps trailing empty fields, so a row ending in a
        // comma still counts them. Example: notes a, line break, b give 1,2,null,u,d,m,d,a with 8
        // fields, and the next line b,0,s,i,x adds 4 more, so the two lines join into one 12-field
        // row.
        String row = br.readLine();
        for (String next; row != null && row.split(",", -1).length < 12 && (next = br.readLine()) != null; ) {
            row = row + "\n" + next;
        }
        return row;
    }

    /**
     * Skips the header, rebuilds each request row into twelve values, then inserts them all in one
     * JDBC batch through RequestBatchPreparedStatementSetter. Any failure, including a bad date,
     * becomes a SystemException, which makes startBatchJob roll back.
     */
    public void importUCMReqFromCSV(String ucmReqFileName)
     throws UnexpectedDataStoreException,
            SystemException {

        BufferedReader br = null;
        FileReader fr = null;
        File file = null;

        try {
            file = new File(ucmReqFileName);
            fr = new FileReader(file);
            br = new BufferedReader(fr);
            List importList = null;

            //discard the first row
            br.readLine();
            importList = new ArrayList();
            String req;

            while ((req = readRequestRow(br)) != null) {
                //the notes (8th column) may hold commas: the four columns after them are split from the end
                String[] reqValues = req.split(",", 8);
                // Splits at each comma followed by at most three more commas up to the end, which
                // means at the last four commas. Example: the rest hi, there,0,ID1,SD1,ACT gives
                // hi, there followed by 0, ID1, SD1 and ACT. With fewer than four commas, the
                // missing trailing values stay null after copyOf.
                String[] lastColumns = reqValues[7].split(",(?=([^,]*,){0,3}[^,]*$)");
                reqValues = Arrays.copyOf(reqValues, 12);
                // The notes replace slot 7, which still held the unsplit rest, and the four
                // trailing values fill slots 8 to 11.
                System.arraycopy(lastColumns, 0, reqValues, 7, lastColumns.length);
                importList.add(reqValues);
            }

            StringBuffer sql = new StringBuffer();
            sql.append("INSERT INTO UCM_REQUEST(REQUEST_ID,SELFSERVICE_ID,");
            sql.append("PROCINST_ID,CREATED_BY,CREATED_ON,MODIFIED_BY,");
            sql.append("MODIFIED_ON,NOTES,STATUS,IDENTITY_SOURCE_ID,SEC_DOMAIN_ID,ACTIVITY_STATUS)VALUES( ");
            sql.append("?,?,?,?,?,?,?,?,?,?,?,?)");

            RequestBatchPreparedStatementSetter batchSetter = new RequestBatchPreparedStatementSetter(importList);
            this.jdbcTemplate.batchUpdate(sql.toString(),batchSetter);
        } catch (Exception e) {
            if (TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, e.getMessage());
            }
            throw new SystemException(e);
        } finally {
            try {
                br.close();

            } catch (IOException ioe) {
                throw new SystemException(ioe);
            }
        }
    }
        /**
         * Skips the header and rebuilds attribute rows. A line that does not split into eight
         * values continues the previous row's STRING_VALUE and is added back with a newline once
         * the next full row or the end of the file is reached. Example:
         * n,r,1,null,null,null,null,first, then second, then a full row gives a STRING_VALUE of
         * first, newline, second. All rows are then inserted in one batch.
         */
        public void importUCMReqAttFromCSV(String ucmReqAttFile)
                throws UnexpectedDataStoreException, SystemException {
            BufferedReader br = null;
            FileReader fr = null;
            File file = null;

            try {
               file = new File(ucmReqAttFile);
               fr = new FileReader(file);
               br = new BufferedReader(fr);

               //discard the first row
               br.readLine();
               String attributeStr;
               List attListToLoad = new ArrayList();
               //rows not splitting into 8 columns are continuation lines of the previous row's last value
               StringBuffer invalidRow = new StringBuffer();
               String[] tmpRowData = null;
               boolean isInvalidRow = false;


               // Continuation lines are buffered in invalidRow, each with a leading newline.
               while ((attributeStr = br.readLine()) != null) {
                     String[] attrValues = attributeStr.split(",", 8);
                     if (attrValues.length != 8) {
                         invalidRow.append("\n");
                         invalidRow.append(attributeStr);
                         isInvalidRow = true;
                         continue;
                     } else if (isInvalidRow == true) {

                         // The previous row's array is updated in place and moved back to the end,
                         // then the current full row is added after it.
                         tmpRowData =
                             (String[])attListToLoad.get(attListToLoad.size() - 1);
                         String tmpStr = tmpRowData[tmpRowData.length - 1];
                         //tmpStr1 contains the appended value of tmpStr and the continuation lines
                         String tmpStr1 = tmpStr + invalidRow.toString();
                         tmpRowData[tmpRowData.length - 1] = tmpStr1;
                         attListToLoad.remove(attListToLoad.size() - 1);
                         attListToLoad.add(tmpRowData);
                         attListToLoad.add(attrValues);
                         isInvalidRow = false;
                         invalidRow.delete(0, invalidRow.length());
                         continue;
                     }

                     attListToLoad.add(attributeStr.split(",", 8));
               }
               // Adds continuation lines that run to the end of the file to the last row.
               if (isInvalidRow == true) {

                      tmpRowData =
                          (String[])attListToLoad.get(attListToLoad.size() - 1);
                      String tmpStr = tmpRowData[tmpRowData.length - 1];
                      //tmpStr1 contains the appended value of tmpStr and the continuation lines
                      String tmpStr1 = tmpStr + invalidRow.toString();
                      tmpRowData[tmpRowData.length - 1] = tmpStr1;
                      attListToLoad.remove(attListToLoad.size() - 1);
                      attListToLoad.add(tmpRowData);
               }


            StringBuffer sql = new StringBuffer();
            sql.append("INSERT INTO UCM_REQUEST_ATT_VALUE(ATT_NAME,REQUEST_ID,ATT_TYPE,");
            sql.append("BOOL_VALUE,DATE_VALUE,FLOAT_VALUE,INT_VALUE,");
            sql.append("STRING_VALUE)VALUES( ");
            sql.append("?,?,?,?,?,?,?,?)");

            RequestAttributeBatchPreparedStatementSetter batchSetter = new RequestAttributeBatchPreparedStatementSetter(attListToLoad);
            this.jdbcTemplate.batchUpdate(sql.toString(),batchSetter);

           } catch (Exception e) {

               if (TRACE_LOG.isEnabled(Level.ERROR)) {
                   TRACE_LOG.log(Level.ERROR, e.getMessage());
               }
               throw new SystemException(e);
           } finally {
               try {
                   br.close();

               } catch (IOException ioe) {
                   throw new SystemException(ioe);
               }
           }

    }

  /**
   * Binds the eight attribute values of one row per call; Spring calls it for indexes 0 to
   * getBatchSize()-1. The text null becomes SQL NULL with a type per column, DATE_VALUE is parsed
   * with the export pattern and normalized, and the remaining values are passed as strings for the
   * driver to convert.
   */
  static class RequestAttributeBatchPreparedStatementSetter implements  BatchPreparedStatementSetter {

        List requestAttributeRecords;
        /**
         * The same pattern RequestAttributeCallbackHandler formats with, so exported dates parse
         * back.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss a");
        RequestAttributeBatchPreparedStatementSetter(List requestAttributeRecords) {
            this.requestAttributeRecords = requestAttributeRecords;
        }
        public int getBatchSize() {
            return this.requestAttributeRecords.size();
        }

        public void setValues(PreparedStatement ps, int row) throws SQLException {
            String[] record =(String[]) requestAttributeRecords.get(row);
            try {
                        ps.setString(1,record[0]);
                        ps.setString(2,record[1]);
                        // A non-numeric ATT_TYPE throws NumberFormatException, which is rethrown
                        // below as an SQLException.
                        ps.setInt(3,Integer.parseInt(record[2]));
                        if (record[3] == null || record[3].equals("null")) {
                            ps.setNull(4,Types.CHAR);
                        } else {
                            ps.setObject(4,record[3]);
                        }
                        if (record[4] == null || record[4].equals("null")) {
                            ps.setNull(5,Types.DATE);
                        } else {
                            ps.setTimestamp(5,
                                            TimestampHelper.normalize(sdf.parse(record[4])));
                        }
                        if (record[5] == null || record[5].equals("null")) {
                            ps.setNull(6,Types.FLOAT);
                        } else {
                            ps.setObject(6,record[5]);
                        }
                        if (record[6] == null || record[6].equals("null")) {
                            ps.setNull(7,Types.INTEGER);
                        } else {
                            ps.setObject(7,record[6]);
                        }
                        // Only the exact text null becomes NULL; other text, commas and line
                        // breaks included, is stored as given.
                        ps.setObject(8,"null".equals(record[7]) ? null : record[7]);

            } catch (Exception e) {
                if (e instanceof SQLException) {
                    throw (SQLException)e;
                }
                throw new SQLException(e.toString());
            }
        }
    }

    /**
     * Binds the twelve request values of one row. PROCINST_ID matches null without regard to case,
     * the other nullable columns only as lowercase null. CREATED_ON and MODIFIED_ON must be dates
     * in the export pattern, so a row missing either one fails the batch with an SQLException.
     */
    static class RequestBatchPreparedStatementSetter implements  BatchPreparedStatementSetter {

        List requestRecords;
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss a");

        RequestBatchPreparedStatementSetter(List requestRecords) {
           this.requestRecords = requestRecords;
        }
        public int getBatchSize() {
            return this.requestRecords.size();
        }

        public void setValues(PreparedStatement ps, int row) throws SQLException {
            String[] record =(String[]) requestRecords.get(row);
            try {
                        ps.setString(1,record[0]);
                        ps.setString(2,record[1]);
                        if (record[2] == null || record[2].equalsIgnoreCase("null")) {
                            ps.setNull(3,Types.VARCHAR);
                        } else {
                            ps.setString(3,record[2]);
                        }
                        ps.setString(4,record[3]);
                        ps.setTimestamp(5,
                                        TimestampHelper.normalize(sdf.parse(record[4])));
                        ps.setString(6,"null".equals(record[5]) ? null : record[5]);
                        ps.setTimestamp(7,
                                        TimestampHelper.normalize(sdf.parse(record[6])));
                        ps.setString(8,"null".equals(record[7]) ? null : record[7]);
                        ps.setString(9,record[8]);
                        ps.setString(10,"null".equals(record[9]) ? null : record[9]);
                        ps.setString(11,"null".equals(record[10]) ? null : record[10]);
                        ps.setString(12,"null".equals(record[11]) ? null : record[11]);

            } catch (Exception e) {
                if (e instanceof SQLException) {
                    throw (SQLException)e;
                }
                throw new SQLException(e.toString());
            }
        }
    }
    /**
     * Turns attribute rows into arrays in the column order of exportUCMReqAttToCSV; only the first
     * eight of the twelve slots are filled and written. DATE_VALUE is denormalized and formatted
     * like the request dates, and stays null when absent.
     */
    static class RequestAttributeCallbackHandler implements ResultSetExtractor {

    public Object extractData(ResultSet rs) throws SQLException {
           java.sql.Timestamp date = null;
           SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss a");
           List list = new ArrayList();
           while (rs.next()) {
                Object[] tuple = new Object[12];
                tuple[0] = rs.getString("ATT_NAME");
                tuple[1] = rs.getString("REQUEST_ID");
                tuple[2] = rs.getString("ATT_TYPE");
                tuple[3] = rs.getString("BOOL_VALUE");

                date = rs.getTimestamp("DATE_VALUE");
                if (date != null) {
                    tuple[4] =
                            sdf.format(TimestampHelper.denormalize((date)));
                } else {
                    tuple[4] = null;
                }
                tuple[5] = rs.getString("FLOAT_VALUE");
                tuple[6] = rs.getString("INT_VALUE");
                tuple[7] = rs.getString("STRING_VALUE");
                list.add(tuple);
            }

            return list;
        }
    }

    /**
     * Non-static because it reads the running job's requestIdsToCompare. Returns at most 1000 new
     * rows; ids remembered from the previous page are skipped and do not count toward the limit.
     */
    class RequestCallbackHandler implements ResultSetExtractor {

    public Object extractData(ResultSet rs) throws SQLException {
           java.sql.Timestamp date = null;
           List list = new ArrayList();
           SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss a");
           String requestIdStr = null;
           int i = 0;
           // rs.next() runs before the count test, so once 1000 rows are kept, one more row is
           // stepped past without being read; its CREATED_ON is not earlier than the last kept
           // row's, so the next page's query returns it again.
           while (rs.next() && i < 1000) {
               //use last 20 entries of the previous batch to prevent duplicate entries

               //Also check if the request is already archived
               requestIdStr = rs.getString("REQUEST_ID");
               if (requestIdsToCompare.get(requestIdStr) != null){
                   continue;
               }

               Object[] tuple = new Object[12];
               tuple[0] = requestIdStr;
               tuple[1] = rs.getString("SELFSERVICE_ID");
               tuple[2] = rs.getString("PROCINST_ID");
               tuple[3] = rs.getString("CREATED_BY");

               // the date format drops milliseconds
               date = rs.getTimestamp("CREATED_ON");
               // This text is also what exportRequest parses back as the next page's start.
               tuple[4] =
                       sdf.format(TimestampHelper.denormalize((date)));
               tuple[5] = rs.getString("MODIFIED_BY");
               date = rs.getTimestamp("MODIFIED_ON");
               tuple[6] =
                           sdf.format(TimestampHelper.denormalize((date)));

               tuple[7] = rs.getString("NOTES");
               // STATUS is read as an int, so the CSV holds its decimal text.
               tuple[8] = Integer.toString(rs.getInt("STATUS"));
               tuple[9] = rs.getString("IDENTITY_SOURCE_ID");
               tuple[10] = rs.getString("SEC_DOMAIN_ID");
               tuple[11] = rs.getString("ACTIVITY_STATUS");
               list.add(tuple);
               i++;
           }

            return list;
        }
    }

 }
