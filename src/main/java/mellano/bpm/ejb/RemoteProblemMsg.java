package mellano.bpm.ejb;

import mellano.bpm.ExecutionDomain;
import mellano.bpm.FaultInfo;
import mellano.bpm.ProcInst;
import mellano.bpm.RemoteProcInstException;
import mellano.bpm.RootProcInstStatus;
import mellano.bpm.StepInst;
import mellano.epi.jms.NoExceptionToMdbRunMsg;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.session.EpiSessionContext;

/**
 * this is a message sent from the called side, to the caller side,
 * to indicate it couldn't create or complete the called proc inst.
 */
public class RemoteProblemMsg
extends NoExceptionToMdbRunMsg
{
    private static final Log log = LogManagerCls.findLog
        (RemoteProblemMsg.class);

    //::::::::::::::::::::
    //::  public methods
    //::::::::::::::::::::

    /**
     * sends the problem of the called root proc inst to the caller side.
     */
    public static void send(
        ProcInst rootProcInst, 
        String erMsg, 
        String erInfo,
        RootProcInstStatus rootStatus)
    {
        // A null rootStatus means the called proc inst could not be created; runWild reads it that
        // way.
        RemoteProblemMsg msg = 
            new RemoteProblemMsg();

        msg.calledProcInstId = rootProcInst.getId();
        msg.stubStepInstId = rootProcInst.getRemoteStepInstId();
        msg.erMsg = erMsg;
        msg.erInfo = erInfo;
        msg.calledRootProcInstStatus = rootStatus;
        ExecutionDomain callerExecDom = 
            rootProcInst.getRemoteExecutionDomain();
        callerExecDom.send(msg);
    }

    public void runWild()
        throws Exception
    {
        // Runs on the caller side; an unknown stub id throws here.
        StepInst stubStepInst = StepInst.getStepInstAndMaybeRootProcInst(stubStepInstId);
        ProcInst rootProcInst = stubStepInst.getRootProcInst();
        RootProcInstStatus rootStat = rootProcInst.getRootStatus();
        // A finished caller root ignores the problem report.
        if (rootStat == RootProcInstStatus.closingCN ||
            rootStat == RootProcInstStatus.closedCN ||
            rootStat == RootProcInstStatus.cancellingCN ||
            rootStat == RootProcInstStatus.cancelledCN)
        {
            return; // Process instance has finished already
        }
        Throwable t = null;
        if (calledRootProcInstStatus == null)
        {
            // Called process instance could not be created
            t = new RemoteProcInstException(
                Msg.def.get(43, 
                    calledProcInstId,
                    erMsg));
        }
        else
        {
            // Caled process instance exists, but error was returned to caller
            t = new RemoteProcInstException(
                Msg.def.get(42, 
                    calledProcInstId,
                    String.valueOf(calledRootProcInstStatus)));
        }

        // Note: we just don't know how many "retries" have been done yet,
        // we would have to ping the called side
        FaultInfo.resolveRunFault(
            stubStepInst, t, false);
        // Commits only if the resolve step left a transaction open.
        EpiSessionContext esc = EpiSessionContext.getCurrentSession();
        if (esc.getTransaction().isActive())
            esc.commitTransaction();
    }

    //:::::::::::::
    //::  members
    //:::::::::::::

    private String calledProcInstId;
    private String stubStepInstId;
    private String erMsg;
    private String erInfo;
    /**
     * Never set by send, so it is always null in a sent message.
     */
    private String erStepInstId;
    private RootProcInstStatus calledRootProcInstStatus;

    static final long serialVersionUID = 1L;

    public String toString()
    {
        return 
            "{RemoteProblemMsg" +
            " stubStepInstId=" + stubStepInstId +
            " calledProcInstId=" + calledProcInstId +
            " erMsg=" + erMsg +
            " erInfo=" + erInfo +
            " calledRootProcInstStatus=" + calledRootProcInstStatus +
            "}";
            
    }
}
