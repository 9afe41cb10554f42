package com.rsa.ucm.internal.common;

import com.rsa.ims.common.SQLErrorHelper;
import com.rsa.ims.connectionpool.manager.ConnectionManager;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

/**
 * Base class for data access. It hands out pooled connections and closes JDBC resources, logging
 * close failures rather than throwing them.
 */
public abstract class DalSQL {
	
	private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(DalSQL.class);

    protected SQLErrorHelper errorHelper = null;

    private ConnectionManager builder;   

    protected Connection getConnection() {

    	Connection con = builder.getIMSSQLConnection().getConnection();
        // errorHelper is replaced on every call, so it always belongs to the most recently
        // obtained connection.
        errorHelper = new SQLErrorHelper(con);
    	return con;  
    }
 
    public void setConnectionManager(ConnectionManager builder){
    	   this.builder = builder;
    	}
    
	protected void releaseStatement(Statement stmt) {
		try {
			if (stmt != null)
				stmt.close();
		} catch (SQLException ex) {
			logUnexpectedSQLException(ex);
		}
	}

	protected void releaseResultSet(ResultSet resultSet) {
		try {
			if (null != resultSet)
				resultSet.close();
		} catch (SQLException ex) {
			logUnexpectedSQLException(ex);
		}
	}

	protected void releaseConnection(Connection con) {
		try {
			if (null != con)
				con.close();
		} catch (SQLException sqlEx) {
			logUnexpectedSQLException(sqlEx);
		}
	}

	/**
	 * Closes database connections that were open and performs necessary
	 * release of resources. Returns all connections to the connection pool
	 *
	 * @param con
	 *            connection to the database
	 * @param stmt
	 *            statement
	 * @param resultSet
	 *            resultSet
	 */
	protected void closeDBResources(Connection con, Statement stmt, ResultSet resultSet) {
		// Each release call accepts null and catches its own SQLException, so a failure closing
		// one resource does not stop the others from being closed.
		releaseConnection(con);
		releaseStatement(stmt);
		releaseResultSet(resultSet);
	}
	
	/**
	 * Logs unexpected SQLException into the trace log.
	 *
	 * @param se
	 *            the <code>SQLException</code> to log
	 */
	protected static void logUnexpectedSQLException(SQLException se) {
		// its unexpected. ignore it.
		if(TRACE_LOG.isEnabled(Level.ERROR)) {
            TRACE_LOG.log(Level.ERROR, se.getMessage());
        }
	}

    /**
     * context must not be null; unlike the release methods, there is no null check here.
     */
    protected void closeContext(DirContext context) {
    	try {
    		context.close();
    	} catch (NamingException e) {
            if(TRACE_LOG.isEnabled(Level.ERROR)) {
                TRACE_LOG.log(Level.ERROR, e.getMessage());
            }
    	}
    }	
	
}
