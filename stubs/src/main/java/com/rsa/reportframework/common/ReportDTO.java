// Stand-in for the host's com.rsa.reportframework.common.ReportDTO: a report run as a batch job, with the report
// class, its parameters (by name), the locale, and what the run wrote: title, subtitle, description and counts.
package com.rsa.reportframework.common;

import com.rsa.batchjob.common.BatchJob;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class ReportDTO extends BatchJob {
    private static final long serialVersionUID = 1L;
    private String reportClassName;
    private Map<String, Object> parameters = new LinkedHashMap<String, Object>();
    private String locale = "en-US";
    private String title;
    private String subtitle;
    private String reportDescription;
    private int totalNumber;
    private int finishedNumber;
    private int progress;
    private boolean canceled;

    public String retrieveBatchJobRunnerClassName() {
        return reportClassName;
    }

    public Locale retrieveLocale() {
        return Locale.forLanguageTag(locale);
    }

    public String getReportClassName() {
        return reportClassName;
    }

    public void setReportClassName(String reportClassName) {
        this.reportClassName = reportClassName;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public String getLocale() {
        return locale;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getReportDescription() {
        return reportDescription;
    }

    public void setTitles(String title, String subtitle, String reportDescription) {
        this.title = title;
        this.subtitle = subtitle;
        this.reportDescription = reportDescription;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    public int getFinishedNumber() {
        return finishedNumber;
    }

    public void setFinishedNumber(int finishedNumber) {
        this.finishedNumber = finishedNumber;
    }

    /** Percent of the rows written. */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
