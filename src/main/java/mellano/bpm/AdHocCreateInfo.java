package mellano.bpm;

import java.util.Collections;
import java.util.Map;

/**
 * A structure whose fields are used to create an adHoc BusinessProcess.
 * Note that all fields are optional.
 * 
 */
public class AdHocCreateInfo
{
    /**
     * Flag indicating whether the begin step of the new child procInst
     * must be made available. Default is true.
     */
    public boolean makeBeginStepInstAvailable = true;
    
    /**
     * The rootContext to use for the new adHoc, or null for none
     */
    public RootContext rootContext;
    
    /**
     * The businessProcess to use for the new adHocs parentProcess (used for
     * locating the template to use), or null
     */
    public BusinessProcess businessProcess;

	/**
	 * The iteration item of the new adHoc, or null
	 */
    public Object iterationItem;
    
    /**
     * Null unless setFocus was called; getFocus may then derive one from rootContext.
     */
    private Focus focus;
    
    /**
     * The variables to use for the new adHoc process instance instead
     * of the parent process's initial variables.
     */
    private Map var = Collections.EMPTY_MAP;
    
    /**
     * Indicates whether setVar was called with a non-null value.
     */
    private boolean wasVarSet = false;

    /**
     * Sets whether the begin step of the new child procInst must be made available.
     *
     * @param makeAvail Whether the begin step must be made available
     */
    public void setMakeBeginStepInstAvailable(boolean makeAvail) {
        // The public field and this setter both write the same flag, which defaults to true.
        makeBeginStepInstAvailable = makeAvail;
    }

    /**
     * Gets whether the begin step of the new child procInst must be made available.
     *
     * @return Whether the begin step must be made available
     */
    public boolean getMakeBeginStepInstAvailable() {
        return makeBeginStepInstAvailable;
    }
    
    /**
     * Adhoc processes require a sub-proceses step.  This optional
     * parameter is used when to override the default focus that
     * would normally be used.
     */
    public void setFocus(Focus focus) {
    	this.focus = focus;
    }
    
    public Focus getFocus() {
    	// An explicit focus wins; without one a focus is built from rootContext, and with neither
    	// the result is null. A new object is built on each call.
    	if (focus==null && rootContext!=null)
    		return new RootContextFocus(rootContext);
    	return focus;
    }
    
    /**
     * Sets the new business process needed for lookup.
     *
     * @param busProc The new business process needed for lookup
     */
    public void setBusinessProcess(BusinessProcess busProc) {
        businessProcess = busProc;
    }

    /**
     * Gets the new business process needed for lookup.
     *
     * @return The new business process needed for lookup
     */
    public BusinessProcess getBusinessProcess() {
        return businessProcess;
    }

    /**
     * Sets the new iteration item for the new process.
     *
     * @param iterationItem The new iteration item for the new process.
     */
    public void setIterationItem(Object iterationItem) {
        this.iterationItem = iterationItem;
    }

    /**
     * Gets the iteration itme for the new process.
     *
     * @return The iteration itme for the new process.
     */
    public Object getIterationItem() {
        return iterationItem;
    }

    /**
     * Set the variables to use for the new adHoc process
     * instance instead of the parent process's initial variables.
     * @param var The variables to use for the new adHoc process
     * instance instead of the parent process's initial variables.
     * If the variables are strongly typed, the method
     * <code>createAdHocXXXX</code> will throw an exception.
     */
    public void setVar( Map var )
    {
        // A null map is ignored, so var keeps its previous value and wasVarSet never returns to
        // false once set.
        if( var != null ) {
            this.var = var;
            this.wasVarSet = true;
        }
    }

    /**
     * Gets the variables to use for the new adHoc process
     * instance instead of the parent process's initial variables.
     * @return The variables to use for the new adHoc process
     * instance instead of the parent process's initial variables.
     */
    public Map getVar()
    {
        // Returns the empty map when setVar was never called with a non-null map; callers check
        // wasVarSet to tell that apart from an empty map given on purpose.
        return this.var;
    }
    
    /**
     * Returns true if setVar was called with a non-null value.
     * @return true if setVar was called with a non-null value.
     */
    boolean wasVarSet() {
        return this.wasVarSet;
    }
}
