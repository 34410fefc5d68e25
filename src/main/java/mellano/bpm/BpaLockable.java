package mellano.bpm;

import mellano.epi.lock.Lockable;
import mellano.epi.reflect.Transactional;

/**
 * This ties locking and transactional behavior to the id that is unique across all types.
 */
public interface BpaLockable extends Lockable, Transactional
{
    /**
     * Return the ID that uniquely identifies this object in persistent
     * storage, <i>irrespective of the type of the object</i>
     * 
     * @return the id
     */
    public String getId();
}
