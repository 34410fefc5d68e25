/* Stand-in for the integration framework (com.mellano.aif.repository): where the repository gets database connections. */
package com.mellano.aif.repository;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Gives the integration framework's repository connections to the host's database.
 */
public interface ConnectionFactory {

    Connection getDbConnection() throws SQLException;

    void releaseDbConnection(Connection connection) throws SQLException;
}
