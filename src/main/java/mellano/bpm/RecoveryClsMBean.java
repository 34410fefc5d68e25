/*
 * Management view of the recovery service as a Schedulable. Its methods mirror those of Recovery
 * one for one, except the three queue hooks beforeEnqueue, beforeDequeue and afterDequeue.
 */
package mellano.bpm;

import mellano.epi.management.ManagementException;
import mellano.epi.management.Schedulable;

import java.sql.Timestamp;

/** management interface for the RecoveryCls.
 */
public interface RecoveryClsMBean extends Schedulable {
	// Inspectors
    public abstract String  getApplication();
    public abstract String  getRecoveryServer();

    public abstract String  getRecoveryMode();
    // Mgmt
    public abstract void    setRecoveryMode(String newMode) throws ManagementException;

    /**
     * Each Mgmt setter below pairs with the getter just above it.
     */
    public abstract int     getMaxHeartbeatMiss();
    // Mgmt
    public abstract void    setMaxHeartbeatMiss(int max);

    public abstract long    getMaxCommitterRunPeriod();
    // Mgmt
    public abstract void    setMaxCommitterRunPeriod(long newPeriodMsec);

    public abstract boolean isRecoverLegacyInstances();
    // Mgmt
    public abstract void    setRecoverLegacyInstances(boolean mode);

    public abstract String  getRecoveryOrder();
    // Mgmt
    public abstract void    setRecoveryOrder(String newOrderBy) throws ManagementException;

    public abstract int     getRecoveryTranSize();
    // Mgmt
    public abstract void    setRecoveryTranSize(int newSize);

    public abstract int     getMaxRecovery();
    // Mgmt
    public abstract void    setMaxRecovery(int newMax) throws ManagementException;

    public abstract int     getQueryFetchSize();
    // Mgmt
    public abstract void    setQueryFetchSize(int newSize);

    public abstract boolean isOptimizeBatchQueriesNum();
    // Mgmt
    public abstract void    setOptimizeBatchQueriesNum(boolean optimize);

    /**
     * Has no setter, so the expiration period is read-only through this interface.
     */
    public abstract long    getExpirationPeriod();

    /**
     * Committer, committer run, heartbeat, active state and terminated state are status values
     * with no setters.
     */
    public abstract String  getCommitter();
    public abstract Integer getCommitterRun();
    public abstract Timestamp getHeartbeat();
    public abstract boolean isActiveRecoveryServer();
    public abstract boolean isTerminated();

    // Manual legacy recovery
    public abstract void    enableLegacyRecovery(String server) throws BpmOpFailedException;
    /**
     * Like enableLegacyRecovery, these take a server name and report failure with
     * BpmOpFailedException.
     */
    public abstract void    disableLegacyRecovery(String server) throws BpmOpFailedException;
    public abstract void    recoverHung(String server, int block) throws BpmOpFailedException;
}
