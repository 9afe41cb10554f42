// Stand-in for the host's com.rsa.batchjob.common.BatchJobRunner: runs one batch job for the scheduler, which
// checks the caller's permission, validates, then starts the job (status 2 completed, 3 failed, 6 canceled).
package com.rsa.batchjob.common;

import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

public abstract class BatchJobRunner {
    private BatchJob batchJob;

    public BatchJob getBatchJob() {
        return batchJob;
    }

    public void setBatchJob(BatchJob batchJob) {
        this.batchJob = batchJob;
    }

    public abstract void checkAddJobPermission() throws InsufficientPrivilegeException;

    public abstract void validate() throws InvalidArgumentException, InsufficientPrivilegeException;

    public abstract byte startBatchJob() throws Exception;

    public abstract void cleanup() throws Exception;
}
