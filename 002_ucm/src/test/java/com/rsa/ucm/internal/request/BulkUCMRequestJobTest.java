/*
 * Feeds a two-line CSV of group-membership requests to the bulk job through the archive runner and
 * reads the per-line log it writes. The first line mixes a group that resolves with one that does
 * not and should yield one stored request listing the bad name; the second names only an unknown
 * group and should log an error. The request id is pulled from the log with a regular expression
 * and used to query the stored request.
 */
package com.rsa.ucm.internal.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ucm.ModuleContext;
import com.rsa.ucm.request.ArchiveUCMRequestJobTest;
import com.rsa.ucm.request.data.BulkUCMRequestDTO;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.sql.DataSource;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** The bulk job: one group-membership request per line of the file, each line's outcome in the job's log. */
public class BulkUCMRequestJobTest {

	@Test
	public void groupRequestsFromAFile() throws Exception {
		JdbcTemplate db = new JdbcTemplate((DataSource) ModuleContext.bean("DataSource"));
		// MERGE keyed on GROUP_ID keeps the group row present whether or not another test already
		// inserted it.
		db.update("MERGE INTO UCM_GROUP KEY (GROUP_ID) VALUES ('grp-vpn','sd-sales','is-internal','1','VPN','0')");
		// nanoTime gives each run its own file name, which also names the log read back below.
		File csv = new File("target/bulk-" + System.nanoTime() + ".csv");
		Files.write(csv.toPath(), ("USER_ID,IDENTITY_SOURCE_NAME,USER_GROUP_NAME\n"
				+ "jdoe,Internal Database,VPNUsers;NoSuchGroup\n"
				+ "asmith,Internal Database,NoSuchGroup\n").getBytes());
		BulkUCMRequestDTO job = new BulkUCMRequestDTO();
		job.setJobType("BulkGroup");
		job.setFileName(csv.getPath());
		job.setLogFileName(csv.getName());
		try {
			ArchiveUCMRequestJobTest.run("jdoe", job);
			fail("only a super administrator loads requests");
		} catch (InsufficientPrivilegeException e) {
			assertEquals("INSUFFICIENT_PRIVILEGE", e.getMessageKey());
		}
		assertEquals("COMPLETED", ArchiveUCMRequestJobTest.run("admin", job).get("status"));

		List<String> log = Files.readAllLines(new File("logs/CLU/" + csv.getName() + ".log").toPath());
		assertEquals(2, log.size());
		Matcher created = Pattern.compile("ROW : 1 <jdoe,.*> Request has been created successfully \\(Request Id : (\\S+)\\) \\[Invalid Group Names : NoSuchGroup\\]").matcher(log.get(0));
		assertTrue(log.get(0), created.find());
		assertTrue(log.get(1), log.get(1).contains("ROW : 2 <asmith,Internal Database,NoSuchGroup> Error : Inavaild Group Name"));
		assertEquals("UPDGRP", db.queryForObject("SELECT SELFSERVICE_ID FROM UCM_REQUEST WHERE REQUEST_ID = ?", String.class, created.group(1)));
		// Exactly one USER_GROUP value is stored, so the unresolved name from the same line is
		// left out of the request.
		assertEquals(1, db.queryForList("SELECT * FROM UCM_REQUEST_ATT_VALUE WHERE REQUEST_ID = ? AND ATT_NAME = 'USER_GROUP'", created.group(1)).size());
	}
}
