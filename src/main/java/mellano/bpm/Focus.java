package mellano.bpm;

/**
 * Abstract base class for a reference to an instance of a given entity, including an {@link EObject}
 * reference or an {@link mellano.core.datapath.JdbcFocusObject}.
 */
public abstract class Focus
{
    /** String identifying the path type: "Focus". */
    public static final String  PATH_TYPE_FOCUS = "Focus";
    /**
     * Default JDBC resource name, which FocusObjectHelper uses until init() supplies a different
     * one.
     */
    public static final String  defaultResourceName = "ApmDb";
    /**
     * Sentinel that getTableNum() returns when a focus has no table; subclasses that map to a
     * table override it.
     */
    static final int	nullTableNumberCN = -2;


    protected static final String   separatorCN      = ":";
    protected static final String   keySeparatorCN   = "/";
    protected static final String   plusSeparatorCN  = "+";

    protected Focus()
    {
    }
    
    /**
     * Return the attribute for objid from the focus.
     */
    String getObjid()
    {
        // Base focus has no objid, so subclasses that carry one must override this.
        return null;
    }


    /**
     * Expose the loaded value held within this focus.
     *
     * @return Return the value of this focus; null by default
     */
    public Object getRootContextObject()
    {
        return null;
    }

    /**
     * Determine whether the associated focus an EObject / JdbcFocusObject exists (focus NULL test).
     *
     * @return Return true if the focus ojbect exists; false if not existent.
     */
    public abstract boolean exists();

    /**
     * Return the string representation of this instance.
     *
     * @return Return the focus path_id string.
     */
    public abstract String getPathId();

    /**
     * Return the context object implied by this Focus.
     *
     */
    public abstract Object getPathContextObject();

    /**
     * Return the number for a table-name that we got from the focus.
     *
     */
    int getTableNum()
    {
        // Base implementation reports no table through the -2 sentinel.
        return nullTableNumberCN;
    }

    /**
     * Return a string description of this object, for logging or other purposes.
     * @return the string description
     */
    public abstract String toString();

    /**
     * Returns the focus instance for the string form of a focus.
     *
     * @param focusString
     *              The string id of a focus instance.
     * @return The focus instance corresponding to the string representation.
     * @throws java.lang.RuntimeException
     *              A runtime exception is thrown if the focus is invalid.
     */
    public static Focus valueOf(String focusString)
    {
        // Depends on FocusManagerFactory.setFocusManager having been called first; if no manager
        // is set, this throws NullPointerException.
        return FocusManagerFactory.get().valueOf(focusString);
    }
    
    /**
     * Creation goes through the configured FocusManager, so a manager must be registered before
     * this is called.
     */
    public static Focus createFocus(FocusKind pFocusKind, String pFocusType, String pathId) 
    {
        return FocusManagerFactory.get().createFocus(pFocusKind, pFocusType, pathId);
    }

    /**
     * Determine whether this focus is valid for the given kind and type.
     *
     * @param pFocusKind the focus kind
     * @param pFocusType the focus type
     * @throws java.lang.RuntimeException A runtime exception is thrown if the focus is invalid.
     */
    public abstract void validate(FocusKind pFocusKind, String pFocusType) throws RuntimeException;

}
