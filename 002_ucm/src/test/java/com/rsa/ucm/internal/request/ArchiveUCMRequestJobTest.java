package com.rsa.ucm.internal.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.host.HostOperations;
import com.rsa.ucm.ModuleContext;
import com.rsa.ucm.common.WorkflowException;
import com.rsa.ucm.internal.workflow.TestFlow;
import com.rsa.ucm.internal.workflow.WorkflowService;
import com.rsa.ucm.request.data.ArchiveUCMRequestDTO;
import java.io.File;
import java.security.PrivilegedExceptionAction;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import javax.sql.DataSource;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The archive job: requests of a day exported (with their attributes and workflow job) and deleted, then the
 * archive imported back into the emptied tables and engine.
 */
public class ArchiveUCMRequestJobTest {

	static final String USER = "cmdclient", PASSWORD = "Client123!";

	@Test
	public void exportThenImportStandsAgain() throws Exception {
		JdbcTemplate db = new JdbcTemplate((DataSource) ModuleContext.bean("DataSource"));
		WorkflowService workflow = (WorkflowService) ModuleContext.bean("WorkflowService");
		String job = workflow.createProcessInstance(TestFlow.define("ARCHIVE_TEST"), "ARC-1", USER, PASSWORD);
		workflow.cancelProcessInstance(job, USER, PASSWORD);
		Timestamp day = Timestamp.valueOf("2001-02-13 10:20:30");
		db.update("INSERT INTO UCM_REQUEST VALUES ('ARC-1','HWTKN',?,'ims:jdoe',?,'ims:admin',?,8,'is-internal','sd-sales','approved','DISTRIBUTED')", job, day, day);
		db.update("INSERT INTO UCM_REQUEST VALUES ('ARC-2','UPDGRP',NULL,'ims:asmith',?,NULL,?,3,'is-internal','sd-sales',NULL,NULL)", day, day);
		db.update("INSERT INTO UCM_REQUEST_ATT_VALUE (REQUEST_ID,ATT_NAME,ATT_TYPE,STRING_VALUE) VALUES ('ARC-1','TOKEN_SERIAL_NUMBER',1,'000123456789')");
		db.update("INSERT INTO UCM_REQUEST_ATT_VALUE (REQUEST_ID,ATT_NAME,ATT_TYPE,DATE_VALUE) VALUES ('ARC-1','SHIPPED_ON',2,?)", day);
		db.update("INSERT INTO UCM_REQUEST_ATT_VALUE (REQUEST_ID,ATT_NAME,ATT_TYPE,INT_VALUE,BOOL_VALUE) VALUES ('ARC-2','TEMPLATE_ID',3,4,TRUE)");
		String requests = "SELECT * FROM UCM_REQUEST WHERE REQUEST_ID LIKE 'ARC-%' ORDER BY REQUEST_ID";
		String atts = "SELECT * FROM UCM_REQUEST_ATT_VALUE WHERE REQUEST_ID LIKE 'ARC-%' ORDER BY REQUEST_ID, ATT_NAME";
		List<Map<String, Object>> before = db.queryForList(requests), beforeAtts = db.queryForList(atts);

		File dir = new File("target/archive-test-" + System.nanoTime());
		final ArchiveUCMRequestDTO export = new ArchiveUCMRequestDTO();
		export.setArchiveOption("export");
		export.setDirectoryPath(dir.getPath());
		export.setFromDate(day);
		export.setToDate(day);
		export.setDeleteAfterExport(true);
		try {
			run("jdoe", export);
			fail("only a super administrator archives");
		} catch (InsufficientPrivilegeException e) {
			assertEquals("INSUFFICIENT_PRIVILEGE", e.getMessageKey());
		}
		assertEquals("COMPLETED", run("admin", export).get("status"));
		String[] zips = dir.list();
		assertEquals(1, zips.length);
		assertTrue(zips[0].matches("Request_\\d{4}(_\\d\\d){5}\\.ZIP"));
		assertEquals(0, db.queryForList(requests).size() + db.queryForList(atts).size());
		try {
			workflow.getProcessInstance(job, USER, PASSWORD);
			fail("the job is deleted with its request");
		} catch (WorkflowException e) {
		}

		ArchiveUCMRequestDTO restore = new ArchiveUCMRequestDTO();
		restore.setArchiveOption("import");
		restore.setDirectoryPath(dir.getPath());
		restore.setFileName(zips[0]);
		assertEquals("COMPLETED", run("admin", restore).get("status"));
		assertEquals(before, db.queryForList(requests));
		assertEquals(beforeAtts, db.queryForList(atts));
		assertEquals(job, workflow.getProcessInstance(job, USER, PASSWORD).getProcessInstanceID());
		assertEquals(1, dir.list().length);
	}

	public static Map<String, Object> run(String login, final BatchJob job) throws Exception {
		return (Map<String, Object>) ModuleContext.as(login, new PrivilegedExceptionAction() {
			public Object run() throws Exception {
				return HostOperations.runBatchJob(job);
			}
		});
	}
}
