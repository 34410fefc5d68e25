package mellano.bpm;

import mellano.epi.datamanager.jdbc.DbType;
import mellano.epi.log.Log;
import mellano.epi.reflect.Persistent;
import mellano.epi.util.params.IntegerHolder;

import java.util.Comparator;
import java.util.List;

/**
 * Callbacks a scanner uses to query rows, build tasks from them and run those tasks in batches.
 */
interface ScanHandler {

	//BASIC INFO
	Log getLog();

	String getScannerName();

	LockReason getLockReason();

	int getMaxTotalSize();

	boolean optimizeBatchQueriesNum();

	Scanner.Task[] getTasks();

	BpmQueryId getQueryId();

	String getWhereClause();

	int getTimeBindParams();

	String getRootProcInstTableAlias();

	boolean isOnlyOneScanner();

	String getCommitterTableAlias();

	//	SQL INFO

	/** Information needed about the query to be executed
	 */
	DbUtil.NativeQueryInfo[] getQueryInfo(boolean noLocks);
	
	/** The alias for the tables that the where clause refers to
	 *  (if any)
	 */
	String[] getTableAliases(boolean noLocks);
	
	/** Returns the index of root (source) PROCINST tables alias among getTableAliases(boolean)
	 * @param noLocks if the scanner takes no locks
	 * @return index number
	 */
	int getRootProcIndex(boolean noLocks);
 	
	/** Get number of records to fetch per table 
	 */
	int getFetchSize();
	
	/** Get the hints to use with the query
	 */
	String[] getHints(DbType dbType);

	/** Create task from result set. Returns null if should not
	 *  create. numRecs should be an OUT parameter which specifies
	 * how many record read (default should be 1, standard is 1 record per task)
	 */
	Object getTask(Persistent[] data, IntegerHolder numRecs);
	/**
	 * Called before a batch runs; numTries counts the attempts for this batch.
	 */
	void beforeBatch(List tasks, int numTries);
	/** Do something after a batch - manipuate the list - can be done within transaction
	 */
	void afterBatch(List tasks, int numTries);
	/** Task needs to run in isolated transaction
	 */
	boolean isIsolatedTask(Object task, int numTries);

	/** executes the task
	 * @returns true if should resubmit (without locking the row)
	 */
	boolean runTask(Object task, int numTries, int taskIdx) throws
		Exception;

	/** call runTask for each Task element of tasks List
	 * returns number of tasks successfully ran
	 */
	int runTasks(List tasks, int taskIdx) throws Exception;

	/** do something before commit
	 */
	void beforeCommit(int i) throws Exception;

	/** the comparator to use whith Locker.lockRecords
	 */
	Comparator getComparator(int taskLoop);

}
