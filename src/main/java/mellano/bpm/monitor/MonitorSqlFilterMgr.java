/*
 * Gives the shared filter manager its monitor-specific parts: connections from DbUtil, with null
 * returned when DbUtil throws SQLException, closing through DbUtil, and MonitorSqlFilter objects
 * built from result set rows.
 */
package mellano.bpm.monitor;

import mellano.bpm.DbUtil;
import mellano.epi.common.util.SqlFilter;
import mellano.epi.common.util.SqlFilterMgr;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <p>
 * Title: Filter Manager for Monitoring
 * </p>
 */
public class MonitorSqlFilterMgr extends SqlFilterMgr {

  public MonitorSqlFilterMgr() {
  }

  public boolean isConnectionValid(Connection conn) {
    return true;
  }

  public Connection getConnection() {
    try {
      return DbUtil.getConnection();
    } catch (SQLException e) {
      return null;
    }
  }

  /**
   * Each filter row read by the manager becomes a MonitorSqlFilter.
   */
  public SqlFilter createSqlFilter(ResultSet rs) throws Exception {
    return new MonitorSqlFilter(rs);
  }

  public void destroyConnection(Connection conn) {
    DbUtil.closeDbResources(conn, null, null);
  }
}
