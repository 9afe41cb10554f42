// Stand-in for the host's com.rsa.common.search.Filter: a search condition kept as data.
// The identity store matches it against objects; FilterSQL renders it as SQL.
package com.rsa.common.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Filter implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String EMPTY = "EMPTY";
    public static final String EQUAL = "=";
    public static final String GREATER = ">";
    public static final String LESS = "<";
    public static final String LIKE = "LIKE";
    public static final String AND = "AND";
    public static final String OR = "OR";

    private final String operator;
    private final String attribute;
    private final Object value;
    private final Filter[] operands;

    protected Filter(String operator, String attribute, Object value, Filter[] operands) {
        this.operator = operator;
        this.attribute = attribute;
        this.value = value;
        this.operands = operands;
    }

    public static Filter empty() {
        return new Filter(EMPTY, null, null, null);
    }

    public static Filter equal(String attribute, Object value) {
        return new Filter(EQUAL, attribute, value, null);
    }

    public static Filter greater(String attribute, Object value) {
        return new Filter(GREATER, attribute, value, null);
    }

    public static Filter less(String attribute, Object value) {
        return new Filter(LESS, attribute, value, null);
    }

    public static Filter like(String attribute, String pattern) {
        return new Filter(LIKE, attribute, pattern, null);
    }

    public static Filter and(Filter... filters) {
        return combine(AND, filters);
    }

    public static Filter or(Filter... filters) {
        return combine(OR, filters);
    }

    private static Filter combine(String operator, Filter[] filters) {
        List<Filter> kept = new ArrayList<Filter>();
        for (Filter f : filters) {
            if (f != null && !f.checkEmpty()) {
                kept.add(f);
            }
        }
        if (kept.isEmpty()) {
            return empty();
        }
        if (kept.size() == 1) {
            return kept.get(0);
        }
        return new Filter(operator, null, null, kept.toArray(new Filter[kept.size()]));
    }

    public boolean checkEmpty() {
        return EMPTY.equals(operator);
    }

    public String getOperator() {
        return operator;
    }

    public String getAttribute() {
        return attribute;
    }

    public Object getValue() {
        return value;
    }

    public Filter[] getOperands() {
        return operands;
    }

    /** Whether an object whose attributes are given (upper-case names) satisfies the filter. */
    public boolean matches(Map<String, ?> attributes) {
        if (checkEmpty()) {
            return true;
        }
        if (AND.equals(operator) || OR.equals(operator)) {
            for (Filter f : operands) {
                boolean m = f.matches(attributes);
                if (AND.equals(operator) && !m) {
                    return false;
                }
                if (OR.equals(operator) && m) {
                    return true;
                }
            }
            return AND.equals(operator);
        }
        Object actual = attributes.get(attribute.toUpperCase());
        if (actual == null || value == null) {
            return EQUAL.equals(operator) && actual == value;
        }
        if (LIKE.equals(operator)) {
            String regex = value.toString().replace("*", "%").replace("%", ".*");
            return actual.toString().toLowerCase().matches(regex.toLowerCase());
        }
        int c = compare(actual, value);
        return EQUAL.equals(operator) ? c == 0 : GREATER.equals(operator) ? c > 0 : c < 0;
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a.toString().compareToIgnoreCase(b.toString());
    }
}
