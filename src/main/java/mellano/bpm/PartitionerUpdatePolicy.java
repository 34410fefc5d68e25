package mellano.bpm;

import java.sql.Connection;
import java.util.Collection;

/**
 * Hooks the controller calls, in this order: checkDependencies, canUpdate for each related root,
 * updateAppObjects for each root, and then beforeCommit at commit time.
 */
public interface PartitionerUpdatePolicy
{
    /**
     * Returns whether to check process instances for being dependent
     * on the given root process instance <i>rootProcInst</i>.
     * If this method returns <code>true</code>, dependencies are checked when the
     * controller performs an update on behalf of application.
     * <p>
     * If dependent root instances are found, method
     * {@link PartitionerUpdatePolicy#canUpdate}
     * is called on each of these dependent instances for updating.
     *
     * @return        boolean - <code>true</code> if dependencies are to be checked, otherwise <code>false</code>
     * @param  rootProcInst ProcInst - root process instance
     */
    public boolean checkDependencies( ProcInst rootProcInst )
            throws Exception;

    /**
     * To be called by partition controller for each root process instance found
     * to be dependent on the root process instance being updated.
     * The method is to return true if application can update {@link ProcInst} objects
     * belonging to <i>rootProcInst</i>, otherwise false.
     * Associated application data objects are to get updated using method
     * {@link PartitionerUpdatePolicy#updateAppObjects}.
     */
    public boolean canUpdate( ProcInst rootProcInst )
            throws Exception;

    /**
     * To be called by partition controller after checking the return value from
     * {@link PartitionerUpdatePolicy#canUpdate} for all instances in the tree
     * was true.
     * <p>
     * The application object update can be done immediately or deferred,
     * depending on the application policy / needs.
     * If the transaction has been cancelled (i.e. rollback) before actual
     * updates due to deferred execution are done, any updates are to be undone
     * as a result of the rollback.
     *
     * @param  rootProcInst ProcInst - root of a ProcInst tree that can get updated.
     * @param  value Object          - the partitioner value
     */
    public void updateAppObjects( ProcInst rootProcInst, Object value )
            throws Exception;

    /**
     * Called just before a partition controller issues the BPM tables update(s) for 
     * database partition <i>transactionWriteValue</i>.
     * Application should either immediately process the update or remember it and process
     * it later.
     * Note that this method is called after any 
     * {@link #updateAppObjects} of the same transaction.
     *
     * @param  rootProcInstCollection Collection - root ProcInsts passed to {@link #updateAppObjects}
     * @param  transactionWriteValue  Object - the value the application asked to set the partitioners to
     * @param  con connection
     *
     * @exception Exception  on failure
     */
    public void beforeCommit( Collection<ProcInst> rootProcInstCollection,
                              Object transactionWriteValue,
                              Connection con)
        throws Exception;
}
