// Stand-in for the host's com.rsa.security.SecurityContext: the subject each thread runs as.
package com.rsa.security;

import com.rsa.ims.common.IMSGUID;
import java.security.Principal;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import javax.security.auth.Subject;

public final class SecurityContext {
    public static final String SYSTEM_USER = "system";
    public static final String ANONYMOUS_USER = "anonymous";

    private static final Subject SYSTEM = getSubject(new RSAPrincipal(SYSTEM_USER, new IMSGUID(SYSTEM_USER), null, null));
    private static final Subject ANONYMOUS = getSubject(new RSAPrincipal(ANONYMOUS_USER, new IMSGUID(ANONYMOUS_USER), null, null));

    private static final ThreadLocal<Deque<Subject>> SUBJECTS = new ThreadLocal<Deque<Subject>>() {
        protected Deque<Subject> initialValue() {
            return new ArrayDeque<Subject>();
        }
    };

    private SecurityContext() {
    }

    public static Subject getSubject(RSAPrincipal principal) {
        return new Subject(true, Collections.singleton(principal), Collections.emptySet(), Collections.emptySet());
    }

    public static Subject getSystemSubject() {
        return SYSTEM;
    }

    public static Subject getAnonymousSubject() {
        return ANONYMOUS;
    }

    public static Subject getCurrentSubject() {
        Subject s = SUBJECTS.get().peek();
        return s == null ? ANONYMOUS : s;
    }

    public static Principal getCurrentPrincipal() {
        return getCurrentSubject().getPrincipals().iterator().next();
    }

    public static boolean isAnonymous(Principal principal) {
        return principal == null || ANONYMOUS_USER.equals(principal.getName());
    }

    public static boolean isSystem(Subject subject) {
        return subject != null && subject.getPrincipals().contains(SYSTEM.getPrincipals().iterator().next());
    }

    /** Runs the action as the subject; the action's own exception is thrown as it is. */
    public static Object doAs(Subject subject, PrivilegedExceptionAction action) throws Exception {
        Deque<Subject> stack = SUBJECTS.get();
        stack.push(subject);
        try {
            return action.run();
        } finally {
            stack.pop();
        }
    }

    public static Object doAsSystem(PrivilegedExceptionAction action) throws Exception {
        return doAs(SYSTEM, action);
    }
}
