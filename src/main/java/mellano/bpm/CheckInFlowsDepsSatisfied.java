/*
 * Post-write callback that decides, once a step instance row is written, whether that step's
 * in-flow dependencies are now satisfied. addCallback builds the callback from a StepInst and
 * registers it with the session transaction for the active step-instance table, keyed on objid. It
 * also adds the callback to the FinishInfo list and flags that a transaction is needed. When the
 * row is written, postWrite reads its status and in-flow bits and may move the status forward. It
 * records two flags that the caller reads afterwards through the getters.
 */
package mellano.bpm;

import mellano.epi.datamanager.PostWriteCallback;
import mellano.epi.datamanager.Transaction;
import mellano.epi.reflect.Persistent;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.util.TimeManagerFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

class CheckInFlowsDepsSatisfied implements PostWriteCallback {
    
    boolean isDidMakeStatusDepUnsat(){
        return m_DidMakeStatusDepUnsat;
    }

    boolean isDoMakeStatusWaiting(){
        return m_DoMakeStatusWaiting;
    }
    
    StepInst getStepInst(){
        return m_StepInst;
    }
    
    static CheckInFlowsDepsSatisfied addCallback(EpiSessionContext sess,
            StepInst si,
            FinishInfo fi) {
        CheckInFlowsDepsSatisfied cb = new CheckInFlowsDepsSatisfied();
        cb.m_StepInst = si;
        cb.m_InFlowStep = si.getInFlowStep();
        BusinessProcess bp = cb.m_InFlowStep.getParentProcess();
        cb.m_ProcExec = bp.getProcExecutor();
        Transaction txn = sess.getTransaction();
        txn.addPostWriteCallback(DbUtil.stepInstTableActiveCN, "objid", cb);
        fi.getCheckInFlowsDepsSatisfiedList().add( cb );
        fi.needTxn = true;
        // Registers the step instance's status attribute with the lock policy for reading at
        // update time.
        LockPolicy.sgl.readAtUpdate(si, StepInst.statusAtrCN);
        return cb;
    }

    public Persistent getPersistent(){
        return m_StepInst;
    }



    /**
     * Example: if the row holds status flowExprFalse, the junction evaluates true over inflow_bits
     * and num_pending_prereqs is 0, the status becomes dependencyUnsatisfied and its change time
     * is stamped, both flags are set and true is returned.
     */
    public boolean postWrite(ResultSet rs) throws SQLException {
        int status = rs.getInt(s_StatusColCN);
        if( status == StepInstStatus.flowExprFalseEnumValCN
            && (m_InFlowStep == null || 
                    m_ProcExec.evalJunc(m_InFlowStep,
                            rs.getLong( s_InflowBitsColCN) ) ) )
        { // status is 20 and the in-flow junction is satisfied
            m_DidMakeStatusDepUnsat = true;
            status = StepInstStatus.dependencyUnsatisfiedEnumValCN;
            rs.updateInt(s_StatusColCN, status);
            long x = TimeManagerFactory.get().getCurrentTimeMillis();
            Timestamp ts = new Timestamp(x);
            rs.updateTimestamp(s_StatusChangeTimeCN, ts);
        }
        // This also catches rows that were already dependency-unsatisfied before this write, so
        // m_DoMakeStatusWaiting can be set even when the status was not changed here.
        if (status == StepInstStatus.dependencyUnsatisfiedEnumValCN) {
            int numPendingDeps =
                rs.getInt(s_NumPendingPrereqsCN);
            if (numPendingDeps == 0)
                m_DoMakeStatusWaiting = true;
        }
        // True only if a status was rewritten; once set, the flag stays true on later calls to
        // this same callback.
        return m_DidMakeStatusDepUnsat;
    }
    
    private static final String s_StatusColCN = "status";
    private static final String s_InflowBitsColCN = "inflow_bits";
    private static final String s_NumPendingPrereqsCN = "num_pending_prereqs";
    private static final String s_StatusChangeTimeCN = "status_change_time";
    
    private Step m_InFlowStep;
    private boolean m_DoMakeStatusWaiting;
    private boolean m_DidMakeStatusDepUnsat;
    private ProcExecutor m_ProcExec;
    private StepInst m_StepInst;

}
