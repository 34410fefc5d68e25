package mellano.bpm;

import mellano.epi.datamanager.jdbc.DbType;

/**
 * Supplies per-part clauses, hints and tables when the scan query is a UNION; the three arrays are
 * indexed by UNION part.
 */
interface ScanHandlerByUnion {


	/** The additional where clauses (AND) for the UNION parts
	 *  of the query. This is only for UNION queries, and if it does not exist 
	 * it is the responsility of the where clause to all the UNION parts correctly.
	 * 
	 * If the resultset is a single table and you use no UNION clause then there is no need to implement this function. 
	 */
	 String[] getUnionWhereClauses();
	 
	 /** The hints for the UNION parts of the query.
	  */
	 String[][] getUnionHints(DbType dbType);
	 /** The additional tables (comma separated) for each part of the Union 
	  */
	 String[][] getUnionAdditionalTables();

}
