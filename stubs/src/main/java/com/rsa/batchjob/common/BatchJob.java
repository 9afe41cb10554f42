// Stand-in for the host's com.rsa.batchjob.common.BatchJob: a job the scheduler runs, named by its runner's class.
package com.rsa.batchjob.common;

import java.io.Serializable;

public abstract class BatchJob implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private String description;
    private String category;
    private String errorMessage;

    /** The class name of the BatchJobRunner that runs this job. */
    public abstract String retrieveBatchJobRunnerClassName();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
