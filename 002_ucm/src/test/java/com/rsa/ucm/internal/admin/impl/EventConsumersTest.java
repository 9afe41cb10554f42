/*
 * Checks that the module's handlers remove its own table rows when the host removes or unlinks the
 * matching object. The first test drives host operations from JSON under the system subject and
 * counts the module's rows after each step. The second broadcasts domain-object events and expects
 * a row to go only when both the operation code and the object type match, and only under the
 * system context. Rows are seeded by raw SQL through HostObjects.sql and counted with rows.
 */
package com.rsa.ucm.internal.admin.impl;

import static com.rsa.ucm.admin.HostObjects.sql;
import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rsa.common.GUID;
import com.rsa.ims.host.HostOperations;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.publisher.Publisher;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.ModuleContext;
import com.rsa.ucm.admin.HostObjects;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import java.security.PrivilegedExceptionAction;
import org.junit.Test;

public class EventConsumersTest {

	/**
	 * Parses the JSON text with a fresh Jackson ObjectMapper and runs the named host operation as
	 * the system subject, so the handlers never run as an end user.
	 */
	private static void operation(String name, String input) throws Exception {
		HostOperations.run(name, new ObjectMapper().readTree(input), SecurityContext.getSystemSubject());
	}

	/**
	 * Counts the rows whose column equals the id, by pasting both into the SQL text; a result of 0
	 * means the handler removed them.
	 */
	private static int rows(String table, String column, String id) throws Exception {
		return sql("SELECT COUNT(*) FROM " + table + " WHERE " + column + " = '" + id + "'");
	}

	@Test
	public void hostDeletionsRemoveTheModuleRows() throws Exception {
		HostObjects.domain("realm-c", null);
		HostObjects.domain("sd-c", "realm-c");
		HostObjects.identitySource("is-c1", "realm-c");
		HostObjects.identitySource("is-c2", "realm-c");
		HostObjects.group("grp-c", "is-c1", "sd-c");
		// Each host object gets a module row by hand so the handlers have something to remove;
		// is-c1 also gets an attribute row, which only the realm deletion below is expected to
		// clear.
		sql("INSERT INTO UCM_SEC_DOMAIN (SEC_DOMAIN_ID, TOPLEVEL_ID, AVAILABLE_STATUS, DISPLAY_NAME) VALUES ('sd-c', 'realm-c', '1', 'C')");
		sql("INSERT INTO UCM_IDENTITY_SOURCE (IDENTITY_SOURCE_ID, REALM_ID, AVAILABLE_STATUS, DISPLAY_NAME) VALUES ('is-c1', 'realm-c', '1', 'C1'), ('is-c2', 'realm-c', '1', 'C2')");
		sql("INSERT INTO UCM_GROUP (GROUP_ID, SEC_DOMAIN_ID, IDENTITY_SRC_ID, AVAILABLE_STATUS, DISPLAY_NAME, IS_DEFAULT) VALUES ('grp-c', 'sd-c', 'is-c1', '1', 'G', '0')");
		sql("INSERT INTO UCM_PRINCIPAL_ATT (ATTRIBUTE_ID, IDENTITY_SRC_ID, MAKE_FIELD, UPDATE_FIELD, SHIPPING_FLAG) VALUES ('att-email', 'is-c1', 2, 1, '0')");

		operation("deleteGroup", "{\"guid\": \"ims:grp-c\"}");
		assertEquals(0, rows("UCM_GROUP", "GROUP_ID", "grp-c"));
		operation("deleteSecurityDomain", "{\"guid\": \"ims:sd-c\"}");
		assertEquals(0, rows("UCM_SEC_DOMAIN", "SEC_DOMAIN_ID", "sd-c"));
		UCMConfiguration config = (UCMConfiguration) ModuleContext.bean("UCMConfiguration");
		// Before the unlink the module reports is-c2 with an active status of 1.
		assertEquals("1", config.lookupUCMIdentitySource(GUID.parse("ims:is-c2")).getActiveStatus());
		operation("unlinkIdentitySource", "{\"realm\": \"ims:realm-c\", \"identitySource\": \"ims:is-c2\"}");
		assertEquals(0, rows("UCM_IDENTITY_SOURCE", "IDENTITY_SOURCE_ID", "is-c2"));
		assertEquals("0", config.lookupUCMIdentitySource(GUID.parse("ims:is-c2")).getActiveStatus()); // not the one looked up before
		// Unlinking is-c2 leaves its sibling is-c1 in place, which lets the realm deletion prove
		// it removes the remaining sources and their attribute rows.
		assertEquals(1, rows("UCM_IDENTITY_SOURCE", "IDENTITY_SOURCE_ID", "is-c1"));
		operation("deleteRealm", "{\"guid\": \"ims:realm-c\"}");
		assertEquals(0, rows("UCM_IDENTITY_SOURCE", "IDENTITY_SOURCE_ID", "is-c1"));
		assertEquals(0, rows("UCM_PRINCIPAL_ATT", "IDENTITY_SRC_ID", "is-c1"));

		// An identity source in the system realm is removed on its own through
		// deleteIdentitySource rather than through a realm deletion.
		HostObjects.identitySource("is-c3", "realm-system");
		sql("INSERT INTO UCM_IDENTITY_SOURCE (IDENTITY_SOURCE_ID, REALM_ID, AVAILABLE_STATUS, DISPLAY_NAME) VALUES ('is-c3', 'realm-system', '1', 'C3')");
		operation("deleteIdentitySource", "{\"guid\": \"ims:is-c3\"}");
		assertEquals(0, rows("UCM_IDENTITY_SOURCE", "IDENTITY_SOURCE_ID", "is-c3"));
	}

	@Test
	public void consumersActOnTheirOperationAndObjectOnlyAndAsTheSystem() throws Exception {
		final Publisher publisher = (Publisher) ModuleContext.bean("Publisher");
		sql("INSERT INTO UCM_GROUP (GROUP_ID, SEC_DOMAIN_ID, IDENTITY_SRC_ID, AVAILABLE_STATUS, DISPLAY_NAME, IS_DEFAULT) VALUES ('grp-f', 'sd-f', 'is-f', '1', 'F', '0')");
		sql("INSERT INTO UCM_PRINCIPAL_ATT (ATTRIBUTE_ID, IDENTITY_SRC_ID, MAKE_FIELD, UPDATE_FIELD, SHIPPING_FLAG) VALUES ('att-f', 'is-f', 4, 1, '0')");
		publisher.broadcast(new DomainObjectEvent((byte) 12, "Group", "grp-f", 0));
		// This event carries the group's id but another object type, and the group row survives
		// it, so the consumers match on type and not on id alone.
		publisher.broadcast(new DomainObjectEvent((byte) 11, "SecurityDomain", "grp-f", 0));
		publisher.broadcast(new DomainObjectEvent((byte) 12, "AttributeDefinition", "att-f", 0));
		assertEquals(1, rows("UCM_GROUP", "GROUP_ID", "grp-f"));
		assertEquals(1, rows("UCM_PRINCIPAL_ATT", "ATTRIBUTE_ID", "att-f"));

		// outside the system context the deletion is refused, and the consumer swallows the refusal
		final UCMGroupDeleteEventConsumer consumer = (UCMGroupDeleteEventConsumer) ModuleContext.bean("UCMGroupDeleteEventConsumer");
		ModuleContext.as("jdoe", new PrivilegedExceptionAction() {
			public Object run() throws Exception {
				consumer.consume(new DomainObjectEvent((byte) 11, "Group", "grp-f", 0));
				return null;
			}
		});
		// The row count is still 1, so the later broadcast is what removes it.
		assertEquals(1, rows("UCM_GROUP", "GROUP_ID", "grp-f"));

		// The type is written in capitals here and still removes the row, so the test expects type
		// names to be compared without regard to case.
		publisher.broadcast(new DomainObjectEvent((byte) 11, "GROUP", "grp-f", 0));
		publisher.broadcast(new DomainObjectEvent((byte) 11, "AttributeDefinition", "att-f", 0));
		assertEquals(0, rows("UCM_GROUP", "GROUP_ID", "grp-f"));
		assertEquals(0, rows("UCM_PRINCIPAL_ATT", "ATTRIBUTE_ID", "att-f"));
	}
}
