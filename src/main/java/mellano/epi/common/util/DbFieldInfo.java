package mellano.epi.common.util;

/**
 * Name and type of one column of a database table, as listed in a {@link DbTableInfo}.
 */
public class DbFieldInfo {
	private String name;
	private String type;

	public DbFieldInfo(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	/**
	 * The column's type name as the database reports it, e.g. "VARCHAR".
	 */
	public String getType() {
		return type;
	}

	/**
	 * Gives just the column name, without its type.
	 */
	public String toString() {
		return name;
	}
}
