/*
 * JUnit tests that run the module's admin commands through HostObjects.run. They run either as
 * "admin", where the tests expect success, or as "jdoe", where they expect a refusal with
 * INSUFFICIENT_PRIVILEGE. Results are checked through the commands' getters and also directly in
 * the database or in host services. Each test makes its own host objects through HostObjects, so
 * tests that share the one ModuleContext do not depend on each other. The configuration test
 * writes the old value back at the end, and the security domain test deletes its row only if the
 * row was absent before.
 */
package com.rsa.ucm.admin;

import static com.rsa.ucm.admin.HostObjects.run;
import static com.rsa.ucm.admin.HostObjects.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.rsa.authn.config.AuthenticationConfigDTO;
import com.rsa.common.NameValuePair;
import com.rsa.command.TargetableCommand;
import com.rsa.ims.configuration.ConfigurationChangeEvent;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.Event;
import com.rsa.ims.messaging.consumer.EventConsumer;
import com.rsa.ims.messaging.publisher.Publisher;
import com.rsa.ucm.ModuleContext;
import com.rsa.ucm.admin.data.UCMAttributeDefinitionDTO;
import com.rsa.ucm.admin.data.UCMGroupDTO;
import com.rsa.ucm.admin.data.UCMIdentitySourceDTO;
import com.rsa.ucm.admin.data.UCMSecurityDomainDTO;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.springframework.context.ApplicationListener;

public class AdminCommandsTest {

	/**
	 * Passes only if running the command as login throws an exception whose getMessageKey equals
	 * key. The fail call sits inside the try, but its AssertionError is an Error rather than an
	 * Exception, so it escapes the catch and fails the test.
	 */
	private static void refused(String login, TargetableCommand command, String key) throws Exception {
		try {
			run(login, command);
			fail("refused: " + key);
		} catch (Exception e) {
			assertEquals(key, HostObjects.key(e));
		}
	}

	@Test
	public void configurationIsWrittenBySuperAdministratorOnly() throws Exception {
		// Collects the ConfigurationChangeEvents that the context publishes, so that the test can
		// assert exactly one followed the update.
		final List<ConfigurationChangeEvent> events = new ArrayList<ConfigurationChangeEvent>();
		ModuleContext.get().addApplicationListener(new ApplicationListener<ConfigurationChangeEvent>() {
			public void onApplicationEvent(ConfigurationChangeEvent event) {
				events.add(event);
			}
		});
		GetUCMConfigurationCommand get = new GetUCMConfigurationCommand();
		get.setSection("ucm");
		String before = (String) run("admin", get).getConfigData().get("ucm.notify.superAdmin");
		// Flips the current value so that the update is always a real change, whatever an earlier
		// run left: "yes" gives "no", and anything else, null included, gives "yes".
		String after = "yes".equals(before) ? "no" : "yes";
		UpdateUCMConfigurationCommand update = new UpdateUCMConfigurationCommand();
		update.setConfigData(new NameValuePair[] { new NameValuePair("ucm.notify.superAdmin", after) });
		run("admin", update);
		// The narrower section must return exactly the one updated key, as a singleton map.
		get.setSection("ucm.notify.super");
		assertEquals(Collections.singletonMap("ucm.notify.superAdmin", after), run("admin", get).getConfigData());
		// Checks that the value also reached the host's ConfigurationService, not only the
		// module's own read path.
		Map host = (Map) ((ConfigurationService) ModuleContext.bean("ConfigurationService")).getConfiguration(null, "ucm.notify.superAdmin");
		assertEquals(after, host.get("ucm.notify.superAdmin"));
		assertEquals(1, events.size());

		// jdoe is refused while the valid update is still set. The next calls then probe an
		// unknown key and an unknown section, each with its own message key.
		refused("jdoe", update, "INSUFFICIENT_PRIVILEGE");
		update.setConfigData(new NameValuePair[] { new NameValuePair("ucm.no.such.key", "1") });
		refused("admin", update, "INVALID_CONFIGURATION_VALUE");
		get.setSection("ucm.no.such");
		refused("admin", get, "CONFIGURATION_DATA_NOT_FOUND");
		// Writes the original value back, so that other tests and later runs see the configuration
		// as it was.
		update.setConfigData(new NameValuePair[] { new NameValuePair("ucm.notify.superAdmin", before) });
		run("admin", update);
	}

	@Test
	public void groupsOfAnIdentitySource() throws Exception {
		// Creates the identity source and the group in the host store. The commands below name
		// them with the "ims:" prefix, as in "ims:grp-t".
		HostObjects.identitySource("is-grp", "realm-system");
		HostObjects.group("grp-t", "is-grp", "sd-sales");
		UCMGroupDTO dto = new UCMGroupDTO();
		dto.setGroupID("ims:grp-t");
		dto.setGroupFriendlyName("Test group");
		dto.setSecurityDomainID("ims:sd-sales");
		dto.setIdentitySourceID("ims:is-grp");
		dto.setDefaultGroup("0");
		dto.setOperation(1);
		UpdateUCMGroupsCommand update = new UpdateUCMGroupsCommand();
		update.setGroups(new UCMGroupDTO[] { dto });
		update.setComponentDisplayName("Groups");
		// jdoe is refused before admin stores the group, so the reads below see admin's write.
		refused("jdoe", update, "INSUFFICIENT_PRIVILEGE");
		run("admin", update);

		GetUCMGroupsCommand get = new GetUCMGroupsCommand();
		get.setIdentitySource("ims:is-grp");
		run("admin", get);
		// Exactly one group is expected, because "is-grp" is created only in this test. The
		// display name given on the update comes back on the get.
		assertEquals(1, get.getGroups().length);
		assertEquals("grp-t", get.getGroups()[0].getGroupName());
		assertEquals("Test group", get.getGroups()[0].getGroupFriendlyName());
		assertEquals("Groups", get.getComponentDisplayName());

		GetGroupFriendlyNameCommand names = new GetGroupFriendlyNameCommand();
		names.setIdentitySource("ims:is-grp");
		// Asks for one stored group and one unknown group; the test expects only the known one
		// back, so the result array has length 1.
		names.setGroupIds(new String[] { "grp-t", "grp-none" });
		assertEquals("Test group", NameValuePair.toMap(run("admin", names).getGroupData()).get("grp-t"));
		assertEquals(1, names.getGroupData().length);

		// A get with no identity source set is refused with IDENTITY_SOURCE_NOT_FOUND.
		refused("admin", new GetUCMGroupsCommand(), "IDENTITY_SOURCE_NOT_FOUND");
	}

	@Test
	public void identitySourcesOfARealm() throws Exception {
		// A realm of this test's own, with no parent, so that the listing below covers just the
		// one source.
		HostObjects.domain("realm-i", null);
		HostObjects.identitySource("is-i1", "realm-i");
		UCMIdentitySourceDTO dto = new UCMIdentitySourceDTO();
		dto.setIdentitySourceID("ims:is-i1");
		dto.setIdentitySourceFriendlyName("First");
		UpdateUCMIdentitySourcesCommand update = new UpdateUCMIdentitySourcesCommand();
		update.setRealmID("ims:realm-i");
		update.setComponentDisplayName("Identity Sources");
		update.setIdentitySources(new UCMIdentitySourceDTO[] { dto });
		run("admin", update);

		GetUCMIdentitySourcesCommand get = new GetUCMIdentitySourcesCommand();
		get.setSecurityDomain("ims:realm-i");
		assertEquals("is-i1", run("admin", get).getIdentitySources()[0].getIdentitySourceName());
		LookupUCMIdentitySourceCommand lookup = new LookupUCMIdentitySourceCommand();
		lookup.setIdentitySourceID("ims:is-i1");
		assertEquals("First", run("admin", lookup).getIdentitySource().getIdentitySourceFriendlyName());
		// A lookup of an id the host store does not hold is expected not to throw, but to return a
		// source whose active status is "0".
		lookup.setIdentitySourceID("ims:is-gone");
		assertEquals("0", run("admin", lookup).getIdentitySource().getActiveStatus()); // one the host no longer holds

		// Updating the realm with an empty array leaves no saved sources, so the next get returns
		// none.
		update.setIdentitySources(new UCMIdentitySourceDTO[0]);
		run("admin", update);
		assertEquals(0, run("admin", get).getIdentitySources().length);
	}

	@Test
	public void securityDomainsWithTheirPolicies() throws Exception {
		// Records whether the sd-sales row existed before the update. The finally block deletes it
		// only when this test added it, leaving a row that was already there in place.
		boolean had = sql("SELECT COUNT(*) FROM UCM_SEC_DOMAIN WHERE SEC_DOMAIN_ID = 'sd-sales'") > 0;
		UCMSecurityDomainDTO dto = new UCMSecurityDomainDTO();
		dto.setSecurityDomainID("ims:sd-sales");
		dto.setSecurityDomainFriendlyName("Sales team");
		dto.setRealmID("ims:realm-system");
		UpdateUCMSecurityDomainsCommand update = new UpdateUCMSecurityDomainsCommand();
		update.setRealmID("ims:realm-system");
		update.setComponentDisplayName("Security Domains");
		update.setSecurityDomains(new UCMSecurityDomainDTO[] { dto });
		try {
			run("admin", update);
			GetUCMSecurityDomainsCommand get = new GetUCMSecurityDomainsCommand();
			get.setRealmID("ims:realm-system");
			UCMSecurityDomainDTO sales = run("admin", get).getSecurityDomains()[0];
			assertEquals("Sales team", sales.getSecurityDomainFriendlyName());
			// The domain's first policy is expected to be the password policy, with guid
			// "ims:policy-password".
			assertEquals("PASSWORD", sales.getPolicies()[0].getPolicyType());
			assertEquals("ims:policy-password", sales.getPolicies()[0].getGuid());
			assertEquals("Security Domains", get.getComponentDisplayName());
		} finally {
			if (!had) {
				sql("DELETE FROM UCM_SEC_DOMAIN WHERE SEC_DOMAIN_ID = 'sd-sales'");
			}
		}
	}

	@Test
	public void attributeSettingsAreAddedOnReadAndSaved() throws Exception {
		HostObjects.identitySource("is-att", "realm-system");
		GetUCMAttributeDefinitionsCommand get = new GetUCMAttributeDefinitionsCommand();
		get.setIdentitySourceID("ims:is-att");
		UCMAttributeDefinitionDTO[] read = run("admin", get).getAttributeDefinitions();
		// the five core attributes and the password confirmation, stored on first read
		assertEquals(6, read.length);
		// The database count confirms that the read itself inserted six rows for "is-att".
		assertEquals(6, sql("SELECT COUNT(*) FROM UCM_PRINCIPAL_ATT WHERE IDENTITY_SRC_ID = 'is-att'"));
		UCMAttributeDefinitionDTO email = null;
		// Keeps the definition named EMAIL. If none has that name, email stays null and the next
		// line throws a NullPointerException.
		for (UCMAttributeDefinitionDTO a : read) {
			email = "EMAIL".equals(a.getAttributeName()) ? a : email;
		}
		assertEquals("REQUIRED", email.getMakeFieldTypeValue());
		// The field type id set here is checked below as MAKE_FIELD = 4 in the stored row for
		// att-email.
		email.setMakeFieldTypeID(4);
		email.setDescription("Mail");
		UpdateUCMAttributeDefinitionsCommand update = new UpdateUCMAttributeDefinitionsCommand();
		update.setAttributeDefinitions(new UCMAttributeDefinitionDTO[] { email });
		// jdoe is refused before admin saves, so the final count reflects admin's write.
		refused("jdoe", update, "INSUFFICIENT_PRIVILEGE");
		run("admin", update);
		assertEquals(1, sql("SELECT COUNT(*) FROM UCM_PRINCIPAL_ATT WHERE IDENTITY_SRC_ID = 'is-att' AND ATTRIBUTE_ID = 'att-email' AND MAKE_FIELD = 4"));
	}

	@Test
	public void shippingAttributesOfARealm() throws Exception {
		HostObjects.domain("realm-sh", null);
		HostObjects.identitySource("is-sh", "realm-sh");
		GetUCMShippingAttributeDefinitionsCommand get = new GetUCMShippingAttributeDefinitionsCommand();
		get.setSecurityDomainGuid("ims:realm-sh");
		get.setIncludeCore(true);
		UCMAttributeDefinitionDTO email = null;
		for (UCMAttributeDefinitionDTO a : run("admin", get).getAttributeDefinitions()) {
			email = "EMAIL".equals(a.getAttributeName()) ? a : email;
		}
		// EMAIL starts with includeShipping "0". Setting it to "1" and saving with realmLevel
		// false must leave exactly one row of "is-sh" with SHIPPING_FLAG "1".
		assertEquals("0", email.getIncludeShipping());
		email.setIncludeShipping("1");
		UpdateUCMShippingAttributeDefinitionsCommand update = new UpdateUCMShippingAttributeDefinitionsCommand();
		update.setAttributeDefinitions(new UCMAttributeDefinitionDTO[] { email });
		update.setRealmLevel(false);
		run("admin", update);
		assertEquals(1, sql("SELECT COUNT(*) FROM UCM_PRINCIPAL_ATT WHERE IDENTITY_SRC_ID = 'is-sh' AND SHIPPING_FLAG = '1'"));
	}

	@Test
	public void consolePolicyIsUpdatedAndPublished() throws Exception {
		// Subscribes a consumer to the host Publisher to capture the event that the update
		// publishes.
		final List<Event> events = new ArrayList<Event>();
		((Publisher) ModuleContext.bean("Publisher")).subscribe(Collections.<EventConsumer>singletonList(new EventConsumer() {
			public void consume(Event event) {
				events.add(event);
			}
		}));
		AuthenticationConfigDTO dto = new AuthenticationConfigDTO();
		dto.setConsolePolicyGuid("ims:policy-console");
		dto.setConsolePolicyExpression("PASSWORD OR SECURID");
		UpdateUCMAuthenticationConfigCommand update = new UpdateUCMAuthenticationConfigCommand();
		update.setAuthenticationConfig(dto);
		run("admin", update);
		LookupUCMAuthenticationConfigCommand lookup = new LookupUCMAuthenticationConfigCommand();
		lookup.setGuid("ims:policy-console");
		assertEquals("PASSWORD OR SECURID", run("admin", lookup).getAuthenticationConfig().getConsolePolicyExpression());
		assertEquals(true, lookup.getAuthenticationConfig().isLdapProxyMethodEnabled());
		// The first captured event must be a DomainObjectEvent with operation type 12 and the
		// policy's guid without its "ims:" prefix.
		DomainObjectEvent published = (DomainObjectEvent) events.get(0);
		assertEquals(12, published.getOperationType());
		assertEquals("policy-console", published.getGUID());

		// A blank expression is refused. With the SecurID proxy flag also set on the same DTO, the
		// key changes to AUTHN_SECURID_PROXY_MISCONFIGURED, so that check runs before the
		// expression check.
		dto.setConsolePolicyExpression(" ");
		refused("admin", update, "AUTHN_POLICY_EXPRESSION_REQUIRED");
		dto.setSecurIdProxyMethodEnabled(true);
		refused("admin", update, "AUTHN_SECURID_PROXY_MISCONFIGURED");
	}
}
