/* Stand-in for the platform library (mellano.epi.datamanager.jdbc): cuts strings to the width of their column. */
package mellano.epi.datamanager.jdbc;

import mellano.epi.reflect.Attribute;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Cuts strings to the width of a row class's column, read from the database's metadata when
 * built; the given default width when the database reports none.
 */
public class StringTruncator {

    private final int width;

    public StringTruncator(LocalTxnConnectorWrapper connWrapper, JdbcIntermediate row, Attribute column,
            Attribute[] insertAtrs, Attribute[] whereAtrs, int defaultWidth) throws SQLException {
        int w = -1;
        Connection con = connWrapper.getJdbcConnector().getConnection();
        try {
            DatabaseMetaData md = con.getMetaData();
            String table = row.getTableName();
            String col = row.getColumnName(column);
            String[][] names = { { table, col }, { table.toUpperCase(), col.toUpperCase() },
                    { table.toLowerCase(), col.toLowerCase() } };
            for (int i = 0; i < names.length && w < 0; i++) {
                ResultSet rs = md.getColumns(null, null, names[i][0], names[i][1]);
                try {
                    if (rs.next()) {
                        w = rs.getInt("COLUMN_SIZE");
                    }
                } finally {
                    rs.close();
                }
            }
        } finally {
            con.close();
        }
        this.width = w > 0 ? w : defaultWidth;
    }

    public String truncate(String s) {
        if (s == null || s.length() <= width) {
            return s;
        }
        return s.substring(0, width);
    }
}
