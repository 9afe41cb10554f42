// Stand-in for the host's com.rsa.ims.common.SQLErrorHelper: sorts SQL errors by their SQL state.
package com.rsa.ims.common;

import java.sql.Connection;
import java.sql.SQLException;

public class SQLErrorHelper {
    public static final int UNKNOWN = 0;
    public static final int DUPLICATE_KEY = 1;
    public static final int FOREIGN_KEY = 3;
    public static final int DATA_TOO_LONG = 4;

    public SQLErrorHelper(Connection connection) {
    }

    public int analyzeSQLException(SQLException e) {
        String state = e.getSQLState();
        if ("23505".equals(state)) {
            return DUPLICATE_KEY;
        }
        if ("23503".equals(state) || "23506".equals(state)) {
            return FOREIGN_KEY;
        }
        if ("22001".equals(state)) {
            return DATA_TOO_LONG;
        }
        return UNKNOWN;
    }
}
