package mellano.bpm.monitor.command;

import mellano.bpm.monitor.MonitorSqlFilter;
import mellano.bpm.monitor.ProcessMonitorImpl;
import mellano.bpm.monitor.valueobject.ProcInstGridVo;

/**
 * This class is used to get an array of objects of type
 * ProcInstGridVo.
 */
public class GetProcInstGrid extends LocalCommand {
        static final long serialVersionUID = 1L;
   
       /**
        * Shared zero-length array used as the default result, so readers see an empty grid rather
        * than null until execution assigns a value.
        */
       public static ProcInstGridVo[] EMPTY_ARRAY 
            = new ProcInstGridVo[0];
        
        /**
         * The input parameters and output values.
         */
        public ProcInstGridVo[] procinstGridVO = EMPTY_ARRAY;
        /**
         * The construvor gets the object of type
         * MonitorSqlFilter that may contain the filters
         * which are saved by previos usage.
         */
        public GetProcInstGrid(MonitorSqlFilter p_Filter)
        {
            // A null filter is stored as given and passed through unchanged at execution.
            m_Filter = p_Filter;
        }

        protected void executeIntern() throws Exception
        {
            // Replaces the default outright, so the field holds whatever the implementation
            // returns, including null if it returns null.
            procinstGridVO = ProcessMonitorImpl.getProcInstGridVos(m_Filter);
        }

        private MonitorSqlFilter m_Filter = null;
}
