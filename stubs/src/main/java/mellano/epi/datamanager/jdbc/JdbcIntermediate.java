/* Stand-in for the platform library (mellano.epi.datamanager.jdbc): a row object bound to a JDBC table. */
package mellano.epi.datamanager.jdbc;

import mellano.epi.datamanager.Intermediate;
import mellano.epi.reflect.Attribute;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A row object of a JDBC table: each attribute is a column. The connector builds its SQL from
 * the table and column names and moves values with setAttribute and setParameter.
 */
public interface JdbcIntermediate extends Intermediate {

    String getTableName();

    String getColumnName(Attribute atr);

    /** Reads the attribute's column from rs at the given position. */
    void setAttribute(ResultSet rs, int index, Attribute atr) throws SQLException;

    /** Binds the attribute's value as parameter index of pstmt. */
    void setParameter(PreparedStatement pstmt, int index, Attribute atr) throws SQLException;
}
