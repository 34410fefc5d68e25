/*
 * Command that fetches a process tree node by business process base name, version and stub step
 * id. The three strings are held from construction, executeIntern passes them in that order to
 * ProcessMonitorImpl.getRemoteProcess, and getProcess hands back the node.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.ProcessTreeNode;

public class GetRemoteProcess extends RemoteCommand
{
    static final long serialVersionUID = 1L;
    
    private String          m_BusProcBaseName;
    private String          m_BusProcVersion;
    private String          m_StubStepObjid;
    /**
     * Null before executeIntern runs; an exception from the lookup leaves it null, since
     * executeIntern has no catch.
     */
    private ProcessTreeNode m_Process;

    public GetRemoteProcess(String busProcBaseName,
                            String busProcVersion,
                            String stubStepObjid,
                            String   execDomain)
    {
        super(execDomain);
        m_BusProcBaseName = busProcBaseName;
        m_BusProcVersion  = busProcVersion;
        m_StubStepObjid   = stubStepObjid;
    }

    public ProcessTreeNode getProcess()
    {
        return m_Process;
    }
    
    protected void executeIntern() throws Exception
    {
        m_Process = ProcessMonitorImpl.getRemoteProcess(m_BusProcBaseName,
                                                        m_BusProcVersion,
                                                        m_StubStepObjid);
    }
}
