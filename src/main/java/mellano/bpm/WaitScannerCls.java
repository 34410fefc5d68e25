/*
 * Runs on a schedule, finds step instances whose wait time has passed, and either makes each one
 * available or pushes its wait date forward. Query building, batching and locking are left to
 * Scanner, which calls back into the inner WaitScanHandler for fetch size, table aliases, the
 * where clause and the tasks. getTask sorts each found step into the make-available task or the
 * recalculate task by calling canMakeAvailable; runTask and runTasks then do the work, using the
 * overridable hooks recalculateWaitDate and onStartScan. The enable flag is static, so enableScan
 * on any instance switches the scan for all of them.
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
import mellano.epi.reflect.Persistent;
import mellano.epi.util.params.IntegerHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implementation of a scan for expired steps, making them available.
 * The WaitScanner is scheduled and can be enabled/disabled
 * using its corresponding MBean method enableScan().
 * <p/>
 * The configuration fragment below shows how to create a bean for the WaitScanner
 * service.
 * <pre>
 * &#60;bean
 *       name="BPM Wait Scanner"
 *       class="mellano.bpm.WaitScannerCls"
 *       pre-register="true"
 *       factory="all"&#62;
 *       &#60property name="Schedule" value="60000,true,true,true,true,false"/&#62;
 *       &#60property name="Operational" value="true"/&#62;
 *       &#60property name="Condition" value="#fact('Operational')"/&#62;
 *       &#60property name="QueryFetchSize" value="0" /&#62;
 *       &#60property name="MakeAvailTranSize" value="100" /&#62;
 *       &#60property name="RecalculateTranSize" value="100" /&#62;
 *       &#60property name="MaxAvailable" value="0" /&#62;
 *       &#60property name="OptimizeBatchQueriesNum" value="no" /&#62;
 *       &#60property name="OnlyOneScanner" value="yes" /&#62;
 * &#60/bean&#62;
 * </pre>
 */
public class WaitScannerCls extends SerialSchedulableCls implements WaitScannerClsMBean, WaitScanner, Registerable {


    
    /**
     * Writes isGlobalScan directly. Passing true makes the scanner report itself as the only
     * scanner and select the global query id in getQueryId.
     */
    public void setAvoidCommitter(boolean doAvoidCommitter) {
        isGlobalScan = doAvoidCommitter;
    }



    /**
     * Query finding steps with expired wait times that may be made available again.
     */
    public static final String stepWaitQCN = "select p.objid, s.objid" +
            " from TABLE_BPM_PROC_INST p, TABLE_BPM_STEP_INST s " +
            " where s.wait_time " + DbUtil.getNonNullDateClause() +
            " and s.wait_time < ?" +
            " and s.root2proc_inst = p.objid" +
            " and p.root_status = " + 0 +
            " and s.status = " + 30;


    /**
     * Query finding steps with expired wait times that may be made available again
     * by a particular committer.
     */
    public static final String stepWaitCommitterQCN = "select p.objid, s.objid" +
            " from TABLE_BPM_PROC_INST p, TABLE_BPM_STEP_INST s" +
            " where s.wait_time " + DbUtil.getNonNullDateClause() +
            " and s.wait_time < ?" +
            " and s.root2proc_inst = p.objid" +
            " and p.root_status = " + 0 +
            " and s.status = " + 30 +
            " and s.committer = ?";

    /**
     * Simple mispelling workaround.
     */
    public static final String stepWaitCommiterQCN = stepWaitCommitterQCN;


    private static final Log log = LogManagerCls.findLog(WaitScannerCls.class);

    private static final String scanTypeCN = "OnlyOneScanner";
    private static final String querySizeNameCN = "QueryFetchSize";
    private static final String availTranSizeNameCN = "MakeAvailTranSize";
    private static final String maxAvailableNameCN = "MaxAvailable";
    private static final String recalcTranSizeNameCN = "RecalculateTranSize";
    private static final String optimizeBatchQueriesNumCN = "OptimizeBatchQueriesNum";

    /**
     * Static and volatile: one flag is shared by every instance in the class loader, and a change
     * made through enableScan on a management thread is seen by the scheduler thread.
     */
    private static volatile boolean bEnable = true;
    /**
     * Read by getQueryId, which picks between the single-node and multi-node query ids, and by
     * both isOnlyOneScanner methods.
     */
    private boolean isGlobalScan = true; // true if global scanner; false if local scanner.

    /**
     * The defaults here apply when the settings map omits a key. querySize feeds getFetchSize,
     * tranSize and recalcTranSize set the batch sizes of the two tasks, and maxAvailable feeds
     * getMaxTotalSize.
     */
    protected int querySize = 0;
    protected int tranSize = 100;
    protected int maxAvailable = 0;
    protected int recalcTranSize = 100;
    private boolean optimizeBatchQueriesNum = true;

    /**
     * The constructor derives these two flags from tranSize and maxAvailable. The setters further
     * down change only the sizes and leave these flags as they were.
     */
    protected boolean checkTranSize = true;
    protected boolean checkMaxAvail = false;

    //Tasks
    private static final int makeAvailCN = 0;
    /**
     * Task indexes. getTask stores one of them in the IntegerHolder, getTasks builds one Task for
     * each, and runTask switches on them, so the values must stay in step across these methods.
     */
    private static final int recalcCN = 1;

    /**
     * One handler serves every scan. As an inner class it reads the outer fields at call time, so
     * values changed through the setters apply from the next scan onward.
     */
    private final ScanHandler scanHandler = new WaitScanHandler();

    /**
     * @param initialSettings Map with the following properties.<br>
     *                        <ul>
     *                        <li><code>OnlyOneScanner</code>: indicates that this is the only scanner that
     *                        should be looking for all wait records.
     *                        </li>
     *                        <li><code>QueryFetchSize</code>: The fetch size for the JDBC
     *                        statements</li>
     *                        <li><code>MakeAvailTranSize</code>: The transaction size for batch updates</li>
     *                        <li><code>RecalculateTranSize</code>: The transaction size for batch recalculates</li>
     *                        <li><code>MaxAvailable</code>: The number of records found which will cause the WaitScanner to stop</li>
     *                        <li><code>OptimizeBatchQueriesNum</code>: If <code>true</code> or not specified, optimizes the number of
     *                        batch queries.</li>
     *                        </ul>
     */
    public WaitScannerCls(HashMap initialSettings) throws ManagementException {

        // The superclass consumes the scheduling settings; the code below reads only the scanner's
        // own keys.
        super(initialSettings);

        Integer qSize = null;
        Integer txSize = null;
        Integer maxAvail = null;
        Integer recalcTxSize = null;
        Boolean boolObj = null;

        // Each value is cast to its expected wrapper type, so a map entry of another type throws
        // ClassCastException. A missing key leaves the field default in place.
        boolObj = (Boolean) initialSettings.get(scanTypeCN);
        if (boolObj != null) {
            isGlobalScan = boolObj.booleanValue();
        }

        qSize = (Integer) initialSettings.get(querySizeNameCN);
        if (qSize != null) {
            querySize = qSize.intValue();
        }

        txSize = (Integer) initialSettings.get(availTranSizeNameCN);
        if (txSize != null) {
            tranSize = txSize.intValue();
            // With MakeAvailTranSize set to 0, tranSize becomes 0 and checkTranSize turns false.
            // With 100, checking stays on.
            if (tranSize == 0) {
                //No checking if tran size is zero
                checkTranSize = false;
            }
        }

        maxAvail = (Integer) initialSettings.get(maxAvailableNameCN);
        if (maxAvail != null) {
            maxAvailable = maxAvail.intValue();
            // MaxAvailable 500 turns checkMaxAvail on. A value of 0 or less stores the number but
            // leaves the flag false.
            if (maxAvailable > 0) {
                checkMaxAvail = true;
            }
        }

        recalcTxSize = (Integer) initialSettings.get(recalcTranSizeNameCN);
        if (recalcTxSize != null) {
            recalcTranSize = recalcTxSize.intValue();
        }

        Boolean optimizeObj = (Boolean) initialSettings.get(optimizeBatchQueriesNumCN);
        if (optimizeObj != null) {
            optimizeBatchQueriesNum = optimizeObj.booleanValue();
        }

        if (log.canLogDebug()) {
            log.debug(Msg.def.get(747, String.valueOf(querySize), String.valueOf(tranSize), String.valueOf(maxAvailable)));
        }

    }

    /**
     * Default hooks make every expired step available. Overriding canMakeAvailable to return false
     * sends a step to the recalculate task, where recalculateWaitDate here keeps its current wait
     * time.
     */
    public void onStartScan() {
    }

    public boolean canMakeAvailable(StepInst stepInst) {
        return true;
    }

    public Date recalculateWaitDate(StepInst stepInst) {
        return stepInst.getWaitTime();
    }

    /**
     * The enable check comes first, so onStartScan is not called while scanning is off. Any
     * exception from the hook or the scan is logged and swallowed, so a failed run does not
     * propagate out of the scheduled task.
     */
    protected void doSerialScheduledTask() {

        if (!isScanEnabled()) {
            return;
        }

        try {
            onStartScan();
            doScan();

        } catch (Exception e) {
            if (log.canLogError()) {
                log.error(Msg.def.get(290), e);
            }
        }
    }

    /**
     * Repeats the enable check because doScan is public and can be called without going through
     * the scheduler. Each call builds a fresh Scanner around the shared handler.
     */
    public void doScan() throws Exception {
        if (!isScanEnabled()) {
            return;
        }

        Scanner scanner = new Scanner(scanHandler);
        scanner.scan();
    }

    public void enableScan(boolean bFlag) {
        bEnable = bFlag;
    }

    public boolean isScanEnabled() {
        return bEnable;
    }

    public boolean isOnlyOneScanner() {
        return isGlobalScan;
    }

    public int getTranSize() {
        return tranSize;
    }

    /**
     * Only the batch size changes here; checkTranSize keeps the value the constructor derived.
     */
    public void setTranSize(int tranSize) {
        this.tranSize = tranSize;
    }

    public int getMaxAvailable() {
        return maxAvailable;
    }

    public void setMaxAvailable(int maxAvailable) {
        this.maxAvailable = maxAvailable;
    }

    public int getRecalcTranSize() {
        return recalcTranSize;
    }

    public void setRecalcTranSize(int recalcTranSize) {
        this.recalcTranSize = recalcTranSize;
    }

    public boolean isOptimizeBatchQueriesNum() {
        return optimizeBatchQueriesNum;
    }

    public void setOptimizeBatchQueriesNum(boolean optimizeBatchQueriesNum) {
        this.optimizeBatchQueriesNum = optimizeBatchQueriesNum;
    }

    /**
     * Installs this bean as the process-wide WaitScanner. A second registration surfaces as a
     * ManagementException that wraps SingletonAlreadySetException.
     */
    public void register() throws ManagementException {
        try {
            WaitScannerFactory.set(this);
        } catch (SingletonAlreadySetException sase) {
            throw new ManagementException(Msg.def.get(260, toString()), sase);
        }
    }

    private class WaitScanHandler implements ScanHandler {

        public void beforeBatch(List taskBatch, int index) {
        }

        public void afterBatch(List taskBatch, int index) {
        }


        public void beforeCommit(int mode) throws Exception {
        }


        public int getFetchSize() {
            return querySize;
        }

        public LockReason getLockReason() {
            return LockReason.waitOverCN;
        }

        public Log getLog() {
            return log;
        }

        public int getMaxTotalSize() {
            return maxAvailable;
        }


        /**
         * Without locks only the step inst is queried. With locks the proc inst is added at
         * position 1 so the root proc inst can be locked too. That position must match
         * getRootProcIndex and the alias "p" at index 1 of getTableAliases.
         */
        public DbUtil.NativeQueryInfo[] getQueryInfo(boolean noLocks) {
            if (noLocks) {
                return new DbUtil.NativeQueryInfo[]{DbUtil.getStepInstQueryInfo()};
            }

            return new DbUtil.NativeQueryInfo[]{DbUtil.getStepInstQueryInfo(), DbUtil.getProcInstQueryInfo()};
        }

        /**
         * -1 signals that no root proc inst column is present when noLocks is true; otherwise the
         * index points at the proc inst entry of getQueryInfo.
         */
        public int getRootProcIndex(boolean noLocks) {

            if (noLocks) {
                return -1;
            }
            return 1;
        }

        public String getCommitterTableAlias() {
            return "s";
        }

        public String getRootProcInstTableAlias() {
            return "p";
        }

        public String getScannerName() {
            return getName();
        }

        public BpmQueryId getQueryId() {
            // A global scanner uses waitScanQueryCN; a local scanner uses the multi-node id.
            return WaitScannerCls.this.isGlobalScan ? BpmQueryId.waitScanQueryCN : BpmQueryId.waitScanQueryMultiNodeCN;
        }

        public String[] getTableAliases(boolean noLocks) {
            if (noLocks) {
                return new String[]{"s"};
            }
            return new String[]{"s", "p"};
        }


        /**
         * objs[0] is the step inst because the step inst query info comes first in getQueryInfo
         * for both lock modes.
         */
        public Object getTask(Persistent[] objs, IntegerHolder hTaskIndex) {
            StepInst stepInst = (StepInst) objs[0];
            if (canMakeAvailable(stepInst)) {
                hTaskIndex.value = makeAvailCN;
            } else {
                hTaskIndex.value = recalcCN;
            }

            return stepInst;
        }

        /**
         * Each Task carries its index, the mode 1 that runTask asserts for make-available, and a
         * batch size: tranSize for making steps available, recalcTranSize for recalculating them.
         */
        public Scanner.Task getTasks()[]
        {
             Scanner.Task makeAvailTask = new Scanner.Task(makeAvailCN, 1, tranSize);
             Scanner.Task recalcTask = new Scanner.Task(recalcCN, 1, recalcTranSize);
             return new Scanner.Task[]{makeAvailTask, recalcTask};
        }

        /**
         * One time parameter matches the single "?" on s.wait_time in getWhereClause.
         */
        public int getTimeBindParams() {
            return 1;
        }

        /**
         * Uses the same conditions as stepWaitQCN, but without the select list or the committer
         * filter: a non-null wait time earlier than the bound time, joined to a proc inst whose
         * root_status is the literal 0, with a step status of the literal 30.
         */
        public String getWhereClause() {
            return "s.wait_time " + DbUtil.getNonNullDateClause() +
                    " and s.wait_time < ?" +
                    " and s.root2proc_inst = p.objid" +
                    " and p.root_status = " + 0 +
                    " and s.status = " + 30;
        }

        public boolean isIsolatedTask(Object task, int index) {
            return false;
        }

        /**
         * For make-available, returns true only when makeAvailIntern added the step to
         * availStepInsts. For recalculate, stores the new wait date and returns false, so the step
         * is not counted as made available.
         */
        public boolean runTask(Object task, int index, int mode) throws Exception {
            StepInst stepInst = (StepInst) task;

            switch (index) {
                case makeAvailCN:
                    // Like the assertion in runTasks, this is checked only when the JVM runs with
                    // assertions enabled.
                    assert mode == 1 : "Invalid Scanner callback";
                    FinishInfo finishInfo = new FinishInfo();
                    finishInfo.init();
                    List stepInstsToCheck = Collections.singletonList(stepInst);
                    List availStepInsts = new ArrayList(1);

                    StepInst.makeAvailIntern(stepInstsToCheck, null, availStepInsts, AvailableReason.waitOverCN, finishInfo);

                    return !availStepInsts.isEmpty();

                case recalcCN:
                    Date recalcDate = recalculateWaitDate(stepInst);
                    if (log.canLogDebug()) {
                        log.debug(Msg.def.get(748, stepInst.getId(), recalcDate.toString()));
                    }

                    stepInst.setWaitDate(recalcDate);
                    return false;

                default:
                    return false;
            }
        }

        public int runTasks(List taskBatch, int index) throws Exception {
            // The batch path serves only the make-available task and returns how many steps were
            // actually made available. For example, a batch of 100 in which 97 become available
            // returns 97.
            assert index == makeAvailCN : "Invalid Scanner callback";

            FinishInfo finishInfo = new FinishInfo();
            finishInfo.init();
            List stepInstsToCheck = taskBatch;
            List availStepInsts = new ArrayList(stepInstsToCheck.size());

            StepInst.makeAvailIntern(stepInstsToCheck, null, availStepInsts, AvailableReason.waitOverCN, finishInfo);
            return availStepInsts.size();
        }

        public boolean optimizeBatchQueriesNum() {
            return optimizeBatchQueriesNum;
        }

        public boolean isOnlyOneScanner() {
            return isGlobalScan;
        }


        public String[] getHints(DbType dbType) {
            // Oracle gets hints that lead the join with the step inst table and use its index;
            // every other database type gets an empty array.
            if (dbType == DbType.oracleCN) {
                return new String[]{"leading (s)", "index (s TABLE_BPM_STEP_INST_4IX)"};
            }
            return new String[0];
        }


        /**
         * Returns null for every task index.
         */
        public Comparator getComparator(int index) {
            return null;
        }
    }
}
