package mellano.bpm.ejb;

import mellano.bpm.RootProcInstStatus;
import mellano.epi.util.BlackHoleMap;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The base class for all EPI  Execution Output "holders" for procmgr session.
 * These parameter holders are designed to be flexible, using bean getters/setters.
 * <p>
 */

public abstract class ExecOutput
    implements Serializable
{
    static final long serialVersionUID = 1L; // Version

    public static final String showAttributesKeyCN = "<%SHOWPAGE_ATTRIBUTES%>";
    public static final String fillContextKeyCN = "<%SHOWPAGE_FILL%>";

    /**
     * The default map is a BlackHoleMap until setOutParams replaces it.
     */
    private Map outParams = BlackHoleMap.singletonCN;
    /**
     * Transient, so it is rebuilt from outParams after deserialization.
     */
    private transient Map showContext;  // only initialize on demand

    private String stepInstId;

    /* The id of the parent process instance */
    private String parentProcInstId = null;

    // Only set if "showPage" is called *and* execution actually created a
    // showinstance that is to be displayed to the user.

    private String showPageName = null;

    // is set if the root process instance is completed (success or failure)

    private boolean isRootProcInstComplete = false;

    // what failures (if any) occured during step execution
    private FailureSummary faultSummary;

    // the rootProcInstStatus when this output was created
    private RootProcInstStatus rootProcInstStatus;

    private String rootProcInstId;

    public Map getOutParams() { return outParams; }

    public Map getShowContext() {
        // No show page means no context, even if outParams has entries.
        if (getShowPageName() == null)
	    return Collections.EMPTY_MAP;
        if (showContext != null)
	    return showContext;

        // The context is outParams without the two special entries. It is cached on the first
        // call, so later changes to outParams don't show up.
        Map retval = new HashMap (outParams);
        retval.remove (showAttributesKeyCN);
        retval.remove (fillContextKeyCN);
        showContext = retval;
        return retval;
    }

    public Map getShowPageAttributes() {
        return getSpecialEntryFromMap (showAttributesKeyCN);
    }
    
    public Map getFillContext() {
        return getSpecialEntryFromMap (fillContextKeyCN);
    }

    /**
     * A missing map or a missing entry gives an empty map, never null.
     */
    private Map getSpecialEntryFromMap (String key) {
        Map retval = Collections.EMPTY_MAP;
        if (outParams != null)
	{
	    Map newRetval = (Map) outParams.get (key);
	    if (newRetval != null)
		retval = newRetval;
	}
	return retval;
    }

    public void setOutParams(Map outParams) { this.outParams = outParams; }

    public String getStepInstId() { return stepInstId; }
    public void setStepInstId(String val) { stepInstId = val; }

    public String getParentProcInstId() { return parentProcInstId; }
    public void setParentProcInstId(String val) { parentProcInstId = val; }

    public String getShowPageName() { return showPageName; }
    // Only set this if the step instance is a showinstance which will be filled.

    public void setShowPageName(String val) { showPageName = val; }

    public boolean isRootProcInstComplete() { return isRootProcInstComplete; }
    public void setRootProcInstComplete(boolean val) { isRootProcInstComplete = val; }

    /**
     * @return returned null if there was no failure
     */
    public FailureSummary getFailureSummary() { return faultSummary; }
    public void setFailureSummary(FailureSummary val) { faultSummary = val; }

    /**
     * The rootProcInstStatus.  The root status may have changed since 
     * the output was created.
     *
     * @return the proc inst status when the output was made
     */
    public RootProcInstStatus getRootProcInstStatus() { return rootProcInstStatus; }
    public void setRootProcInstStatus(RootProcInstStatus rootProcInstStatus) { this.rootProcInstStatus = rootProcInstStatus; }

    public String getRootProcInstId() {
        return rootProcInstId;
    }

    public void setRootProcInstId(String rootProcInstId) {
        this.rootProcInstId = rootProcInstId;
    }
}
