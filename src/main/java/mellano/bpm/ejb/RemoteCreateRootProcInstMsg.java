/*
 * Asks another execution domain to start a called process for a remote-call stub step inst. send()
 * runs on the caller side: it records the stub's id, the caller's domain name and root test tag,
 * and the called process name and version from the stub step's remote call, then hands the message
 * to the callee's domain. runWild() runs where the message is received and creates the root proc
 * inst there, passing the caller's domain and stub id on in the create input.
 */
package mellano.bpm.ejb;

import mellano.bpm.ExecutionDomain;
import mellano.bpm.ProcInst;
import mellano.bpm.RemoteProcessCall;
import mellano.bpm.Step;
import mellano.bpm.StepInst;
import mellano.epi.jms.NoExceptionToMdbRunMsg;

import java.util.HashMap;
import java.util.Map;

/**
 * this is a message sent from the caller to the 
 * called side, asking it to create a root proc inst.
 */
public class RemoteCreateRootProcInstMsg
extends NoExceptionToMdbRunMsg
{
    //::::::::::::::::::::
    //::  public methods
    //::::::::::::::::::::

    /**
     * send this message to the called side.
     */
    public static void send(
        StepInst stubStepInst, Map inputMap)
    {
        // The caller's root supplies both the domain name written into the message and the test
        // tag passed to the called process.
        ProcInst rootProcInst = stubStepInst.getRootProcInst();
        Step stubStep = stubStepInst.getStep();
        RemoteCreateRootProcInstMsg msg = 
            new RemoteCreateRootProcInstMsg();

        msg.stubStepInstId = stubStepInst.getId();
        msg.callerExecDomName = 
            rootProcInst.getExecutionDomain().getName();
        RemoteProcessCall remProcCall =
            stubStep.getRemoteProcessCall();
        msg.busProcName = remProcCall.getProcessName();
        msg.busProcVersion = remProcCall.getProcessVersion();
        msg.testTag = rootProcInst.getRootTestTagIntern();
        msg.inputMap = inputMap;
        // The message goes to the callee domain named by the remote call, not to the caller's own
        // domain.
        ExecutionDomain calleeExecDom = 
            remProcCall.getExecutionDomain();
        calleeExecDom.send(msg);
    }

    public void runWild()
        throws Exception
    {
        RemoteRootCreateInput rrci = new RemoteRootCreateInput();
        // The root proc inst is created in this message-handling thread, and out params start as
        // an empty map.
        rrci.setExecMode(ExecMode.sameThreadCN);
        rrci.setInParams(inputMap);
        rrci.setOutParams(new HashMap());
        // Caller domain and stub step id travel with the create input so the new root knows which
        // caller and stub it serves.
        rrci.setRemoteExecutionDomainName(callerExecDomName);
        rrci.setRemoteStepInstId(stubStepInstId);
        rrci.setTestTag(testTag);
        ProcMgrImpl.createRootProcInst(busProcName, busProcVersion, rrci);
    }

    //:::::::::::::
    //::  members
    //:::::::::::::

    private String stubStepInstId;
    private String busProcName;
    private String busProcVersion;
    private Map inputMap;
    private String callerExecDomName;
    private String testTag;

    static final long serialVersionUID = 1L;

    public String toString()
    {
        return 
            "{RemoteCreateRootProcInstMsg" +
            " stubStepInstId=" + stubStepInstId + 
            " busProcName=" + busProcName + 
            " busProcVersion=" + busProcVersion +
            " inputMap=" + inputMap + 
            " callerExecDomName=" + callerExecDomName +
            " testTag=" + testTag +
            "}";
    }
}
