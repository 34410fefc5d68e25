package mellano.bpm;

import mellano.epi.lock.Lockable;
import mellano.epi.reflect.Transactional;

/**
 * The id is the same one BpaLockable declares, so both views share one identity.
 */
public interface BpmLockable extends Lockable, Transactional, BpaLockable
{
    /**
     * Return the ID that uniquely identifies this object in persistent storage, <i>irrespective
     * of the type of the object</i>.
     * 
     * @return the id
     */
    public String getId(); 

}
