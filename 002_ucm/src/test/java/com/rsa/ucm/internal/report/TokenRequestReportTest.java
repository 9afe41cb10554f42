/*
 * Runs the token-request report through the archive job runner and checks its argument check, its
 * privilege check and the rows it returns. Three requests are seeded with fixed REP- ids that
 * differ in age or in type and number column, and only the recent one of the first type is
 * expected to appear, with values drawn from its attribute rows.
 */
package com.rsa.ucm.internal.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ucm.ModuleContext;
import com.rsa.ucm.request.ArchiveUCMRequestJobTest;
import com.rsa.reportframework.common.ReportDTO;
import com.rsa.reportframework.common.TimePeriod;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import javax.sql.DataSource;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** The distributed-token-requests report of a security domain and identity source, labelled from the bundle. */
public class TokenRequestReportTest {

	@Test
	public void distributedRequestsOfTheLastDay() throws Exception {
		JdbcTemplate db = new JdbcTemplate((DataSource) ModuleContext.bean("DataSource"));
		Timestamp now = new Timestamp(System.currentTimeMillis()), old = Timestamp.valueOf("2001-01-01 00:00:00");
		// Created and completed times are both now, inside the one-period window set below.
		db.update("INSERT INTO UCM_REQUEST VALUES ('REP-1','HWTKN',NULL,'jdoe',?,'admin',?,8,'is-internal','sd-sales',NULL,NULL)", now, now);
		// Same as REP-1 but with an old timestamp, so the one-period completed-on filter has to
		// drop it.
		db.update("INSERT INTO UCM_REQUEST VALUES ('REP-2','HWTKN',NULL,'jdoe',?,'admin',?,8,'is-internal','sd-sales',NULL,NULL)", old, old);
		// Recent but of another type and number column; the single-row assertion below expects the
		// report to skip it too.
		db.update("INSERT INTO UCM_REQUEST VALUES ('REP-3','SWTKN',NULL,'jdoe',?,'admin',?,7,'is-internal','sd-sales',NULL,NULL)", now, now);
		// Only REP-1 gets attribute rows, and these supply the shipping address, category and
		// serial number columns of its report row.
		db.update("INSERT INTO UCM_REQUEST_ATT_VALUE (REQUEST_ID,ATT_NAME,ATT_TYPE,STRING_VALUE) VALUES ('REP-1','TOKEN_SERIAL_NUMBER',1,'000111222333'),"
				+ " ('REP-1','TOKEN_CATEGORY',1,'hardware'), ('REP-1','SHIPPING_ADDRESS',1,'1 Main St')");
		ReportDTO report = new ReportDTO();
		report.setReportClassName(TokenRequestReport.class.getName());
		report.setName("Distributed token requests");
		TimePeriod lastDay = new TimePeriod();
		lastDay.setNumber(1);
		report.getParameters().put(UCMReportConstants.COMPLETED_ON, lastDay);
		report.getParameters().put(UCMReportConstants.DOMAIN_ID, GUID.parse("ims:sd-sales"));
		// An identity source with no record, so the first run must stop at the argument check.
		report.getParameters().put(UCMReportConstants.IDSRC_ID, GUID.parse("ims:is-nowhere"));
		try {
			ArchiveUCMRequestJobTest.run("admin", report);
			fail("the identity source must exist");
		} catch (InvalidArgumentException e) {
			assertEquals("IDENTITY_SOURCE_INVALID", e.getMessageKey());
		}
		// The same parameter map is changed in place, so the later runs use the valid identity
		// source and keep the other two parameters.
		report.getParameters().put(UCMReportConstants.IDSRC_ID, GUID.parse("ims:is-internal"));
		try {
			// Reaching the empty catch below is the pass; the refusal's key is not checked here.
			ArchiveUCMRequestJobTest.run("jdoe", report);
			fail("jdoe may not read requests");
		} catch (InsufficientPrivilegeException e) {
		}

		Map<String, Object> outcome = ArchiveUCMRequestJobTest.run("admin", report);
		assertEquals("COMPLETED", outcome.get("status"));
		// The run fills in the report's description from the security domain's path.
		assertEquals("Distributed token requests of the security domain SystemDomain/Sales", report.getReportDescription());
		List<Map<String, Object>> rows = (List<Map<String, Object>>) outcome.get("rows");
		rows.removeIf(row -> !String.valueOf(row.get("REQUEST_ID")).startsWith("REP-")); // other tests' requests
		assertEquals(1, rows.size());
		assertEquals(Arrays.asList("REP-1", "Request hardware token", "Distributed", "1 Main St", "jdoe", "Internal Database", "SystemDomain/Sales", "hardware", "000111222333"),
				Arrays.asList(rows.get(0).get("REQUEST_ID"), rows.get(0).get("OPERATION"), rows.get(0).get("STATUS"), rows.get(0).get("SHIPPING_ADDRESS"), rows.get(0).get("USER_ID"),
						rows.get(0).get("IDENTITY_SOURCE"), rows.get(0).get("SECURITY_DOMAIN"), rows.get(0).get("TOKEN_CATEGORY"), rows.get(0).get("SERIAL_NUMBER")));
	}
}
