package mellano.bpm.ejb;

import mellano.epi.jms.NoExceptionToMdbRunMsg;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;

import java.util.Map;

/**
 * Message that finishes an async step instance when it is run.
 */

class FinishStepInstAsyncMsg extends NoExceptionToMdbRunMsg {
    static final long serialVersionUID = 1L; // Version

    private static final Log s_Log;
    static {
        s_Log = LogManagerCls.findLog(FinishStepInstAsyncMsg.class);
    }


    private StepInstFinishAsyncInput m_FinishInput;
    private String m_StepInstId;
    private Map m_AsyncParams;


    public FinishStepInstAsyncMsg(String stepInstId, Map asyncParams, StepInstFinishAsyncInput finishInput) {
        m_StepInstId = stepInstId;
        m_AsyncParams = asyncParams;
        m_FinishInput = finishInput;
    }


    /**
     * When this message is run it effectively will call
     * {@link ProcMgrImpl#finishAsyncStepInst(String, Map, StepInstFinishAsyncInput)}
     * on the runner's thread.
     */
    protected void runWild() throws Exception {
        // Only foreground is changed; background and the other modes are kept as given.
        if (m_FinishInput.getExecMode() == ExecMode.foregroundCN) {
            // This msg should never be running on the same thread that
            // put the msg on the queue so coerce the exec mode to same thread.
            m_FinishInput.setExecMode( ExecMode.sameThreadCN);
        }
        ProcMgrImpl.finishAsyncStepInst(m_StepInstId, m_AsyncParams, m_FinishInput);
    }


    public String toString() {
        return "{FinishStepInstAsyncMsg " +
            " StepInstId=" + m_StepInstId +
            " AsyncParams=" + m_AsyncParams +
            " FinishInput=" + m_FinishInput +
            "}";
    }

}
