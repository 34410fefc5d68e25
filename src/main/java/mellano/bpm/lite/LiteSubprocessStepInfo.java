package mellano.bpm.lite;

import mellano.bpm.RecordCreationType;
import mellano.bpm.RootContextAction;

/**
 * Adds the subprocess settings to step info: the proxied process and its version, the record
 * creation type used when iterating, the root context action, and whether the parent's typed map
 * is shared.
 */
public interface LiteSubprocessStepInfo extends LiteStepInfo 
{
    RecordCreationType getIterTargetRecordCreationType();
    String getProxiedProcessBaseName();
    String getProxiedProcessVersion();
    RootContextAction getRootContextAction();
    boolean isUsingLatest();
    boolean isShareParentTypedMap();
}
