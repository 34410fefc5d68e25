package mellano.bpm;

/**
 * Provides access to the configured {@link FocusManager}.
 */
public class FocusManagerFactory 
{
    /**
     * Null until setFocusManager is called, and Focus.valueOf/createFocus fail before that.
     */
    private static FocusManager s_focusManager;

    /**
     * Gets the configured focus manager.
     * 
     * @return the FocusManager implementation
     */
    protected static FocusManager get() {
        return s_focusManager;
    }
    
    /**
     * Sets the FocusManager for the system.
     * @param f the focus manager
     */
    public static void setFocusManager(FocusManager f) {
    	s_focusManager = f;
    }

}
