/* Stand-in for the older process engine (com.dalvatec.procmgr.data.dao): its access to the project's JDBC database. */
package com.dalvatec.procmgr.data.dao;

import mellano.epi.datamanager.jdbc.JdbcConnector;

import com.dalvatec.procmgr.ProcessManagerException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The older engine's tables, in the project's database (connections from the platform's default JDBC connector):
 * <pre>
 * table_process     (objid, id, revision, version, status, exec_mode)   exec_mode 0 async, 1 sync, 2 transient
 * table_proc_inst   (objid, status, proc_inst2process, parent2proc_inst, focus_type, focus_lowid,
 *                    exec_tag, creation_time, completion_time)
 * table_action_inst (objid, name, type, status, action_inst2proc_inst, action_inst2process,
 *                    action_inst2function, start_time, end_time)
 * table_function    (objid, name, function2process, async_out_flds)     async_out_flds: names, comma separated
 * table_showpage    (objid, name, wb_name, showpage2process)
 * table_pm_admin    (objid, command, process_objid, time_stamp)
 * table_choice_item (list_name, title, rank)
 * table_config_itm  (name, i_value, ...)
 * </pre>
 * Rows are read as maps of lower-case column name to value: objid and relation columns as
 * String, dates as Calendar, other values as JDBC gives them.
 */
public final class CpmDb {

    private CpmDb() {
    }

    public static List query(String sql, Object[] binds) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = JdbcConnector.getDefault().getConnection();
            stmt = prepare(conn, sql, binds);
            rs = stmt.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            List rows = new ArrayList();
            while (rs.next()) {
                Map row = new HashMap();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    String col = md.getColumnLabel(i).toLowerCase();
                    Object v;
                    if (col.equals("objid") || col.endsWith("_objid") || col.indexOf('2') > 0) {
                        v = rs.getString(i);
                    }
                    else {
                        v = rs.getObject(i);
                        if (v instanceof Timestamp) {
                            Calendar cal = new GregorianCalendar();
                            cal.setTime((Timestamp) v);
                            v = cal;
                        }
                    }
                    row.put(col, v);
                }
                rows.add(row);
            }
            return rows;
        }
        catch (SQLException e) {
            throw failure(e);
        }
        finally {
            JdbcConnector.closeQuietly(conn, stmt, rs);
        }
    }

    /** The first row, or null. */
    public static Map queryOne(String sql, Object[] binds) {
        List rows = query(sql, binds);
        return rows.isEmpty() ? null : (Map) rows.get(0);
    }

    public static int update(String sql, Object[] binds) {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = JdbcConnector.getDefault().getConnection();
            stmt = prepare(conn, sql, binds);
            return stmt.executeUpdate();
        }
        catch (SQLException e) {
            throw failure(e);
        }
        finally {
            JdbcConnector.closeQuietly(conn, stmt, null);
        }
    }

    public static String nextObjid(String table) {
        try {
            return String.valueOf(JdbcConnector.getDefault().getNextObjidNumber(table));
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception e) {
            throw new ProcessManagerException(null, "CpmDb", String.valueOf(e.getMessage()));
        }
    }

    public static int intValue(Object value) {
        return value == null ? 0 : ((Number) value).intValue();
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object[] binds) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        for (int i = 0; binds != null && i < binds.length; i++) {
            Object b = binds[i];
            if (b instanceof Calendar) {
                stmt.setTimestamp(i + 1, new Timestamp(((Calendar) b).getTimeInMillis()));
            }
            else {
                stmt.setObject(i + 1, b);
            }
        }
        return stmt;
    }

    private static ProcessManagerException failure(SQLException e) {
        ProcessManagerException pme = new ProcessManagerException(null, "CpmDb", String.valueOf(e.getMessage()));
        pme.initCause(e);
        return pme;
    }
}
