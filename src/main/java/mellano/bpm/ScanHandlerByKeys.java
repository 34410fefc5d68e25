package mellano.bpm;

/**
 * Marks a handler that scans by first reading keys through a separate query.
 */
interface ScanHandlerByKeys {	

	/** The query ID of the query to get keys of items to scan  
	 */
	String getQueryKey();
	
}
