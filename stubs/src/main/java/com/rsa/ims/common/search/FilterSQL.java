// Stand-in for the host's com.rsa.ims.common.search.FilterSQL: a Filter rendered as an SQL condition, every value
// written as an SQL literal (strings quoted, numbers and booleans plain, dates as TIMESTAMP '...'), so that callers
// may append their own '?' parameters or concatenate the text.
package com.rsa.ims.common.search;

import com.rsa.common.search.Filter;
import com.rsa.ims.common.TimestampHelper;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class FilterSQL {
    private final Filter filter;

    public FilterSQL(Filter filter) {
        this.filter = filter;
    }

    /** The table and its aliases are not needed: the callers select from that one table without alias. */
    public FilterSQL(Filter filter, String table, Map aliases) {
        this(filter);
    }

    public PreparedStatement toPreparedStatement(Connection connection, String select) throws SQLException {
        return connection.prepareStatement(filter.checkEmpty() ? select : select + " WHERE " + condition(filter));
    }

    public PreparedStatement toPreparedStatement(Connection connection, String select, String more) throws SQLException {
        return connection.prepareStatement(select + " WHERE " + (filter.checkEmpty() ? "1=1" : condition(filter)) + more);
    }

    /** " WHERE <condition> ", as the callers cut and concatenate it. */
    public String toString() {
        return " WHERE " + condition(filter) + " ";
    }

    static String condition(Filter f) {
        String op = f.getOperator();
        if (Filter.AND.equals(op) || Filter.OR.equals(op)) {
            StringBuilder sb = new StringBuilder("(");
            for (Filter operand : f.getOperands()) {
                sb.append(sb.length() > 1 ? " " + op + " " : "").append(condition(operand));
            }
            return sb.append(")").toString();
        }
        String column = f.getAttribute().toUpperCase();
        if (Filter.EQUAL.equals(op) && f.getValue() == null) {
            return "(" + column + " IS NULL)";
        }
        if (Filter.LIKE.equals(op)) {
            return "(" + column + " LIKE " + literal(f.getValue().toString().replace('*', '%')) + ")";
        }
        return "(" + column + " " + op + " " + literal(f.getValue()) + ")";
    }

    static String literal(Object value) {
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString().toUpperCase();
        }
        if (value instanceof Date) {
            return "TIMESTAMP '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(TimestampHelper.normalize((Date) value)) + "'";
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }
}
