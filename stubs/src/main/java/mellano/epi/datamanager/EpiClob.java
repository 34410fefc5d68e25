/* Stand-in for the platform library (mellano.epi.datamanager): reads and binds character large objects. */
package mellano.epi.datamanager;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Reads a CLOB column as a String and binds a String as a CLOB parameter.
 */
public class EpiClob {

    private EpiClob() {
    }

    public static String getString(ResultSet rs, int index) throws SQLException {
        Object o = rs.getObject(index);
        if (o == null) {
            return null;
        }
        if (o instanceof Clob) {
            Clob c = (Clob) o;
            Reader r = c.getCharacterStream();
            try {
                StringBuffer sb = new StringBuffer();
                char[] buf = new char[4096];
                int n;
                while ((n = r.read(buf)) > 0) {
                    sb.append(buf, 0, n);
                }
                return sb.toString();
            } catch (IOException e) {
                throw new SQLException("CLOB read failed: " + e.getMessage(), e);
            } finally {
                try {
                    r.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
        return o.toString();
    }

    public static void setClob(String value, PreparedStatement pstmt, int index) throws SQLException {
        if (value == null) {
            pstmt.setNull(index, Types.CLOB);
        } else {
            pstmt.setCharacterStream(index, new StringReader(value), value.length());
        }
    }
}
