/* Stand-in for the CRM client API (com.dalvatec.cbo): the system configuration kept in the database. */
package com.dalvatec.cbo;

import com.mellano.config.CNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The system configuration: a node named by its path (<code>/env/Section/Key</code>) is the
 * configuration item of that name in <code>table_config_itm</code>, its value the item's
 * <code>str_value</code>, or its <code>i_value</code> when there is no text.
 */
public class SystemConfig {

    private SystemConfig() {
    }

    /** The configuration of the application's database, the project's own. */
    public static SystemConfig getInstance(Application app) {
        return new SystemConfig();
    }

    /** The node at <code>path</code>, or null when it is not configured. */
    public CNode readSysConfigNode(String path) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = CboDb.getConnection();
            stmt = conn.prepareStatement("select * from " + CboDb.tableName("config_itm") + " where name = ?");
            stmt.setString(1, path);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            String value = null;
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                if (md.getColumnLabel(i).equalsIgnoreCase("str_value")) {
                    value = rs.getString(i);
                }
            }
            for (int i = 1; i <= md.getColumnCount() && value == null; i++) {
                if (md.getColumnLabel(i).equalsIgnoreCase("i_value")) {
                    value = rs.getString(i);
                }
            }
            return new CNode(path, value);
        }
        catch (SQLException e) {
            throw new CboError(e);
        }
        finally {
            CboDb.close(conn, stmt, rs);
        }
    }
}
