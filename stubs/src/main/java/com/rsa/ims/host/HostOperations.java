// The host's own operations that a line of the start's input may name, as the host's console or scheduler
// would run them (deleting host objects, running a batch job, ...). Each runs as the line's login.
package com.rsa.ims.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticator;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.LocalizableException;
import com.rsa.common.search.Filter;
import com.rsa.ims.common.IMSGUID;
import java.util.Arrays;
import com.rsa.ims.admin.AdminRole;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.reportframework.ReportBase;
import com.rsa.reportframework.common.ReportDTO;
import com.rsa.reportframework.common.TimePeriod;
import com.rsa.security.SecurityContext;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.security.auth.Subject;
import javax.sql.DataSource;
import org.springframework.jdbc.core.JdbcTemplate;

public final class HostOperations {
    private HostOperations() {
    }

    public static Object run(final String name, final JsonNode input, Subject subject) throws Exception {
        return SecurityContext.doAs(subject, new PrivilegedExceptionAction() {
            public Object run() throws Exception {
                switch (name) {
                case "deletePrincipal":
                    return deletePrincipal(input);
                case "addRealm":
                    return addRealm(input);
                case "tokens":
                    return tokens(input);
                case "principal":
                    return principal(input);
                case "deleteGroup":
                    return deleteGroup(GUID.parse(input.path("guid").asText()));
                case "deleteIdentitySource":
                    return deleteIdentitySource(GUID.parse(input.path("guid").asText()));
                case "deleteSecurityDomain":
                case "deleteRealm":
                    return deleteSecurityDomain(GUID.parse(input.path("guid").asText()));
                case "deleteAttributeDefinition":
                    return deleteAttributeDefinition(GUID.parse(input.path("guid").asText()));
                case "unlinkIdentitySource":
                    return unlinkIdentitySource(GUID.parse(input.path("realm").asText()), GUID.parse(input.path("identitySource").asText()));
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

    /** input: {"guid": "ims:<user id>"}; the identity store deletes the user. */
    static Object deletePrincipal(JsonNode input) throws Exception {
        ((PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration")).delete(new IMSGUID(GUID.parse(input.path("guid").asText()).getId()));
        return "deleted";
    }

    /** input: {"name": ..., "identitySources": ["ims:<id>", ...]}; gives the new realm's GUID and the names of its roles. */
    static Object addRealm(JsonNode input) throws Exception {
        SecurityDomainAdministration admin = (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");
        GUID realm = admin.addRealm(input.path("name").asText(), Arrays.asList(HostStore.guids(input.path("identitySources"))));
        List<String> roles = new ArrayList<String>();
        for (AdminRole r : ((AdminRoleAdministration) ComponentUtils.getBean("AdminRoleAdministration")).search(realm, Filter.empty(), Integer.MAX_VALUE)) {
            roles.add(r.getName());
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("realm", realm.getTypedGuid());
        m.put("roles", roles);
        return m;
    }

    /** The tokens of a user (input: principal), as the token administration holds them. */
    static Object tokens(JsonNode input) throws Exception {
        TokenAdministration admin = (TokenAdministration) ComponentUtils.getBean("TokenAdministration");
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Token t : admin.lookupPrincipal(GUID.parse(input.path("principal").asText()))) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("serialNumber", t.getSerialNumber());
            m.put("enabled", t.isEnabled());
            m.put("pinSet", t.isPinSet());
            m.put("newPinMode", t.isNewPinMode());
            m.put("badTokenCodeCount", t.getBadTokenCodeCount());
            m.put("nextTokenCodeMode", t.isNextTokenCodeMode());
            m.put("lost", t.isTokenLost());
            m.put("lostMode", t.getLostMode());
            m.put("emergencyCode", t.getTemporaryFixedTokencode() != null || t.getOneTimeTokencodes() != null);
            m.put("emergencyAccessUntil", t.getEaExpiration() == null ? null : t.getEaExpiration().toString());
            result.add(m);
        }
        return result;
    }

    /** A user's account state and on-demand tokencode settings, if the user has them (input: principal). */
    static Object principal(JsonNode input) throws Exception {
        Principal p = ((PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration")).lookup(GUID.parse(input.path("principal").asText()));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userID", p.getUserID());
        m.put("enabled", p.isEnabled());
        m.put("lockoutFlag", p.isLockoutFlag());
        try {
            SMSAuthenticator a = ((SMSAuthenticatorAdministration) ComponentUtils.getBean("SMSAuthenticatorAdministration")).lookupSMSAuthenticator(p.getGuid());
            Map<String, Object> onDemand = new LinkedHashMap<String, Object>();
            onDemand.put("deliveryMechanism", a.getDeliveryMechanism());
            onDemand.put("smsDestination", a.getSMSDestination().getValue());
            onDemand.put("smtpDestination", a.getSMTPDestination().getValue());
            onDemand.put("pinSet", a.isPinSet());
            m.put("onDemandTokencode", onDemand);
        } catch (DataNotFoundException none) {
            m.put("onDemandTokencode", null);
        }
        return m;
    }

    /** The identity store deletes the group and publishes the deletion (so do the operations below). */
    static String deleteGroup(GUID group) throws Exception {
        ((GroupAdministration) ComponentUtils.getBean("GroupAdministration")).delete(group);
        return "deleted " + group.getTypedGuid();
    }

    static String deleteIdentitySource(GUID identitySource) throws Exception {
        ((IdentitySourceAdministration) ComponentUtils.getBean("IdentitySourceAdministration")).delete(identitySource);
        return "deleted " + identitySource.getTypedGuid();
    }

    /** A security domain, or a realm (a domain without parent). */
    static String deleteSecurityDomain(GUID domain) throws Exception {
        ((SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration")).delete(domain);
        return "deleted " + domain.getTypedGuid();
    }

    static String deleteAttributeDefinition(GUID attribute) throws Exception {
        ((AttributeDefinitionAdministration) ComponentUtils.getBean("AttributeDefinitionAdministration")).delete(attribute);
        return "deleted " + attribute.getTypedGuid();
    }

    static String unlinkIdentitySource(GUID realm, GUID identitySource) throws Exception {
        ((SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration")).unlinkIdentitySource(realm, identitySource);
        return "unlinked " + identitySource.getTypedGuid() + " from " + realm.getTypedGuid();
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
