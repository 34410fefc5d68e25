/*
 * Holds what a process execution hands back to the host: an output context map, the process
 * instance id and the status. The string constants name keys for that context; the shown code does
 * not read them itself.
 */
package mellano.bpm.lite;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the process outputs provided to the host.
 *
 */
public class LiteExecOutput {
    
    private HashMap<String, Object> m_outputContext;
    private String m_procInstId;
    private LiteProcInstStatus status;
    
    public static final String SHOW_ATTRIBUTES_KEY = "<%SHOWPAGE_ATTRIBUTES%>";
    public static final String FILL_CONTEXT_KEY = "<%SHOWPAGE_FILL%>";
    public static final String PROMPT_ATTRIBUTES_KEY = "<%PROMPT_ATTRIBUTES%>";
    public static final String PROCESS_VARIABLES_KEY = "ProcessVariables";
    public static final String PROMPTS_KEY = "Prompts";
    public static final String NUM_COLUMNS_KEY = "NumColumns";
	
    public Map<String, Object> getOutputContext() {
        // Created on first access, so callers never receive null and every later write lands in
        // the same map.
        if (m_outputContext == null) {
            m_outputContext = new HashMap<String, Object>();
        }
        return m_outputContext;
    }
    
    public LiteProcInstStatus getStatus() {
        return status;
    }
    public void setStatus(LiteProcInstStatus status) {
        this.status = status;
    }

    
    public String getProcInstId() {
        return m_procInstId;
    }

    
    public void setProcInstId(String procInstId) {
        m_procInstId = procInstId;
    }
}
