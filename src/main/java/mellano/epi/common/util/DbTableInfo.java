/*
 * Pairs a table name with its field array, keeping the array it was given; toString shows only the
 * name.
 */
package mellano.epi.common.util;

public class DbTableInfo {
	private String tableName;
	private DbFieldInfo fields[];

	public DbTableInfo(String tableName,DbFieldInfo fields[]) {
		this.tableName = tableName;
		this.fields = fields;
	}

	public DbFieldInfo[] getFields() {
		return fields;
	}

	public String getTableName() {
		return tableName;
	}

	public String toString() {
		return tableName;
	}
}
