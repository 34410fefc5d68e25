package mellano.bpm.ejb;

import mellano.bpm.ExecutionDomain;
import mellano.bpm.ProcInst;
import mellano.bpm.RemoteProcessCall;
import mellano.bpm.RendDepSuspAffects;
import mellano.bpm.RootProcInstStatus;
import mellano.bpm.Step;
import mellano.bpm.StepInst;

/**
 * this is a message sent from the caller proc inst to the 
 * called proc inst, indicating that the caller's status has changed.
 */
public class RemoteCallerStatusChangedMsg
extends MsgToCalledProcInst
{
    /**
     * @param stubStepInst the remote call stub step inst on which this
     *   message is guaranteed to be delivered/executed
     * @param targetStatus called (target) proc inst status
     * @param rendDepAffects called (target) proc inst cascading affects
     */
    public static void send(
        StepInst stubStepInst, 
        RootProcInstStatus targetStatus,
        RendDepSuspAffects rendDepAffects)
    {
        // The message carries only the stub id and the target state; the called side finds its own
        // root proc inst from that id.
        RemoteCallerStatusChangedMsg msg = new RemoteCallerStatusChangedMsg();
        msg.setStubStepInstId(stubStepInst.getId());
        msg.targetStatus = targetStatus;
        msg.rendDepAffects = rendDepAffects;
        // The return value is discarded; only the call itself is made.
        stubStepInst.getRootProcInst();
        Step stubStep = stubStepInst.getStep();
        RemoteProcessCall remProcCall = stubStep.getRemoteProcessCall();
        // The message goes to the domain named in the step's remote call, i.e. the called side.
        ExecutionDomain execDom = remProcCall.getExecutionDomain();
        execDom.send(msg);
    }

    /**
     * locks the target proc and moves it to the target status
     */
    protected void runWithRootProcInst(ProcInst rootProcInst)
        throws Exception
    {
        // The lock and commit around gotoRootStatus make the status change a single transaction on
        // the called root proc inst.
        ProcMgrImpl.lockRootProcInstStartTxn(rootProcInst);
        rootProcInst.gotoRootStatus(targetStatus, rendDepAffects);
        ProcMgrImpl.commitTxn();
    }

    //:::::::::::::
    //::  members
    //:::::::::::::

    private RootProcInstStatus targetStatus;
    /**
     * Decides how the status change cascades to dependent proc insts on the called side.
     */
    private RendDepSuspAffects rendDepAffects;

    static final long serialVersionUID = 1L;

    public String toString() 
    {
        return  
            "{RemoteCallerStatusChangedMsg targetStatus=" + targetStatus +
            " rendDepAffects=" + rendDepAffects +
            super.contentsToString() + 
            "}";
    }
}
