/* Stand-in for the platform library (mellano.core.datapath): reading and writing data paths such as $Var:amount over a context map. */
package mellano.core.datapath;

import mellano.core.CoreRuntimeException;
import mellano.core.CoreSession;
import mellano.core.logging.LogLevel;
import mellano.core.logging.Logger;
import mellano.epi.datamanager.jdbc.JdbcConnector;
import mellano.epi.util.CanHoldMap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Data paths name a value reachable from a context map:
 * <code>$Context:segment:segment...</code>. The context is the entry of the map under that name
 * (<code>$Var:amount</code> is the entry "amount" of the map under "Var"); a path without the
 * leading <code>$Context</code> starts at the default context the caller names ("Focus").
 * <p>
 * Each segment steps into the current value: a {@link Map} by key (exact, else ignoring case), a
 * {@link CanHoldMap} through its map, a {@link JdbcFocusObject} by column (the column of its rows
 * in its JDBC resource: one row gives the value, several an array, none null), any other object by
 * its getter. The context <code>$Db</code>, when the map has none, reaches tables of the core
 * resource directly: <code>$Db:table(sql condition):column</code>.
 * <p>
 * Writes set the last segment: a map entry, a setter, or the column of a JDBC focus object's rows
 * (updated, or inserted with the filter's columns when there is none, as the write flags say).
 */
public class CoreDataPath {

    /** Name of the core layer's JDBC resource: the engine's database. */
    public static final String coreResourceNameCN = "ApmDb";

    /** Read flag: a path that cannot be read gives null instead of an exception. */
    public static final int READ_NULL_IF_UNREADABLE = 4;

    /** Write flags (low bits): create the row as needed, always create one, never create one. */
    public static final int WRITE_CREATE_AS_NEEDED = 0;
    public static final int WRITE_ALWAYS_CREATE = 1;
    public static final int WRITE_NEVER_CREATE = 2;
    /** Write flag: a string too long for its column is cut to fit. */
    public static final int WRITE_TRUNCATE_TO_FIT = 0x1000;

    private static final String dbContextCN = "Db";
    private static final Pattern identifierRe = Pattern.compile("[A-Za-z_][A-Za-z0-9_$#]*");
    private static final Logger s_Log = Logger.getLogger(CoreDataPath.class.getName());

    /**
     * The JDBC resource of that name, or null if the core layer knows none. The core resource
     * {@link #coreResourceNameCN} is the database of the default {@link JdbcConnector}.
     */
    public static ResourceDesc getResource(CoreSession session, String resourceName) {
        if (coreResourceNameCN.equals(resourceName)) {
            return new ResourceDesc(resourceName, JdbcConnector.getDefault());
        }
        return null;
    }

    /**
     * The value the path names, or null where a step meets null. With flag
     * {@link #READ_NULL_IF_UNREADABLE} an unreadable path gives null too.
     *
     * @throws CoreRuntimeException if the path cannot be read
     */
    public static Object readItem(CoreSession session, Map contextMap, String defaultContextName, String path,
            int flags) {
        try {
            ParsedPath p = parse(defaultContextName, path);
            if (isDbPath(contextMap, p)) {
                if (p.segments.size() != 2) {
                    throw new CoreRuntimeException("Data path " + path + " must name a table and a column");
                }
                Segment table = (Segment) p.segments.get(0);
                Segment column = (Segment) p.segments.get(1);
                return readDb(session, table.name, table.modifier, column.name);
            }
            Object obj = contextOf(contextMap, p, path);
            for (int i = 0; i < p.segments.size() && obj != null; i++) {
                obj = step(session, obj, (Segment) p.segments.get(i), path);
            }
            return obj;
        } catch (CoreRuntimeException e) {
            if ((flags & READ_NULL_IF_UNREADABLE) != 0) {
                return null;
            }
            throw e;
        }
    }

    /**
     * Sets the value the path names to <code>value</code>.
     *
     * @param flags one of the WRITE_..._CREATE values, plus {@link #WRITE_TRUNCATE_TO_FIT}
     * @throws CoreRuntimeException if the path cannot be written
     */
    public static void writeItem(CoreSession session, Map contextMap, String defaultContextName, String path,
            Object value, int flags) {
        ParsedPath p = parse(defaultContextName, path);
        if (p.segments.size() == 0) {
            throw new CoreRuntimeException("Data path " + path + " names no field to write");
        }
        if (isDbPath(contextMap, p)) {
            if (p.segments.size() != 2) {
                throw new CoreRuntimeException("Data path " + path + " must name a table and a column");
            }
            Segment table = (Segment) p.segments.get(0);
            Segment column = (Segment) p.segments.get(1);
            writeDb(session, table.name, table.modifier, column.name, value, flags);
            return;
        }
        Object obj = contextOf(contextMap, p, path);
        int last = p.segments.size() - 1;
        for (int i = 0; i < last; i++) {
            obj = step(session, obj, (Segment) p.segments.get(i), path);
            if (obj == null) {
                throw new CoreRuntimeException("Data path " + path + " meets null at "
                        + ((Segment) p.segments.get(i)).name);
            }
        }
        Segment seg = (Segment) p.segments.get(last);
        noModifier(seg, path);
        if (obj instanceof JdbcFocusObject) {
            writeFocusColumn(session, (JdbcFocusObject) obj, seg.name, value, flags);
        } else if (obj instanceof CanHoldMap) {
            ((CanHoldMap) obj).getMap().put(seg.name, value);
        } else if (obj instanceof Map) {
            Map map = (Map) obj;
            Object key = findKey(map, seg.name);
            map.put(key != null ? key : seg.name, value);
        } else {
            setProperty(obj, seg.name, value, path);
        }
    }

    /**
     * Writes each path its value with its flags. A write that fails leaves its exception at the
     * same index of <code>errors</code> and the others are still written.
     */
    public static void writeItems(CoreSession session, Map contextMap, String defaultContextName, String[] paths,
            Object[] values, int[] flags, CoreRuntimeException[] errors) {
        for (int i = 0; i < paths.length; i++) {
            try {
                writeItem(session, contextMap, defaultContextName, paths[i], values[i], flags[i]);
            } catch (CoreRuntimeException e) {
                errors[i] = e;
                s_Log.log(LogLevel.WARNING, "Cannot write data path " + paths[i], e);
            }
        }
    }

    // ------------------------------------------------------------------ paths

    private static class Segment {
        String name;
        String modifier;
    }

    private static class ParsedPath {
        String context;
        List segments = new ArrayList();
    }

    /**
     * Splits the path at the ':' outside parentheses; a segment "name(text)" carries the modifier
     * text.
     */
    private static ParsedPath parse(String defaultContextName, String path) {
        if (path == null) {
            throw new CoreRuntimeException("Data path is null");
        }
        List parts = new ArrayList();
        StringBuffer cur = new StringBuffer();
        int depth = 0;
        String text = path.trim();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            }
            if (c == ':' && depth == 0) {
                parts.add(cur.toString().trim());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        parts.add(cur.toString().trim());
        if (depth != 0) {
            throw new CoreRuntimeException("Unbalanced parentheses in data path " + path);
        }
        ParsedPath p = new ParsedPath();
        int first = 0;
        if (text.startsWith("$")) {
            p.context = ((String) parts.get(0)).substring(1);
            first = 1;
        } else {
            p.context = defaultContextName;
        }
        for (int i = first; i < parts.size(); i++) {
            String part = (String) parts.get(i);
            if (part.length() == 0) {
                throw new CoreRuntimeException("Empty segment in data path " + path);
            }
            Segment seg = new Segment();
            int open = part.indexOf('(');
            if (open > 0 && part.endsWith(")")) {
                seg.name = part.substring(0, open).trim();
                seg.modifier = part.substring(open + 1, part.length() - 1);
            } else {
                seg.name = part;
            }
            p.segments.add(seg);
        }
        return p;
    }

    private static boolean isDbPath(Map contextMap, ParsedPath p) {
        return dbContextCN.equals(p.context) && !contextMap.containsKey(dbContextCN);
    }

    private static Object contextOf(Map contextMap, ParsedPath p, String path) {
        if (!contextMap.containsKey(p.context)) {
            throw new CoreRuntimeException("Data path " + path + " names the context $" + p.context
                    + ", which is not available here");
        }
        return contextMap.get(p.context);
    }

    private static void noModifier(Segment seg, String path) {
        if (seg.modifier != null) {
            throw new CoreRuntimeException("Data path " + path + ": no modifier is allowed on " + seg.name);
        }
    }

    /** One step into obj (not null). */
    private static Object step(CoreSession session, Object obj, Segment seg, String path) {
        noModifier(seg, path);
        if (obj instanceof JdbcFocusObject) {
            return readFocusColumn(session, (JdbcFocusObject) obj, seg.name);
        }
        if (obj instanceof CanHoldMap) {
            obj = ((CanHoldMap) obj).getMap();
        }
        if (obj instanceof Map) {
            Map map = (Map) obj;
            if (map.containsKey(seg.name)) {
                return map.get(seg.name);
            }
            Object key = findKey(map, seg.name);
            return key == null ? null : map.get(key);
        }
        return getProperty(obj, seg.name, path);
    }

    /** The key of the map equal to name ignoring case, or null. */
    private static Object findKey(Map map, String name) {
        if (map.containsKey(name)) {
            return name;
        }
        for (Iterator it = map.keySet().iterator(); it.hasNext();) {
            Object k = it.next();
            if (k instanceof String && ((String) k).equalsIgnoreCase(name)) {
                return k;
            }
        }
        return null;
    }

    private static Object getProperty(Object obj, String name, String path) {
        Method[] ms = obj.getClass().getMethods();
        for (int i = 0; i < ms.length; i++) {
            Method m = ms[i];
            String mn = m.getName();
            if (m.getParameterTypes().length == 0
                    && (mn.equalsIgnoreCase("get" + name) || mn.equalsIgnoreCase("is" + name))) {
                try {
                    return m.invoke(obj, new Object[0]);
                } catch (IllegalAccessException e) {
                    throw new CoreRuntimeException("Cannot read " + name + " of data path " + path, e);
                } catch (InvocationTargetException e) {
                    throw new CoreRuntimeException("Cannot read " + name + " of data path " + path, e.getCause());
                }
            }
        }
        throw new CoreRuntimeException("Data path " + path + ": " + obj.getClass().getName() + " has no field "
                + name);
    }

    private static void setProperty(Object obj, String name, Object value, String path) {
        Method[] ms = obj.getClass().getMethods();
        for (int i = 0; i < ms.length; i++) {
            Method m = ms[i];
            if (m.getParameterTypes().length == 1 && m.getName().equalsIgnoreCase("set" + name)) {
                try {
                    m.invoke(obj, new Object[] { value });
                    return;
                } catch (IllegalAccessException e) {
                    throw new CoreRuntimeException("Cannot write " + name + " of data path " + path, e);
                } catch (IllegalArgumentException e) {
                    throw new CoreRuntimeException("Cannot write " + name + " of data path " + path, e);
                } catch (InvocationTargetException e) {
                    throw new CoreRuntimeException("Cannot write " + name + " of data path " + path, e.getCause());
                }
            }
        }
        throw new CoreRuntimeException("Data path " + path + ": " + obj.getClass().getName() + " has no field "
                + name + " to set");
    }

    // ------------------------------------------------------------------ JDBC

    private static String identifier(String name) {
        if (name == null || !identifierRe.matcher(name).matches()) {
            throw new CoreRuntimeException("Not a table or column name: " + name);
        }
        return name;
    }

    private static ResourceDesc resource(CoreSession session, String name) {
        ResourceDesc res = getResource(session, name);
        if (res == null) {
            throw new CoreRuntimeException("Unknown JDBC resource " + name);
        }
        return res;
    }

    /** " WHERE a = ? AND b = ?" over the filter, its values appended to binds. */
    private static String where(Map filter, List binds) {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = filter.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            sb.append(sb.length() == 0 ? " WHERE " : " AND ");
            sb.append(identifier(String.valueOf(e.getKey()))).append(" = ?");
            binds.add(e.getValue());
        }
        return sb.toString();
    }

    private static Object readFocusColumn(CoreSession session, JdbcFocusObject focus, String column) {
        List binds = new ArrayList();
        String sql = "SELECT " + identifier(column) + " FROM " + identifier(focus.getTableName())
                + where(focus.getFilter(), binds);
        return query(resource(session, focus.getResourceName()), sql, binds);
    }

    private static Object readDb(CoreSession session, String table, String condition, String column) {
        String sql = "SELECT " + identifier(column) + " FROM " + identifier(table);
        if (condition != null && condition.trim().length() > 0) {
            sql += " WHERE " + condition;
        }
        return query(resource(session, coreResourceNameCN), sql, new ArrayList());
    }

    /** The one column of the rows: null for none, the value for one, an array for several. */
    private static Object query(ResourceDesc res, String sql, List binds) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = res.getConnection();
            ps = con.prepareStatement(sql);
            bind(ps, binds, 1);
            rs = ps.executeQuery();
            List values = new ArrayList(1);
            while (rs.next()) {
                Object v = rs.getObject(1);
                if (v instanceof Clob) {
                    Clob clob = (Clob) v;
                    v = clob.getSubString(1, (int) clob.length());
                }
                values.add(v);
            }
            if (values.size() == 0) {
                return null;
            }
            return values.size() == 1 ? values.get(0) : values.toArray();
        } catch (SQLException e) {
            throw new CoreRuntimeException("Cannot read " + sql + ": " + e.getMessage(), e);
        } finally {
            close(con, ps, rs);
        }
    }

    private static void writeFocusColumn(CoreSession session, JdbcFocusObject focus, String column, Object value,
            int flags) {
        ResourceDesc res = resource(session, focus.getResourceName());
        String table = identifier(focus.getTableName());
        identifier(column);
        int creation = flags & 0xfff;
        Object v = fit(res, table, column, toJdbc(value), flags);
        if (creation != WRITE_ALWAYS_CREATE) {
            List binds = new ArrayList();
            binds.add(v);
            String sql = "UPDATE " + table + " SET " + column + " = ?" + where(focus.getFilter(), binds);
            if (update(res, sql, binds) > 0) {
                return;
            }
            if (creation == WRITE_NEVER_CREATE) {
                throw new CoreRuntimeException("No row of " + table + " where " + focus.getFilter() + " to set "
                        + column);
            }
        }
        StringBuffer cols = new StringBuffer();
        StringBuffer marks = new StringBuffer();
        List binds = new ArrayList();
        for (Iterator it = focus.getFilter().entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            String key = identifier(String.valueOf(e.getKey()));
            if (key.equalsIgnoreCase(column)) {
                continue;
            }
            cols.append(key).append(", ");
            marks.append("?, ");
            binds.add(e.getValue());
        }
        cols.append(column);
        marks.append("?");
        binds.add(v);
        update(res, "INSERT INTO " + table + " (" + cols + ") VALUES (" + marks + ")", binds);
    }

    private static void writeDb(CoreSession session, String table, String condition, String column, Object value,
            int flags) {
        ResourceDesc res = resource(session, coreResourceNameCN);
        identifier(table);
        identifier(column);
        List binds = new ArrayList();
        binds.add(fit(res, table, column, toJdbc(value), flags));
        String sql = "UPDATE " + table + " SET " + column + " = ?";
        if (condition != null && condition.trim().length() > 0) {
            sql += " WHERE " + condition;
        }
        if (update(res, sql, binds) == 0 && (flags & 0xfff) == WRITE_NEVER_CREATE) {
            throw new CoreRuntimeException("No row of " + table + " to set " + column);
        }
    }

    private static Object toJdbc(Object value) {
        if (value instanceof Calendar) {
            return new Timestamp(((Calendar) value).getTime().getTime());
        }
        if (value instanceof Date && !(value instanceof Timestamp)) {
            return new Timestamp(((Date) value).getTime());
        }
        return value;
    }

    /** With {@link #WRITE_TRUNCATE_TO_FIT}, a string cut to the column's length. */
    private static Object fit(ResourceDesc res, String table, String column, Object value, int flags) {
        if ((flags & WRITE_TRUNCATE_TO_FIT) == 0 || !(value instanceof String)) {
            return value;
        }
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = res.getConnection();
            ps = con.prepareStatement("SELECT " + column + " FROM " + table + " WHERE 1 = 0");
            rs = ps.executeQuery();
            int len = rs.getMetaData().getPrecision(1);
            String s = (String) value;
            return (len > 0 && s.length() > len) ? s.substring(0, len) : s;
        } catch (SQLException e) {
            throw new CoreRuntimeException("Cannot read the length of " + table + "." + column, e);
        } finally {
            close(con, ps, rs);
        }
    }

    private static int update(ResourceDesc res, String sql, List binds) {
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = res.getConnection();
            ps = con.prepareStatement(sql);
            bind(ps, binds, 1);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new CoreRuntimeException("Cannot write " + sql + ": " + e.getMessage(), e);
        } finally {
            close(con, ps, null);
        }
    }

    private static void bind(PreparedStatement ps, List binds, int start) throws SQLException {
        for (int i = 0; i < binds.size(); i++) {
            ps.setObject(start + i, binds.get(i));
        }
    }

    private static void close(Connection con, PreparedStatement ps, ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
            // closing only
        }
        try {
            if (ps != null) {
                ps.close();
            }
        } catch (SQLException e) {
            // closing only
        }
        try {
            if (con != null) {
                con.close();
            }
        } catch (SQLException e) {
            // closing only
        }
    }
}
