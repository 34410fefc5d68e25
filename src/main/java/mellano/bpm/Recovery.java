/*
 * Declares the recovery service: inspectors for its settings and state, setters for management,
 * manual legacy recovery by server name, and three queue hooks. RecoveryFactory holds one
 * implementation as a singleton.
 */
package mellano.bpm;

import mellano.epi.management.ManagementException;

import java.sql.Timestamp;

public interface Recovery {
	// Inspectors
    String  getApplication();
    String  getRecoveryServer();

    /**
     * setRecoveryMode, setRecoveryOrder and setMaxRecovery are the only setters declared to throw
     * ManagementException.
     */
    String  getRecoveryMode();
    // Mgmt
    void    setRecoveryMode(String newMode) throws ManagementException;

    int     getMaxHeartbeatMiss();
    // Mgmt
    void    setMaxHeartbeatMiss(int max);

    long    getMaxCommitterRunPeriod();
    // Mgmt
    void    setMaxCommitterRunPeriod(long newPeriodMsec);

    boolean isRecoverLegacyInstances();
    // Mgmt
    void    setRecoverLegacyInstances(boolean mode);

    String  getRecoveryOrder();
    // Mgmt
    void    setRecoveryOrder(String newOrderBy) throws ManagementException;

    int     getRecoveryTranSize();
    // Mgmt
    void    setRecoveryTranSize(int newSize);

    int     getMaxRecovery();
    // Mgmt
    void    setMaxRecovery(int newMax) throws ManagementException;

    int     getQueryFetchSize();
    // Mgmt
    void    setQueryFetchSize(int newSize);

    boolean isOptimizeBatchQueriesNum();
    // Mgmt
    void    setOptimizeBatchQueriesNum(boolean optimize);

    long    getExpirationPeriod();

    String  getCommitter();
    /**
     * RecoveryFactory.getCommitterRun returns this value, or null when no Recovery is set.
     */
    Integer getCommitterRun();
    Timestamp getHeartbeat();
    boolean isActiveRecoveryServer();
    boolean isTerminated();

    // Manual legacy recovery
    void    enableLegacyRecovery(String server) throws BpmOpFailedException;
    void    disableLegacyRecovery(String server) throws BpmOpFailedException;
    void    recoverHung(String server, int block) throws BpmOpFailedException;

    /**
     * These three enqueue and dequeue hooks are absent from RecoveryClsMBean.
     */
    boolean beforeEnqueue();
    boolean beforeDequeue();
    void    afterDequeue();
}
