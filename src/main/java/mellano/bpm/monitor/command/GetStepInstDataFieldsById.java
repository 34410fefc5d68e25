/*
 * Command that retrieves the data fields of a step instance. It passes the step instance id and
 * the step id, in that order, to ProcessMonitorImpl.getStepInstDataFieldsById and keeps the
 * returned array in retVal.
 */
package mellano.bpm.monitor.command;

import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.FieldVo;

/**
 * GO for ProcessMonitorImpl.getStepInstDataFieldsById(java.lang.String p_StepInstId,java.lang.String
 * p_StepId)
 *
 */
public class GetStepInstDataFieldsById extends RemoteCommand
{
    static final long serialVersionUID = 1L;

    /**
     * Empty by default, so readers see no fields instead of null if executeIntern has not run or
     * has thrown.
     */
    public FieldVo[] retVal = new FieldVo[0];

    private String m_StepInstId;
    private String m_StepId;

    /**
     * The constructor
     */
    public GetStepInstDataFieldsById(String stepInstId,
                                     String stepId,
                                     String execDomain)
    {
        super(execDomain);
        m_StepInstId = stepInstId;
        m_StepId = stepId;
    }

    protected void executeIntern() throws Exception
    {
        retVal = ProcessMonitorImpl.getStepInstDataFieldsById(m_StepInstId, m_StepId);
    }
}
