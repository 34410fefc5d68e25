package mellano.bpm;

import mellano.epi.datamanager.TransactionLogAnalysisType;
import mellano.epi.management.Serviceable;

/**
 * Management interface for the BPM configuration classes.
 */

public interface ConfigClsMBean extends Serviceable, BpmQueryManagerMBean {


    /**
     * Return the current class for the BusProcManager implementation.
     */
    public String getBusProcManagerClass();
    /**
     * Return the class name for the ProcInstManager implementation.
     */
    public String getProcInstManagerClass();
    /**
     * Return the class name for the IdGenerator implementation.
     */
    public String getIdGeneratorClass();
    /**
     * Return the class name for the Locker implementation.
     */
    public String getLockerClass();
    /**
     * Return the class name for the TimeCalculator implementation.
     */
    public String getTimeCalculatorClass();

    /**
     *  Sets the transaction log analysis type, which controls the amount of
     *  information written to the transaction log.
     *
     *   @param analysisType New transaction log analysis type
     */
    public void setTransactionLogAnalysisType(final TransactionLogAnalysisType analysisType);

    /**
     *  Gets the current transaction log analysis type setting.
     *  @return The current analysis type
     */
    public TransactionLogAnalysisType getTransactionLogAnalysisType();

}
