package mellano.epi.common.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one database column for the SQL filter: its name, its size and the filter data type
 * derived from its java.sql.Types code.
 */
public class SqlFilterTableColumn implements Serializable {
	
	static final long serialVersionUID = 1L;
	
	private String name;
	private SqlFilterDataType type;
	private int size;
	private static final String[] emptyStringArray = new String[0];

	/**
	 * Creates a SqlFilterTableColumn.
	 * 
	 * @param colName -	Column name.
	 * @param colDataType - SQL type from java.sql.Types.
	 */
	public SqlFilterTableColumn(String colName, int colDataType, int colSize) {
		name = colName;
		size = colSize;

		// Any type code not listed here leaves type null, so getValidOperators falls to its empty
		// branch; check isFilterableType before building one.
		switch (colDataType) {
			case java.sql.Types.DECIMAL:
				// Size is the column size passed in, so a DECIMAL(1) gets enum operators while
				// DECIMAL(10) gets number operators.
				if (size == 1) {
					//  A single digit decimal is treated as an enumeration.
					type = SqlFilterDataType.enumCN;
				}
				else {
					type = SqlFilterDataType.numberCN;
				}
				break;

			case java.sql.Types.BIGINT:
			case java.sql.Types.DOUBLE:
			case java.sql.Types.FLOAT:
			case java.sql.Types.INTEGER:
			case java.sql.Types.NUMERIC:
			case java.sql.Types.SMALLINT:
				type = SqlFilterDataType.numberCN;
				break;

			case java.sql.Types.CHAR:
			case java.sql.Types.VARCHAR:
			case java.sql.Types.NVARCHAR:
			case java.sql.Types.NCHAR:
				type = SqlFilterDataType.stringCN;
				break;

			// TINYINT always maps to enum, whatever its size.
			case java.sql.Types.TINYINT:
				type = SqlFilterDataType.enumCN;
				break;

			case java.sql.Types.BIT:
			case java.sql.Types.BOOLEAN:
				type = SqlFilterDataType.booleanCN;
				break;

			case java.sql.Types.DATE:
			case java.sql.Types.TIME:
			case java.sql.Types.TIMESTAMP:
				type = SqlFilterDataType.dateCN;
				break;
		}
	}

	/**
	 * Get column name.
	 * 
	 * @return - The column name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get SqlFilterDataType column type.
	 * 
	 * @return - The SqlFilterDataType column type.
	 */
	public SqlFilterDataType getType() {
		return type;
	}

	/**
	 * Get column size. This is mainly needed for strings.
	 * 
	 * @return - The column size
	 */
	public int getSize() {
		return size;
	}

	/**
	 * Get sql filter string operators valid for this column.
	 * 
	 * @return - The column operators
	 */
	public String[] getValidOperators() {
		if (type == SqlFilterDataType.stringCN) {
			return SqlFilterMgr.stringOperatorsCN;
		}
		else if ((type == SqlFilterDataType.numberCN) || (type == SqlFilterDataType.enumCN)) {
			return SqlFilterMgr.numberOperatorsCN;
		}
		else if (type == SqlFilterDataType.booleanCN) {
			return SqlFilterMgr.booleanOperatorsCN;
		}
		else if (type == SqlFilterDataType.dateCN) {
			return SqlFilterMgr.dateOperatorsCN;
		}
		else {
			//  This should never happen...
			System.out.println("Invalid data type.");
			return new String[0];
		}
	}

	/**
	 * Get valid comparators for this column.
	 * 
	 * @return - The column comparators
	 */
	public String[] getValidCompartors(SqlFilterTableColumn[] tableCols) {
		// The first entry is always a blank (or true/false for booleans), followed by the names of
		// every column of the same filter type, this column included.
		List retValue = new ArrayList(5);

		//  For boolean comparators, always use true/false.
		if (type == SqlFilterDataType.booleanCN) {
			retValue.add("true");
			retValue.add("false");
		}
		else {
			retValue.add("");
		}
		
		for (int i = 0; i < tableCols.length; i++) {
			// Types are compared by reference, which relies on SqlFilterDataType constants being
			// single shared instances.
			if (type == tableCols[i].type) {
				retValue.add(tableCols[i].name);
			}
		}

		return (String[]) retValue.toArray(new String[retValue.size()]);
	}

	/**
	 * Describe the SqlFilterTableColumn.
	 * 
	 * @return - The column info.
	 */
	public String toString() {
		String retValue;
		retValue = "\n Name : " + getName() + "\n" + "Type : " + getType() + "\n" + "size : " + getSize();
		return retValue;
	}

	/**
	 * Find SqlFilterTableColumn by name in the supplied array.
	 * 
	 * @return - The SqlFilterTableColumn or null if not found.
	 */
	public static SqlFilterTableColumn findTableColumnByName(SqlFilterTableColumn tableCols[], String name) {
		for (int i = 0; i < tableCols.length; i++) {
			// Matching ignores case and returns the first hit, so duplicate names differing only
			// in case resolve to the earlier column. A null entry or null name in the array
			// throws.
			if (tableCols[i].name.equalsIgnoreCase(name)) {
				return tableCols[i];
			}
		}

		return null;
	}

	/**
	 * Given the display value, map it to a SQL value. For unknown
	 * types, the display value is returned.
	 * 
	 * @return - The SQL value given the supplied display value.
	 */
	public String getSqlValue(String displayValue) {

		//  Boolean display values map to the SQL values '1' and '0'.
		if (displayValue.equalsIgnoreCase("true")) {
			return "1";
		}
		else if (displayValue.equalsIgnoreCase("false")) {
			return "0";
		}

		if (type == SqlFilterDataType.numberCN) {
			// If this is a number, then strip off the quotes.
			if (displayValue.startsWith("'") && displayValue.endsWith("'")) {
				displayValue = displayValue.substring(1, displayValue.length() - 1);
			}
			return displayValue;
		}
		else if (type == SqlFilterDataType.enumCN) {
			// If this a enumeration, then strip off the quotes.
			if (displayValue.startsWith("'") && displayValue.endsWith("'")) {
				displayValue = displayValue.substring(1, displayValue.length() - 1);
			}
			return displayValue;
		}
		else {
			return displayValue;
		}
	}

	/**
	 * Given the Sql filter value, map it to a display value. For unknown
	 * types, the SQL value is returned.
	 * 
	 * @return - The display value given the supplied SQL value.
	 */
	public String getDisplayValue(String sqlValue) {
		String retValue;

		if (type == SqlFilterDataType.booleanCN) {
			// Only 0 or '0' reads as false; any other value, including empty text, shows as true.
			if (sqlValue.equals("0") || sqlValue.equals("'0'")) {
				retValue = "false";
			}
			else {
				retValue = "true";
			}
		}
		else if (type == SqlFilterDataType.numberCN) {
			retValue = sqlValue;
		}
		else if (type == SqlFilterDataType.enumCN) {
			retValue = sqlValue;
		}
		else {
			retValue = sqlValue;
		}
		return retValue;
	}

	/**
	 * Given the comparator and operator, get the valid comparators.
	 * 
	 * @return - The valid comparators.
	 */
	public String[] getValidCompartors(SqlFilterTableColumn[] tableCols, String sqlOperator) {
		List retValue = new ArrayList(5);
		
		// Null tests take no right-hand operand, so no comparators are offered. The shared empty
		// array is returned, so callers must not rely on writing into it.
		if ((sqlOperator.equalsIgnoreCase("is null")) || 
				sqlOperator.equalsIgnoreCase("is not null")) {
			return emptyStringArray;
		}
		
		//  For boolean comparators, always use true/false.
		if (type == SqlFilterDataType.booleanCN) {
			retValue.add("true");
			retValue.add("false");
		}
		else if ((type == SqlFilterDataType.stringCN) || (type == SqlFilterDataType.numberCN) || (type == SqlFilterDataType.dateCN)) {
			// Currently, there's only one special single compator for these operators. 
			if (sqlOperator.equals("contains") || sqlOperator.equals("starts with") || sqlOperator.equals("ends with")) {
				retValue.add("");
			}
			else {
				for (int i = 0; i < tableCols.length; i++) {
					if (type == tableCols[i].type) {
						retValue.add(tableCols[i].name);
					}
				}
			}
		}

		return (String[]) retValue.toArray(new String[retValue.size()]);
	}

	/**
	 * Check to see if the Java type can be filtered in a SQL query.
	 * 
	 * @return - True if filterable, false otherwise.
	 */
	public static boolean isFilterableType(int dataType) {
		// This list must stay in step with the constructor switch; a type accepted here but not
		// mapped there would yield a column with a null type.
		switch (dataType) {

			case java.sql.Types.BIGINT:
			case java.sql.Types.DECIMAL:
			case java.sql.Types.DOUBLE:
			case java.sql.Types.FLOAT:
			case java.sql.Types.INTEGER:
			case java.sql.Types.NUMERIC:
			case java.sql.Types.SMALLINT:
			case java.sql.Types.TINYINT:
			case java.sql.Types.BIT:
			case java.sql.Types.BOOLEAN:
			case java.sql.Types.CHAR:
			case java.sql.Types.VARCHAR:
			case java.sql.Types.NVARCHAR:
			case java.sql.Types.NCHAR:
			case java.sql.Types.DATE:
			case java.sql.Types.TIME:
			case java.sql.Types.TIMESTAMP:
				return true;
			default:
				return false;
		}
	}
}
