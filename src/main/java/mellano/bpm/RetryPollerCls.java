/*
 * Finds step instances that are due for a retry and re-runs them on a schedule. Each scheduled run
 * checks the shared enable flag and calls doPoll, which gives the inner scan handler to a Scanner.
 * The handler's query selects steps with status 58, a positive num_pending and a passed wait time,
 * under a root process with root_status 0. For each match, runTask decrements num_pending, clears
 * the wait date, resets the step and collects it in toBeRetried. After the scan returns, doPoll
 * retries each collected step through the in-server execution controller.
 */
package mellano.bpm;

import mellano.epi.datamanager.jdbc.DbType;
import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.management.ManagementException;
import mellano.epi.management.Registerable;
import mellano.epi.management.SerialSchedulableCls;
import mellano.epi.reflect.Persistent;
import mellano.epi.util.params.IntegerHolder;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RetryPollerCls extends SerialSchedulableCls implements
        RetryPollerClsMBean, RetryPoller, Registerable {
    
    private final static Log log = LogManagerCls.findLog(RetryPollerCls.class);
    
    /**
     * Built once, when the class is initialized. Its last condition comes from
     * ExecutionDomainFactory.get(), so that factory must already return an object when this class
     * is first loaded.
     */
    final static String fromClauseCN = "from TABLE_BPM_PROC_INST p, TABLE_BPM_STEP_INST s " +
            "where s.committer = ? and s.status = 58 and s.num_pending > 0 and s.wait_time <= ?  " +
            "and s.root2proc_inst = p.objid  and p.root_status = 0 and " + 
            ExecutionDomainFactory.get().getLocalPrefixesClause("p");

    /**
     * Flag to determine whether poll should be enabled or not.
	 * Set to true = enabled.
     */
    private static volatile boolean bEnable = true;
    
    // constants for the initial settings names
    private static final String updateTranSizeCN = "UpdateTranSize";
    /**
     * Keys looked up in the constructor's settings map.
     */
    private static final String maxRetryCN = "MaxRetry";
    private static final String querySizeCN = "QueryFetchSize";
    private static final String optimizeBatchQueriesNumCN = 
    	"OptimizeBatchQueriesNum";
    
    // variables for initial values
    private int updateTranSize = 100;
    /**
     * Used as the default when the map has no MaxRetry entry. It is handed to the scanner through
     * getMaxTotalSize, not used as a per-step retry count.
     */
    private int maxRetry = 0; 
    private boolean optimizeBatchQueriesNum =   true;

    /**
     * The faulty steps in that specific run, 
     * to retry with no transaction at the end 
     * of the work.
     */
    private Set toBeRetried;
    
    /**
     * The query fetch size.
     */
    private int querySize;
    
    /**
     * Constructor, sets the initial settings used as the poller parameters.
     * @param initialSettings the poller initial parameter values.
     * @throws ManagementException if the lock policy is not optimistic and fault
     *         resolving in pessimistic mode is not allowed.
     */
    public RetryPollerCls(HashMap initialSettings) throws ManagementException {
        super(initialSettings);
        
        if(!LockPolicy.sgl.isOptimistic() && !FaultInfo.getAllowFaultResolvingInPessimisticMode()) { 
          throw new ManagementException(Msg.def.get(119));
        }
        // Every setting is optional, and a missing key keeps the field default. A value of the
        // wrong type fails the cast with a ClassCastException.
        Integer updateTranSizeObj = (Integer) 
        	initialSettings.get(updateTranSizeCN);
        if (updateTranSizeObj!=null) {
            updateTranSize = updateTranSizeObj.intValue();
        }
        Integer maxRetryObj = (Integer) initialSettings.get(maxRetryCN);
        if (maxRetryObj!=null) { 
        	maxRetry = maxRetryObj.intValue();
        }
        // querySize has no default of its own, so without a QueryFetchSize entry it stays 0, and
        // getFetchSize reports that 0.
        Integer querySizeValue = (Integer) initialSettings.get(querySizeCN);
        if (querySizeValue!=null) {
            querySize = querySizeValue.intValue();
        }
        Boolean optimizeBatchQueriesNumValue = (Boolean) 
        	initialSettings.get(optimizeBatchQueriesNumCN);
        if (optimizeBatchQueriesNumValue!=null) {
            optimizeBatchQueriesNum = 
            	optimizeBatchQueriesNumValue.booleanValue();
        }
    }

    
    protected void doSerialScheduledTask() {
        
        if(!isPollEnabled()) {
            return;
        }
        
        // Any failure of a run is logged and swallowed, so the scheduler keeps calling this method
        // on later runs.
        try {
            doPoll();
        }
        catch (Exception e) {
            if (log.canLogError()) {
                log.error(Msg.def.get(236),e);
            }
        }
    }
    
    @Override
    public void enablePoll(boolean bFlag) {
        // bEnable is static, so this switches polling on or off for every RetryPollerCls instance
        // at once. Being volatile, the change is seen by the scheduler thread.
        bEnable = bFlag;
    }

    @Override
    public boolean isPollEnabled() {
        return bEnable;
    }

    public void register() throws ManagementException {
        try {
            // Makes this instance the process-wide RetryPoller. A second registration fails, and
            // its exception is wrapped in a ManagementException.
            RetryPollerFactory.set(this);
        }
        catch (SingletonAlreadySetException sase) {
            throw new ManagementException(
                        Msg.def.get(259, this.toString()), sase);
        }
    }

    /**
     * Scans for stepInsts with num_pending field greater than zero. 
     * For each of them, decrements the num_pending and clears the wait date,
     * then retries the collected step instances.
     */
    public void doPoll() throws Exception {
        // A fresh set is made for each run and reset to null in the finally block. runTask adds to
        // it, so the handler's tasks work only while doPoll is running.
        toBeRetried = new HashSet();
        try {
          Scanner s = new Scanner(scanHandler);
          s.scan();
          Iterator sItr = toBeRetried.iterator();
          while (sItr.hasNext()) {
            StepInst stepInst = (StepInst) sItr.next();
            // A step that fails to retry is logged, and the loop goes on with the others.
            try {
              InServerExecControllerFactory.get().retryStepInst(stepInst);
            } catch (Exception ex) {
              if (log.canLogError()) {
                log.error(Msg.def.get(231, stepInst.toString()), ex);
              }
              //continue with the rest
            }
          }

        } finally {
          toBeRetried = null;
        }
    }
    
    /**
     * Updates the step instance - decreases the number of pending retries left.
     * cleans the step instance.
     * @param stepInst
     * @return true if need to retry (retry-- > 0)
     */
    private boolean updateStepInst(StepInst stepInst) { 
          // The wait date is cleared and the step reset even when no retry is left. Example:
          // num_pending 3 becomes 2 and the method returns true. With num_pending 0 the count is
          // not touched and it returns false.
          stepInst.setWaitDate(null);
          stepInst.cleanForRerun();
          int numRetry = stepInst.getNumPending();
          if (numRetry != 0) {
            numRetry--;
            stepInst.setNumPending(numRetry);
            return true;
          }
          return false;
    }


    /**
	 * updateTranSize managed attribute. 
     */
    public int getUpdateTranSize() {
		return this.updateTranSize;
	}

	/**
	 * updateTranSize managed attribute. 
     */
    public void setUpdateTranSize(int updateTranSize) {
		this.updateTranSize = updateTranSize;
	}


	/**
	 * maxRetry managed attribute. 
     */
    public int getMaxRetry() {
		return this.maxRetry;
	}


	/**
	 * maxRetry managed attribute. 
     */
    public void setMaxRetry(int maxRetry) {
		this.maxRetry = maxRetry;
	}
    
    public boolean isOptimizeBatchQueriesNum() {
        return optimizeBatchQueriesNum;
    }
    
    public void setOptimizeBatchQueriesNum(
            boolean optimizeBatchQueriesNum) {
        this.optimizeBatchQueriesNum = optimizeBatchQueriesNum;
    }
    
    private class RetryPollerScanHandler implements ScanHandler{

      public void afterBatch(List taskBatch, int mode) {
        
      }

      public void beforeBatch(List taskBatch, int mode) {
        
      }

      public void beforeCommit(int mode) {
        
      }

      public int getFetchSize() {
        return querySize;
      }

      public LockReason getLockReason() {
        return LockReason.retryCN;
      }

      public Log getLog() {
        return log;
      }

      public Scanner.Task[] getTasks() {
        Scanner.Task updateTask = new Scanner.Task(1,1,updateTranSize);
        return new Scanner.Task[]{updateTask};
      }

      public int getMaxTotalSize() {
        return maxRetry;
      }

      /**
       * With locks, process instances are queried too. Their position 1 in this array matches
       * getRootProcIndex and the alias "p" in getTableAliases.
       */
      public DbUtil.NativeQueryInfo[] getQueryInfo(boolean noLocks) {
        if(noLocks){
          return new DbUtil.NativeQueryInfo[]{DbUtil.getStepInstQueryInfo()};
        }
        return new DbUtil.NativeQueryInfo[]{DbUtil.getStepInstQueryInfo(),DbUtil.getProcInstQueryInfo()};
      }

      public int getRootProcIndex(boolean noLocks) {
        if(noLocks){
          return -1;
        }
        return 1;
      }
      
      public String getScannerName() {
        return RetryPollerCls.this.getName();
      }


      public BpmQueryId getQueryId() {
        return BpmQueryId.retryPollerQueryCN;
      }


      public String[] getTableAliases(boolean noLocks) {
        if(noLocks){
          return new String[]{"s"};
        }
        return new String[]{"s","p"};
      }

      /**
       * objs[0] is the step instance, because the step query info comes first in getQueryInfo in
       * both modes.
       */
      public Object getTask(Persistent[] objs, IntegerHolder hTaskIndex) {
        return objs[0];
      }
      
      /**
       * Matches the single time placeholder, the one on wait_time, in getWhereClause.
       */
      public int getTimeBindParams() {
        return 1;
      }


      /**
       * This is fromClauseCN without the committer and local-prefix conditions.
       */
      public String getWhereClause() {
        return "s.status = 58 and s.num_pending > 0 and s.wait_time <= ?  " +
        "and s.root2proc_inst = p.objid  and p.root_status = 0";
      }

      public boolean isIsolatedTask(Object item, int taskIndex) {
        return false;
      }
      
      public boolean isOnlyOneScanner() {
        return false;
      }

      public String getCommitterTableAlias() {
        return "s";
      }

      public String getRootProcInstTableAlias() {
        return "p";
      }

      /**
       * Only a step whose count was actually decremented is queued for retry after the scan.
       */
      public boolean runTask(Object task, int taskIndex, int mode) throws Exception {
        StepInst stepInst = (StepInst) task;
        boolean retry = updateStepInst(stepInst);
        if (retry) {
          toBeRetried.add(stepInst);
        }
        return retry;
      }

      public int runTasks(List tasks, int mode) throws Exception {
        throw new UnsupportedOperationException();
      }

      public boolean optimizeBatchQueriesNum() {
        return optimizeBatchQueriesNum;
      }

      public Comparator getComparator(int index) {
        return null;
      }

      public String[] getHints(DbType dbType) {
        // Oracle is told to start from the step table using its index. Other databases get no
        // hints.
        if(dbType == DbType.oracleCN){
          return new String[]{"leading (s)","index (s TABLE_BPM_STEP_INST_4IX)"};
        }
        return new String[]{};
      }
      
    }
    
    /**
     * An inner instance bound to this poller, so its callbacks read the current settings and
     * toBeRetried of this object. doPoll passes it to each new Scanner.
     */
    private final ScanHandler scanHandler = new RetryPollerScanHandler();
}
