// The start: stands in for the host server that loads the module and for its consoles that run the module's
// commands. It creates the module's database and one Spring context from the host's and the module's bean files
// (the licence bean file always among them), then runs the commands of a file (or standard input), one JSON object
// a line: {"command": class, "login": user (the super administrator by default), "input": {property: value}}.
// A line may instead name a host operation: {"operation": name, "login": user, "input": {...}} (see HostOperations).
// For each it prints one JSON line: the command's result properties, or the exception's class, message and key.
package com.rsa.ims.host;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.rsa.command.TargetableCommand;
import com.rsa.common.LocalizableException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Principal;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.security.PrivilegedExceptionAction;
import javax.security.auth.Subject;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Start {
    public static final String[] BEAN_FILES = { "host-beans.xml", "ucm-beans.xml", "ucm-license-beans.xml" };
    public static final String DEFAULT_LOGIN = "admin";

    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .registerModule(new SimpleModule().addDeserializer(TargetableCommand.class, new CommandInput())
                    .addDeserializer(Filter.class, new FilterInput()));

    /** A search filter: {"operator": "=", "attribute": "STATUS", "value": 1}, or "AND"/"OR" with "operands": [...]. */
    static class FilterInput extends JsonDeserializer<Filter> {
        public Filter deserialize(JsonParser parser, DeserializationContext context) throws IOException {
            return filter(parser.readValueAsTree());
        }

        static Filter filter(JsonNode n) throws IOException {
            String op = n.path("operator").asText(Filter.EMPTY);
            Object value = n.path("value").isNumber() ? (Object) n.path("value").numberValue() : n.path("value").asText(null);
            Filter[] operands = new Filter[n.path("operands").size()];
            for (int i = 0; i < operands.length; i++) {
                operands[i] = filter(n.path("operands").get(i));
            }
            switch (op) {
            case Filter.EQUAL: return Filter.equal(n.path("attribute").asText(), value);
            case Filter.GREATER: return Filter.greater(n.path("attribute").asText(), value);
            case Filter.LESS: return Filter.less(n.path("attribute").asText(), value);
            case Filter.LIKE: return Filter.like(n.path("attribute").asText(), (String) value);
            case Filter.AND: return Filter.and(operands);
            case Filter.OR: return Filter.or(operands);
            default: return Filter.empty();
            }
        }
    }

    /** A command given as a property of another (e.g. the command a ProxyCommand runs): {"command": class, "input": {...}}. */
    static class CommandInput extends JsonDeserializer<TargetableCommand> {
        public TargetableCommand deserialize(JsonParser parser, DeserializationContext context) throws IOException {
            JsonNode node = parser.readValueAsTree();
            try {
                TargetableCommand command = newCommand(node.path("command").asText());
                return node.has("input") ? MAPPER.readerForUpdating(command).readValue(node.path("input")) : command;
            } catch (LocalizableException e) {
                throw new IOException(e.getMessage(), e);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(BEAN_FILES);
        try (Reader in = args.length > 0 ? new FileReader(args[0]) : new InputStreamReader(System.in)) {
            run(new BufferedReader(in), System.out);
        } finally {
            context.close();
        }
    }

    static void run(BufferedReader in, PrintStream out) throws Exception {
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            JsonNode result;
            try {
                result = runLine(MAPPER.readTree(line));
            } catch (JsonProcessingException e) {
                result = MAPPER.createObjectNode().put("exception", e.getClass().getName())
                        .put("message", "A line is one JSON object: " + e.getOriginalMessage()).put("messageKey", "INVALID_INPUT_LINE");
            }
            out.println(MAPPER.writeValueAsString(result));
        }
    }

    /** Runs one input line and gives what is printed for it. */
    public static JsonNode runLine(final JsonNode line) {
        ObjectNode result = MAPPER.createObjectNode();
        try {
            Subject subject = subjectOf(line.path("login").asText(DEFAULT_LOGIN));
            if (line.has("command")) {
                result.put("command", line.path("command").asText());
                final TargetableCommand command = newCommand(line.path("command").asText());
                if (line.has("input")) {
                    MAPPER.readerForUpdating(command).readValue(line.path("input"));
                }
                SecurityContext.doAs(subject, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        command.execute();
                        return null;
                    }
                });
                result.set("result", MAPPER.valueToTree(command));
            } else if (line.has("operation")) {
                result.put("operation", line.path("operation").asText());
                Object outcome = HostOperations.run(line.path("operation").asText(), line.path("input"), subject);
                result.set("result", MAPPER.valueToTree(outcome));
            } else {
                throw new LocalizableException("A line names a command or an operation", "INVALID_INPUT_LINE", null);
            }
        } catch (Throwable e) {
            while (e instanceof InvocationTargetException && e.getCause() != null) {
                e = e.getCause();
            }
            result.put("exception", e.getClass().getName());
            result.put("message", e.getMessage());
            result.put("messageKey", messageKey(e));
        }
        return result;
    }

    static TargetableCommand newCommand(String name) throws LocalizableException {
        try {
            return (TargetableCommand) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new LocalizableException("Unknown command: " + name, "UNKNOWN_COMMAND", new Object[] { name });
        }
    }

    static Subject subjectOf(String login) throws LocalizableException {
        if (SecurityContext.ANONYMOUS_USER.equals(login)) {
            return SecurityContext.getAnonymousSubject();
        }
        Principal p = HostStore.getInstance().findPrincipalByUserID(login);
        if (p == null) {
            throw new LocalizableException("Unknown login: " + login, "PRINCIPAL_NOT_FOUND", new Object[] { login });
        }
        return SecurityContext.getSubject(new RSAPrincipal(p.getUserID(), p.getGuid(), null, null));
    }

    static String messageKey(Throwable e) {
        try {
            return (String) e.getClass().getMethod("getMessageKey").invoke(e);
        } catch (Exception none) {
            return null;
        }
    }
}
