package mellano.bpm;

import mellano.epi.error.SingletonAlreadySetException;

/**
Factory for case managers
@see CaseManager
*/
abstract public class CaseManagerFactory { 

    /**
     * Only static methods are provided; the private constructor prevents instances.
     */
    private CaseManagerFactory() {}

    /**
    Answers the set CaseManager
    @return CaseManager
    */
    public static  CaseManager get() {
        ConfigCls.requireBpaCompatibility();
        // The CaseManager is the ProcInstManager singleton, so the two factories share one
        // instance.
        return ProcInstManagerFactory.get();
    }

    /**
    Sets the CaseManager singleton instance.

    @param caseManager 
    @throws SingletonAlreadySetException set has already been called
    */
    public static void set(CaseManager caseManager) 
            throws
                SingletonAlreadySetException
                {
                    ConfigCls.requireBpaCompatibility();
                    // The argument must also be a ProcInstManager, or the cast throws
                    // ClassCastException.
                    ProcInstManagerFactory.set((ProcInstManager)caseManager);
                } 
}
