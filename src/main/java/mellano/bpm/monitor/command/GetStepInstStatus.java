/*
 * Command that reads the status of a step instance by its objid via
 * ProcessMonitorImpl.getStepInstStatus; getStatusVo returns it once executeIntern has run.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.StatusVo;

public class GetStepInstStatus extends RemoteCommand
{
    private static final long serialVersionUID = 1L;
 
    private String objid;  
    private StatusVo statusVo;

    public GetStepInstStatus(String objid) 
    {
        // No execution domain is supplied: null is passed to the two-argument base constructor
        // together with true.
        super(null, true);
        this.objid = objid;
    }
    
    protected void executeIntern() throws Exception
    {
        this.statusVo = ProcessMonitorImpl.getStepInstStatus(this.objid);
    }
    
    public StatusVo getStatusVo() {
        return statusVo;
    }
}
