/*
 * Supplies database metadata: table names, per-table field info and a JDBC resource name.
 */
package mellano.epi.common.util;

public interface DbInfo {

	public String[] getTableNames() throws Exception;
	public DbTableInfo getTableInfo(String table) throws Exception;
	public String getCoreJdbcResourceName();
}
