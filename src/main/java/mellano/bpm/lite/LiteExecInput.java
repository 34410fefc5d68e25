/*
 * Carries the input context map for a process execution, defaulting to the shared BlackHoleMap
 * singleton.
 */
package mellano.bpm.lite;

import mellano.epi.util.BlackHoleMap;

import java.util.Map;

public class LiteExecInput {
    private Map inputContext = BlackHoleMap.singletonCN;
    protected LiteExecInput() {}
    public void setInputContext(Map context) {
        inputContext = context;
    }
    
    public Map getInputContext() {
        return inputContext;
    }
}
