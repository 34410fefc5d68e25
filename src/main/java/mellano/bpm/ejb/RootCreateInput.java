/*
 * Carries the options for creating a root process instance: parameters to copy in, overrides for
 * domain, JMS queue and priority, a test tag, focus string, CDO XML, var map and package search.
 * getObjectForJmsObjectMessage wraps this object with a process name and version into a
 * serializable message. validateForLite rejects options the lite path does not accept, after the
 * inherited checks.
 */
package mellano.bpm.ejb;

import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.util.BlackHoleMap;
import mellano.epi.util.JdkCompatibilityHelperFactory;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class RootCreateInput extends ExecInput implements Serializable {
    /**
     * Must stay fixed so instances serialized into JMS messages can still be read after
     * recompiling; changing it makes deserialization of older serialized objects fail.
     */
    static final long serialVersionUID = -3186174729367558478L;

    private Map inParams;
    private String execDomName;
    private String testTag;
    private String jmsQueueName;
    private Integer jmsPriority;
    private String focusString;
    private String cdoXml = null;
    private Map var;
    private boolean doPackageSearch;
    private String requestedPackage;

    /**
     * Null in the override fields means no override is given; var starts as the shared empty map,
     * which validateForLite treats as unset.
     */
    public RootCreateInput() {
        inParams = BlackHoleMap.singletonCN;
        focusString = null;
        jmsPriority = null;
        jmsQueueName = null;
        testTag = null;
        var = Collections.EMPTY_MAP;
        doPackageSearch = false;
    }

    // inParams - params to copy into root proc - default is all
    public void setInParams(Map inParams) { this.inParams = inParams; }
    public Map getInParams() { return inParams; }

    // tag to use for test scripts or scripts compiled for test
    public void setTestTag(String testTag) { this.testTag = testTag; }
    public String getTestTag() { return testTag; }

    // execDomName - execution domain to override
    public void setExecutionDomainName(String execDomName) { this.execDomName = execDomName; }
    public String getExecutionDomainName() { return execDomName; }

    // jmsQueueName - destination override
    public void setJmsQueueName(String jmsQueueName) { this.jmsQueueName = jmsQueueName; }
    public String getJmsQueueName() { return jmsQueueName; }

    // jmsPriority - priority override
    public void setJmsPriority(int jmsPriority) { this.jmsPriority = JdkCompatibilityHelperFactory.get().makeInteger(jmsPriority); }
    public Integer getJmsPriority() { return jmsPriority; }

    // focus string
    public void setFocusString(String focusString) { this.focusString = focusString; }
    public String getFocusString() { return focusString; }

    // CDO as XML string
    public void setCdoXml(String cdoXml) { this.cdoXml = cdoXml; }
    public String getCdoXml() { return cdoXml; }

    /**
     * A null argument becomes the shared empty map, so getVar never returns null and clearing var
     * this way still passes validateForLite.
     */
    public void setVar(Map var) {
        if (var == null)
            var = Collections.EMPTY_MAP;
        this.var = var;
    }
    public Map getVar() { return var; }

    public void setDoPackageSearch(boolean doPackageSearch) { this.doPackageSearch = doPackageSearch; }
    public boolean getDoPackageSearch() { return doPackageSearch; }

    public void setRequestedPackage(String packageName) {
        this.requestedPackage = packageName;
    }
    public String getRequestedPackage() {
        return this.requestedPackage;
    }

    // returns an object that can be put into a javax.jms.ObjectMessage
    public Serializable getObjectForJmsObjectMessage(
            String busProcName, String busProcVersion) {
        return new ApplicationCreateRootProcInstMsg(
                busProcName, busProcVersion, this);
    }

    public String toString() {
        // Both parameter maps are copied into TreeMaps so entries print sorted by key; a null map,
        // or keys that cannot be compared with each other, make the TreeMap constructor throw.
        return  "{RootCreateInput  CdoXml=" + cdoXml +
                " ExecDomName=" + execDomName +
                " ExecMode=" + getExecMode( ) +
                " FocusString=" + focusString +
                " InParams=" + new TreeMap( inParams ) +
                " JmsPriority=" + jmsPriority +
                " JmsQueueName=" + jmsQueueName +
                " OutParams=" + new TreeMap( getOutParams( ) ) +
                " TestTag=" + testTag +
                " Var=" + var + "}";
    }

    /**
     * The first failing check wins: inherited checks run first, then CDO XML, package search,
     * focus string and var. var is compared by identity, so any map other than the shared empty
     * one is rejected, even an empty HashMap.
     */
    void validateForLite( ) {
        super.validateForLite( );
        if ( cdoXml != null )
            throw new EpiIllegalArgumentException(Msg.def.get(24));
        if ( doPackageSearch )
            throw new EpiIllegalArgumentException(Msg.def.get(39));
        if ( focusString != null )
            throw new EpiIllegalArgumentException(Msg.def.get(31));
        if ( var != null && var != Collections.EMPTY_MAP)
            throw new EpiIllegalArgumentException(Msg.def.get(56));
    }
}
