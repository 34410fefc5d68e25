/*
 * Command that fetches grid rows for the root process instances triggered from a step instance. It
 * forwards the step instance id to ProcessMonitorImpl and returns the array from
 * getTriggeredRootProcInstGridVos.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.TriggeredRootProcInstGridVo;

public class GetTriggeredRootProcInstGridVos extends RemoteCommand
{
    static final long serialVersionUID = 1L;
    
    private String                            m_StepInstId;
    /**
     * Has no default array, so it is null until executeIntern succeeds.
     */
    private TriggeredRootProcInstGridVo[] m_TriggeredRootProcInstGridVos; 

    public GetTriggeredRootProcInstGridVos(String stepInstId,
                                           String execDomain)
    {
    	super(execDomain);
        m_StepInstId = stepInstId;
    }
    
    protected void executeIntern() throws Exception
    {
        m_TriggeredRootProcInstGridVos = ProcessMonitorImpl.getTriggeredRootProcInstGridVos(m_StepInstId);
    }
    
    public TriggeredRootProcInstGridVo[] getTriggeredRootProcInstGridVos()
    {
        return m_TriggeredRootProcInstGridVos;
    }
}
