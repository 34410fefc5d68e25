package mellano.bpm;

import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.error.SingletonNotSetException;

/** Access to the (in-server) IN_SERVER Execution Controller
*/
public abstract class InServerExecControllerFactory {
    /* ****************************************
     * Constructor
     * **************************************** */
    private InServerExecControllerFactory() {}
        
    /* ****************************************
     * Access to the singleton
     * **************************************** */
    /** Get the singleton InServerExecController.
    *   @return theInServerExecController
    *   @exception SingletonNotSetException if the InServerExecController
    *       was not set yet
    */
    public static InServerExecController get() {
        // Message 263 names the interface and the service name so the log shows which service must
        // be configured.
        if (execController == null) {
            throw new SingletonNotSetException(Msg.def.get(263,
                InServerExecController.class.getName(), serviceNameCN));
        }
        return execController;
    }
    /** Set the InServerExecController singleton.
    *   @param execController the InServerExecController
    *   @exception SingletonAlreadySetException if the InServerExecController
    *       has already been set
    */
    public static void set(InServerExecController execController)
            throws SingletonAlreadySetException
    {
        // Only the first non-null set succeeds; a second call fails until setNull clears it.
        if (InServerExecControllerFactory.execController != null) {
            throw new SingletonAlreadySetException(Msg.def.get(261,
                InServerExecController.class.getName()));
        }
        InServerExecControllerFactory.execController = execController;
    }
        
    /**
     * <p>Determine whether the singleton has been set.
     * @return <code>true</code> if the singleton has been set else
     *  <code>false</code>
     */
    public static boolean isSet() {
        // Lets callers check first instead of catching SingletonNotSetException from get.
        return execController != null;
    }
    /* ****************************************
     * Data
     * **************************************** */
    /** Service Name: BPM In-Server Execution */
    public static final String serviceNameCN = "BPM In-Server Execution";
    /**The one and only.*/
    private static InServerExecController execController;

    /**
     * Clears the singleton so a new controller can be set; get and isSet see it as unset
     * afterwards.
     */
    public static void setNull() {
        execController = null;
    }
}
