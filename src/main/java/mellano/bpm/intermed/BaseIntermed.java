package mellano.bpm.intermed;

import mellano.epi.datamanager.Intermediate;

/**
 * Shared base for wrappers that expose an ID and the underlying Intermediate row.
 */
public abstract class BaseIntermed
{
    /**
     * Returns the ID of this intermed.
     */
    public abstract String getID();

    public abstract Intermediate getIntermed();
}
