/* Stand-in for the platform library (mellano.epi.datamanager.jdbc): the kinds of database the SQL dialects know. */
package mellano.epi.datamanager.jdbc;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * The kind of database behind a connection; anyCN stands for any of them (e.g. a customized query
 * that is not specific to one database).
 */
public final class DbType implements Serializable {

    static final long serialVersionUID = 1L;

    public static final DbType anyCN = new DbType("any", 0);
    public static final DbType oracleCN = new DbType("oracle", 1);
    public static final DbType sqlServerCN = new DbType("sqlServer", 2);
    public static final DbType h2CN = new DbType("h2", 3);

    private static final DbType[] s_Objects = { anyCN, oracleCN, sqlServerCN, h2CN };

    private final String m_Name;
    private final int m_Value;

    private DbType(String name, int value) {
        m_Name = name;
        m_Value = value;
    }

    /** The type of the given name (case ignored, an optional "CN" suffix allowed); null if none. */
    public static DbType valueOf(String name) {
        if (name == null) {
            return null;
        }
        String n = name.trim();
        if (n.endsWith("CN")) {
            n = n.substring(0, n.length() - 2);
        }
        for (int i = 0; i < s_Objects.length; i++) {
            if (s_Objects[i].m_Name.equalsIgnoreCase(n)) {
                return s_Objects[i];
            }
        }
        return null;
    }

    /** The type of a database product name as JDBC metadata reports it. */
    static DbType forProductName(String product) {
        String p = product == null ? "" : product.toLowerCase();
        if (p.indexOf("oracle") >= 0) {
            return oracleCN;
        }
        if (p.indexOf("microsoft") >= 0 || p.indexOf("sql server") >= 0) {
            return sqlServerCN;
        }
        if (p.indexOf("h2") >= 0) {
            return h2CN;
        }
        return anyCN;
    }

    public static DbType[] getObjects() {
        return s_Objects.clone();
    }

    public int getValue() {
        return m_Value;
    }

    public String toString() {
        return m_Name;
    }

    private Object readResolve() throws ObjectStreamException {
        return s_Objects[m_Value];
    }
}
