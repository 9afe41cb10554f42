/*
 * Runs the request archive batch job in both directions and checks that an export followed by an
 * import leaves the request rows as they were. The first test pins two requests with workflow jobs
 * to one fixed day. It checks that a non-super-administrator is refused, and that export with
 * deletion writes one ZIP and removes the request rows, attribute rows and workflow job. It then
 * checks that import brings back rows equal to a snapshot taken before export. The second test
 * inserts 1001 job-less requests to check that export splits them across two files and that
 * importing both restores every row exactly once. run submits a job under a login through
 * HostOperations.runBatchJob.
 */
package com.rsa.ucm.request;

import static com.rsa.ucm.request.Requests.complete;
import static com.rsa.ucm.request.Requests.db;
import static com.rsa.ucm.request.Requests.newUser;
import static com.rsa.ucm.request.Requests.requestWithJob;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rsa.batchjob.common.BatchJob;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.host.HostOperations;
import com.rsa.ucm.ModuleContext;
import com.rsa.ucm.common.WorkflowException;
import com.rsa.ucm.internal.workflow.WorkflowService;
import com.rsa.ucm.request.data.ArchiveUCMRequestDTO;
import java.io.File;
import java.security.PrivilegedExceptionAction;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/**
 * The archive job: requests of a day exported (with their attributes and workflow job) and deleted, then the
 * archive imported back into the emptied tables and engine.
 */
public class ArchiveUCMRequestJobTest {

	/**
	 * Login and password used to query the workflow engine for the saved process instance.
	 */
	static final String USER = "cmdclient", PASSWORD = "Client123!";

	@Test
	public void exportThenImportStandsAgain() throws Exception {
		WorkflowService workflow = (WorkflowService) ModuleContext.bean("WorkflowService");
		Timestamp day = Timestamp.valueOf("2001-02-14 10:20:30");
		// Each request gets its own new user and a started workflow job.
		String[] ids = { requestWithJob(newUser("archive1")), requestWithJob(newUser("archive2")) };
		for (String id : ids) {
			// Closes each request's work item with option 1, which RequestJobsTest shows approving
			// a request, before the timestamps are pinned to the day.
			complete("bwilson", id, 1);
			db.update("UPDATE UCM_REQUEST SET CREATED_ON = ?, MODIFIED_ON = ? WHERE REQUEST_ID = ?", day, day, id); // the day's only requests; the archive keeps seconds
		}
		// A date-typed attribute value, so the archive must also carry date values and not only
		// strings.
		db.update("INSERT INTO UCM_REQUEST_ATT_VALUE (REQUEST_ID,ATT_NAME,ATT_TYPE,DATE_VALUE) VALUES (?,'SHIPPED_ON',2,?)", ids[0], day);
		db.update("UPDATE UCM_REQUEST SET NOTES = ? WHERE REQUEST_ID = ?", "checked, shipped\nby courier", ids[0]); // notes and values may hold commas and line breaks
		db.update("INSERT INTO UCM_REQUEST_ATT_VALUE (REQUEST_ID,ATT_NAME,ATT_TYPE,STRING_VALUE) VALUES (?,'SHIP_TO',1,'Main St 1, Oslo')", ids[0]);
		// The job ID is kept to check later that export deletes the job and import recreates it
		// under the same ID.
		String job = db.queryForObject("SELECT PROCINST_ID FROM UCM_REQUEST WHERE REQUEST_ID = ?", String.class, ids[0]);
		String requests = "SELECT * FROM UCM_REQUEST WHERE REQUEST_ID IN (?, ?) ORDER BY REQUEST_ID";
		String atts = "SELECT * FROM UCM_REQUEST_ATT_VALUE WHERE REQUEST_ID IN (?, ?) ORDER BY REQUEST_ID, ATT_NAME";
		// The rows are ordered by ID so that list equality compares row for row after import. The
		// (Object[]) cast passes both IDs as separate query parameters.
		List<Map<String, Object>> before = db.queryForList(requests, (Object[]) ids), beforeAtts = db.queryForList(atts, (Object[]) ids);

		// nanoTime gives each run its own directory, so the later count of files only sees this
		// export.
		File dir = new File("target/archive-test-" + System.nanoTime());
		final ArchiveUCMRequestDTO export = new ArchiveUCMRequestDTO();
		export.setArchiveOption("export");
		export.setDirectoryPath(dir.getPath());
		export.setFromDate(day);
		export.setToDate(day);
		export.setDeleteAfterExport(true);
		try {
			// The same DTO is reused after the refusal. The later count of exactly one file shows
			// that the refused run wrote nothing.
			run("jdoe", export);
			fail("only a super administrator archives");
		} catch (InsufficientPrivilegeException e) {
			assertEquals("INSUFFICIENT_PRIVILEGE", e.getMessageKey());
		}
		assertEquals("COMPLETED", run("admin", export).get("status"));
		String[] zips = dir.list();
		assertEquals(1, zips.length);
		// "Request_", a four-digit group, five two-digit groups joined by underscores, then
		// ".ZIP".
		assertTrue(zips[0].matches("Request_\\d{4}(_\\d\\d){5}\\.ZIP"));
		// A sum of zero means the rows of both tables are gone for the two IDs.
		assertEquals(0, db.queryForList(requests, (Object[]) ids).size() + db.queryForList(atts, (Object[]) ids).size());
		try {
			// Only a WorkflowException passes. The empty catch is the success path.
			workflow.getProcessInstance(job, USER, PASSWORD);
			fail("the job is deleted with its request");
		} catch (WorkflowException e) {
		}

		ArchiveUCMRequestDTO restore = new ArchiveUCMRequestDTO();
		restore.setArchiveOption("import");
		restore.setDirectoryPath(dir.getPath());
		restore.setFileName(zips[0]);
		assertEquals("COMPLETED", run("admin", restore).get("status"));
		// Whole-row equality covers the pinned timestamps and the notes containing a comma and a
		// line break.
		assertEquals(before, db.queryForList(requests, (Object[]) ids));
		assertEquals(beforeAtts, db.queryForList(atts, (Object[]) ids));
		assertEquals(job, workflow.getProcessInstance(job, USER, PASSWORD).getProcessInstanceID());
		// Import reads the archive without removing it or writing more files.
		assertEquals(1, dir.list().length);
	}

	@Test
	public void anExportOfMoreThanOneFileHoldsEachRequestOnce() throws Exception {
		Timestamp day = Timestamp.valueOf("2001-03-14 00:00:00");
		// The loop runs from 0 to 1000 inclusive, which is 1001 rows, each created one second
		// after the last, about 17 minutes in all.
		for (int i = 0; i <= 1000; i++) { // a file holds 1000 requests; these have no workflow job
			db.update("INSERT INTO UCM_REQUEST (REQUEST_ID,SELFSERVICE_ID,STATUS,CREATED_ON,MODIFIED_ON) VALUES (?,'ENR',4,?,?)",
					"BULK-" + i, new Timestamp(day.getTime() + 1000L * i), day);
		}
		File dir = new File("target/archive-test-" + System.nanoTime());
		ArchiveUCMRequestDTO export = new ArchiveUCMRequestDTO();
		export.setArchiveOption("export");
		export.setDirectoryPath(dir.getPath());
		export.setFromDate(day);
		export.setToDate(day);
		assertEquals("COMPLETED", run("admin", export).get("status"));
		// This export did not set deleteAfterExport, so the test removes the rows itself before
		// importing.
		db.update("DELETE FROM UCM_REQUEST WHERE REQUEST_ID LIKE 'BULK-%'");

		String[] zips = dir.list();
		// 1001 requests at 1000 per file give two files.
		assertEquals(2, zips.length);
		for (String zip : zips) {
			ArchiveUCMRequestDTO restore = new ArchiveUCMRequestDTO();
			restore.setArchiveOption("import");
			restore.setDirectoryPath(dir.getPath());
			restore.setFileName(zip);
			assertEquals("COMPLETED", run("admin", restore).get("status"));
		}
		// The delete count must be exactly 1001, so every row came back and none came back twice.
		assertEquals(1001, db.update("DELETE FROM UCM_REQUEST WHERE REQUEST_ID LIKE 'BULK-%'"));
	}

	public static Map<String, Object> run(String login, final BatchJob job) throws Exception {
		// Unchecked cast: the test expects the batch job result to be a map with a "status" entry.
		return (Map<String, Object>) ModuleContext.as(login, new PrivilegedExceptionAction() {
			public Object run() throws Exception {
				return HostOperations.runBatchJob(job);
			}
		});
	}
}
