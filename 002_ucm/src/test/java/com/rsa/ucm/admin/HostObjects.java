package com.rsa.ucm.admin;

import com.rsa.common.GUID;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.host.HostStore;
import com.rsa.ucm.ModuleContext;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import javax.sql.DataSource;

/**
 * Identity-store objects and module rows of a test's own, so that tests
 * sharing the context do not depend on each other.
 */
public final class HostObjects {

	static {
		// Builds the shared context when the class loads, so the host store exists before any
		// helper below adds to it.
		ModuleContext.get();
	}

	private HostObjects() {
	}

	/** The message key of a keyed exception, checked or not. */
	public static String key(Exception e) throws Exception {
		// Reflection lets one helper read getMessageKey from any exception class that declares it.
		// A class without it gives NoSuchMethodException.
		return (String) e.getClass().getMethod("getMessageKey").invoke(e);
	}

	public static GUID domain(String id, String parent) throws Exception {
		SecurityDomain d = new SecurityDomain();
		d.setGuid(GUID.parse("ims:" + id));
		d.setName(id);
		// A null parent makes a top-level domain. Otherwise the parent gets the same ims: prefix.
		d.setParent(parent == null ? null : GUID.parse("ims:" + parent));
		HostStore.getInstance().getSecurityDomains().add(d);
		return d.getGuid();
	}

	public static GUID identitySource(String id, String realm) throws Exception {
		IdentitySource s = new IdentitySource();
		s.setGuid(GUID.parse("ims:" + id));
		s.setName(id);
		s.setRealm(GUID.parse("ims:" + realm));
		HostStore.getInstance().getIdentitySources().add(s);
		return s.getGuid();
	}

	public static GUID group(String id, String identitySource, String domain) throws Exception {
		Group g = new Group();
		g.setGuid(GUID.parse("ims:" + id));
		g.setName(id);
		g.setIdentitySource(GUID.parse("ims:" + identitySource));
		g.setSecurityDomain(GUID.parse("ims:" + domain));
		HostStore.getInstance().getGroups().add(g);
		return g.getGuid();
	}

	/** Runs an SQL update, or counts the rows of a SELECT COUNT(*). */
	public static int sql(String statement) throws Exception {
		try (Connection c = ((DataSource) ModuleContext.bean("DataSource")).getConnection(); Statement s = c.createStatement()) {
			// Only text that starts with upper-case SELECT is counted. Anything else runs as an
			// update and returns the number of rows changed.
			if (!statement.startsWith("SELECT")) {
				return s.executeUpdate(statement);
			}
			try (ResultSet rs = s.executeQuery(statement)) {
				// Reads column 1 of the first row. With no row, JDBC's getInt throws SQLException.
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	/** Executes the command as the user and gives it back; an exception is thrown as it is. */
	public static <T extends com.rsa.command.TargetableCommand> T run(String login, final T command) throws Exception {
		ModuleContext.as(login, new PrivilegedExceptionAction() {
			public Object run() throws Exception {
				command.execute();
				return null;
			}
		});
		// The same command comes back, now holding its results, so callers read results through
		// it.
		return command;
	}
}
