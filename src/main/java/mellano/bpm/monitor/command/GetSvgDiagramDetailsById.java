/*
 * Command that gathers SVG diagram details for a process instance. The constructor records the
 * instance id, process design id, containing step design id and error info array. executeIntern
 * passes them, with the domain from getExecDomain, to ProcessMonitorImpl.getSvgDiagramDetailsById
 * and stores the result in svgDetailsVo.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.ErrorInfoVo;
import mellano.bpm.monitor.valueobject.SvgDetailsVo;

/**
 * GO for GetSvgDiagramDetailsById
 * by instance.
 */
public class GetSvgDiagramDetailsById extends RemoteCommand
{
    static final long serialVersionUID = 1L;

    public String procDesignId = null;
    public String procInstId = null;
    public String containingStepDesignId = null;
    /**
     * The constructor overwrites this empty default with whatever array the caller passes, null
     * included.
     */
    public ErrorInfoVo[] errInfoVos = new ErrorInfoVo[0];
    public SvgDetailsVo svgDetailsVo = null;

    /**
     * The constructor.
     */
    public GetSvgDiagramDetailsById(String procInstId,
                                    String procDesignId,
                                    String containingStepDesignId,
                                    ErrorInfoVo[] errInfoVos,
                                    String execDomain)
    {
        super(execDomain);
        // The constructor takes the instance id first and the design id second; the fields are
        // assigned by name, so they keep their meaning despite the different order.
        this.procDesignId = procDesignId;
        this.procInstId = procInstId;
        this.containingStepDesignId = containingStepDesignId;
        this.errInfoVos = errInfoVos;
    }

    protected void executeIntern() throws Exception
    {
        this.svgDetailsVo = ProcessMonitorImpl.getSvgDiagramDetailsById(this.procInstId,
                                                                         this.procDesignId,
                                                                         this.containingStepDesignId,
                                                                         this.errInfoVos,
                                                                         getExecDomain());
    }
}
