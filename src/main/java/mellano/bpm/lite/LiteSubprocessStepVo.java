/*
 * A serializable step value object that adds the settings of LiteSubprocessStepInfo to the fields
 * inherited from LiteStepVo. Every setting is a plain field except the version.
 * setProxiedProcessVersion turns an empty string into null, and isUsingLatest is derived rather
 * than stored, reporting true whenever no version is set.
 */
package mellano.bpm.lite;

import mellano.bpm.RecordCreationType;
import mellano.bpm.RootContextAction;

public class LiteSubprocessStepVo extends LiteStepVo implements LiteSubprocessStepInfo
{
	private static final long serialVersionUID = 1L;
	private String proxiedProcessBaseName;
    private String proxiedProcessVersion;
    private RootContextAction rootContextAction;
    private RecordCreationType iterTargetRecordCreationType;
    /**
     * Defaults to false, so a new step does not share the parent's typed map until
     * setShareParentTypedMap(true) is called.
     */
    private boolean shareParentTypedMap;

    /* (non-Javadoc)
     * @see mellano.bpm.lite.LiteSubprocessStepInfo#getIterTargetRecordCreationType()
     */
    public RecordCreationType getIterTargetRecordCreationType() {
        return iterTargetRecordCreationType;
    }
    /**
     * @param creationType the iterTargetRecordCreationType to set
     */
    public void setIterTargetRecordCreationType(
            RecordCreationType creationType) {
        iterTargetRecordCreationType = creationType;
    }
    /* (non-Javadoc)
     * @see mellano.bpm.lite.LiteSubprocessStepInfo#getProxiedProcessBaseName()
     */
    public String getProxiedProcessBaseName() {
        return proxiedProcessBaseName;
    }
    /**
     * @param name the proxiedProcessBaseName to set
     */
    public void setProxiedProcessBaseName(String name) {
        proxiedProcessBaseName = name;
    }
    /* (non-Javadoc)
     * @see mellano.bpm.lite.LiteSubprocessStepInfo#getProxiedProcessVersion()
     */
    public String getProxiedProcessVersion() {
        return proxiedProcessVersion;
    }
    /**
     * @param version the proxiedProcessVersion to set
     */
    public void setProxiedProcessVersion(String version) {
        // Stores an empty version string as null, so an empty version and a missing one look the
        // same afterwards. For example, setting an empty string leaves the field null, and
        // isUsingLatest then returns true.
        if (version != null && version.isEmpty()) {
            version = null;
        }
        proxiedProcessVersion = version;
    }
    /* (non-Javadoc)
     * @see mellano.bpm.lite.LiteSubprocessStepInfo#getRootContextAction()
     */
    public RootContextAction getRootContextAction() {
        return rootContextAction;
    }
    /**
     * @param rootCtxAction the rootContextAction to set
     */
    public void setRootContextAction(RootContextAction rootCtxAction) {
        rootContextAction = rootCtxAction;
    }
    /* (non-Javadoc)
     * @see mellano.bpm.lite.LiteSubprocessStepInfo#isUsingLatest()
     */
    public boolean isUsingLatest() {
        // Reads through the getter, so a subclass that overrides getProxiedProcessVersion also
        // changes this result. A stored version of 2 gives false, and no version gives true.
        return (getProxiedProcessVersion() == null || getProxiedProcessVersion().isEmpty());
    }

    public boolean isShareParentTypedMap() {
        return shareParentTypedMap;
    }

    public void setShareParentTypedMap(boolean share) {
        shareParentTypedMap = share;
    }

}
