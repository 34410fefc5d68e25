/* Stand-in for the CRM client API (com.dalvatec.cbo): a business object over the rows of one table. */
package com.dalvatec.cbo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A business object over the rows of <code>table_&lt;name&gt;</code>: query() reads the rows that
 * match the filter (SQL condition text, as the CRM API takes it), in the sort order and up to the
 * maximum count, and the object is positioned on the first of them. A child object (setParentBO)
 * holds the rows related to the parent's current row and is read again whenever the parent
 * moves. Rows added with addNew and values set with setValue are written by the context's
 * updateAll().
 * <p>
 * A parent relation <code>r</code> links the rows where, in this order of preference, the
 * parent's column <code>r</code> holds the child's objid, the child's column <code>r</code> holds
 * the parent's objid, or a child column <code>x2&lt;parent&gt;</code> holds the parent's objid.
 */
public class Generic {

    private BoContext m_Context;
    private String m_Name;
    private String m_DataFields = "*";
    private String m_Filter = "";
    private String m_SortOrder = null;
    private int m_MaxCount = 0;
    private Generic m_Parent;
    private String m_ParentRelation;
    private final List m_Children = new ArrayList();
    private final List m_Rows = new ArrayList();
    private int m_Pos = 0;

    Generic(BoContext context, String name) {
        m_Context = context;
        m_Name = name == null ? null : CboDb.checkName(name);
    }

    public void setDBObjectName(String name) {
        m_Name = CboDb.checkName(name);
    }

    public String getDBObjectName() {
        return m_Name;
    }

    /** "*" or a comma separated list of field names; objid is always read. */
    public void setDataFields(String fields) {
        m_DataFields = fields == null || fields.trim().length() == 0 ? "*" : fields;
    }

    public void setFilter(String filter) {
        m_Filter = filter == null ? "" : filter;
    }

    public String getFilter() {
        return m_Filter;
    }

    /** A comma separated list of "field A" (ascending, the default) or "field D" (descending). */
    public void setSortOrder(String sortOrder) {
        m_SortOrder = sortOrder;
    }

    /** At most <code>max</code> rows are read; 0 reads all. */
    public void setMaxCount(int max) {
        m_MaxCount = max;
    }

    public void setParentBO(Generic parent) {
        if (m_Parent != null) {
            m_Parent.m_Children.remove(this);
        }
        m_Parent = parent;
        if (parent != null) {
            parent.m_Children.add(this);
        }
    }

    public void setParentRelation(String relation) {
        m_ParentRelation = CboDb.checkName(relation);
    }

    /** Reads the matching rows and positions this object, and its children, on the first one. */
    public void query() {
        checkUsable();
        m_Rows.clear();
        m_Pos = 0;
        List binds = new ArrayList();
        StringBuffer where = new StringBuffer();
        if (m_Filter.trim().length() > 0) {
            where.append("(").append(m_Filter).append(")");
        }
        if (m_Parent != null) {
            String cond = parentCondition(binds);
            if (cond == null) {
                requeryChildren();
                return;
            }
            if (where.length() > 0) {
                where.append(" and ");
            }
            where.append(cond);
        }
        StringBuffer sql = new StringBuffer("select ").append(selectList())
            .append(" from ").append(CboDb.tableName(m_Name));
        if (where.length() > 0) {
            sql.append(" where ").append(where);
        }
        if (m_SortOrder != null && m_SortOrder.trim().length() > 0) {
            sql.append(" order by ").append(orderBy(m_SortOrder));
        }
        readRows(sql.toString(), binds, m_MaxCount);
        requeryChildren();
    }

    public int getCount() {
        return m_Rows.size();
    }

    /** True once moveNext has gone past the last row (at once when there is none). */
    public boolean getEOF() {
        return m_Pos >= m_Rows.size();
    }

    public void moveNext() {
        if (m_Pos < m_Rows.size()) {
            m_Pos++;
        }
        requeryChildren();
    }

    /** The value of a field of the current row. */
    public Object getValue(String field) {
        Row row = currentRow();
        String key = CboDb.checkName(field);
        if (!row.values.containsKey(key)) {
            throw new CboError(session(), "Generic", "CBO_FIELD_NOT_READ", new String[] { field, m_Name });
        }
        return row.values.get(key);
    }

    /** Sets a field of the current row; written by the context's updateAll(). */
    public void setValue(String field, Object value) {
        Row row = currentRow();
        String key = CboDb.checkName(field);
        row.values.put(key, value);
        row.changed.add(key);
    }

    /** Adds a new row, with a new objid, and makes it the current one. */
    public void addNew() {
        checkUsable();
        Row row = new Row();
        row.isNew = true;
        row.values.put("objid", CboDb.nextObjid(m_Name));
        m_Rows.add(row);
        m_Pos = m_Rows.size() - 1;
        requeryChildren();
    }

    /** Adds the row with the given objid and makes it the current one. */
    public void addById(String objid) {
        checkUsable();
        List binds = new ArrayList();
        binds.add(objid);
        int before = m_Rows.size();
        readRows("select * from " + CboDb.tableName(m_Name) + " where objid = ?", binds, 1);
        if (m_Rows.size() == before) {
            throw new CboError(session(), "Generic", "CBO_RECORD_NOT_FOUND", new String[] { m_Name, objid });
        }
        m_Pos = before;
        requeryChildren();
    }

    /** The current row as a map of field name to value. */
    public Object getVo() {
        return new HashMap(currentRow().values);
    }

    /** The flex fields of the current row, as the data dictionary defines them for this table. */
    public Fields getFlexFields() {
        Row row = currentRow();
        List fields = new ArrayList();
        DdTable table = new DdDataDict(session()).getTableByName(m_Name);
        if (table != null) {
            DdFlexDefinition def;
            for (int i = 0; (def = table.getFlexDefinition(i)) != null; i++) {
                String key = def.getName().toLowerCase();
                fields.add(new Field(def.getName(), row.values.get(key)));
            }
        }
        return new Fields(fields);
    }

    public void release() {
        setParentBO(null);
        for (Iterator i = new ArrayList(m_Children).iterator(); i.hasNext();) {
            ((Generic) i.next()).setParentBO(null);
        }
        m_Rows.clear();
        if (m_Context != null) {
            m_Context.remove(this);
            m_Context = null;
        }
    }

    /** Writes new rows and changed values. */
    void update(Connection conn) throws SQLException {
        for (Iterator i = m_Rows.iterator(); i.hasNext();) {
            Row row = (Row) i.next();
            if (row.isNew) {
                insert(conn, row);
            }
            else if (!row.changed.isEmpty()) {
                updateRow(conn, row);
            }
            row.isNew = false;
            row.changed.clear();
        }
    }

    private void insert(Connection conn, Row row) throws SQLException {
        StringBuffer cols = new StringBuffer();
        StringBuffer marks = new StringBuffer();
        List values = new ArrayList();
        for (Iterator i = row.values.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            if (cols.length() > 0) {
                cols.append(", ");
                marks.append(", ");
            }
            cols.append(e.getKey());
            marks.append("?");
            values.add(e.getValue());
        }
        execute(conn, "insert into " + CboDb.tableName(m_Name) + " (" + cols + ") values (" + marks + ")", values);
    }

    private void updateRow(Connection conn, Row row) throws SQLException {
        StringBuffer sets = new StringBuffer();
        List values = new ArrayList();
        for (Iterator i = row.changed.iterator(); i.hasNext();) {
            String col = (String) i.next();
            if (sets.length() > 0) {
                sets.append(", ");
            }
            sets.append(col).append(" = ?");
            values.add(row.values.get(col));
        }
        values.add(row.values.get("objid"));
        execute(conn, "update " + CboDb.tableName(m_Name) + " set " + sets + " where objid = ?", values);
    }

    private static void execute(Connection conn, String sql, List values) throws SQLException {
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement(sql);
            for (int i = 0; i < values.size(); i++) {
                CboDb.bind(stmt, i + 1, values.get(i));
            }
            stmt.executeUpdate();
        }
        finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    private void readRows(String sql, List binds, int max) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = CboDb.getConnection();
            stmt = conn.prepareStatement(sql);
            if (max > 0) {
                stmt.setMaxRows(max);
            }
            for (int i = 0; i < binds.size(); i++) {
                CboDb.bind(stmt, i + 1, binds.get(i));
            }
            rs = stmt.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            while (rs.next()) {
                Row row = new Row();
                for (int c = 1; c <= n; c++) {
                    String col = md.getColumnLabel(c).toLowerCase();
                    row.values.put(col, CboDb.readValue(rs, c, col, md.getColumnType(c)));
                }
                m_Rows.add(row);
            }
        }
        catch (SQLException e) {
            throw new CboError(e);
        }
        finally {
            CboDb.close(conn, stmt, rs);
        }
    }

    /** The condition linking this object to its parent's current row; null when there is none. */
    private String parentCondition(List binds) {
        if (m_Parent.getEOF()) {
            return null;
        }
        Map parentRow = ((Row) m_Parent.m_Rows.get(m_Parent.m_Pos)).values;
        String rel = m_ParentRelation;
        if (rel != null && CboDb.columns(m_Parent.m_Name).contains(rel)) {
            Object ref = parentRow.containsKey(rel) ? parentRow.get(rel)
                : readOne(m_Parent.m_Name, rel, (String) parentRow.get("objid"));
            if (ref == null) {
                return null;
            }
            binds.add(ref);
            return "objid = ?";
        }
        List cols = CboDb.columns(m_Name);
        String col = null;
        if (rel != null && cols.contains(rel)) {
            col = rel;
        }
        else {
            String suffix = "2" + m_Parent.m_Name;
            for (Iterator i = cols.iterator(); i.hasNext() && col == null;) {
                String c = (String) i.next();
                if (c.endsWith(suffix)) {
                    col = c;
                }
            }
        }
        if (col == null) {
            throw new CboError(session(), "Generic", "CBO_BAD_RELATION",
                               new String[] { String.valueOf(rel), m_Parent.m_Name, m_Name });
        }
        binds.add(parentRow.get("objid"));
        return col + " = ?";
    }

    private static Object readOne(String name, String column, String objid) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = CboDb.getConnection();
            stmt = conn.prepareStatement("select " + CboDb.checkName(column) + " from "
                                         + CboDb.tableName(name) + " where objid = ?");
            stmt.setString(1, objid);
            rs = stmt.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
        catch (SQLException e) {
            throw new CboError(e);
        }
        finally {
            CboDb.close(conn, stmt, rs);
        }
    }

    private void requeryChildren() {
        for (Iterator i = new ArrayList(m_Children).iterator(); i.hasNext();) {
            ((Generic) i.next()).query();
        }
    }

    private String selectList() {
        if (m_DataFields.trim().equals("*") || !m_Children.isEmpty()) {
            return "*";
        }
        Set fields = new LinkedHashSet();
        fields.add("objid");
        String[] parts = m_DataFields.split(",");
        for (int i = 0; i < parts.length; i++) {
            fields.add(CboDb.checkName(parts[i].trim()));
        }
        StringBuffer b = new StringBuffer();
        for (Iterator i = fields.iterator(); i.hasNext();) {
            if (b.length() > 0) {
                b.append(", ");
            }
            b.append(i.next());
        }
        return b.toString();
    }

    private static String orderBy(String sortOrder) {
        StringBuffer b = new StringBuffer();
        String[] parts = sortOrder.split(",");
        for (int i = 0; i < parts.length; i++) {
            String[] words = parts[i].trim().split("\\s+");
            if (b.length() > 0) {
                b.append(", ");
            }
            b.append(CboDb.checkName(words[0]));
            if (words.length > 1 && words[1].toUpperCase().startsWith("D")) {
                b.append(" desc");
            }
        }
        return b.toString();
    }

    private Row currentRow() {
        if (getEOF()) {
            throw new CboError(session(), "Generic", "CBO_NO_CURRENT_RECORD", new String[] { String.valueOf(m_Name) });
        }
        return (Row) m_Rows.get(m_Pos);
    }

    private void checkUsable() {
        if (m_Name == null) {
            throw new CboError(session(), "Generic", "CBO_NO_DB_OBJECT_NAME", new String[0]);
        }
    }

    private Session session() {
        return m_Context == null ? null : m_Context.getSession();
    }

    private static class Row {
        final Map values = new LinkedHashMap();
        final Set changed = new LinkedHashSet();
        boolean isNew;
    }
}
