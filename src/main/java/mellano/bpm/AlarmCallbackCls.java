/*
 * Runs the periodic expired-alarm pass in two phases. First, inside one user transaction, two
 * UPDATE statements clear the due time of alarm instances whose target step, or target subprocess,
 * already reached the target status. Then a Scanner driven by the inner handler loads the alarm
 * instances that are still due and splits them by alarm kind: action alarms run one at a time
 * through onExpired, and the rest are reported together in one AlarmsExpiredEvent. The handler's
 * where clause, table aliases, query infos and root-process index all read the same
 * AlarmScannerCls flags and must stay consistent with one another.
 */
package mellano.bpm;

import mellano.bpm.event.AlarmsExpiredEvent;
import mellano.epi.datamanager.jdbc.DbType;
import mellano.epi.datamanager.jdbc.SqlDialect;
import mellano.epi.error.EpiRuntimeException;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.management.Configurable;
import mellano.epi.reflect.Persistent;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.util.ResourceCloseUtil;
import mellano.epi.util.TimeManagerFactory;
import mellano.epi.util.params.IntegerHolder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.transaction.UserTransaction;

/**
 * The AlarmCallbackCls class is scheduler callback implementation for expired alarms processing.
 */
public class AlarmCallbackCls implements AlarmCallback {

   private static final Log log = LogManagerCls.findLog(AlarmCallbackCls.class);

   /**
    * The SQL strings are built once, when the class loads, through DbUtil and the JDBC connector's
    * dialect, so both must be usable before this class is first touched.
    */
   private static final String stepUpdateStrCN = initStepUpdate();

   private static final String procUpdateStrCN = initProcUpdate();

   private static final String whereClauseCN = initWhereClause();

   /**
    * Task indices; they must match the positions in the getTasks array and the values getTask
    * writes into the holder.
    */
   private static final int actionAlarmsCN = 0;

   private static final int regularAlarmsCN = 1;

   private final ScanHandler scanHandler = new AlarmScanHandler();
   
   /**
    * When set, beforeBatch sorts each batch in place, so the processing order no longer depends on
    * the order the query returns rows in.
    */
   private boolean testSortAlarms = false;

   /**
    * Builds an UPDATE that sets the due time to the null date for alarms that are due before the
    * bound time and whose target step instance in the same parent process has reached the alarm's
    * target status. An instance in DOUBTFUL status also counts when the target is below FINISHED.
    * The dialect marks the single ? as timestamp parameter 1.
    */
   private static String initStepUpdate() {
      String ALARM_INST = DbUtil.alarmInstTableActiveCN;
      String STEP_INST = DbUtil.stepInstTableActiveCN;
      
      final int DOUBTFUL = 5;
      final int FINISHED = 65;
      
      final String sql = 
        "update " + ALARM_INST
        + " set due_time = "
        + DbUtil.getNullDateString()
        + " where objid in"
        + " ("
        + "   select a.objid from " + ALARM_INST + " a, " + STEP_INST + " s"
        + "   where a.due_time < ? "
        + "   and a.due_time " + DbUtil.getNonNullDateClause()
        + "   and ( s.step2step = a.target2step"
        + "         and s.parent2proc_inst = a.parent2proc_inst )"
        + "   and ( s.status >= a.target_status"
        + "         or ( s.status = " + DOUBTFUL
        + "              and a.target_status < " + FINISHED
        + "            )"
        + "       )"
        + " )";
      SqlDialect sqlDialect = DbUtil.getJdbcConnector().getSqlDialect();
      return sqlDialect.markTimestampParameter(sql, 1);
   }
   
   /**
    * Where clause of the scan query, with alias rp for the root process instance. Its single ?
    * matches getTimeBindParams returning 1. The non-null due time test excludes alarms that the
    * two updates already cleared, and roots in status 10 or 15 are skipped.
    */
   private static String initWhereClause()	{
	   return "a.due_time < ? and a.root2proc_inst = rp.objid and a.due_time "+DbUtil.getNonNullDateClause() + 
		   " and rp.root_status not in ("+10+", "+15+")";
   }

   /**
    * Same as the step update, but for alarms whose target is a subprocess step. It finds the
    * process instance whose subprocess2step is the target and whose iter_ctl2step_inst is null. It
    * then tests that instance's begin step when is_target_at_begin is nonzero and its end step
    * otherwise.
    */
   private static String initProcUpdate() {
      final String ALARM_INST = DbUtil.alarmInstTableActiveCN;
      final String PROC_INST = DbUtil.procInstTableActiveCN;
      final String STEP_INST = DbUtil.stepInstTableActiveCN;

      final int DOUBTFUL = 5;
      final int FINISHED = 65;
      
      final String sql = 
        "update " + ALARM_INST
        + " set due_time = "
        + DbUtil.getNullDateString()
        + " where objid in"
        + " ("
        + "   select a.objid from " + ALARM_INST + " a, " + PROC_INST + " p, " + STEP_INST + " s"
        + "   where a.due_time < ? "
        + "   and a.due_time " + DbUtil.getNonNullDateClause()
        + "   and ( p.subprocess2step = a.target2step"
        + "         and p.parent2proc_inst = a.parent2proc_inst"
        + "         and p.iter_ctl2step_inst is null"
        + "         and ("
        + "                ( s.objid = p.begin2step_inst"
        + "                  and a.is_target_at_begin <> 0"
        + "                )"
        + "             or ( s.objid = p.end2step_inst"
        + "                  and not a.is_target_at_begin <> 0"
        + "                )"
        + "             )"
        + "       )"
        + "   and ( s.status >= a.target_status"
        + "         or ( s.status = " + DOUBTFUL
        + "              and a.target_status < " + FINISHED
        + "            )"
        + "       )"
        + " )";
      SqlDialect sqlDialect = DbUtil.getJdbcConnector().getSqlDialect();
      return sqlDialect.markTimestampParameter(sql, 1);
   }

   /**
    * Default constructor.
    */
   public AlarmCallbackCls() {
      super();
   }

   /**
    * Clearing runs first, so alarms whose targets were already reached no longer match the scan
    * query's non-null due time test and are not fired.
    */
   public void doScan() throws Exception {
      // first - clear due time of alarm instances whose targets were already reached
      try {
         AlarmCallbackCls.updateAlarmInstances();
      } catch (Exception ex) {
         if (log.canLogError()) {
            log.error(Msg.def.get(116), ex);
         }
         // A failed clearing phase skips the scan entirely. Neither phase rethrows, so the caller
         // only sees a normal return.
         return;
      }
      // second - load and process expired alarm instances
      try {
         Scanner scanner = new Scanner(scanHandler);
         scanner.scan();
      } catch (Exception ex) {
         if (log.canLogError()) {
            log.error(Msg.def.get(116), ex);
         }
         return;
      }
   }

   /**
    * The ok flag becomes true only after both updates succeed, so the finally block commits on
    * success and rolls back on failure while the original exception still propagates.
    */
   public static void updateAlarmInstances() throws Exception {
      UserTransaction ut = null;
      boolean ok = false;
      try {
         ut = EpiSessionContext.getCurrentSession().getUserTransaction();
         ut.begin();
         updateAlarmInstancesIntern();
         ok = true;
      } finally {
         commitOrRollback(ut, ok);
      }
   }

   private static void updateAlarmInstancesIntern() throws Exception {
      PreparedStatement stmt = null;
      Connection conn = null;
      try {
         conn = DbUtil.getConnection();
         SqlDialect sqlDialect = DbUtil.getJdbcConnector().getSqlDialect();

         stmt = conn.prepareStatement(stepUpdateStrCN);

         // The cutoff lies two minutes ahead. For example, now = 1,000,000 gives a bound of
         // 1,120,000, so alarms due within the next two minutes are also cleared once their target
         // is reached.
         long now = TimeManagerFactory.get().getCurrentTimeMillis();

         // the threshold is the current time plus 2 minutes
         Object nowObj = sqlDialect.convertToDatabaseTimestamp(now + 120000L);
         // One cutoff object is bound to both statements, so both updates use the same instant.
         setStmtTimeBindAtr(stmt, nowObj);

         if (log.canLogDebug()) {
            log.debug(stepUpdateStrCN);
         }

         stmt.executeUpdate();
         // The first statement is closed here because the finally block only closes the one held
         // in stmt at the end, which is the second statement.
         ResourceCloseUtil.closeStatement(stmt);

         stmt = conn.prepareStatement(procUpdateStrCN);
         setStmtTimeBindAtr(stmt, nowObj);

         if (log.canLogDebug()) {
            log.debug(procUpdateStrCN);
         }

         stmt.executeUpdate();
      } finally {
         DbUtil.closeDbResources(conn, stmt, null);
      }
   }
   
   /**
    * The dialect's converted value is bound as a String when it is one; anything else is cast to
    * Timestamp.
    */
   private static void setStmtTimeBindAtr(PreparedStatement stmt, 
         Object nowObj) throws SQLException 
   {
      if (nowObj instanceof String)
         stmt.setString(1, (String)nowObj);
      else
         stmt.setTimestamp(1, (Timestamp)nowObj);
   }
   
   public void setTestSortAlarms(boolean testSortAlarms) {
      this.testSortAlarms = testSortAlarms;
   }
   
   /**
    * Alarm instances that have an Alarm sort by its toString and come before those without one.
    * Those without an Alarm are compared by their target step's toString. The list is modified in
    * place.
    */
   private static void testSortAlarmInsts(List alarmInsts) {
      Collections.sort(alarmInsts, new Comparator() {
         public int compare(Object o1, Object o2) {
            AlarmInst ai1 = (AlarmInst)o1;
            AlarmInst ai2 = (AlarmInst)o2;
            Alarm a1 = ai1.getAlarm();
            Alarm a2 = ai2.getAlarm();
            if (a1 != null && a2 != null) {
               return a1.toString().compareTo(a2.toString());
            } else if (a1 != null) {
               return -1;
            } else if (a2 != null) {
               return 1;
            } else {
               Step t1 = ai1.getTargetStep();
               Step t2 = ai2.getTargetStep();
               return t1.toString().compareTo(t2.toString());
            }
         }
      });
   }

   /**
    * Scan handler for processing expire alarms
    *
    */
   private class AlarmScanHandler implements ScanHandler {

      /**
       * Called with the batch before the scanner handles it. The size is logged per task index,
       * and the optional sort happens here so that the runs see the sorted order.
       */
      public void beforeBatch(List taskBatch, int taskIndex) {
         if (log.canLogDebug()) {
            switch (taskIndex) {
               case actionAlarmsCN:
                  log.debug(Msg.def.get(95, String.valueOf(taskBatch.size())));
                  break;
               case regularAlarmsCN:
                  log.debug(Msg.def.get(97, String.valueOf(taskBatch.size())));
                  break;
               default:
                  break;
            }
         }
         if (testSortAlarms) {
            testSortAlarmInsts(taskBatch);
         }
      }

      public void afterBatch(List taskBatch, int taskIndex) {
         // do nothing
      }

      public void beforeCommit(int taskIndex) throws Exception {
      }

      /**
       * Falls back to 0 when the factory's scanner is not an AlarmScannerCls.
       */
      public int getFetchSize() {
         int querySize = 0;
         AlarmScanner scanner = AlarmScannerFactory.get();
         if (scanner instanceof AlarmScannerCls) {
            querySize = ((AlarmScannerCls)scanner).getQuerySize();
         }
         return querySize;
      }

      public Log getLog() {
         return log;
      }

      /**
       * The array order must agree with the indices that getTask assigns and with the asserts in
       * runTask and runTasks.
       */
      public Scanner.Task[] getTasks() {
         
         // Limits stay 0 unless the factory returns an AlarmScannerCls.
         int maxActionTranSize = 0;
         int maxEventSize = 0;
         
         AlarmScanner scanner = AlarmScannerFactory.get();
         if (scanner instanceof AlarmScannerCls) {
            AlarmScannerCls sc = (AlarmScannerCls)scanner;
            maxActionTranSize = sc.getMaxActionTranSize();
            maxEventSize = sc.getMaxEventSize();
         }
         
         // Action alarms run in SINGLE_MODE, one per runTask call. Regular alarms run in
         // BATCH_MODE and are handed to runTasks as a list.
         Scanner.Task actionAlarmsTask = new Scanner.Task(Scanner.SINGLE_MODE, 1, maxActionTranSize);
         Scanner.Task regularAlarmsTask = new Scanner.Task(Scanner.BATCH_MODE, 0, maxEventSize);
         
         Scanner.Task[] tasks = new Scanner.Task[] {
            actionAlarmsTask, regularAlarmsTask
         };
         return tasks;
      }

      /**
       * Returns the AlarmScannerCls alarm limit, or 0 for any other scanner.
       */
      public int getMaxTotalSize() {
         int maxAlarms = 0;
         AlarmScanner scanner = AlarmScannerFactory.get();
         if (scanner instanceof AlarmScannerCls) {
            AlarmScannerCls sc = (AlarmScannerCls)scanner;
            maxAlarms = sc.getMaxAlarms();
         }
         return maxAlarms;
      }
      
      /**
       * The alarm instance info always comes first, then the root process info, then the process
       * info. Without a multicommitter the root info is always loaded. For example, multicommitter
       * true, loadRoot false and loadProc true give [alarm, proc], aliases [a, p] and root index
       * -1. This order must match getTableAliases and getRootProcIndex.
       */
      public DbUtil.NativeQueryInfo[] getQueryInfo(boolean multicommitter) {
         boolean loadProcInsts = true;
         boolean loadRootProcInsts = true;
         
         AlarmScanner scanner = AlarmScannerFactory.get();         
         if (scanner instanceof AlarmScannerCls) {
        	 loadProcInsts = ((AlarmScannerCls)scanner).isLoadProcInsts();
        	 loadRootProcInsts = ((AlarmScannerCls)scanner).isLoadRootProcInsts();
         }
         if(!multicommitter)
        	 loadRootProcInsts = true;
         List queryInfos = new ArrayList();
         queryInfos.add(DbUtil.getAlarmInstQueryInfo());
         if(loadRootProcInsts)
        	 queryInfos.add(DbUtil.getProcInstQueryInfo());
         if(loadProcInsts)
        	 queryInfos.add(DbUtil.getProcInstQueryInfo());
         return (DbUtil.NativeQueryInfo[])queryInfos.toArray(
        		 new DbUtil.NativeQueryInfo[queryInfos.size()]);
      }
      /**
       * Returns 1, the root process position in getQueryInfo, whenever root instances are loaded;
       * otherwise it returns -1.
       */
      public int getRootProcIndex(boolean multicommitter) {
    	  boolean loadRootProcInsts = true;
    	  int index = -1;
    	  
    	  if(multicommitter){
    		  AlarmScanner scanner = AlarmScannerFactory.get();
    		  if (scanner instanceof AlarmScannerCls) {
    			  loadRootProcInsts = ((AlarmScannerCls)scanner).isLoadRootProcInsts();
    		  }    		  
    	  }    	
    	  if(loadRootProcInsts)
    		  index = 1;
    	  
    	  return index;
      }
      
      
      /**
       * Uses the configured name when the scanner is Configurable, otherwise a fixed label.
       */
      public String getScannerName() {
         AlarmScanner alarmScanner = AlarmScannerFactory.get();
         if (alarmScanner instanceof Configurable) {
            return ((Configurable)alarmScanner).getName();
         }

         return "BPM Alarm Scanner"; //default text
      }

      /**
       * A separate query id is used when more than one scanner node may run.
       */
      public BpmQueryId getQueryId() {
         return 
        	isOnlyOneScanner()
            ? BpmQueryId.alarmScanQueryCN
            : BpmQueryId.alarmScanQueryMultiNodeCN;
      }

      /**
       * Element 0 is the alarm instance because its query info is always first. ActionAlarm
       * instances go to task 0 and every other alarm to task 1.
       */
      public Object getTask(Persistent[] objs, IntegerHolder hTaskIndex) {
         AlarmInst alarmInst = (AlarmInst) objs[0];
         Alarm alarm = alarmInst.getAlarm();
         if (alarm instanceof ActionAlarm) {
        	hTaskIndex.value = 0;
         } else {
        	hTaskIndex.value = 1;
         }
        // return the AlarmInstance
         return alarmInst;
      }

      public int getTimeBindParams() {
         return 1;
      }

      /**
       * The join to p is added only when process instances are loaded, matching the p alias in
       * getTableAliases.
       */
      public String getWhereClause() {
    	  boolean loadProcInsts = true;  
    	  AlarmScanner scanner = AlarmScannerFactory.get();      
    	  if (scanner instanceof AlarmScannerCls) {
    		  loadProcInsts = ((AlarmScannerCls)scanner).isLoadProcInsts();
    	  }
    	  if(loadProcInsts){
    		  return whereClauseCN + " and a.parent2proc_inst = p.objid";
    	  }else{
    		  return whereClauseCN;
    	  }
      }
      /**
       * The ActionAlarm cast relies on getTask assigning index 0 only to ActionAlarm instances.
       * Regular alarms are never isolated.
       */
      public boolean isIsolatedTask(Object aTask, int taskIndex) {
         if (taskIndex == actionAlarmsCN) {
            AlarmInst alarmInst = (AlarmInst) aTask;
            ActionAlarm alarm = (ActionAlarm) alarmInst.getAlarm();
            return alarm.isIsolatedTransactionRequired(alarmInst);
         }
         return false;
      }

      public boolean isOnlyOneScanner() {
         return AlarmScannerFactory.get().isOnlyOneScanner();
      }

      /**
       * Both aliases are rp, the root process instance alias that the where clause joins on.
       */
      public String getCommitterTableAlias() {
         return "rp";
      }

      public String getRootProcInstTableAlias() {
         return "rp";
      }
      
      /**
       * The list always starts with "a", then "rp" when root instances are loaded (forced without
       * a multicommitter), then "p". This mirrors getQueryInfo entry for entry.
       */
      public String[] getTableAliases(boolean multicommitter) {
    	  boolean loadProcInsts = true;
    	  boolean loadRootProcInsts = true;
    	  AlarmScanner scanner = AlarmScannerFactory.get();      
    	  if (scanner instanceof AlarmScannerCls) {
    		  loadProcInsts = ((AlarmScannerCls)scanner).isLoadProcInsts();
    		  loadRootProcInsts = ((AlarmScannerCls)scanner).isLoadRootProcInsts();
    	  }
    	  if(!multicommitter)
    		  loadRootProcInsts = true;
    	  List aliases = new ArrayList();
    	  aliases.add("a");
    	  if(loadRootProcInsts)
    		  aliases.add("rp");
    	  
    	  if(loadProcInsts){        
    		  aliases.add("p");
    	  }
    	  return (String[])aliases.toArray(new String[aliases.size()]);
      }
      /**
       * Handles one action alarm by calling its onExpired and always returns true.
       */
      public boolean runTask(Object aTask, int taskIndex, int wmMode) throws Exception
      {
         assert taskIndex == actionAlarmsCN : "Invalid Scanner callback";

         AlarmInst alarmInst = (AlarmInst) aTask;

         if (log.canLogDebug()) {
            log.debug(Msg.def.get(98, alarmInst.toString()));
         }

         ActionAlarm actionAlarm = (ActionAlarm) alarmInst.getAlarm();
         actionAlarm.onExpired(alarmInst);
         
         return true;
      }
      
      /**
       * The whole regular batch becomes one AlarmsExpiredEvent. The returned count equals the
       * batch size.
       */
      public int runTasks(List aTasks, int taskIndex) throws Exception
      {
         assert taskIndex == regularAlarmsCN : "Invalid Scanner callback";

         AlarmInst[] alarmInstAr = (AlarmInst[]) aTasks.
            toArray(new AlarmInst[aTasks.size()]);

         EventManagerFactory.get().report(new AlarmsExpiredEvent(alarmInstAr));
         
         return alarmInstAr.length;
      }

      public LockReason getLockReason() {
         return LockReason.actionAlarmCN;
      }

      /**
       * Defaults to true unless an AlarmScannerCls says otherwise.
       */
      public boolean optimizeBatchQueriesNum() {
         boolean optimizeBatchQueriesNum = true;
         AlarmScanner scanner = AlarmScannerFactory.get();
         if (scanner instanceof AlarmScannerCls) {
            optimizeBatchQueriesNum = ((AlarmScannerCls)scanner).isOptimizeBatchQueriesNum();
         }
         return optimizeBatchQueriesNum;
      }

      public String[] getHints(DbType dbType) {
         return new String[0];
      }

      /**
       * Returning null supplies no comparator for any task.
       */
      public Comparator getComparator(int taskIndex) {
         return null;
      }
   }
   
   /**
    * A null transaction does nothing. A failed commit first attempts a rollback and then throws
    * EpiRuntimeException wrapping the commit error. A failed rollback is only logged as a warning.
    */
   private static void commitOrRollback(UserTransaction ut, boolean commit) {
      if (ut != null) {
         if (commit) {
            try {
               ut.commit();
            } catch (Exception ex) {
               commitOrRollback(ut, false);
               throw new EpiRuntimeException(Msg.def.get(283), ex);
            }
         } else {
            try {
               ut.rollback();
            } catch (Exception ex) {
               if (log.canLogWarning()) {
                  log.warning(Msg.def.get(752), ex);
               }
            }
         }
      }
   }
}
