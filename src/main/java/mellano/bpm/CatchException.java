package mellano.bpm;

/**
 * This is an extension of CatcherInfo. It contains the information for catchException step in a
 * case catcher. (Fault resolver or cancel handler)
 */
public class CatchException extends CatcherInfo {
    /**
     * Null until setExceptionClsName is called; nothing here checks that the name resolves to a
     * class.
     */
    private String m_ExceptionClsName;   //the full name of the exception class

    /**
     * Get the full class name of the exception that catcher can handle.
     */
    public String getExceptionClsName() {
        return m_ExceptionClsName;
    }

    /**
     * Set the full class name of the exception that catcher can handle. This field is
     * painted as a single line text box in UI.
     */
    public void setExceptionClsName(String expClsName) {
        // The value is stored as given, with no trimming or validation.
        m_ExceptionClsName = expClsName;
    }
}
