/*
 * Command that finds the root process instance node for a step instance id. executeIntern forwards
 * the id stored at construction to ProcessMonitorImpl and keeps the returned node, which
 * getProcInst reads back.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.ProcInstTreeNode;

/**
 * GO for GetRootProcInst
 */
public class GetRootProcInstByStepInstObjid extends RemoteCommand
{
    static final long serialVersionUID = 1L;

    private String           m_StepInstObjid;
    private ProcInstTreeNode m_ProcInst;
    
    // Constructor
    public GetRootProcInstByStepInstObjid (String stepInstObjid, String execDomain)
    { 
        super(execDomain);
        m_StepInstObjid = stepInstObjid;
    }
    
    
    protected void executeIntern() throws Exception
    {
        m_ProcInst = ProcessMonitorImpl.getRootProcInstByStepInstObjid(m_StepInstObjid);
    }
    
    /**
     * Returns null if called before executeIntern.
     */
    public ProcInstTreeNode getProcInst()
    {
        return m_ProcInst;
    }
    
}
