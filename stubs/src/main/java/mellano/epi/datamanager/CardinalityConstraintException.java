/* Stand-in for the platform library (mellano.epi.datamanager): a commit found a row count other than a constraint asserts. */
package mellano.epi.datamanager;

/**
 * Thrown by a commit when a cardinality constraint added with
 * <code>addCardinalityConstraint</code> did not hold; the transaction is rolled back. Carries the
 * object the constraint was on and the passback the caller gave.
 */
public class CardinalityConstraintException extends DataManagerException {

    static final long serialVersionUID = 1L;

    private final transient Object onObj;
    private final transient Object passback;

    public CardinalityConstraintException(String msg, Object onObj, Object passback) {
        super(msg);
        this.onObj = onObj;
        this.passback = passback;
    }

    /** The object whose row failed the constraint. */
    public Object getOnObj() {
        return onObj;
    }

    /** The value given when the constraint was added. */
    public Object getConstraintPassback() {
        return passback;
    }
}
