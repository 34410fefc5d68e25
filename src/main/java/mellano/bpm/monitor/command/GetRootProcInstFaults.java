/*
 * Command that collects fault information for a root process instance by forwarding its id to
 * ProcessMonitorImpl.getRootProcInstFaults and publishing the result in the public faultInfos
 * field.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.FaultInfoVo;

public class GetRootProcInstFaults extends RemoteCommand
{
    static final long serialVersionUID = 1L;
   
    public static FaultInfoVo[] EMPTY_ARRAY 
            = new FaultInfoVo[0];

    private String m_RootProcInstObjid;
    
    /**
     * Starts as the shared empty array, so reading it before executeIntern yields no faults rather
     * than null.
     */
    public FaultInfoVo[] faultInfos  = EMPTY_ARRAY;

    public GetRootProcInstFaults(String rootProcInstObjid,
                                 String execDomain )
    {
        super(execDomain);
        m_RootProcInstObjid = rootProcInstObjid;
    }
    
    protected void executeIntern() throws Exception
    {
        faultInfos = ProcessMonitorImpl.getRootProcInstFaults(m_RootProcInstObjid);
    }
}
