package mellano.bpm;

import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.error.SingletonNotSetException;

/** Singleton access to an IdGenerator
*/
public abstract class IdGeneratorFactory {
    /* ****************************************
     * Constructor
     * **************************************** */
    private IdGeneratorFactory() {}
        
    /* ****************************************
     * Access to the singleton
     * **************************************** */
    /** Get the singleton IdGenerator.
    *   @return the IdGenerator
    *   @exception SingletonNotSetException if the IdGenerator
    *       was not set yet
    */
    public static IdGenerator get() {
        // A missing generator is reported with message 263, naming the interface and the settings
        // area where it is configured.
        if (idGenerator == null) {
            throw new SingletonNotSetException(Msg.def.get(263,
                IdGenerator.class.getName(), "BPM Miscellaneous Settings"));
        }
        return idGenerator;
    }

    /** Set the IdGenerator singleton.
    *   @param idGenerator the IdGenerator
    *   @exception SingletonAlreadySetException if the IdGenerator has already
    *       been set
    */
    public static void set(IdGenerator idGenerator)
            throws SingletonAlreadySetException
    {
        // Only the first non-null set wins; a second call fails until setNull clears the slot.
        // Setting null leaves it unset.
        if (IdGeneratorFactory.idGenerator != null) {
            throw new SingletonAlreadySetException(Msg.def.get(261,
                IdGenerator.class.getName()));
        }
        IdGeneratorFactory.idGenerator = idGenerator;
    }

    /**
     * Clears the singleton so a later set can succeed; get throws again until then.
     */
    public static void setNull() {
        idGenerator = null;
    }
        
    /* ****************************************
     * Data
     * **************************************** */

    private static IdGenerator idGenerator;

}
