/* Stand-in for the platform library (mellano.epi.reflect): the calls a data-manager implemented business object answers. */
package mellano.epi.reflect;

import mellano.epi.datamanager.ConstraintType;
import mellano.epi.datamanager.DataManagerException;
import mellano.epi.datamanager.DataMap;

/**
 * A business object whose accessor pairs the data manager implements. See {@link Persistent}.
 */
public interface AbstractBusinessObject extends BusinessObject, Transactional, CanBeTransient {

    /** True if any attribute was set since the object was loaded or last written. */
    boolean isUpdated();

    /** The attributes set since the object was loaded or last written. */
    Attribute[] getModifiedAttributes();

    /** False when the attribute's value is not loaded (it is then read from the database on access). */
    boolean isDetermined(Attribute atr);

    /** Forgets the attribute's value, so the next read loads it again. */
    void setUndetermined(Attribute atr);

    /** Marks the object as memory only (true) or stored (false). */
    void makeTransient(boolean isTransient);

    /** Forgets the loaded values, so they are read again; with discardChanges the pending changes are dropped too. */
    void refresh(boolean discardChanges);

    /** Deletes the object when the transaction commits. */
    void remove() throws DataManagerException;

    /**
     * Asserts at commit that the object's row matches whereSql (assertOneRowCN) or not
     * (assertZeroRowsCN); on failure the commit throws CardinalityConstraintException carrying
     * passback.
     */
    void addCardinalityConstraint(ConstraintType type, String whereSql, Object passback);

    /** As above, with bind values for the '?' of whereSql; dataMap may be null (the object's own map). */
    void addCardinalityConstraint(ConstraintType type, String whereSql, DataMap dataMap, Object passback,
            Object[] binds);
}
