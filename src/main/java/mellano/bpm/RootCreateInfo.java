/*
 * Parameter holder for creating a root procInst: test tag, root context or focus, execution
 * domain, JMS queue and priority, variables, CDO XML and input map. Defaults let callers leave
 * most fields unset. The test tag comes from the generator or from an existing procInst, variables
 * default to an empty map, and the input map defaults to a BlackHoleMap.
 */
package mellano.bpm;

import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.util.BlackHoleMap;
import mellano.epi.util.JdkCompatibilityHelperFactory;

import java.util.Collections;
import java.util.Map;

public class RootCreateInfo {
    public String testTag;
    /**
     * Defaults to true; the field is public, so it can be set directly as well as through the
     * setter.
     */
    public boolean makeBeginStepInstAvailable = true;
    public mellano.bpm.RootContext rootContext; 
    private String execDomName;
    private String jmsQueueName;
    /**
     * Null means no priority was given; setJmsPriority stores only values from 0 through 9.
     */
    private Integer jmsPriority = null;
    private Focus focus;
    private Map var = Collections.EMPTY_MAP;
    private String cdoXml = null;    
    private Map inputMap = BlackHoleMap.singletonCN;
    private String requestedPackage;

    public RootCreateInfo() {
        this(TestTagGeneratorFactory.get().getTestTag());
    }
    public void setTestTag(String testTag) {
        this.testTag = testTag;
    }
    public String getTestTag() {
        return testTag;
    }
    public void setMakeBeginStepInstAvailable(boolean makeAvail) {
        this.makeBeginStepInstAvailable = makeAvail;
    }
    public boolean getMakeBeginStepInstAvailable() {
        return this.makeBeginStepInstAvailable;
    }
    public void setFocus(Focus focus) {
        this.focus = focus;
    }
    /**
     * Without an explicit focus, each call builds a new RootContextFocus from rootContext and does
     * not store it; the result is null only when both are unset.
     */
    public Focus getFocus() {
        if (this.focus == null && this.rootContext != null) {
            return new RootContextFocus(this.rootContext);
        }
        return this.focus;
    }
    public void setExecutionDomainName(String execDomName) {
        this.execDomName = execDomName;
    }
    public String getExecutionDomainName() {
        return this.execDomName;
    }
    public void setJmsQueueName(String jmsQueueName) {
        this.jmsQueueName = jmsQueueName;
    }
    public String getJmsQueueName() {
        return this.jmsQueueName;
    }
    public void setJmsPriority(int jmsPriority) {
        // The range is inclusive: 0 and 9 are accepted, while -1 or 10 raise
        // EpiIllegalArgumentException and leave the previous value in place.
        if (jmsPriority < 0 || jmsPriority > 9) {
            String m = Msg.def.get(458, ""+jmsPriority);
            throw new EpiIllegalArgumentException(m);
        }
        this.jmsPriority = JdkCompatibilityHelperFactory.get().makeInteger(jmsPriority);
    }
    public Integer getJmsPriority() {
        return this.jmsPriority;
    }
    public void setVar(Map var) {
        // Null is replaced by the shared immutable empty map, so getVar never returns null.
        if (var == null ) var = Collections.EMPTY_MAP;
        this.var = var;
    }
    public Map getVar() {
        return this.var;
    }
    public void setCdoXml(String cdoXml) {
        this.cdoXml = cdoXml;
    }

/* This is for informational purpose only. The requestedPackage is not used in
 * RootCreateInfo.
 */
    public void setRequestedPackage(String packageName) {
        this.requestedPackage = packageName;
    }
    public String getRequestedPackage() {
        return this.requestedPackage;    
    }

    public String getCdoXml() {
        return this.cdoXml;
    }
    /**
     * Copies the root test tag of an existing procInst instead of generating a new one.
     */
    RootCreateInfo(ProcInst procInst) {
        this(procInst.getRootTestTag());        
    }
    private RootCreateInfo(String testTag) {
        this.testTag = testTag;
    }

    public Map getInputMap() {
        return inputMap;
    }

    /**
     * Unlike setVar, this stores null as given.
     */
    public void setInputMap(Map inputMap) {
        this.inputMap = inputMap;
    }

    public String toString() {
        return "{RootCreateInfo: testTag=" + testTag + "makeBeginStepInstAvailable=" + makeBeginStepInstAvailable +
               "rootContext=" + rootContext + "execDomName=" + execDomName + "jmsQueueName=" + jmsQueueName + 
               "jmsPriority=" + jmsPriority + "focus=" + focus + "var=" + var + "cdoXml=" +
               cdoXml + "inputMap=" + inputMap + "}";
    }
}
