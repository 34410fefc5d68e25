/*
 * Command that fetches grid rows for the children of a subprocess step instance, identified by the
 * instance id and the subprocess step's design id. executeIntern forwards both, plus the execution
 * domain, to ProcessMonitorImpl and replaces the empty default array with the result.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.SubprocessStepInstChildGridVo;

public class GetSubprocessStepInstChildrenGrid extends RemoteCommand
{
    static final long serialVersionUID = 1L;
   
    public String subprocessStepInstId = null;
    public String subprocessStepDesignId = null;
    
    String m_ExecDomain = null;
    
    public static SubprocessStepInstChildGridVo[] EMPTY_ARRAY 
            = new SubprocessStepInstChildGridVo[0];
    
    public SubprocessStepInstChildGridVo[] subprocessStepInstChildGridVo  
            = EMPTY_ARRAY;

    public GetSubprocessStepInstChildrenGrid(String subprocessStepInstId, String subprocessStepDesignId, String execDomain)
    {
        super(execDomain);
        
        this.subprocessStepInstId = subprocessStepInstId;
        this.subprocessStepDesignId = subprocessStepDesignId;
        // The domain is also kept here so that executeIntern can pass it on directly as the third
        // argument.
        m_ExecDomain = execDomain;
    }
    
    protected void executeIntern() throws Exception
    {
        subprocessStepInstChildGridVo 
            = ProcessMonitorImpl.getSubprocessStepInstChildGridVos(this.subprocessStepInstId, this.subprocessStepDesignId, m_ExecDomain);
    }
}
