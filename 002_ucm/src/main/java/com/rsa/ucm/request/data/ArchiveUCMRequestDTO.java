package com.rsa.ucm.request.data;

import com.rsa.batchjob.common.BatchJob;

import java.io.Serializable;
import java.util.Date;

/**
 * This Class ArchiveUCMRequestDTO models a DTO for a ArchiveUCMRequest Job
 */
@SuppressWarnings("serial")
public final class ArchiveUCMRequestDTO extends BatchJob implements Serializable {
    /**
     * private static final long versionUID
     */
    private static final long    serialVersionUID                = 7696695747739147133L;
    /**
     * private static final class name of the BatchJobRunner of this type of
     * BatchJob DO NOT CHANGE THIS WITHOUT UNDERSTANDING THE IMPACT TO THE
     * BATCHJOBS INFRASTRUCTURE
     */
    private static final String  BATCH_JOB_RUNNER_CLASS_NAME     = "com.rsa.ucm.internal.request.ArchiveUCMRequestJobRunner";
    /**
     * public static final String default job category for archive UCM requests
     * job
     */
    public static final String   DEFAULT_CATEGORY_NAME           = "Archive UCM Requests";
    /**
     * public static final String default job name for Archive UCM Requests Job
     * Archive Request.
     */
    public static final String   DEFAULT_ARCHIVE_REQUESTS_JOBNAME = "Archive UCM Requests";
    /**
     * File name
     */
    private String               fileName;
    /**
     * Directory Path
     */
    private String               directoryPath;
    /**
     * From date
     */
    private Date                 fromDate;
    /**
     * To Date
     */
    private Date                 toDate;
    /**
     * boolean to indicate if delete after export or not
     */
    private boolean              deleteAfterExport;
    /**
     * Archive Option- could be export or purge request.
     */
    private String               archiveOption;
    /**
     * Type of Job -Archive or Purge
     */
    private String               jobType;

    //implement abstract methods of BatchJob
    @Override
    public final String retrieveBatchJobRunnerClassName() {
        // The runner is named by a string rather than a class reference, so the compiler cannot
        // catch a rename or move of that runner; this value must equal its fully qualified name
        // exactly.
        return BATCH_JOB_RUNNER_CLASS_NAME;
    }

    /**
     * Retrieves the file name.
     * @return String
     */
    public String getFileName() {
        return this.fileName;
    }

    /**
     * Retrieves the directory path.
     * @return String
     */
    public String getDirectoryPath() {
        return this.directoryPath;
    }

    /**
     * Retrieves the from date.
     * @return Date
     */
    public Date getFromDate() {
        return this.fromDate;
    }

    /**
     * Retrieves the to date.
     * @return Date
     */
    public Date getToDate() {
        return this.toDate;
    }

    /**
     * Retrieves the boolean indicating delete after export or not .
     * @return boolean
     */
    public boolean getDeleteAfterExport() {
        // Reads false on a new instance until the setter is called.
        return this.deleteAfterExport;
    }

    /**
     * Retrieves the job type
     * @return String representing the job type
     */
    public String getJobType() {
        return this.jobType;
    }

    /**
     * Retrieves the Archive Option-export or purge.
     * @return String
     */
    public String getArchiveOption() {
        return this.archiveOption;
    }

    /**
     * sets the name of the file.
     * @param pFileName
     */
    public void setFileName(String pFileName) {
        this.fileName = pFileName;
    }

    /**
     * sets the directory path.
     * @param pDirectoryPath
     */
    public void setDirectoryPath(String pDirectoryPath) {
        this.directoryPath = pDirectoryPath;
    }

    /**
     * sets the from date.
     * @param pFromDate
     */
    public void setFromDate(Date pFromDate) {
        // Date is mutable and is stored by reference, so a caller that later changes the Date it
        // passed in also shifts this job's range. Both dates are null until set, and nothing here
        // checks that from comes before to.
        this.fromDate = pFromDate;
    }

    /**
     * sets the to date.
     * @param pToDate
     */
    public void setToDate(Date pToDate) {
        this.toDate = pToDate;
    }

    /**
     * sets the value of delete after export.
     * @param pDeleteAfterExport
     */
    public void setDeleteAfterExport(boolean pDeleteAfterExport) {
        this.deleteAfterExport = pDeleteAfterExport;
    }

    /**
     * sets the archive Option.
     * @param pArchiveOption
     */
    public void setArchiveOption(String pArchiveOption) {
        // Any string is accepted, including null; neither archiveOption nor jobType is checked
        // against a fixed set here.
        this.archiveOption = pArchiveOption;
    }

    /**
     * sets the type of job
     * @param pJobType String representing the job type
     */
    public void setJobType(String pJobType) {
        this.jobType = pJobType;
    }

    /**
     * public constructor of this class
     */
    public ArchiveUCMRequestDTO() {
        // Name and category come from the public constants, so callers comparing against those
        // constants match a newly built job. Both constants hold the same text, so name and
        // category read alike until changed through the inherited setters.
        this.setName(DEFAULT_ARCHIVE_REQUESTS_JOBNAME);
        this.setDescription("Loading Bulk UCM Requests");
        this.setCategory(DEFAULT_CATEGORY_NAME);
    }
}
