/*
 * Carries the data for one delayed handling of a step instance's async outputs: the step instance
 * id, the outputs map, the finish options, the name of the last execution domain used, and when it
 * was created. When the message runner runs it, runWild passes the whole message to
 * AsyncReturnUtil.handleJmsMessage. The last-used domain name starts as the constructor's domain
 * and can be replaced through its setter.
 */
package mellano.bpm.ejb;

import mellano.bpm.AsyncReturnUtil;
import mellano.bpm.ExecutionDomain;
import mellano.epi.jms.NoExceptionToMdbRunMsg;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;

import java.util.Date;
import java.util.Map;

/**
 * Message that is sent whenever async outputs are to be handled for a step instance.
 */

public class DelayAsyncReturnsMsg extends NoExceptionToMdbRunMsg {
    static final long serialVersionUID = 1L; // Version
    private static final Log s_Log;
    static {
        s_Log = LogManagerCls.findLog(DelayAsyncReturnsMsg.class);
    }

    private String m_StepInstId;
    private Map m_AsyncOutputs;
    private StepInstFinishAsyncInput m_FinishAsyncInput;
    private String m_LastUsedExecDomainName;
    private long m_MillisAtBirth;


    public DelayAsyncReturnsMsg(String stepInstId, Map asyncOutputs, StepInstFinishAsyncInput finishAsyncInput, ExecutionDomain execDomain) {
        // A null finish input is replaced with a default one, so getFinishAsyncInput never returns
        // null for messages built here.
        if (finishAsyncInput == null) {
            finishAsyncInput = new StepInstFinishAsyncInput();
        }
        // This is forced to false even on a caller-supplied input, which this constructor changes
        // in place.
        finishAsyncInput.setSameWorkerRequired(false); // In case the user set it
        m_StepInstId = stepInstId;
        m_AsyncOutputs = asyncOutputs;
        m_FinishAsyncInput = finishAsyncInput;
        // execDomain must be non-null, since its name is read here.
        m_LastUsedExecDomainName = execDomain.getName();
        // Creation time in epoch milliseconds; toString shows it as a Date.
        m_MillisAtBirth = System.currentTimeMillis();
    }


// Accessors.


    public String getStepInstId() { return m_StepInstId; }
    public Map getAsyncOutputs() { return m_AsyncOutputs; }
    public StepInstFinishAsyncInput getFinishAsyncInput() { return m_FinishAsyncInput; }
    public String getLastUsedExecDomainName() { return m_LastUsedExecDomainName; }
    public void setLastUsedExecDomainName (String edName) { m_LastUsedExecDomainName = edName; }
    public long getMillisAtBirth() { return m_MillisAtBirth; }


// Handle this message.

    protected void runWild() throws Exception {
        AsyncReturnUtil.handleJmsMessage (this);
    }


    public String toString() {
        return "{DelayAsyncReturnsMsg " +
            " StepInstId=" + m_StepInstId +
            " AsyncOutputs=" + m_AsyncOutputs +
            " LastUsedExecDomainName=" + m_LastUsedExecDomainName +
            " MillisAtBirth=" + new Date (m_MillisAtBirth) +
            "}";
    }

}
