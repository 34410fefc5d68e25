package mellano.bpm.ejb;

import mellano.bpm.ExecutionDomain;
import mellano.bpm.FaultInfo;
import mellano.bpm.FaultStatus;
import mellano.bpm.ProcInst;
import mellano.bpm.RootProcInstStatus;
import mellano.bpm.StepInst;
import mellano.bpm.StepInstNotFoundException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;

/** This message works in the exact opposite direction to RemoteProblemMsg. It
  * is sent from the called (remote) business process instance to the process
  * that initiated the call (local execution domain), after a CallerFaultReason
  * fault has been resolved. It clears the current fault of the caller stub
  * step instance, so execution can continue there.
  *
  * @see ProcMgr RemoteProblemMsg RemoteCallerStatusChangedMsg */
public class RemoteFaultFixedMsg extends RetriableMsg
{
    /**
     * Debug output only, guarded by canLogDebug.
     */
    private static final Log log = LogManagerCls.findLog
        (RemoteFaultFixedMsg.class);

    public static void send(ProcInst rootProcInst, String stubStepInstId)
    {
        RemoteFaultFixedMsg msg = new RemoteFaultFixedMsg();
        msg.calledProcInstId = rootProcInst.getId();
        msg.stubStepInstId = stubStepInstId;
        // Goes back to the caller's domain, the one recorded when the called root proc inst was
        // created.
        ExecutionDomain callerExecDom = rootProcInst.getRemoteExecutionDomain();
        if (log.canLogDebug()) log.debug("Sending " + msg);
        callerExecDom.send(msg);
    }

    /**
     * True once the root is closing, closed, cancelling or cancelled; a fault fix no longer
     * matters then.
     */
    private boolean isRootKaput(ProcInst rootProcInst)
    {
        RootProcInstStatus rootStat = rootProcInst.getRootStatus();
        return (rootStat == RootProcInstStatus.closingCN ||
                rootStat == RootProcInstStatus.closedCN ||
                rootStat == RootProcInstStatus.cancellingCN ||
                rootStat == RootProcInstStatus.cancelledCN);
    }

    /** Retriable message method */
    protected boolean needsResend() throws Exception
    {
        try
        {
            // A stub that no longer exists means nothing to clear, so no resend.
            stubStepInst = StepInst.getStepInstAndMaybeRootProcInst
                (stubStepInstId);
        }
        catch (StepInstNotFoundException e)
        {
            return false;
        }
        // Cached in a transient field for runRetriable, which runs in the same delivery right
        // after this check.
        rootProcInst = stubStepInst.getRootProcInst();
        // If root process has finished in the caller, don't resend this message.
        if (isRootKaput(rootProcInst))
        {
            return false;
        }
        // A CallerFaultReason fault still unhandled? If so, resend the message
        FaultInfo currFault = stubStepInst.getCurrFaultInfo();
        // While the resolver is still running, clearing now would race it, so the message is sent
        // again later.
        if (currFault != null &&
            currFault.getFaultStatus() == FaultStatus.resolverRunningCN)
        {
            return true;
        }
        return false;
    }

    /** Retriable message method */
    public void runRetriable() throws Exception
    {
        // Checked again because the root may have finished since needsResend looked.
        if (isRootKaput(rootProcInst)) return;
        ProcMgrImpl.lockRootProcInstStartTxn(rootProcInst);
        stubStepInst.setCurrFaultInfo(null);
        ProcMgrImpl.commitTxn();
    }

    public String toString()
    {
        return "{RemoteFaultFixedMsg stubStepInstId=" + stubStepInstId +
            " calledProcInstId=" + calledProcInstId + "}";
    }

    private String calledProcInstId;
    private String stubStepInstId;
    /**
     * Transient: filled by needsResend on each delivery and not carried across the resend.
     */
    private transient StepInst stubStepInst;
    private transient ProcInst rootProcInst;

    static final long serialVersionUID = 1L;
}
