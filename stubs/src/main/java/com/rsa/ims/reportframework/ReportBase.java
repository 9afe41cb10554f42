// Stand-in for the host's com.rsa.ims.reportframework.ReportBase: a report run as a batch job. The report writes
// its title and rows; the rows go to the report's own table in the module's database (the table holds the last run).
package com.rsa.ims.reportframework;

import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.reportframework.common.ReportDTO;
import com.rsa.security.SecurityContext;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import javax.sql.DataSource;
import org.springframework.jdbc.core.JdbcTemplate;

public abstract class ReportBase extends BatchJobRunner {
    private final List<Object[]> rows = new ArrayList<Object[]>();

    public abstract String getReportTableName();

    public abstract byte generateReport() throws Exception;

    public ReportDTO getReportDTO() {
        return (ReportDTO) getBatchJob();
    }

    public Object getParameterValue(String name) {
        return getReportDTO().getParameters().get(name);
    }

    /** Empties the report's table, then generates the report. */
    public byte startBatchJob() throws Exception {
        cleanup();
        return generateReport();
    }

    /** Only an authenticated administrator may run a report. */
    public void checkAddJobPermission() throws InsufficientPrivilegeException {
        if (SecurityContext.isAnonymous(SecurityContext.getCurrentPrincipal())) {
            throw new InsufficientPrivilegeException("Reports need an administrator", "INSUFFICIENT_PRIVILEGE");
        }
    }

    /** Whether the caller holds the permission on the resource in the security domain. */
    public boolean checkPermission(GUID domain, String permission, String resource) {
        ResourceData data = new ResourceData();
        data.setAdminResource(resource);
        data.setSecurityDomain(domain);
        return ((Authorization) ComponentUtils.getBean("Authorization")).checkAccess(permission, new ResourceData[] { data });
    }

    public String getDefaultReportSubtitle() {
        return "Generated " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, getReportDTO().retrieveLocale()).format(new Date());
    }

    public void writeTitleSubTitleDescription(String title, String subtitle, String description) {
        getReportDTO().setTitles(title, subtitle, description);
    }

    public void writeToDB(String[] row) {
        rows.add(row);
    }

    /** Writes the rows kept so far to the report's table. */
    public void finishWriteDB() {
        if (!rows.isEmpty()) {
            char[] marks = new char[rows.get(0).length];
            Arrays.fill(marks, '?');
            String values = new String(marks).replace("?", ",?").substring(1);
            jdbc().batchUpdate("INSERT INTO " + getReportTableName() + " VALUES (" + values + ")", rows);
            rows.clear();
        }
    }

    public boolean isJobCanceled() {
        return getReportDTO().isCanceled();
    }

    /** Records the share of the rows written so far. */
    public void refreshProgress() {
        ReportDTO dto = getReportDTO();
        dto.setProgress(dto.getTotalNumber() == 0 ? 100 : dto.getFinishedNumber() * 100 / dto.getTotalNumber());
    }

    /** Drops what the run wrote. */
    public void cleanup() throws Exception {
        rows.clear();
        jdbc().update("DELETE FROM " + getReportTableName());
    }

    private static JdbcTemplate jdbc() {
        return new JdbcTemplate((DataSource) ComponentUtils.getBean("DataSource"));
    }
}
