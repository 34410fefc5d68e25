/*
 * Records partitioner changes for root process-instance trees and writes them into the BPM tables
 * just before the transaction commits. The ProcInst-based updatePartitioner checks the root and
 * can widen the set breadth-first through dependency rows (collectRelated, queryDirectlyRelated),
 * asking the policy about each related root. It then calls updateAppObjects and stores the roots
 * under TXN_KEY in transaction local storage, keyed by (value, policy). One lazily registered
 * PreCommitConsumer reads that storage on TransactionBeforeCommitEvent, runs each policy's
 * beforeCommit hook and issues batched UPDATEs on the partitioned tables. The lite variant writes
 * a single row at once. Both open and finish their own transaction when none is active.
 */
package mellano.bpm;

import mellano.epi.datamanager.DataManagerException;
import mellano.epi.datamanager.Transaction;
import mellano.epi.datamanager.TransactionBeforeCommitEvent;
import mellano.epi.datamanager.jdbc.TableNameReplacement;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.event.Event;
import mellano.epi.event.EventConsumer;
import mellano.epi.event.EventManagerFactory;
import mellano.epi.event.EventMode;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.session.EpiSessionContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PartitionControllerCls
        implements PartitionController
{
    /**
     * Stays null until the first updateIntern call. registerForTransactionEvents sets it once,
     * under a lock on TXN_KEY, so the event manager receives one consumer for the whole JVM class.
     */
    private static EventConsumer preCommitConsumer;

    // Used as key into the transaction local storage
    private static final Object TXN_KEY = TransactionContents.class;

    private static final Log log = LogManagerCls.findLog( PartitionControllerCls.class );

    private static Log perfLog = LogManagerFactory.get().findPerformance( PartitionControllerCls.class );

    /**
     * The statement begins at its from clause. queryDirectlyRelated appends one ? per
     * already-visited ProcInst after "not in (" and then DEP_SQL_SUFFIX, so rows already found are
     * excluded.
     */
    private static final String DEP_SQL_PREFIX =
            "from " + DbUtil.procInstTableActiveCN +
            " p\n" +
            "where objid not in (";

    /**
     * Both ? get the id of the root being expanded. The union therefore finds roots on either side
     * of a dependency row, whether they are prerequisites of it or depend on it.
     */
    private static final String DEP_SQL_SUFFIX =
            ") and  objid in \n" +
            "(   \n" +
            "select prereq_root2proc_inst from " + DbUtil.dependencyTableActiveCN + " where dep_root2proc_inst = ?" +
            "   \nunion" +
            "   \nselect dep_root2proc_inst from " + DbUtil.dependencyTableActiveCN + " where prereq_root2proc_inst = ?" +
            "\n)";

    private static final String PROC_INST_UPDATE =
            "update " + DbUtil.procInstTableActiveCN +
            " set partitioner = ? where root2proc_inst = ?";

    private static final String STEP_INST_UPDATE =
            "update " + DbUtil.stepInstTableActiveCN +
            " set partitioner = ? where root2proc_inst = ?";

    private static final String ALARM_INST_UPDATE =
            "update " + DbUtil.alarmInstTableActiveCN +
            " set partitioner = ? where root2proc_inst = ?";

    /**
     * Takes the root id twice, once for each column, which is why updateBpmTables passes bindSize
     * 2 for this statement.
     */
    private static final String DEPENDENCY_INST_UPDATE =
            "update " + DbUtil.dependencyTableActiveCN +
            " set partitioner = ? where DEP_ROOT2PROC_INST = ? or PREREQ_ROOT2PROC_INST = ?";

    /**
     * Context rows have no root column of their own, so they are reached through the ProcInst rows
     * of the tree.
     */
    private static final String CONTEXT_INST_UPDATE =
            "update " + DbUtil.contextInstTableActiveCN +
            " set partitioner = ? where objid in " +
            "(select context_inst2context_inst from " + DbUtil.procInstTableActiveCN + " where root2proc_inst = ?)";

    private static final String FAULT_INST_UPDATE =
            "update " + DbUtil.faultInfoTableActiveCN +
            " set partitioner = ? where ROOT2PROC_INST = ?";

    private static final String FORECAST_INST_UPDATE =
            "update " + DbUtil.forecastTableActiveCN +
            " set partitioner = ? where ROOT2PROC_INST = ?";

    /**
     * Used only by updateLiteIntern. It matches the lite row by its own OBJID, not by a root
     * column.
     */
    private static final String LITE_PROC_INST_UPDATE =
            "update " + DbUtil.liteProcInstTableActiveCN +
            " set partitioner = ? where OBJID = ?";

    private static final String PENDING_STEP_INST_UPDATE =
            "update " + DbUtil.stepInstPendTableActiveCN +
            " set partitioner = ? where ROOT2PROC_INST = ?";

    /**
     * Redo rows are reached through the ids of the tree's StepInst rows.
     */
    private static final String REDO_STEP_INST_UPDATE =
            "update " + DbUtil.stepInstRedoTableActiveCN +
            " set partitioner = ? where redo2step_inst in " +
            "(select objid from " + DbUtil.stepInstTableActiveCN +
            " where ROOT2PROC_INST = ?)";

    /**
     * Updates the partition value of all tables of the BPM database
     * belonging to root ProcInst tree <i>rootProcInst</i>.
     * As part of this update, the method checks the dependencies of
     * <i>rootProcInst</i> as specified by the value of method
     * {@link PartitionerUpdatePolicy#checkDependencies} of <i>policy</i>.
     * <p>
     * If dependencies are checked, the policy determines whether it is ok to update
     * a ProcInst in a dependent process instance tree of <i>rootProcInst</i> by calling
     * {@link PartitionerUpdatePolicy#canUpdate} of policy
     * on the root of that tree. If a dependent root instance cannot be updated,
     * the partitioner value specified by <i>value</i> will not be set in the
     * BPM database and false is returned. The update of BPM database entries
     * is done using one or more SQL UPDATE statements.
     * <p>
     * If dependencies are not checked or if all dependent process instances can
     * be updated, method
     * {@link PartitionerUpdatePolicy#updateAppObjects(ProcInst,Object)}
     * of policy is called to enable updating of associated application objects
     * (i.e. objects associated with a root ProcInst tree in the application domain).
     * These actual updates are done immediately or later (on transaction commit)
     * depending on the application's needs, as implemented by the policy.
     * After this, the method returns true.
     *
     * @param rootProcInst         ProcInst - the root of the ProcInst tree under consideration
     * @param value                the new partitioner value
     * @param policy               PartitionerUpdatePolicy - the policy to be applied for linked ProcInsts
     * @return                     boolean
     * @exception BpmOpFailedException on failure
     * @see        PartitionerUpdatePolicy#checkDependencies
     * @see        PartitionerUpdatePolicy#canUpdate
     * @see        PartitionerUpdatePolicy#updateAppObjects
     */
    public boolean updatePartitioner(ProcInst rootProcInst,
                                     Object value,
                                     PartitionerUpdatePolicy policy)
            throws BpmOpFailedException
    {
        // Set inside the try so that the finally block can log the elapsed time even when
        // updateIntern throws.
        long startTime = 0L;

        try
        {
            startTime = System.currentTimeMillis();
            return updateIntern( rootProcInst, value, policy );
        }
        catch (BpmOpFailedException e)
        {
            // Rethrown unchanged so that it is not wrapped a second time. Every other exception is
            // wrapped together with the root for context.
            throw e;
        }
        catch (Exception e)
        {
            throw ExceptionFactory.createBpmOpFailed( Msg.def.get( 647 ),
                                                      e, rootProcInst );
        }
        finally
        {
            long elapsedTime = System.currentTimeMillis() - startTime;
            if ( perfLog.canLogPerformance( elapsedTime ) )
                perfLog.performance( elapsedTime, Msg.def.get( 739 ) );
        }
    }

    /**
     * Internal implementation of {@link #updatePartitioner(ProcInst,Object,PartitionerUpdatePolicy)}
     */
    private static boolean updateIntern(ProcInst rootProcInst,
                                        Object value,
                                        PartitionerUpdatePolicy policy)
            throws Exception
    {
        // Only tree roots are accepted. A child ProcInst fails here, before the policy is
        // consulted or any transaction is touched.
        if ( rootProcInst.getParentProcInst() != null )
            throw new EpiIllegalStateException(Msg.def.get( 538 ) );

        // Both the ProcInst and the StepInst table have to be replaced by partitioned tables.
        if ( DbUtil.procInstTableActiveCN.equals( "TABLE_BPM_PROC_INST" )
            || DbUtil.stepInstTableActiveCN.equals( "TABLE_BPM_STEP_INST" ))
        {
            // The check compares against the default table names. If either table still has its
            // default name, nothing happens at all: no application objects change and no
            // transaction starts.
            throw new EpiIllegalStateException( Msg.def.get( 568 ) );
        }

        if ( log.canLogDebug() )
            log.debug( Msg.def.get( 712, rootProcInst.getId() ) );

        final Collection<ProcInst> rootColl;

        // When the policy declines the dependency check, only rootProcInst is processed and no
        // dependency query runs.
        if ( policy.checkDependencies( rootProcInst ) )
        {
            if ( log.canLogDebug() )
                log.debug( Msg.def.get( 709, rootProcInst.getId() ) );

            // Holds every root reached transitively through dependency rows, not counting
            // rootProcInst itself.
            Collection<ProcInst> related = collectRelated( rootProcInst );

            if ( related.size() > 0 )
            {
                rootColl = new ArrayList<ProcInst>( 1 + related.size() );
                rootColl.add( rootProcInst );
                for ( Iterator<ProcInst> it = related.iterator(); it.hasNext(); )
                {
                    ProcInst relatedRoot = it.next();
                    // canUpdate is asked about the related roots in order. The first false returns
                    // before updateAppObjects, before registration and before any transaction
                    // starts, so nothing at all is recorded.
                    if ( policy.canUpdate( relatedRoot ) )
                        rootColl.add( relatedRoot );
                    else
                    {
                        if ( log.canLogDebug() )
                            log.debug( Msg.def.get( 711,
                                                    rootProcInst.getId(),
                                                    relatedRoot.getId() ) );
                        return false; // one non-updatable instance fails all.
                    }
                }
            }
            else rootColl = modifiableSingletonList( rootProcInst );
        }
        else rootColl = modifiableSingletonList( rootProcInst );

        // Registration happens before the transaction may start, so the consumer already exists
        // when this method's own commit fires the before-commit event.
        registerForTransactionEvents();

        /* Ensure transaction.
         */
        boolean   commit = false;
        EpiSessionContext session        = EpiSessionContext.getCurrentSession();
        Transaction       txn            = session.getTransaction();
        // With no active transaction, this method starts, commits or rolls back its own. Otherwise
        // it joins the caller's transaction, and the BPM tables are written only when the caller
        // commits.
        boolean           isLocal        = !txn.isActive();

        if ( isLocal )
        {
            txn.start();
        }

        try
        {
            for ( Iterator<ProcInst> it = rootColl.iterator(); it.hasNext(); )
            {
                ProcInst root = it.next();
                // Called for rootProcInst first, then for the related roots in the order canUpdate
                // accepted them. An exception leaves commit false, so a local transaction is
                // rolled back and the exception propagates.
                policy.updateAppObjects( root, value );
            }

            /* Store the new partition value in the transaction local storage.
             * It will be written to the BPM tables just before commit.
             */

            Map<Object,TransactionContents> txnLocalMap = txn.getTransactionLocalStorage();
            // One TransactionContents per transaction, created on first use. Later calls in the
            // same transaction add to it, and PreCommitConsumer reads it back with the same key.
            TransactionContents contents = txnLocalMap.get( TXN_KEY );
            if ( contents == null )
                txnLocalMap.put( TXN_KEY, contents = new TransactionContents() );
            // Calls with an equal value and an equal policy in one transaction merge into a single
            // root collection. The first call's rootColl itself is stored, which is why it must be
            // modifiable.
            contents.add( rootColl, value, policy );

            // Set only after the contents are stored, so the finally block commits only after a
            // complete success.
            commit = true;

            return true;
        }
        finally
        {
            if ( isLocal )
            {
                if ( commit )
                {
                    try
                    {
                        // For a local transaction, this commit fires the before-commit event,
                        // which performs the BPM table UPDATEs. A failure there is rolled back and
                        // rethrown in place of the return value true.
                        txn.commit();
                    }
                    catch (Exception e)
                    {
                        txn.rollback();
                        throw e;
                    }
                }
                else txn.rollback();
            }
        }
    }

    /**
     * Runs once per transaction, from PreCommitConsumer. For each (value, policy) entry in
     * insertion order, it calls the policy hook on one shared connection and then regroups the
     * roots by their SQL value. For example, (d, A)→[r1] and (d, B)→[r2] with d a Date become
     * Timestamp(d)→[r1, r2], so every table gets one batch covering all groups.
     */
    private static void beforeCommit( Map<Object,Collection<ProcInst>> key2rootCollection )
            throws Exception
    {
        Connection con = null;
        try
        {
            // The connection is closed in the finally block, whether the hooks and updates succeed
            // or not.
            con = DbUtil.getConnection();
            Map<Object,Collection<ProcInst>> sqlValue2rootCollection =
                    new LinkedHashMap<Object,Collection<ProcInst>>( key2rootCollection.size() );

            for ( Iterator<Map.Entry<Object,Collection<ProcInst>>> it = key2rootCollection.entrySet().iterator(); it.hasNext(); )
            {
                final Map.Entry<Object,Collection<ProcInst>> e = it.next();
                final TransactionContentsKey transactionContentsKey = (TransactionContentsKey) e.getKey();
                final Object transactionWriteValue = transactionContentsKey.getValue();
                final PartitionerUpdatePolicy policy = transactionContentsKey.getPolicy();
                final Collection<ProcInst> rootCollection = e.getValue();

                // Each policy hook runs before any BPM table is updated. An exception from a hook
                // stops all the UPDATEs.
                policy.beforeCommit( rootCollection, transactionWriteValue, con );
                final Object sqlValue = toSqlValue( transactionWriteValue );
                addToMap( sqlValue2rootCollection, sqlValue, rootCollection );
            }
            updateBpmTables( sqlValue2rootCollection, con );
        }
        finally
        {
            DbUtil.closeDbResources( con, null, null );
        }
    }

    private static void updateBpmTables(Map<Object, Collection<ProcInst>> sqlValue2rootCollection,
                                        Connection con)
            throws SQLException
    {
        // Tables that are not replaced by partitioned tables are skipped;
        // ProcInst and StepInst tables are updated last.
        if (!DbUtil.alarmInstTableActiveCN.equals( "TABLE_BPM_ALARM_INST" ))
            updateBpmTable(sqlValue2rootCollection, con, ALARM_INST_UPDATE, 1);
        // The dependency statement takes the root id in two places, so the bind size is 2.
        if (!DbUtil.dependencyTableActiveCN.equals( "TABLE_BPM_DEPENDENCY" ))
            updateBpmTable(sqlValue2rootCollection, con, DEPENDENCY_INST_UPDATE, 2);
        if (!DbUtil.contextInstTableActiveCN.equals( "TABLE_BPM_CONTEXT_INST" ))
            updateBpmTable(sqlValue2rootCollection, con, CONTEXT_INST_UPDATE, 1);
        if (!DbUtil.faultInfoTableActiveCN.equals( "TABLE_BPM_FAULT_INFO" ))
            updateBpmTable(sqlValue2rootCollection, con, FAULT_INST_UPDATE, 1);
        if (!DbUtil.forecastTableActiveCN.equals( "TABLE_BPM_FORECAST" ))
            updateBpmTable(sqlValue2rootCollection, con, FORECAST_INST_UPDATE, 1);
        if (!DbUtil.stepInstPendTableActiveCN.equals( "TABLE_BPM_STEP_INST_PEND" ))
            updateBpmTable(sqlValue2rootCollection, con, PENDING_STEP_INST_UPDATE, 1);
        if (!DbUtil.stepInstRedoTableActiveCN.equals( "TABLE_BPM_STEP_INST_REDO" ))
            updateBpmTable(sqlValue2rootCollection, con, REDO_STEP_INST_UPDATE, 1);
        // ProcInst and StepInst are updated unconditionally, because updateIntern refuses to
        // record anything unless both tables are replaced.
        updateBpmTable(sqlValue2rootCollection, con, PROC_INST_UPDATE, 1);
        updateBpmTable(sqlValue2rootCollection, con, STEP_INST_UPDATE, 1);
    }

    /**
     * A java.util.Date that is not already a Timestamp, including java.sql.Date, becomes a
     * Timestamp with the same milliseconds. A Calendar becomes a Timestamp of its instant. Any
     * other value, a Timestamp or a String for example, passes through unchanged. The Timestamp
     * test is there so that Timestamps reach the final branch untouched.
     */
    private static Object toSqlValue(final Object transactionWriteValue) {
        final Object sqlValue;
        if ( transactionWriteValue instanceof Date
            && !(transactionWriteValue instanceof Timestamp) )
        {
            long time = ((Date)transactionWriteValue).getTime();
            sqlValue = new Timestamp(time);
        }
        else if ( transactionWriteValue instanceof Calendar )
        {
            long time = ((Calendar)transactionWriteValue).getTime().getTime();
            sqlValue = new Timestamp(time);
        }
        else sqlValue = transactionWriteValue;
        return sqlValue;
    }

    /**
     * Prepares updateSql once and adds one batch row per root in each value group. Parameter 1 is
     * the SQL value and parameters 2 to bindSize+1 are the root id. For example, value v with
     * roots r1 and r2 and bindSize 2 gives the rows (v, r1, r1) and (v, r2, r2). The batch runs
     * once; only the statement is closed here, and the connection stays with the caller.
     */
    private static void updateBpmTable(
            Map<Object, Collection<ProcInst>> sqlValue2rootCollection,
            Connection con,
            String updateSql, int bindSize)
            throws SQLException
    {
        PreparedStatement pstmt = null;
        try
        {
            pstmt = con.prepareStatement( updateSql );

            for ( Iterator<Map.Entry<Object,Collection<ProcInst>>> it = sqlValue2rootCollection.entrySet().iterator(); it.hasNext(); )
            {
                final Map.Entry<Object,Collection<ProcInst>> e = it.next();
                final Object sqlValue = e.getKey();
                final Collection<ProcInst> rootCollection = e.getValue();

                for( Iterator<ProcInst> jt = rootCollection.iterator(); jt.hasNext(); )
                {
                    pstmt.setObject( 1, sqlValue );
                    ProcInst p = jt.next();
                    String objid = p.getId();
                    for (int i = 0; i < bindSize; i++)
                    {
                        pstmt.setString(i + 2, objid);
                    }
                    pstmt.addBatch();
                }
            }
            pstmt.executeBatch();
        }
        finally
        {
            DbUtil.closeDbResources( null, pstmt, null );
        }
    }

    /*
     * @return the root ProcInsts transitively related to rootProcInst via dependencies
     */
    private static Collection<ProcInst> collectRelated( ProcInst rootProcInst )
            throws DataManagerException
    {
        Collection<ProcInst> related = new ArrayList<ProcInst>();
        Collection<ProcInst> visited = new HashSet<ProcInst>();

        // First is root ProcInst
        LinkedList<ProcInst> todo = new LinkedList<ProcInst>();
        todo.add( rootProcInst );
        // The root is marked visited before the first query, so it is excluded from every result
        // and the "not in" list is never empty.
        visited.add( rootProcInst );

        while ( !todo.isEmpty() )
        {
            ProcInst root = todo.remove();
            Collection<ProcInst> directlyRelated = queryDirectlyRelated( root, visited );
            for ( Iterator<ProcInst> it = directlyRelated.iterator(); it.hasNext(); )
            {
                // here, transitive roots are added to result
                ProcInst p = it.next();
                related.add( p );
                // Only ProcInsts not seen before are queued for expansion, which ends the loop on
                // cyclic dependencies.
                if ( visited.add( p ) )
                    todo.add( p );
            }
        }

        return related;
    }

    /**
     * Builds one placeholder per visited ProcInst and fills bindAtrs to match: the visited ids
     * come first, then the root id twice for DEP_SQL_SUFFIX. With two visited ids A and B and root
     * X, the SQL has "not in (?,?)" and the binds are [A, B, X, X].
     */
    private static Collection<ProcInst> queryDirectlyRelated(ProcInst rootProcInst,
                                                             Collection<ProcInst> visited)
            throws DataManagerException
    {
        StringBuffer buf = new StringBuffer();
        buf.append( DEP_SQL_PREFIX );

        int vsize = visited.size();
        Object[] bindAtrs = new Object [ vsize + 2 ];
        int i = 0;
        for ( Iterator<ProcInst> iter = visited.iterator(); iter.hasNext(); )
        {
            ProcInst v = iter.next();
            buf.append( "?" );
            // Adds a comma after each placeholder but the last, so the list stays valid SQL.
            if ( i < vsize - 1 )
                buf.append( "," );
            bindAtrs[i++] = v.getId();
        }
        buf.append( DEP_SQL_SUFFIX );

        String sql = buf.toString();

        String id = rootProcInst.getId();

        bindAtrs[vsize]     = id;
        bindAtrs[vsize + 1] = id;

        List<ProcInst> ret = new ArrayList<ProcInst>();
        DbUtil.procInstQuery( sql, bindAtrs, ret );
        return ret;
    }

    /**
     * Receives the before-commit event of every transaction but acts only where updateIntern
     * stored contents under TXN_KEY. All other transactions pass through untouched.
     */
    private static class PreCommitConsumer
            implements EventConsumer
    {
        public void eventAvailable( Event event )
                throws Exception
        {
            // The cast relies on registerForTransactionEvents registering this consumer only for
            // TransactionBeforeCommitEvent.type.
            TransactionBeforeCommitEvent       txnEvent = (TransactionBeforeCommitEvent) event;
            Transaction                        txn      = txnEvent.getTransaction();
            Map<Object,TransactionContents>    txnLocalMap = txn.getTransactionLocalStorage();
            TransactionContents                tc       = txnLocalMap.get( TXN_KEY );

            if ( tc != null )
                tc.beforeCommit();
        }
    }

    private static class TransactionContents
    {
        /**
         * Keeps insertion order, so the policies' beforeCommit hooks run in the order their first
         * update was recorded.
         */
        final Map<Object,Collection<ProcInst>> key2rootCollection = new LinkedHashMap<Object,Collection<ProcInst>>();

        void add( Collection<ProcInst> rootCollection, Object value, PartitionerUpdatePolicy policy )
        {
            TransactionContentsKey key = new TransactionContentsKey( value, policy );
            addToMap( key2rootCollection, key , rootCollection );
        }

        void beforeCommit()
                throws Exception
        {
            PartitionControllerCls.beforeCommit( key2rootCollection );
        }
    }

    /**
     * Groups pending updates by value and policy together. Both must be non-null, because equals
     * and hashCode call methods on them.
     */
    private static class TransactionContentsKey
    {
        final Object value;
        final PartitionerUpdatePolicy policy;

        TransactionContentsKey(Object value, PartitionerUpdatePolicy policy)
        {
            this.value = value;
            this.policy = policy;
        }

        public Object getValue()
        {
            return value;
        }

        public PartitionerUpdatePolicy getPolicy()
        {
            return policy;
        }

        @Override
        public boolean equals(Object obj)
        {
            if ( this == obj )
                return true;

            if ( !(obj instanceof TransactionContentsKey) )
                return false;

            TransactionContentsKey other = (TransactionContentsKey)obj;
            return value.equals( other.value )
                   && policy.equals( other.policy );
        }

        @Override
        public int hashCode()
        {
            return 31 * value.hashCode()
                          + policy.hashCode();
        }

        @Override
        public String toString()
        {
            return "TransactionContentsKey[" + value + "," + policy + "]";
        }
    }

    private static void registerForTransactionEvents()
    {
        // The lock on TXN_KEY makes concurrent first calls register exactly one consumer.
        // Immediate mode delivers the event within the committing thread's commit call.
        synchronized( TXN_KEY )
        {
            if ( preCommitConsumer == null )
            {
                preCommitConsumer = new PreCommitConsumer();
                EventManagerFactory.get()
                        .addConsumer( preCommitConsumer,
                                      TransactionBeforeCommitEvent.type,
                                      EventMode.immediateCN );
            }
        }
    }

    /**
     * Adds coll to the collection mapped to the given key, or maps the key to coll.
     */
    private static void addToMap(Map<Object,Collection<ProcInst>> key2collection,
                                 Object transactionWriteValue,
                                 Collection<ProcInst> coll)
    {
        // When the key is new, the given collection itself is stored, not a copy, so later merges
        // add into the caller's collection.
        final Collection<ProcInst> currentColl = key2collection.get( transactionWriteValue );
        if ( currentColl != null )
        {
            currentColl.addAll( coll );
        }
        else key2collection.put( transactionWriteValue, coll );
    }

    /**
     * Creates a modifiable list containing only proc.
     */
    private static List<ProcInst> modifiableSingletonList( ProcInst proc )
    {
        // A plain ArrayList is returned rather than an immutable singleton, because addToMap may
        // later call addAll on the stored collection.
        List<ProcInst> l = new ArrayList<ProcInst>( 1 );
        l.add( proc );
        return l;
    }

    /**
     * Parses the configured default with the dd/MM/yyyy pattern. On success it returns a Date at
     * local midnight of that day; if parsing fails, it returns the configured string unchanged.
     * Callers can therefore receive either a Date or a String.
     */
    public Object getPartitionValueOnCreation() {
        String partitionDateString = TableNameReplacement.getDefaultPartionValueOnCreation();
        Date partitionDate = null;
        try
        {
            partitionDate = dateFormatter.get().parse(partitionDateString);
        }
        catch( ParseException pe ) {
            return partitionDateString;
        }
        return partitionDate;
    }

    /**
     * One formatter per thread, because SimpleDateFormat holds mutable parse state and must not be
     * shared between threads.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormatter =
                                new ThreadLocal<SimpleDateFormat>() {
                                    @Override
                                    public SimpleDateFormat initialValue() {
                                        return new SimpleDateFormat("dd/MM/yyyy");
                                    }
                                }
                                ;


    /**
     * Uses the same timing and exception wrapping as the ProcInst variant, but there is no policy
     * and no dependency check, and the row is written immediately rather than at commit.
     */
    public void updatePartitioner( final String rootLiteProcInstId, final Object value )
            throws BpmOpFailedException
    {
        long startTime = 0L;

        try
        {
            startTime = System.currentTimeMillis();
            updateLiteIntern( rootLiteProcInstId, value );
        }
        catch (BpmOpFailedException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw ExceptionFactory.createBpmOpFailed( Msg.def.get( 647 ),
                                                      e, rootLiteProcInstId );
        }
        finally
        {
            long elapsedTime = System.currentTimeMillis() - startTime;
            if ( perfLog.canLogPerformance( elapsedTime ) )
                perfLog.performance( elapsedTime, Msg.def.get( 739 ) );
        }
    }

    public String replaceTableNames( final String tableName )
    {
        return TableNameReplacement.replaceTableNames( tableName );
    }

    public String name2replacementName( final String origTblName )
    {
        return TableNameReplacement.name2replacementName( origTblName, false );
    }

    private static void updateLiteIntern( final String rootLiteProcInstId, final Object value )
            throws Exception
    {
        // Like the check in updateIntern, this refuses to work while the lite table still has its
        // default name.
        if ( DbUtil.liteProcInstTableActiveCN.equals( "TABLE_BPM_LITE_PROC_INST" ))
        {
            throw new EpiIllegalStateException( Msg.def.get( 567 ) );
        }

        /* Ensure transaction.
         */
        boolean   commit = false;
        EpiSessionContext session        = EpiSessionContext.getCurrentSession();
        Transaction       txn            = session.getTransaction();
        // True when this method started the transaction and therefore must commit or roll it back
        // itself. Otherwise the caller owns the outcome.
        boolean           startedTransaction = !txn.isActive();

        if ( startedTransaction )
        {
            txn.start();
        }
        Connection con = null;
        PreparedStatement prep = null;
        try
        {
            con = DbUtil.getConnection();
            prep = con.prepareStatement( LITE_PROC_INST_UPDATE );
            // The value goes through the same Date/Calendar to Timestamp conversion as the
            // deferred updates. The number of rows matched is not checked.
            Object partitionValue = toSqlValue( value );
            prep.setObject( 1, partitionValue );
            prep.setString( 2, rootLiteProcInstId );
            prep.executeUpdate( );
            commit = true;
        }
        finally
        {
            // This debug message is written in the finally block, so it also appears when the
            // update failed.
            if ( log.canLogDebug() )
                log.debug( Msg.def.get( 710, rootLiteProcInstId ) );

            // The statement and connection are closed before the local commit or rollback.
            DbUtil.closeDbResources( con, prep, null );
            if ( startedTransaction )
            {
                if ( commit )
                {
                    try
                    {
                        txn.commit();
                    }
                    catch (Exception e)
                    {
                        txn.rollback();
                        throw e;
                    }
                }
                else txn.rollback();
            }
        }

    }
}
