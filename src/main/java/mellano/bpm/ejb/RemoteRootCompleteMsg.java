package mellano.bpm.ejb;

import mellano.bpm.ExecutionDomain;
import mellano.bpm.ProcInst;
import mellano.epi.jms.NoExceptionToMdbRunMsg;

import java.util.Map;

/**
 * this is a message sent from the called side, to the caller side,
 * to indicate the called proc inst has completed, carrying its outputs
 * to finish the caller's stub step inst.
 */
public class RemoteRootCompleteMsg
extends NoExceptionToMdbRunMsg
{
    //::::::::::::::::::::
    //::  public methods
    //::::::::::::::::::::

    public static void send(ProcInst rootProcInst, Map outputMap)
    {
        RemoteRootCompleteMsg msg = 
            new RemoteRootCompleteMsg();
        // The stub id and domain come from what was recorded when the called root was created
        // remotely.
        msg.stubStepInstId = rootProcInst.getRemoteStepInstId();
        msg.outputMap = outputMap;
        ExecutionDomain callerExecDom = 
            rootProcInst.getRemoteExecutionDomain();
        callerExecDom.send(msg);
    }

    /**
     * Finishes the caller's stub step inst with the called process's outputs as its inputs.
     */
    public void runWild()
        throws Exception
    {
        StepInstFinishInput sifi = new StepInstFinishInput();
        sifi.setExecMode(ExecMode.sameThreadCN);
        // Any worker may finish the stub, since this runs in a message handler rather than for a
        // user.
        sifi.setSameWorkerRequired(false);
        sifi.setInParams(outputMap);
        ProcMgrImpl.finishStepInst(stubStepInstId, sifi);
    }

    //:::::::::::::
    //::  members
    //:::::::::::::

    private String stubStepInstId;
    private Map outputMap;

    static final long serialVersionUID = 1L;

    public String toString()
    {
        return 
            "{RemoteRootCompleteMsg" +
            " stubStepInstId=" + stubStepInstId +
            " outputMap=" + outputMap +
            "}";
            
    }
}
