package mellano.bpm;

import mellano.epi.error.SingletonAlreadySetException;
import mellano.epi.error.SingletonNotSetException;

/**
 * Static singleton class that sets/gets the {@link TestTagGenerator}.
 */
public class TestTagGeneratorFactory {

    /**
     * Null until set, and again after setNull.
     */
    private static TestTagGenerator testTagGenerator;

    /** Prevents construction. */
    private TestTagGeneratorFactory() {}

    /**
     * Gets the singular return that this singleton class produces.
     * @return an implementation of the TestTagGenerator interface.
     * @exception SingletonNotSetException if the TestTagGenerator singleton
     *      has not been set.
     */
    public static TestTagGenerator get() {
        if (testTagGenerator == null) {
            throw new SingletonNotSetException(
                Msg.def.get(263,
                            TestTagGenerator.class.getName(),
                            "BPM Miscellaneous Settings" /*!CNE*/));
        }
        return testTagGenerator;
    }


    /**
     * Sets the TestTagGenerator singleton.
     * @param t the TestTagGenerator singleton.
     * @exception SingletonAlreadySetException if an attempt is made to set
     *      the singleton multiple times.
     */
    public static void set(TestTagGenerator t) throws SingletonAlreadySetException {
        // Only one set is allowed until setNull clears the value.
        if (testTagGenerator != null) {
            throw new SingletonAlreadySetException(
                Msg.def.get(261, TestTagGenerator.class.getName()));
        }
        testTagGenerator = t;
    }


    /**
     * Clears the singleton so set can be called again.
     */
    public static void setNull() {
        testTagGenerator = null;
    }

}
