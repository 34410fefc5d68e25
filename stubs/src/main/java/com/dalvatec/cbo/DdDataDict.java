/* Stand-in for the CRM client API (com.dalvatec.cbo): the data dictionary. */
package com.dalvatec.cbo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The data dictionary: the CRM types (tables) and their type numbers are the rows of the table
 * <code>adp_type (type_id, type_name)</code>; a type's fields are the columns of
 * <code>table_&lt;type_name&gt;</code>, its relations the columns named <code>x2&lt;type&gt;</code> that
 * refer to another known type, and its flex fields the rows of
 * <code>adp_flex_defn (obj_type, name, data_type)</code> for its type number.
 */
public class DdDataDict {

    static final String TYPE_TABLE = "adp_type";
    static final String FLEX_TABLE = "adp_flex_defn";

    private final Session m_Session;

    DdDataDict(Session session) {
        m_Session = session;
    }

    /** The type named <code>name</code> (case-insensitive), or null when there is none. */
    public DdTable getTableByName(String name) {
        List rows = query("select type_id, type_name from " + TYPE_TABLE + " where lower(type_name) = ?",
                          name == null ? null : name.toLowerCase());
        return rows.isEmpty() ? null : (DdTable) rows.get(0);
    }

    /** The type with number <code>id</code>, or null when there is none. */
    public DdTable getTableById(int id) {
        List rows = query("select type_id, type_name from " + TYPE_TABLE + " where type_id = ?", Integer.valueOf(id));
        return rows.isEmpty() ? null : (DdTable) rows.get(0);
    }

    Vector getTableNames() {
        List rows = query("select type_id, type_name from " + TYPE_TABLE + " order by type_name", null);
        Vector names = new Vector();
        for (int i = 0; i < rows.size(); i++) {
            names.add(((DdTable) rows.get(i)).getName());
        }
        return names;
    }

    public void release() {
    }

    Session getSession() {
        return m_Session;
    }

    /** The flex definitions of the type number <code>typeId</code>, in name order. */
    List flexDefinitions(int typeId) {
        List defs = new ArrayList();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = CboDb.getConnection();
            stmt = conn.prepareStatement("select name, data_type from " + FLEX_TABLE + " where obj_type = ? order by name");
            stmt.setInt(1, typeId);
            rs = stmt.executeQuery();
            while (rs.next()) {
                defs.add(new DdFlexDefinition(rs.getString(1), rs.getInt(2)));
            }
            return defs;
        }
        catch (SQLException e) {
            throw new CboError(e);
        }
        finally {
            CboDb.close(conn, stmt, rs);
        }
    }

    private List query(String sql, Object bind) {
        List tables = new ArrayList();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = CboDb.getConnection();
            stmt = conn.prepareStatement(sql);
            if (bind != null) {
                CboDb.bind(stmt, 1, bind);
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                tables.add(new DdTable(this, rs.getString(2).toLowerCase(), rs.getInt(1)));
            }
            return tables;
        }
        catch (SQLException e) {
            throw new CboError(e);
        }
        finally {
            CboDb.close(conn, stmt, rs);
        }
    }
}
