/* Stand-in for the platform library (mellano.epi.util): closes resources quietly. */
package mellano.epi.util;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.jar.JarOutputStream;

import mellano.epi.log.LogManagerCls;

/**
 * Closes resources, accepting nulls; a failure to close is logged as a warning, not thrown.
 */
public class ResourceCloseUtil {

    /** Closes the result set, then the statement, then the connection (any may be null). */
    public static void closeDbResources(Connection con, Statement stmt, ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            }
            catch (Exception e) {
                warn("result set", e);
            }
        }
        closeStatement(stmt);
        if (con != null) {
            try {
                con.close();
            }
            catch (Exception e) {
                warn("connection", e);
            }
        }
    }

    public static void closeStatement(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            }
            catch (Exception e) {
                warn("statement", e);
            }
        }
    }

    public static void closeInputStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            }
            catch (Exception e) {
                warn("input stream", e);
            }
        }
    }

    public static void closeJarOutputStream(JarOutputStream out) {
        if (out != null) {
            try {
                out.close();
            }
            catch (Exception e) {
                warn("jar output stream", e);
            }
        }
    }

    private static void warn(String what, Exception e) {
        LogManagerCls.findLog(ResourceCloseUtil.class).warning("Cannot close " + what, e);
    }
}
