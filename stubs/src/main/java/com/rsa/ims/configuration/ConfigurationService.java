// Stand-in for the host's com.rsa.ims.configuration.ConfigurationService. One store: a section is read from the
// module's configuration table (UCM_CONFIG_VALUE, where the module writes its configuration), so what the module
// writes is what the service hands back; names that table lacks come from the host data file's "configuration".
package com.rsa.ims.configuration;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.host.HostStore;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import javax.sql.DataSource;

public class ConfigurationService {
    private DataSource dataSource;
    private HostStore hostStore;

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setHostStore(HostStore hostStore) {
        this.hostStore = hostStore;
    }

    public Object getConfiguration(ConfigurationBuilder builder) throws InsufficientPrivilegeException, DataNotFoundException {
        try {
            return builder.buildConfiguration(this);
        } catch (InsufficientPrivilegeException e) {
            throw e;
        } catch (DataNotFoundException e) {
            throw e;
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }

    public Object getConfiguration(String instanceId, String section) throws InsufficientPrivilegeException, DataNotFoundException {
        Map values = new HashMap();
        for (Map.Entry<String, String> e : hostStore.getConfiguration().entrySet()) {
            if (e.getKey().startsWith(section)) {
                values.put(e.getKey(), e.getValue());
            }
        }
        try (Connection con = dataSource.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT NAME, VALUE FROM UCM_CONFIG_VALUE WHERE NAME LIKE ?")) {
            ps.setString(1, section + "%");
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    values.put(rs.getString(1), rs.getString(2));
                }
            }
        } catch (SQLException e) {
            throw new SystemException(e);
        }
        return values;
    }
}
