/*
 * Supplies JDBC connections through one method that may throw SQLException.
 */
package mellano.bpm;

import java.sql.Connection;
import java.sql.SQLException;

public interface TestConnectionFactory {

	public Connection getConnection() throws SQLException;

}
