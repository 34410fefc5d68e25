package mellano.bpm;

import mellano.epi.reflect.BusinessObject;

/**
 * Persistent set owned by a root procInst; the id is its key.
 */
public interface RootSet extends BusinessObject  {

    String getId();
    /**
     * Implementations may refuse to change the id.
     */
    void setId(String s) throws mellano.epi.error.ReadOnlyAttributeException;
    /**
     * Removes this root set.
     */
    void doRemove();
    
    /**
     * Initializes the set with the owning procInst.
     * @param procInst the owning procInst.
     */
    void init(ProcInst procInst);
}
