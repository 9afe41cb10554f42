// Stand-in for the host's com.rsa.ims.connectionpool.manager.ConnectionManager: hands out connections to the
// module's database, autocommit, or joined to the Spring transaction of the caller when there is one.
package com.rsa.ims.connectionpool.manager;

import java.sql.Connection;
import java.sql.SQLException;
import javax.sql.DataSource;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;

public class ConnectionManager {
    private DataSource dataSource;

    public void setDataSource(DataSource dataSource) {
        this.dataSource = new TransactionAwareDataSourceProxy(dataSource);
    }

    public IMSSQLConnection getIMSSQLConnection() {
        return new IMSSQLConnection();
    }

    public class IMSSQLConnection {
        public Connection getConnection() {
            try {
                return dataSource.getConnection();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
