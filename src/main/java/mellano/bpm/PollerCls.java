/*
 * Runs a scheduled poll over pending step-instance records, which are joined to their step
 * instance, root process instance and parent process instance. For each record it either updates
 * the pending step, removes the record when the root process is closed or cancelled, or leaves it
 * for a later poll. Each poll builds a new Scanner around the one shared PollerScanHandler, which
 * supplies the query pieces and the callbacks. In those callbacks, beforeBatch creates finishInfo
 * and satList, runTask adds satisfied steps to satList, beforeCommit makes them all available in
 * one call, and afterBatch drops both. One static switch enables or disables polling, and register
 * and unregister install this poller as the PollerFactory singleton.
 */
package mellano.bpm;

import mellano.bpm.event.AvailableReason;
import mellano.epi.datamanager.jdbc.DbType;
import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.management.ManagementException;
import mellano.epi.management.Registerable;
import mellano.epi.management.SerialSchedulableCls;
import mellano.epi.management.Unregisterable;
import mellano.epi.reflect.Persistent;
import mellano.epi.util.params.IntegerHolder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PollerCls extends SerialSchedulableCls 
implements PollerClsMBean, Poller, Registerable, Unregisterable
{
	private static final Log log = LogManagerCls.findLog( PollerCls.class);

	/**
	 * Static, so enablePoll on any instance switches polling for every PollerCls; volatile so a
	 * change made from another thread is seen by the next doSerialScheduledTask.
	 */
	private static volatile boolean bEnable = true;
	
	//--------------------------------------------------------------------------------------------------------

	static final String  updatePendingSqlCN  = 
		
		"update TABLE_BPM_STEP_INST_PEND set kind = ?, path = ?, value = ? where objid = ?";
	
	//--------------------------------------------------------------------------------------------------------

	static final String  updateErrorSqlCN = 
		
		"update TABLE_BPM_STEP_INST_PEND set kind = ?, path = ?, value = ?, error_text = ?  where objid = ?";
	
	//--------------------------------------------------------------------------------------------------------

	static final String  deletePendingSqlCN = "delete from TABLE_BPM_STEP_INST_PEND where objid = ?";
	
	//--------------------------------------------------------------------------------------------------------

	static final String  updateOnlyErrorSqlCN = 
		
		"update TABLE_BPM_STEP_INST_PEND set error_text = ?  where objid = ?";
	
	//--------------------------------------------------------------------------------------------------------

	/*
	 * Constructor
	 */

	public PollerCls( HashMap initialSettings)
	throws ManagementException
	{
		// Every setting is optional and a missing key keeps the field default; the field
		// initializers run right after super returns and before these assignments, so the map
		// values are not overwritten even though the fields are declared further down.
		super( initialSettings);
		Integer queryFetchSizeObj = (Integer)initialSettings.get( queryFetchSizeCN);
		if( queryFetchSizeObj != null)
		{
			queryFetchSize = queryFetchSizeObj.intValue();
		}
		Integer makeAvailTranSizeObj = (Integer)initialSettings.get( makeAvailTranSizeCN);
		if( makeAvailTranSizeObj != null)
		{
			makeAvailTranSize = makeAvailTranSizeObj.intValue();
		}
		Integer maxAvailableObj = (Integer)initialSettings.get( maxAvailableCN);
		if( maxAvailableObj != null)
		{
			maxAvailable = maxAvailableObj.intValue();
		}
		Boolean optimizeBatchQueriesNumValue = (Boolean)initialSettings.get( optimizeBatchQueriesNumCN);
		if (optimizeBatchQueriesNumValue != null)
			optimizeBatchQueriesNum = optimizeBatchQueriesNumValue;
	}

	//--------------------------------------------------------------------------------------------------------

	private static final String  queryFetchSizeCN = "QueryFetchSize";
	/**
	 * Keys read from the constructor's settings map; their values must be Integer except
	 * OptimizeBatchQueriesNum, which must be Boolean, or the cast throws ClassCastException.
	 */
	private static final String  makeAvailTranSizeCN = "MakeAvailTranSize";
	private static final String  maxAvailableCN = "MaxAvailable";
	private static final String  optimizeBatchQueriesNumCN = "OptimizeBatchQueriesNum";

	//--------------------------------------------------------------------------------------------------------

	private int queryFetchSize = 0;
	/**
	 * Defaults when the settings lack a key, e.g. a map holding only MakeAvailTranSize=50 gives 50
	 * here, 0 for queryFetchSize and maxAvailable, and true for optimizeBatchQueriesNum.
	 */
	private int makeAvailTranSize = 100;
	private int maxAvailable = 0;
	private boolean optimizeBatchQueriesNum = true;
	//--------------------------------------------------------------------------------------------------------

	private FinishInfo finishInfo;
	/**
	 * Together with finishInfo, per-batch state of the scan handler: created in beforeBatch and
	 * set to null in afterBatch, so runTask or beforeCommit called outside a batch fails with
	 * NullPointerException.
	 */
	private List satList;

	/*
	 * Overrides SerialSchedulableCls. doSerialScheduledTask  method. <br> 
	 * Makes the poll task if polling is enabled.
	 */

	protected void doSerialScheduledTask()
	{
		// A disabled poller skips the scan entirely.
		if( !isPollEnabled()) return;
		try
		{
			doPoll();

		}
		catch( Exception e)
		{
			// Any exception from the scan is logged here and not thrown out of the scheduled task.
			if( log.canLogError()) log.error( Msg.def.get( 209), e);
		}
	}

	//--------------------------------------------------------------------------------------------------------

	public void doPoll() throws Exception
	{
		// A new Scanner per poll but always the same scanHandler, so batch state lives in this
		// object's finishInfo and satList rather than in the scanner.
		Scanner scanner = new Scanner( scanHandler);
		scanner.scan();
	}

	//--------------------------------------------------------------------------------------------------------

	public void enablePoll( boolean bFlag)
	{
		bEnable = bFlag;
	}

	//--------------------------------------------------------------------------------------------------------

	public boolean isPollEnabled() {return bEnable;}

	//--------------------------------------------------------------------------------------------------------

	public void register() throws ManagementException
	{
		try
		{
			// Fails when another Poller is already set in the factory; the
			// SingletonAlreadySetException is wrapped in a ManagementException naming this poller.
			PollerFactory.set( this);
		}
		catch( SingletonAlreadySetException sase)
		{
			throw new ManagementException( Msg.def.get( 257, toString()), sase);
		}
	}

	//--------------------------------------------------------------------------------------------------------

	public void unregister()
	{
		// Clears the factory slot unconditionally, even if a different Poller was set there.
		PollerFactory.setNull();
	}

	//--------------------------------------------------------------------------------------------------------

	public int getMakeAvailTranSize()
	{
	    return makeAvailTranSize;
	}
	
	//--------------------------------------------------------------------------------------------------------
	
	public void setMakeAvailTranSize( int makeAvailTranSize)
	{
		this.makeAvailTranSize = makeAvailTranSize;
	}
	
	//--------------------------------------------------------------------------------------------------------
	
	public int getMaxAvailable()
	{
	    return maxAvailable;
	}
	
	//--------------------------------------------------------------------------------------------------------
	
	public void setMaxAvailable( int maxAvailable)
	{
		// Handed to the scanner through getMaxTotalSize.
		this.maxAvailable = maxAvailable;
	}
	
	//--------------------------------------------------------------------------------------------------------
	
	public boolean isOptimizeBatchQueriesNum() {
		return optimizeBatchQueriesNum;
	}

	//--------------------------------------------------------------------------------------------------------

	public void setOptimizeBatchQueriesNum(boolean optimizeBatchQueriesNum) {
		this.optimizeBatchQueriesNum = optimizeBatchQueriesNum;
	}

	//--------------------------------------------------------------------------------------------------------

	private class PollerScanHandler implements ScanHandler
	{
		/*-----------------------------------------------------------------------------------------------------------------*/

		public void beforeBatch( List taskBatch, int index)
		{
			// Fresh FinishInfo and an empty satList for each batch; in mode 1 runTask also
			// re-initializes finishInfo before each task.
			finishInfo = new FinishInfo();
			finishInfo.init();
			satList = new ArrayList();
		}

		/*-----------------------------------------------------------------------------------------------------------------*/

		public void afterBatch( List taskBatch, int index)
		{
			// Dropped so nothing from one batch reaches the next.
			finishInfo = null;
			satList = null;
		}

		/*-----------------------------------------------------------------------------------------------------------------*/

		public void beforeCommit( int mode) throws Exception
		{
			// The if guards the whole try/finally, so an empty list skips both the call and the
			// clear; all steps satisfied in the batch go to one makeAvailIntern call with the
			// pending-requests-satisfied reason, and the finally clears the list even when that
			// call throws so the steps are not resubmitted by a later beforeCommit.
			if( !satList.isEmpty())
			try
			{
				StepInst.makeAvailIntern(
					satList, null, null, AvailableReason.pendingRequestsSatisfiedCN, finishInfo);
			}
			finally
			{
				satList.clear();
			}
		}

		/*-----------------------------------------------------------------------------------------------------------------*/

		public int getFetchSize() {return queryFetchSize;}

		/*-----------------------------------------------------------------------------------------------------------------*/

		public LockReason getLockReason() {return LockReason.pendingRequestCN;}
		/*-----------------------------------------------------------------------------------------------------------------*/

		public Log getLog() {return log;}
		/*-----------------------------------------------------------------------------------------------------------------*/

		public int getMaxTotalSize() {return maxAvailable;}
		/*-----------------------------------------------------------------------------------------------------------------*/

		public DbUtil.NativeQueryInfo[] getQueryInfo(boolean noLocks)
		{
			// Four row sources in the order pending step (sp), step instance (s), root process
			// instance (rp), parent process instance (p); these positions line up with
			// getTableAliases, getRootProcIndex and the indices getTask reads.
			return new DbUtil.NativeQueryInfo[] {
				DbUtil.getStepInstPendingQueryInfo(), DbUtil.getStepInstQueryInfo(),
				DbUtil.getProcInstQueryInfo(), DbUtil.getProcInstQueryInfo()
			};
		}
		/*-----------------------------------------------------------------------------------------------------------------*/

		public int getRootProcIndex(boolean noLocks)
		{
			// Index 2 is the rp entry, the root process instance.
			return 2;
		}
		/*-----------------------------------------------------------------------------------------------------------------*/

		public String getScannerName() {return getName();}
		/*-----------------------------------------------------------------------------------------------------------------*/

		public BpmQueryId getQueryId() {return BpmQueryId.pollerQueryCN;}
		/*-----------------------------------------------------------------------------------------------------------------*/

		public String[] getTableAliases(boolean noLocks) {
			return new String[] { "sp", "s", "rp", "p" };
		}

		/*-----------------------------------------------------------------------------------------------------------------*/

		public Object getTask( Persistent[] objs, IntegerHolder hTaskIndex)
		{
			// objs follows the getQueryInfo order; objs[3], the parent process instance, is not
			// kept in Info.
			StepInstPending stepInstPending = (StepInstPending)objs[ 0];
			StepInst stepInst = (StepInst)objs[ 1];
			ProcInst rootProcInst = (ProcInst)objs[ 2];
			return new Info( stepInstPending, stepInst, rootProcInst);
		}
		/*-----------------------------------------------------------------------------------------------------------------*/

		public Scanner.Task[] getTasks()
		{
			// The single task is built with makeAvailTranSize, the only place that setting feeds
			// into the scan.
			Scanner.Task pendingTask = new Scanner.Task( 1, 1, makeAvailTranSize);
			return new Scanner.Task[] { pendingTask};
		}
		/*-----------------------------------------------------------------------------------------------------------------*/

		public int getTimeBindParams() {return 0;}
		/*-----------------------------------------------------------------------------------------------------------------*/

		public String getWhereClause()
		{
			// Only pending rows with null or empty error_text are picked up, so a row whose error
			// text has been set is skipped by later polls; the joins link the pending row to its
			// step, the step to its parent process p and to its root process rp.
			return "(sp.error_text is null or sp.error_text = '') and sp.step_inst2step_inst = s.objid and"
				+ " s.parent2proc_inst = p.objid and s.root2proc_inst = rp.objid";
		}
		/*-----------------------------------------------------------------------------------------------------------------*/

		public boolean isIsolatedTask( Object task, int index) {return false;}
		/*-----------------------------------------------------------------------------------------------------------------*/

		public boolean isOnlyOneScanner() {return false;}
		/*-----------------------------------------------------------------------------------------------------------------*/

		public String getCommitterTableAlias() {return "sp";}
		/*-----------------------------------------------------------------------------------------------------------------*/

		public String getRootProcInstTableAlias() {return "rp";}
		/*-----------------------------------------------------------------------------------------------------------------*/

		public boolean runTask( Object task, int index, int mode) throws Exception
		{
			Info info = (Info)task;
			StepInstPending stepInstPending = info.stepInstPending;
			ProcInst rootProcInst = info.rootProcInst;
			StepInst stepInst = info.stepInst;

			// Three outcomes by root status: workable, or cancelling with the step inside a cancel
			// handler, tries to satisfy the pending request; closed or cancelled removes the
			// pending row; any other status leaves the row untouched and returns false.
			RootProcInstStatus rootStatus = rootProcInst.getRootStatus();
			if( rootStatus == RootProcInstStatus.workableCN
			    || (rootStatus == RootProcInstStatus.cancellingCN
			        && isContainedInCancelHandler( stepInst)))
			try
			{
				// In mode 1 each task starts from a freshly initialized finishInfo.
				if( mode == 1)
				{
					finishInfo.init();
				}
				boolean isSatisfied = StepInstPending.updatePendingStepInst(
					stepInst, stepInstPending, finishInfo);
				// Satisfied steps are only collected here and made available together in
				// beforeCommit; the return value tells whether this task satisfied its step.
				if( isSatisfied)
				{
					satList.add( stepInst);
				}
				return isSatisfied;
			}
			catch( Exception ex)
			{
				// In mode 1 the failure is logged and stored as error text on the pending row, and
				// false is returned; in any other mode the exception propagates to the caller.
				if( mode == 1)
				{
					if( log.canLogError()) log.error( Msg.def.get( 208, stepInst.toString()), ex);
					String errorText = StepInstPending.getErrorText( ex);
					stepInstPending.setErrorText( errorText);
					return false;
				}
				else
				{
					throw ex;
				}
			}
			else if( rootStatus == RootProcInstStatus.closedCN
			         || rootStatus == RootProcInstStatus.cancelledCN)
			{
				// With the root closed or cancelled the pending row is removed rather than
				// evaluated.
				StepInstPending.remove( stepInstPending);
				return false;
			}
			else
			{
				return false;
			}
		}
		/*-----------------------------------------------------------------------------------------------------------------*/

		public int runTasks( List taskBatch, int index) throws Exception
		{
			// Every call throws; this handler works only through per-task runTask.
			throw new UnsupportedOperationException();
		}
		/*-----------------------------------------------------------------------------------------------------------------*/

		public boolean optimizeBatchQueriesNum()
		{
			// Passes on the outer poller's setting, which comes from the constructor or
			// setOptimizeBatchQueriesNum.
			return PollerCls.this.optimizeBatchQueriesNum;
		}
		/*-----------------------------------------------------------------------------------------------------------------*/

		public String[] getHints(DbType dbType) {
			// No database hints for any DbType.
			return new String[0];
		}

		/*-----------------------------------------------------------------------------------------------------------------*/

		public Comparator getComparator(int index) {
			// No comparator for any index.
			return null;
		}
	}

	//--------------------------------------------------------------------------------------------------------

	private static class Info
	{
		/**
		 * Holds one scan result from getTask until runTask unpacks it.
		 */
		StepInstPending stepInstPending;
		StepInst stepInst;
		ProcInst rootProcInst;

		Info( StepInstPending stepInstPending, StepInst stepInst, ProcInst rootProcInst)
		{
			this.stepInstPending = stepInstPending;
			this.stepInst = stepInst;
			this.rootProcInst = rootProcInst;
		}
	}

	//--------------------------------------------------------------------------------------------------------

	private final ScanHandler scanHandler = new PollerScanHandler();

	//--------------------------------------------------------------------------------------------------------

	/*
	 * Checks if <code>stepInst</code> is contained in cancel handler of some process instance.
	 * @param stepInst The step instance to check
	 * @return <code>true</code> - if <code>stepInst</code> is contained in cancel handler
	 * @return <code>false</code> - otherwise 
	 */
	private boolean isContainedInCancelHandler( StepInst stepInst)
	{
		// Walks from the step's parent process up through each ancestor until getParentProcInst
		// returns null, skipping processes without a subprocess step; e.g. step in P1, P1's parent
		// P2 whose subprocess step has catcher type cancelHandlerCN, returns true at P2 even if
		// P1's own subprocess step is not a handler.
		for( ProcInst procInst = stepInst.getParentProcInst(); procInst != null;
		     procInst = procInst.getParentProcInst())
		{
			SubprocessStep sub = procInst.getSubprocessStep();
			if( sub != null && sub.getCatcherType() == CatcherType.cancelHandlerCN)
			{
				return true;
			}
		}
		return false;
	}

	//--------------------------------------------------------------------------------------------------------
}
