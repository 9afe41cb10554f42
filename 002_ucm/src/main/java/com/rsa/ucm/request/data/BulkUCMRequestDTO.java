package com.rsa.ucm.request.data;

import com.rsa.batchjob.common.BatchJob;

import java.io.Serializable;

/**
 * This Class BulkUCMRequestDTO models a DTO for a BulkUCMRequest Job that
 * include: Bulk Approve Request Bulk Deny Request Bulk UnCancel Request Bulk
 * Create Request
 */
@SuppressWarnings("serial")
public final class BulkUCMRequestDTO extends BatchJob implements Serializable {
    /**
     * private static final long versionUID
     */
    private static final long    serialVersionUID                 = 508088294532108834L;
    /**
     * private static final class name of the BatchJobRunner of this type of
     * BatchJob DO NOT CHANGE THIS WITHOUT UNDERSTANDING THE IMPACT TO THE
     * BATCHJOBS INFRASTRUCTURE
     */
    private static final String  BATCH_JOB_RUNNER_CLASS_NAME      = "com.rsa.ucm.internal.request.BulkUCMRequestJobRunner";
    /**
     * public static final String default job category for bulk UCM requests job
     */
    public static final String   DEFAULT_CATEGORY_NAME            = "UCM Requests";
    /**
     * public static final String default job name for Bulk UCM Requests Job
     * Bulk Token Request.
     */
    public static final String   DEFAULT_BULK_TOKEN_REQUESTS_JOBNAME = "UCM Requests";
    /**
     * Name of input filename with bulk ucm requests
     */
    private String               fileName                         = null;
    /**
     * Name of job type
     */
    private String               jobType                          = null;
    /**
     * Name of log filename storing bulk ucm requests
     */
    private String               logFileName                      = null;
    /**
     * String indicating OTT Delivery Method to be used to deliver the OTP for
     * each OTT request opened as part of the file import
     */
    private String               ottDeliveryMethod                = null;

    //implement abstract methods of BatchJob
    @Override
    public final String retrieveBatchJobRunnerClassName() {
        // The runner is named by a string, so renaming or moving that runner class is not caught
        // at compile time; this value must stay its exact fully qualified name.
        return BulkUCMRequestDTO.BATCH_JOB_RUNNER_CLASS_NAME;
    }

    /**
     * Retrieves the file name.
     * @return String
     */
    public String getFileName() {
        return this.fileName;
    }

    /**
     * Retrieves the job type.
     * @return String
     */
    public String getJobType() {
        return this.jobType;
    }

    /**
     * Retrieves the log filename indicating results of processing the items in
     * the import filename
     * @return String indicating log filename
     */
    public String getLogFileName() {
        return this.logFileName;
    }

    /**
     * Retrieves the OTT delivery method to be used for each OTT token issued
     * for the requests opened as part of a file import
     * @return String indicating OTT delivery method
     */
    public String getOttDeliveryMethod() {
        return this.ottDeliveryMethod;
    }

    /**
     * sets the name of the file.
     * @param pFileName String name of input filename
     */
    public void setFileName(String pFileName) {
        this.fileName = pFileName;
    }

    /**
     * sets the job type.
     * @param pJobType
     */
    public void setJobType(String pJobType) {
        this.jobType = pJobType;
    }

    /**
     * sets the name of the log file associated with this job
     * @param pLogFileName String indicating name of log filename containing
     * information about items opened as part of processing the request
     */
    public void setLogFileName(String pLogFileName) {
        // The log file name is kept apart from the input file name. Both start as null, and the
        // explicit null initializers equal Java's default, so removing them changes nothing.
        this.logFileName = pLogFileName;
    }

    /**
     * Sets the OTT delivery method to be used for each OTT token issued for the
     * requests opened as part of a file import
     * @param pOttDeliveryMethod String indicating a named delivery method for
     * OTT tokens
     */
    public void setOttDeliveryMethod(String pOttDeliveryMethod) {
        // The delivery method name is not checked here. A null value, the state until this is
        // called, is passed on as null.
        this.ottDeliveryMethod = pOttDeliveryMethod;
    }

    /**
     * public constructor of this class
     */
    public BulkUCMRequestDTO() {
        // Both default constants hold the same text, so a new instance has equal name and
        // category.
        this.setName(DEFAULT_BULK_TOKEN_REQUESTS_JOBNAME);
        this.setDescription("Loading Bulk UCM Requests");
        this.setCategory(DEFAULT_CATEGORY_NAME);
    }
}
