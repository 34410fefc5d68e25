/*
 * Command that looks up the process instance reached from a stub step instance. The constructor
 * keeps the stub step instance id and the stub step id, and gives the remote process instance's
 * execution domain to the base class. executeIntern then stores ProcessMonitorImpl's answer for
 * getRemoteProcInst.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.ChildProcInstTreeNode;

public class GetRemoteProcInstForStubStepInstId extends RemoteCommand
{
    static final long serialVersionUID = 1L;
 
    private String m_StubStepInstObjid;
    private String m_StubStepObjid;
    /**
     * Null until executeIntern has run successfully.
     */
    private ChildProcInstTreeNode m_RemoteProcInst;

    public GetRemoteProcInstForStubStepInstId(String   stubStepInstObjid,
                                              String   stubStepObjid,
                                              String   remProcInstExecDomain)
    {
        super(remProcInstExecDomain);
        m_StubStepInstObjid = stubStepInstObjid;
        m_StubStepObjid = stubStepObjid;
    }
    
    public ChildProcInstTreeNode getRemoteProcInst()
    {
        return m_RemoteProcInst;
    }

    protected void executeIntern() throws Exception
    {
        m_RemoteProcInst = ProcessMonitorImpl.getRemoteProcInstForStubStepInstId(m_StubStepInstObjid, m_StubStepObjid);
    }
}
