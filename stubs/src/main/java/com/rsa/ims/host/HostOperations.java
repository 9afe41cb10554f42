// The host's own operations that a line of the start's input may name, as the host's console or scheduler
// would run them (deleting host objects, running a batch job, ...). Each runs as the line's login.
package com.rsa.ims.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.GUID;
import com.rsa.common.LocalizableException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.reportframework.ReportBase;
import com.rsa.reportframework.common.ReportDTO;
import com.rsa.reportframework.common.TimePeriod;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.sql.DataSource;
import org.springframework.jdbc.core.JdbcTemplate;
import java.security.PrivilegedExceptionAction;
import javax.security.auth.Subject;
import com.rsa.security.SecurityContext;

public final class HostOperations {
    private HostOperations() {
    }

    public static Object run(final String name, final JsonNode input, Subject subject) throws Exception {
        return SecurityContext.doAs(subject, new PrivilegedExceptionAction() {
            public Object run() throws Exception {
                switch (name) {
                case "runBatchJob":
                    return runBatchJob((BatchJob) Start.MAPPER.readerForUpdating(Class.forName(input.path("job").asText())
                            .getDeclaredConstructor().newInstance()).readValue(input.path("properties")));
                case "runReport":
                    return runReport(input);
                default:
                    throw new LocalizableException("Unknown operation: " + name, "UNKNOWN_OPERATION", new Object[] { name });
                }
            }
        });
    }

    /** The scheduler: the job's runner checks the caller's permission and the job, then runs it; gives the outcome. */
    public static Map<String, Object> runBatchJob(BatchJob job) throws Exception {
        BatchJobRunner runner = (BatchJobRunner) Class.forName(job.retrieveBatchJobRunnerClassName()).getDeclaredConstructor().newInstance();
        runner.setBatchJob(job);
        runner.checkAddJobPermission();
        runner.validate();
        byte status;
        try {
            status = runner.startBatchJob();
        } catch (Exception e) {
            runner.cleanup();
            throw e;
        }
        Map<String, Object> outcome = new LinkedHashMap<String, Object>();
        outcome.put("status", status == 2 ? "COMPLETED" : status == 3 ? "FAILED" : status == 6 ? "CANCELED" : String.valueOf(status));
        outcome.put("job", job);
        if (runner instanceof ReportBase) {
            JdbcTemplate jdbc = new JdbcTemplate((DataSource) ComponentUtils.getBean("DataSource"));
            outcome.put("rows", jdbc.queryForList("SELECT * FROM " + ((ReportBase) runner).getReportTableName()));
        }
        return outcome;
    }

    /** The report console: input {"report": class, "name": title, "parameters": {name: "type:id" or a time period}}. */
    static Object runReport(JsonNode input) throws Exception {
        ReportDTO report = new ReportDTO();
        report.setReportClassName(input.path("report").asText());
        report.setName(input.path("name").asText(null));
        for (Iterator<Map.Entry<String, JsonNode>> i = input.path("parameters").fields(); i.hasNext();) {
            Map.Entry<String, JsonNode> p = i.next();
            report.getParameters().put(p.getKey(), p.getValue().isObject() ? Start.MAPPER.treeToValue(p.getValue(), TimePeriod.class) : GUID.parse(p.getValue().asText()));
        }
        return runBatchJob(report);
    }
}
