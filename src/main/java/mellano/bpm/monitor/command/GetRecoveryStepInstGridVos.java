package mellano.bpm.monitor.command;

import mellano.bpm.monitor.MonitorSqlFilter;
import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.RecoveryStepInstGridVo;

public class GetRecoveryStepInstGridVos extends LocalCommand{

    static final long serialVersionUID = 1L;
    public static RecoveryStepInstGridVo[] EMPTY_ARRAY 
    = new RecoveryStepInstGridVo[0];
    
    /**
     * The input parameters and output values.
     */
    public RecoveryStepInstGridVo[] recoveryStepInstGridVo 
          = EMPTY_ARRAY;
    
    private MonitorSqlFilter m_Filter = null;
    /**
     * The construvor gets the object of type
     * MonitorSqlFilter that may contain the filters
     * which are saved by previos usage.
     */
    public GetRecoveryStepInstGridVos(MonitorSqlFilter p_Filter)
    {
        // The filter is kept by reference and read only at execution time.
        m_Filter = p_Filter;
    }

    protected void executeIntern() throws Exception
    {
    	// Overwrites the empty default, so a null from the implementation reaches callers as null.
    	recoveryStepInstGridVo = ProcessMonitorImpl.getRecoveryStepInstGridVos(m_Filter);
    }

}
