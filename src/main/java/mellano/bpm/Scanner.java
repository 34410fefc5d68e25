package mellano.bpm;

import mellano.epi.datamanager.DataMapException;
import mellano.epi.datamanager.DataStore;
import mellano.epi.datamanager.DataStoreException;
import mellano.epi.datamanager.JoinQueryCursor;
import mellano.epi.datamanager.QueryFetchInfo;
import mellano.epi.datamanager.Transaction;
import mellano.epi.datamanager.jdbc.QueryByKeys;
import mellano.epi.datamanager.jdbc.SqlDialect;
import mellano.epi.datamanager.jdbc.SqlDialectCls;
import mellano.epi.log.Log;
import mellano.epi.reflect.Persistent;
import mellano.epi.session.EpiSessionContext;
import mellano.epi.util.JdkCompatibilityHelperFactory;
import mellano.epi.util.TimeManagerFactory;
import mellano.epi.util.TypedList;
import mellano.epi.util.params.IntegerHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import javax.transaction.UserTransaction;

/**
 * The Scanner class contains the common scanning code used by the
 * ScanHandler implementations.
 * <p>
 * Each instance of ScanHandler is associated with its own instance of Scanner.
 * </p>
 * <p>
 * The tasks are fetched by a single query and grouped into batches
 * before they are processed.
 * </p>
 */
class Scanner {

    /**
     * Shared by all Scanner instances and keyed by the handler's BpmQueryId; it holds either a
     * built QueryInfo or the EMPTY_QUERY sentinel, is filled lazily by scan and is emptied only by
     * clearCache.
     */
    private static final Map queryCache = JdkCompatibilityHelperFactory.get().createConcurrentHashMap();

    private ScanHandler handler;

    private Log log;

    private String scannerName;

    /**
     * Locker obtained once per Scanner from LockerFactory; its class decides noLocks.
     */
    private Locker locker;

    /**
     * True only when the locker is a LockerDoNothing; then lockReason stays null, root process
     * grouping is skipped in fetchTasks and all lock and unlock helpers return at once.
     */
    private boolean noLocks;

    private LockReason lockReason;

    /**
     * Limit on tasks counted in one scan; 0 means no limit, and a positive value ends the scan
     * once totalCounted equals it.
     */
    private int maxTotalSize;

    /**
     * When false, fetchTasks stops reading the cursor as soon as one batch fills, so that batch is
     * processed before a new query runs; when true, fetching goes on through the cursor.
     */
    private boolean optimizeBatchQueriesNum;

    /**
     * Task descriptors indexed by the task index that handler.getTask reports; its length fixes
     * how many batch queues each pass uses.
     */
    private Task[] tasks;

    /**
     * Primary keys of the first object of every row already taken in this scan; rows whose key is
     * in here are skipped on later passes, and its size is compared with totalCounted in
     * wasComplete.
     */
    private Set scanned;

    /**
     * Number of new rows (not duplicates) taken by the latest fetch; zero ends the scan loop, and
     * getMaxFetch uses it to estimate the next fetch size.
     */
    private int lastFetched;

    /**
     * Tasks counted since fetchTasks last reset it, so when getMaxFetch runs it reflects the pass
     * just processed.
     */
    private int lastCounted;

    private int totalCounted;

    /**
     * Set by fetchTasks when the cursor reports its end; a pass that stopped early leaves it
     * false, which lets scan run another pass.
     */
    private boolean end;

    /**
     * Set when any query, cursor or row load failed in this scan; it makes wasComplete return
     * false.
     */
    private boolean loadErrors;

    /**
     * The tasks of a batch are run together by the handler.
     */
    static final int BATCH_MODE = 0;

    /**
     * The tasks of a batch are run one at a time.
     */
    static final int SINGLE_MODE = 1;

    /**
     * Like SINGLE_MODE, but if an exception is thrown, only the tasks
     * that were not processed yet are run again one at a time.
     */
    static final int UNIQUE_MODE = 2;


    /**
     * In NO_TRANSACTION mode the scanner does not run the tasks in a transaction.
     */
    static final int NO_TRANSACTION = 0;

    /**
     * In EPI_TRANSACTION mode the tasks are run inside an EPI transaction.
     */
    static final int EPI_TRANSACTION = 1;

    /**
     * In J2EE_TRANSACTION mode the tasks are run inside an EPI transaction
     * and a J2EE user transaction.
     */
    static final int J2EE_TRANSACTION = 2;

    /**
     * Describes how the tasks of one index are grouped and run: the batching mode, the kind of
     * transaction and the batch size limit.
     */
    static class Task {

        /**
         * BATCH_MODE, SINGLE_MODE or UNIQUE_MODE.
         */
        final int mode;

        /**
         * NO_TRANSACTION, EPI_TRANSACTION or J2EE_TRANSACTION
         */
        final int transactionType;

        /**
         * The maximum number of tasks in a batch.
         * The special value of 0 means no maximum limit.
         */
        final int maxSize;

        Task(int mode, int transactionType, int maxSize) {
            this.mode = mode;
            this.transactionType = transactionType;
            this.maxSize = maxSize;
        }
    }

    /**
     * There is a one to one association between an instance of Scanner and an
     * instance of ScanHandler.
     */
    Scanner(ScanHandler handler) {
        this.handler = handler;

        // All handler settings are read once here, so changes the handler makes later do not
        // affect this Scanner.
        log = handler.getLog();

        scannerName = handler.getScannerName();

        locker = LockerFactory.get();

        noLocks = (locker.getClass() == LockerDoNothing.class);

        // The lock reason is only needed when locks are really taken, so it is read only in that
        // case.
        if (!noLocks) {
            lockReason = handler.getLockReason();
        }

        maxTotalSize = handler.getMaxTotalSize();

        optimizeBatchQueriesNum = handler.optimizeBatchQueriesNum();

        tasks = handler.getTasks();
    }

    /**
     * Runs a scan over every row the query matches, repeating passes until scan(Object[]) ends its
     * loop.
     */
    void scan() {
        //no filtering by primary keys
        scan(null);
    }

    /**
     * With non-null keys the query is restricted through QueryByKeys, which needs the handler to
     * be a ScanHandlerByKeys. The loop runs passes until the cursor is exhausted, a pass fetches
     * no new rows, or the counted total reaches maxTotalSize.
     */
    void scan(Object[] keys) {
        final BpmQueryId queryId = handler.getQueryId();
        QueryInfo query = (QueryInfo) queryCache.get(queryId);
        // A missing entry is built once and cached; an empty query is cached as EMPTY_QUERY too,
        // so later scans for the same id return right away without rebuilding.
        if (query == null) {
            query = constructQuery();
            queryCache.put(queryId, query);
        }

        if (query == EMPTY_QUERY) {
            return;
        }

        // Customization runs on every scan, because the query manager may return different SQL for
        // the same id over time.
        query.customize(queryId);

        if (log.canLogDebug()) {
            log.debug("The SQL Query of " + scannerName + ":\n" + query.customSql);
        }

        // The bind values, including the current timestamp, are computed once per scan, so every
        // pass of this scan uses the same time.
        final Object[] bindArray = getBindArray();
        final int fetchSize = handler.getFetchSize();

        // Per-scan counters are reset here; lastFetched, lastCounted and end are reset by each
        // fetch instead.
        scanned = new HashSet();

        totalCounted = 0;

        loadErrors = false;

        int tasksNum = tasks.length;

        boolean continueScan = true;
        while (continueScan) {
            // Fresh queues are created for each pass, so a partial batch is only reopened by
            // fetchTasks within a single pass, when several key chunks feed the same queues.
            final LinkedList[] taskQueues = new LinkedList[tasksNum];
            for (int i=0; i<tasksNum; i++) {
                taskQueues[i] = new LinkedList();
            }

            if (keys == null) {
                //no filtering by primary keys
                executeQuery(query, bindArray, fetchSize, taskQueues);
            } else {
                executeQueryByKeys(query, keys, bindArray, fetchSize, taskQueues);
            }

            // Queues are drained in index order; the label lets the max-count check leave both
            // loops at once.
            fetching : for (int i=0; i<tasksNum; i++) {

                maybeSort(taskQueues[i], i);

                while (!taskQueues[i].isEmpty()) {

                    final Batch batch = (Batch)taskQueues[i].removeFirst();

                    final List taskBatch = batch.tasks;
                    final Map rootProcMap = batch.rootProcMap;
                    try {
                        // afterBatch runs in a finally block, so it is paired with beforeBatch
                        // even when handling the batch throws.
                        handler.beforeBatch(taskBatch, i);
                        handleTasksBatch(taskBatch, rootProcMap, i);
                    } finally {
                        handler.afterBatch(taskBatch, i);
                    }

                    // Once the counted total equals the limit, remaining batches of this pass are
                    // dropped without being run.
                    if (maxTotalSize > 0 && totalCounted == maxTotalSize) {
                        //reached max so we break the loop over task queues
                        break fetching;
                    }
                }
            }

            // The loop ends when the cursor was exhausted, when nothing new was fetched, or when
            // the maximum count was reached. A pass that stopped early,
            // because a batch filled or maxFetch was reached, leads to a new query.
            continueScan = (!end && lastFetched != 0 && (maxTotalSize == 0 || maxTotalSize != totalCounted));
        }
    }

    /**
     * Number of distinct rows seen by the last scan, or 0 before any scan.
     */
    int getTotalScanned() {
        return scanned != null? scanned.size() : 0;
    }

    int getTotalCounted() {
        return totalCounted;
    }

    /**
     * True only when nothing failed to load, every distinct row fetched was counted, and the limit
     * was not reached. For example, with maxTotalSize 10 and 10 counted it is false, since more
     * rows may remain.
     */
    boolean wasComplete() {
        return (!loadErrors &&
               (scanned == null || scanned.size() == totalCounted) &&
               (maxTotalSize == 0 || totalCounted < maxTotalSize));
    }

    /**
     * Runs the customized SQL of the whole union, with a fetch limit that getMaxFetch derives from
     * the last pass.
     */
    private void executeQuery(QueryInfo query, Object[] bindArray, int fetchSize, LinkedList[] taskQueues) {
        executeQuery(query.customSql, query, bindArray, fetchSize, taskQueues, getMaxFetch());
    }

    /**
     * Registers the query with QueryByKeys once per QueryInfo, then lets QueryByKeys call
     * QueryByKeysInfo.query for each chunk of keys, passing the QueryContext through. lastFetched
     * becomes the sum fetched over all chunks of this pass. Failures are logged and set loadErrors
     * instead of propagating.
     */
    private void executeQueryByKeys(QueryInfo query, Object[] keys, Object[] bindArray, int fetchSize, LinkedList[] taskQueues) {
        if (!(handler instanceof ScanHandlerByKeys)) {
            throw new UnsupportedOperationException();
        }

        final String queryKey = ((ScanHandlerByKeys)handler).getQueryKey();
        final int queryIndex = query.registerByKey(queryKey);
        try {
            QueryContext qcontext = new QueryContext(this, bindArray, fetchSize, taskQueues, getMaxFetch());
            QueryByKeys.queryByKeys(queryIndex, keys, qcontext, null);
            lastFetched = qcontext.totalFetched;
        } catch(Exception e) {
            loadErrors = true;
            if (log.canLogError()) {
                log.error(Msg.def.get(242, (Object)scannerName), e);
            }
        }
    }

    /**
     * Executes one SQL statement and feeds its rows into the task queues. On failure lastFetched
     * is set to 0, which ends the scan loop after the queued batches are processed; the cursor is
     * always closed, and a failure to close is only logged.
     */
    private void executeQuery(String sql, QueryInfo query, Object[] bindArray, int fetchSize, LinkedList[] taskQueues, int maxFetch) {
        JoinQueryCursor cursor = null;
        try {
            DataStore ds = DbUtil.getDataStore();
            final int parts = query.queryParts.length;
            // Every union part has the same placeholders, so the bind values are repeated once per
            // part; for example 3 parts and 4 values give 12 values in part order.
            Object[] qBindArray = nCopies(parts, bindArray);

            cursor = ds.nativeQueryIntAtrs(query.fetchInfo, sql, qBindArray, fetchSize);
            fetchTasks(cursor, taskQueues, maxFetch);

        } catch(Exception e) {
            loadErrors = true;
            lastFetched = 0;
            if (log.canLogError()) {
                log.error(Msg.def.get(242,(Object)scannerName), e);
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch(Exception e) {
                    if (log.canLogError()) {
                        log.error(Msg.def.get(242,(Object)scannerName), e);
                    }
                }
            }
        }
    }

    /**
     * Holds the built union query for one query id and is shared through the cache by every
     * Scanner that uses that id. sql keeps the uncustomized query so that each customize call
     * starts from the same text; customSql and queryParts are volatile because customize may
     * replace them from any thread.
     */
    private static class QueryInfo {

        /**
         * Contains the query before calling BpmQueryManager.
         */
        final String sql;

        /**
         * The parts of the union query, updated after calling BpmQueryManager.
         */
        volatile String[] queryParts;

        /**
         * The fetch info of each queried table.
         */
        QueryFetchInfo[] fetchInfo;

        /**
         * Changed by calls to customize.
         */
        volatile String customSql;

        /**
         * Index returned by QueryByKeys.registerQuery; -1 until registerByKey is called the first
         * time.
         */
        private int queryByKeysIndex = -1;

        QueryInfo(String[] queryParts, QueryFetchInfo[] fetchInfo) {
            this.queryParts = queryParts;
            this.fetchInfo = fetchInfo;
            sql = SqlDialectCls.buildSqlUnionAll(queryParts);
            customSql = sql;
        }

        /**
         * special case of the empty query
         */
        QueryInfo() {
            queryParts = null;
            fetchInfo = null;
            sql = null;
            customSql = null;
        }

        /**
         * Asks the query manager for the customized text of the base SQL. The comparison is by
         * reference, so the fields change only when a different String instance comes back; the
         * parts are then split again from the new text, which changes how many copies nCopies
         * makes. fetchInfo is not changed.
         */
        void customize(BpmQueryId queryId) {
            final String customSql = BpmQueryManagerFactory.get().getCustomizedQuery(queryId, sql);
            if (this.customSql != customSql) {
                synchronized(this) {
                    this.customSql = customSql;
                    queryParts = SqlDialectCls.splitSqlUnion(customSql);
                }
            }
        }

        /**
         * Synchronized so the query is registered with QueryByKeys at most once per QueryInfo; the
         * query key given by the first caller is the one kept.
         */
        synchronized int registerByKey(String queryKey) {
            if (queryByKeysIndex == -1) {
                queryByKeysIndex = QueryByKeys.registerQuery(new QueryByKeysInfo(queryKey, this));
            }
            return queryByKeysIndex;
        }
    }

    /**
     * Adapter that QueryByKeys calls back; it runs each chunk of keys through
     * Scanner.executeQuery, using the QueryContext passed in as context.
     */
    private static class QueryByKeysInfo
    implements QueryByKeys.SingleKeyInfo,
               QueryByKeys.UnionInfo {

        private final String queryKey;
        private final QueryInfo queryInfo;

        QueryByKeysInfo(String queryKey, QueryInfo queryInfo) {
            this.queryKey = queryKey;
            this.queryInfo = queryInfo;
        }

        public String getQueryKey() {
            return queryKey;
        }

        public void appendQueryPrefix(StringBuffer buf) {
            throw new UnsupportedOperationException();
        }

        public SqlDialect getDialect() {
            return DbUtil.getJdbcConnector().getSqlDialect();
        }

        /**
         * Once the context is paused, later chunks of the same pass are skipped. After a chunk, if
         * the cursor was not exhausted because a batch filled or the fetch limit was hit, the
         * context is paused; the next pass of scan starts the key chunks again, and the scanned
         * set drops rows already taken.
         */
        public void query(String query, Object[] bindAtrs, Object context, Collection result)
        throws Exception {
            QueryContext qcontext = (QueryContext)context;
            Scanner scanner = qcontext.scanner;
            if (qcontext.paused) {
                return;
            }

            // The scan's own bind values come first, followed by the values QueryByKeys supplies
            // for this chunk.
            Object[] bindArray = Scanner.append(qcontext.bindArray, bindAtrs);
            // The limit left for this chunk is the pass limit minus what earlier chunks fetched;
            // for example a limit of 100 with 30 already fetched gives 70. A pass limit of 0 stays
            // 0, meaning no limit.
            int maxFetch = qcontext.maxFetch > 0? qcontext.maxFetch - qcontext.totalFetched : 0;
            qcontext.scanner.executeQuery(
                query, queryInfo, bindArray,
                qcontext.fetchSize, qcontext.taskQueues, maxFetch
            );
            qcontext.totalFetched += scanner.lastFetched;

            if (!scanner.end) {
                qcontext.paused = true;
            }

        }

        /**
         * Returns the current parts, which reflect the latest customize call.
         */
        public String[] getQueryParts() {
            return queryInfo.queryParts;
        }
    }

    /**
     * Per-pass state shared by all chunk callbacks of one QueryByKeys call: the target queues, the
     * fetch limit, the running fetched total and the paused flag.
     */
    private static class QueryContext {
        final Scanner scanner;
        final Object[] bindArray;
        final int fetchSize;
        final LinkedList[] taskQueues;
        int maxFetch;
        int totalFetched;
        boolean paused = false;

        QueryContext(Scanner scanner, Object[] bindArray, int fetchSize, LinkedList[] taskQueues, int maxFetch) {
            this.scanner = scanner;
            this.bindArray = bindArray;
            this.fetchSize = fetchSize;
            this.taskQueues = taskQueues;
            this.maxFetch = maxFetch;
        }

    }

    /**
     * One unit handed to the handler: the task objects plus, when locking is active, a map from
     * each root ProcInst to the tasks under it.
     */
    private static class Batch {
        final List tasks;
        final Map rootProcMap;

        Batch(List tasks, Map rootProcMap) {
            this.tasks = tasks;
            // A null map becomes the shared empty map, so later code can call keySet and isEmpty
            // without null checks.
            this.rootProcMap = rootProcMap == null? Collections.EMPTY_MAP : rootProcMap;
        }
    }

    /**
     * Reads rows from the cursor, turns each new row into a task through the handler and appends
     * it to the current list of its index, closing a Batch whenever a list reaches maxSize. It
     * stops at the cursor's end, at the fetch limit, or at the first full batch unless
     * optimizeBatchQueriesNum is set. Lists still open at the end become final, possibly smaller,
     * batches.
     */
    private void fetchTasks(JoinQueryCursor cursor, LinkedList[] taskQueues, int maxFetch)
    throws DataStoreException {
        List[] taskLists = new ArrayList[taskQueues.length];
        Map[] rootProcMaps = new Map[taskQueues.length];

        //check for incomplete batches
        for (int i=0; i<taskQueues.length; i++) {
            if (tasks[i].maxSize > 0 && !taskQueues[i].isEmpty()) {
                final Batch batch = (Batch)taskQueues[i].peekLast();
                if (batch.tasks.size() < tasks[i].maxSize) {
                    taskLists[i] = batch.tasks;
                    rootProcMaps[i] = batch.rootProcMap;
                    taskQueues[i].removeLast();
                }
            }
        }

        // Position of the root ProcInst within each row; a negative value means rows carry no root
        // to group by.
        final int rootProcIndex = handler.getRootProcIndex(noLocks);

        lastFetched = 0;
        lastCounted = 0;

        end = false;
        // Out-parameter that handler.getTask sets to the index of the task it returns.
        IntegerHolder hTaskIndex = new IntegerHolder();
        fetching: while (true) {
            Persistent[] objs;
            try {
                // A row that fails to map is logged and skipped, and reading goes on with the next
                // row.
                objs = cursor.next();
            } catch(DataMapException e) {
                loadErrors = true;
                if (log.canLogError()) {
                    log.error(Msg.def.get(243, (Object)scannerName), e);
                }
                continue;
            }

            // The cursor signals its end with a null first object.
            if (objs[0] == null) {
                end = true;
                break fetching;
            }

            // Rows are de-duplicated by the primary key of their first object, across every pass
            // of this scan.
            final Serializable pk = objs[0].getPrimaryKey();
            if (scanned.contains(pk)) {
                continue;
            }
            scanned.add(pk);

            // Only new rows count toward lastFetched and the fetch limit.
            lastFetched ++;

            final Object obj = handler.getTask(objs, hTaskIndex);

            final int taskIndex = hTaskIndex.value;

            if (taskLists[taskIndex] == null) {
                taskLists[taskIndex] = new ArrayList();
            }

            taskLists[taskIndex].add(obj);

            // Tasks are grouped by root process only when locks are real, the row has a root, and
            // the index runs in a transaction; handleTransactionBatch uses these groups for
            // locking.
            if (!noLocks && rootProcIndex >= 0 && tasks[taskIndex].transactionType != NO_TRANSACTION) {
                final ProcInst rootProc = (ProcInst)objs[rootProcIndex];

                // This local list shadows the tasks field inside this block only.
                List tasks = null;
                if (rootProcMaps[taskIndex] == null) {
                    rootProcMaps[taskIndex] = new HashMap();
                } else {
                    tasks = (List)rootProcMaps[taskIndex].get(rootProc);
                }

                if (tasks == null) {
                    tasks = new ArrayList();
                    rootProcMaps[taskIndex].put(rootProc, tasks);
                }

                tasks.add(obj);
            }

            // When a list reaches maxSize it becomes a queued Batch, and new lists are started for
            // later rows; with maxSize 5, the fifth task of an index closes its batch.
            if (tasks[taskIndex].maxSize > 0 && taskLists[taskIndex].size() == tasks[taskIndex].maxSize) {
                final Batch batch = new Batch(taskLists[taskIndex], rootProcMaps[taskIndex]);
                taskQueues[taskIndex].add(batch);
                taskLists[taskIndex] = null;
                rootProcMaps[taskIndex] = null;

                if (!optimizeBatchQueriesNum) {
                    break fetching;
                }
            }

            // The limit counts new rows of this call only; 0 means no limit.
            if (maxFetch > 0 && lastFetched == maxFetch) {
                //reached max so we stop fetching
                break fetching;
            }
        }

        // Lists still open are queued as final batches; an index with maxSize 0 gets one batch
        // holding all its rows.
        for (int i=0; i<taskQueues.length; i++) {
            if (taskLists[i] != null) {
                final Batch batch = new Batch(taskLists[i], rootProcMaps[i]);
                taskQueues[i].add(batch);
            }
        }
    }

    /**
     * Builds one query part per where clause, several for a ScanHandlerByUnion and one otherwise,
     * and joins them into one QueryInfo. Zero where clauses give EMPTY_QUERY. One QueryFetchInfo
     * is made per queried table and applies to every part, since all parts select the same
     * columns.
     */
    private QueryInfo constructQuery() {
        final SqlDialect sqlDialect = DbUtil.getJdbcConnector().getSqlDialect();
        DbUtil.NativeQueryInfo[] qInfo = handler.getQueryInfo(noLocks);
        String[] tableAliases = handler.getTableAliases(noLocks);
        final String rootProcInstTableAlias = handler.getRootProcInstTableAlias();
        final int timeBindAtrs = handler.getTimeBindParams();
        final String[] whereClause;
        final String[][] hints;
        final String[][] additionalTables;
        if (handler instanceof ScanHandlerByUnion) {
            final ScanHandlerByUnion ush = (ScanHandlerByUnion)handler;
            whereClause = ush.getUnionWhereClauses();
            hints = ush.getUnionHints(sqlDialect.getDbType());
            additionalTables = ush.getUnionAdditionalTables();
        } else {
            whereClause = new String[]{ handler.getWhereClause() };
            hints = new String[][]{ handler.getHints(sqlDialect.getDbType()) };
            additionalTables = new String[][] { new String[0] };
        }

        int len = whereClause.length;
        if (len == 0) {
            return EMPTY_QUERY;
        }

        String[] queryParts = new String[len];
        for (int i=0; i<len; i++) {
            queryParts[i] = constructQueryPart(sqlDialect, whereClause[i], timeBindAtrs, rootProcInstTableAlias, hints[i], qInfo, tableAliases, additionalTables[i]);
        }

        QueryFetchInfo[] fetchInfo = new QueryFetchInfo[qInfo.length];
        for(int i=0;i<qInfo.length;i++) {
            fetchInfo[i] = new QueryFetchInfo(
                qInfo[i].getDataMap(), qInfo[i].getIntermedAtrs()
            );
        }

        QueryInfo query = new QueryInfo(queryParts, fetchInfo);
        return query;
    }

    /**
     * Builds "select <columns> from <tables> where <clause>" for one union part. Placeholders
     * appear in the same order that getBindArray adds values: timestamp parameters, then one per
     * local execution domain prefix, then the committer when several scanners run.
     */
    private String constructQueryPart(SqlDialect sqlDialect, String whereClause, int timeBindAtrs, String rootProcInstTableAlias, String[] hints, DbUtil.NativeQueryInfo[] qInfo, String[] tableAliases, String[] additionalTables) {
        // The first timeBindAtrs placeholders, numbered from 1, are marked as timestamp parameters
        // in the dialect's way.
        if(timeBindAtrs > 0) {
            for(int i=0; i < timeBindAtrs; ++i) {
                whereClause = sqlDialect.markTimestampParameter(whereClause, 1+i);
            }
        }

        StringBuffer whereBuffer = new StringBuffer(whereClause);
        // One "exec_domain like ?" test per local prefix, joined with "or"; with two prefixes and
        // alias r this gives " and (r.exec_domain like ? or r.exec_domain like ?)".
        whereBuffer.append(" and (");
        final String[] edPrefixes = ExecutionDomainFactory.get().getLocalPrefixesFilter();
        for (int i=0; i<edPrefixes.length; i++) {
            if (i > 0) {
                whereBuffer.append(" or ");
            }
            whereBuffer.append(rootProcInstTableAlias);
            whereBuffer.append(".exec_domain like ?");
        }
        whereBuffer.append(")");
        // With several scanners, each only sees rows whose committer column matches the value
        // added by getBindArray.
        if (!handler.isOnlyOneScanner()) {
            final String committerTableAlias = handler.getCommitterTableAlias();
            whereBuffer.append(" and ");
            whereBuffer.append(committerTableAlias);
            whereBuffer.append(".committer = ?");
        }
        whereClause = whereBuffer.toString();

        StringBuffer sb = new StringBuffer("select ");
        for(int i=0; i < qInfo.length; i++) {
            if( i >0 ) {
                sb.append(", ");
            }
            // Columns are listed table by table, in qInfo order, each with its alias; the cursor
            // builds its row objects from them in that order.
            DbUtil.appendQueryAtrs(qInfo[i].getDataMap(),qInfo[i].getIntermedAtrs(),tableAliases[i],sb);
        }

        sb.append(" from ");

        boolean loadingRootProcInst = false;

        for(int i=0;i<qInfo.length;i++) {
            if(i>0) {
                sb.append(", ");
            }
            sb.append(qInfo[i].getTableName());
            sb.append(" ");
            sb.append(tableAliases[i]);
            if( tableAliases[i].equals(rootProcInstTableAlias) ) {
                loadingRootProcInst = true;
            }
        }

        // The where clause always refers to the root process instance alias, so
        // TABLE_BPM_PROC_INST is joined under that alias when no queried table already uses it.
        if( !loadingRootProcInst ) {
            sb.append(", ");
            sb.append("TABLE_BPM_PROC_INST");
            sb.append(" ");
            sb.append(rootProcInstTableAlias);
        }

        // Extra table strings from the handler are appended as given, with nothing added to them.
        for(int i=0; i<additionalTables.length; i++) {
            sb.append(", ");
            sb.append(additionalTables[i]);
        }

        sb.append(" where ");
        sb.append(whereClause);

        // Hints are added after the full statement is built, in whatever way the dialect applies
        // them.
        if(hints.length > 0) {
            sqlDialect.addHints(sb, hints);
        }
        String sql = sb.toString();

        return sql;
    }

    /**
     * Builds the scan's bind values in the placeholder order of constructQueryPart. Every
     * timestamp parameter gets the same current time, converted by the dialect.
     */
    private Object[] getBindArray() {
        List bindAtrs = new ArrayList();

        final int timeBindAtrs = handler.getTimeBindParams();
        if(timeBindAtrs > 0) {
            SqlDialect sqlDialect = DbUtil.getJdbcConnector().getSqlDialect();
            long time = TimeManagerFactory.get().getCurrentTimeMillis();
            for(int i=0; i < timeBindAtrs; i++) {
                bindAtrs.add(sqlDialect.convertToDatabaseTimestamp(time));
            }
        }

        final String[] edPrefixes = ExecutionDomainFactory.get().getLocalPrefixesFilter();
        for (int i=0; i<edPrefixes.length; i++) {
            bindAtrs.add(edPrefixes[i]);
        }

        if (!handler.isOnlyOneScanner()) {
            bindAtrs.add(Committer.get());
        }

        Object[] bindArray = bindAtrs.toArray();
        return bindArray;
    }

    /**
     * Chooses the path by the index's transaction type: no transaction, or locking plus a
     * transaction.
     */
    private void handleTasksBatch(List taskBatch, Map rootProcMap, int index) {

        if (tasks[index].transactionType == NO_TRANSACTION) {

            handleNoTransactionBatch(taskBatch,index);

        } else {

            handleTransactionBatch(taskBatch, rootProcMap, index);
        }
    }

    /**
     * In SINGLE and UNIQUE modes each task runs alone; a failing task is logged and the loop goes
     * on, and only tasks for which runTask returns true are counted. With maxTotalSize 0 the stop
     * check never matches, since totalCounted is at least 1 after an increment. In BATCH mode a
     * failure counts nothing for the batch.
     */
    private void handleNoTransactionBatch(List taskBatch, int index) {

        if (tasks[index].mode != BATCH_MODE) {
            for (Iterator i=taskBatch.iterator(); i.hasNext();) {
                final Object task = i.next();
                try {
                    boolean countTask = handler.runTask(task, index, SINGLE_MODE);
                    if (countTask) {
                        lastCounted ++;
                        totalCounted ++;
                        if (maxTotalSize == totalCounted) {
                            break;
                        }
                    }
                } catch(Exception e) {
                    if (log.canLogError()) {
                        log.error(Msg.def.get(247, scannerName, task.toString()), e);
                    }
                }
            }
        } else {
            try {
                int toCount = runBatch(taskBatch, index);
                lastCounted += toCount;
                totalCounted += toCount;
            } catch(Exception e) {
                if (log.canLogError()) {
                    log.error(Msg.def.get(248, scannerName), e);
                }
            }
        }
    }

    /*
     * All root procs of the batch are locked at once and the tasks are run
     * in one transaction. If the root procs cannot all be locked, each root
     * proc is locked on its own and its tasks are run in a separate transaction.
     */

    private void handleTransactionBatch(List taskBatch, Map rootProcMap, int index) {

        // Without locking the map is empty, so lockAllRootProcInsts returns true and the whole
        // batch runs in one transaction. In the fallback, only tasks listed under a root in the
        // map are run, and roots that cannot be locked are skipped.
        Set rootProcInsts = rootProcMap.keySet();

        if (lockAllRootProcInsts(rootProcInsts)) {
            try {
                runTasksInTransaction(taskBatch, index);
            } finally {
                unlockRootProcInsts(rootProcInsts);
            }
        } else {
            //could not lock all root procs, so we try to lock them one at a time
            for (Iterator i=rootProcInsts.iterator(); i.hasNext();) {
                final ProcInst rootProcInst = (ProcInst)i.next();
                if (lockRootProcInst(rootProcInst)) {
                    try {
                        runTasksInTransaction((List)rootProcMap.get(rootProcInst), index);
                    } finally {
                        unlockRootProcInst(rootProcInst);
                    }
                }
            }
        }
    }

    /**
     * Starts a J2EE user transaction first when required, then the EPI transaction, runs the tasks
     * and commits in the reverse order. Counts are added to the totals only after both commits
     * succeed. Tasks the handler marks as isolated, and tasks to retry after a failure, are then
     * run one at a time, each in its own transaction.
     */
    private void runTasksInTransaction(List taskBatch, int index) {

        Collection isolatedTasks = new ArrayList(); //tasks to be run one at a time, each in its own transaction

        EpiSessionContext session = EpiSessionContext.getCurrentSession();
        Transaction trn = session.getTransaction();
        UserTransaction userTrn = null;
        boolean ok = false;
        // Declared outside the try so the catch block knows where the loop stopped.
        int ix=0;
        try {
            int counted = 0;

            if (tasks[index].transactionType == J2EE_TRANSACTION) {
                userTrn = session.getUserTransaction();
                userTrn.begin();
            }

            trn.start();

            if (tasks[index].mode == BATCH_MODE) {

                counted += runBatch(taskBatch, index);

            } else {

                int size = taskBatch.size();
                for (; ix<size; ix++) {
                    Object task = taskBatch.get(ix);
                    if (handler.isIsolatedTask(task, index)) {
                        isolatedTasks.add(task);
                    } else {
                        // The task runs inside the transaction already started here, so the
                        // handler is told not to open one.
                        boolean countTask = handler.runTask(task, index, NO_TRANSACTION);
                        if (countTask) {
                            counted ++;
                            // The pending count is added to the total before comparing, so the
                            // loop stops once the limit would be reached.
                            if (maxTotalSize == totalCounted + counted) {
                                break;
                            }
                        }
                    }
                }
            }

            handler.beforeCommit(NO_TRANSACTION);
            trn.commit();
            if (userTrn != null) {
                userTrn.commit();
            }
            ok = true;

            lastCounted += counted;
            totalCounted += counted;
            
        } catch(Exception e) {

            if (log.canLogError()) {
                log.error(Msg.def.get(248, scannerName), e);
            }

            // In UNIQUE mode only tasks after position ix, where the loop stopped, are added for
            // one-by-one retry, next to those already isolated. In the other modes the whole batch
            // is retried.
            if (tasks[index].mode == UNIQUE_MODE) {
                //all the tasks not yet processed and not previously isolated will
                //be moved to the isolated tasks.

                if (ix+1 < taskBatch.size()) {
                    isolatedTasks.addAll(taskBatch.subList(ix+1, taskBatch.size()));
                }
            } else {
                //the entire batch will be tagged as isolated
                isolatedTasks = taskBatch;
            }
        } finally {
            // Both transactions are rolled back whenever the commits did not complete, whether the
            // failure came from a task or from a commit.
            if (!ok) {
                rollBack(trn, userTrn);
            }
        }

        // Retries are skipped once the limit has been reached; the same Transaction object, and
        // the user transaction in J2EE mode, are reused for each retried task.
        if (!isolatedTasks.isEmpty() && (maxTotalSize <= 0 || totalCounted != maxTotalSize)) {
            //we will handle isolated tasks one at a time

            for (Iterator i = isolatedTasks.iterator(); i.hasNext();) {
                final Object task = i.next();

                ok = false;
                try {
                    if (userTrn != null) {
                        userTrn.begin();
                    }
                    trn.start();
                    boolean countTask = handler.runTask(task, index, SINGLE_MODE);
                    handler.beforeCommit(SINGLE_MODE);
                    trn.commit();
                    if (userTrn != null) {
                        userTrn.commit();
                    }
                    ok = true;

                    // A task that ran but is not to be counted still committed; ok is already
                    // true, so no rollback happens.
                    if (!countTask) {
                        continue;
                    }

                    lastCounted ++;
                    totalCounted ++;
                    if (maxTotalSize == totalCounted) {
                        break;
                    }
                } catch(Exception e) {
                    if (log.canLogError()) {
                        log.error(Msg.def.get(247, scannerName, task.toString()), e);
                    }
                } finally {
                    if (!ok) {
                        rollBack(trn, userTrn);
                    }
                }
            }
        }
    }

    /**
     * Passes the batch to the handler in slices no larger than the count still allowed, looping
     * because runTasks may count fewer tasks than it gets. With limit 10, 7 counted and 5 tasks:
     * the first call gets tasks 0 to 2; if it counts 2, the next call gets task 3; if that counts
     * 1, nothing is left and the loop stops. With no limit the whole list goes in one call.
     */
    private int runBatch(List taskBatch, int index) throws Exception {
        int toCount = 0;
        int size = taskBatch.size();
        int y;
        for (int x=0; x<size; x=y) {
            List tasks = taskBatch;
            y = size;
            if (maxTotalSize > 0) {
                int left = maxTotalSize - (totalCounted + toCount);
                if (left <= 0) {
                    break;
                }
                if (x + left < size) {
                    y = x + left;
                }
            }
            if (x > 0 || y < size) {
                tasks = taskBatch.subList(x, y);
            }
            toCount += handler.runTasks(tasks, index);
        }
        return toCount;
    }

    /**
     * Estimates how many rows the next fetch needs to reach the limit by scaling the remaining
     * count by the fetched-to-counted ratio of the last pass. With limit 100, 40 counted and a
     * last pass that fetched 50 and counted 40, the ratio is 1.25 and the result is 75. With no
     * limit, or before any fetch, it returns maxTotalSize as is, so 0 means no limit.
     */
    private int getMaxFetch() {
        if (maxTotalSize == 0 || lastFetched == 0) {
            return maxTotalSize;
        }
        //estimate from the ratio of fetched to counted tasks of the last fetch
        double x = lastCounted > 0? lastCounted : 1;
        double ratio = lastFetched/x;
        int estimate = (int)((maxTotalSize - totalCounted) * ratio);
        return Math.min(estimate, maxTotalSize);
    }

    /**
     * Locks every root at once, after BpmUtil sorts them by id for locking. Returns true without
     * locking when locks are disabled or there are no roots; a failure is logged and returns
     * false, which makes the caller fall back to locking one root at a time.
     */
    private boolean lockAllRootProcInsts(Collection rootProcs) {

        if (noLocks || rootProcs.isEmpty()) {
            return true;
        }

        try {

            final TypedList rProcs = new TypedList(ProcInst.class, rootProcs.size());
            rProcs.addAll(rootProcs);
            SortedSet procs = BpmUtil.sortProcInstsByIdForLocking(rProcs);

            locker.lockCollection(null, procs, MultiLockReason.scannerCN);

            return true;

        } catch(Exception e) {

            if(log.canLogError()) {
                log.error(Msg.def.get(244, (Object)scannerName), e);
            }

            return false;
        }
    }

    /**
     * Releases every lock held through unlockAll; if that throws, each root is unlocked on its
     * own, and each failure is logged without stopping the rest.
     */
    private void unlockRootProcInsts(Collection rootProcs) {

        if (noLocks || rootProcs.isEmpty()) {
            return;
        }

        String id = null;
        try {

            locker.unlockAll();

        } catch(Exception e) {

            if (log.canLogError()) {
                log.error(Msg.def.get(249, (Object)scannerName), e);
            }

            for (Iterator itr = rootProcs.iterator(); itr.hasNext();) {
                ProcInst rootProc = (ProcInst) itr.next();
                try {
                    locker.unlockRootProcInst(rootProc, lockReason);
                } catch (LockerException le) {
                    id = rootProc.getId();
                    if (log.canLogError()) {
                        log.error(Msg.def.get(250, scannerName, id), le);
                    }
                }
            }

        }
    }

    /**
     * Returns true without locking when locks are disabled; a lock failure is logged and returns
     * false so the caller skips that root.
     */
    private boolean lockRootProcInst(ProcInst rootProcInst) {

        if (noLocks) {
            return true;
        }

        try {
            locker.lockRootProcInst(rootProcInst, lockReason);
            return true;
        } catch (LockerException le) {
            if (log.canLogError()) {
                log.error(Msg.def.get(245, scannerName, rootProcInst.getId()), le);
            }
            return false;
        }
    }

    /**
     * Releases one root's lock; a failure is only logged.
     */
    private void unlockRootProcInst(ProcInst rootProcInst) {

        if (noLocks) {
            return;
        }

        try {
            locker.unlockRootProcInst(rootProcInst, lockReason);
        } catch (LockerException le) {
            if (log.canLogError()) {
                log.error(Msg.def.get(250, scannerName, rootProcInst.getId()), le);
            }
        }
    }

    /**
     * Each rollback is guarded on its own and catches Throwable, so a failing EPI rollback still
     * lets the user transaction roll back, and nothing propagates to the caller.
     */
    private void rollBack(Transaction trn, UserTransaction userTrn) {

        try {
            trn.rollback();
        } catch(Throwable t) {
            if (log.canLogError()) {
                log.error(Msg.def.get(246, (Object)scannerName), t);
            }
        }

        if (userTrn != null) {
            try {
                userTrn.rollback();
            } catch(Throwable t) {
                if (log.canLogError()) {
                    log.error(Msg.def.get(246, (Object)scannerName), t);
                }
            }
        }
    }

    /**
     * Without a comparator the batches keep fetch order.
     */
    private void maybeSort(LinkedList batches, int index) {
        if (!batches.isEmpty()) {
            final Comparator comp = handler.getComparator(index);
            if (comp != null) {
                final BatchSorter sorter = new BatchSorter(batches, comp);
                sorter.sort();
            }
        }
    }

    /**
     * Sorts all tasks of one queue as a single list spread over its batches, leaving each batch
     * with the same size. Index i maps to batch i / batchSize and slot i % batchSize, which
     * requires every batch except the last to have the first batch's size; with size 10, index 23
     * is slot 3 of batch 2.
     */
    private static class BatchSorter {

        private Collection batches;
        private List[] batchList;
        private Comparator comp;
        private int len;
        private int batchSize;
        private int size;
        private boolean hasRootMaps;

        BatchSorter(Collection batches, Comparator comp) {
            this.batches = batches;
            len = batches.size();
            batchList = new List[len];
            this.comp = comp;

            int i=0;
            for (Iterator it = batches.iterator(); it.hasNext();) {
               Batch batch = (Batch)it.next();
               batchList[i++] = batch.tasks;
               hasRootMaps |= !batch.rootProcMap.isEmpty();
           }
           batchSize = batchList[0].size();
           // Total task count, for example 3 batches of which the last holds 4: 10 * 2 + 4 = 24
           // when the first holds 10.
           size = batchSize * (len - 1) + batchList[len - 1].size();
        }

        /**
         * Sorting moves tasks between batches, so when there are several batches with root groups
         * the maps are rebuilt to match the new contents.
         */
        void sort() {
            sort1(0, size);
            if (hasRootMaps && len > 1) {
                fixRootProcMaps();
            }
        }

        /**
         * First records the root of every task from all maps and clears them, then rebuilds each
         * batch's map from the tasks it now holds; tasks that had no root stay out of the maps.
         */
        private void fixRootProcMaps() {
            Map task2root = new HashMap();
            for (Iterator it = batches.iterator(); it.hasNext();) {
                Batch batch = (Batch)it.next();
                Map rootProcMap = batch.rootProcMap;
                for (Iterator jt = rootProcMap.entrySet().iterator(); jt.hasNext();) {
                    Map.Entry e = (Map.Entry)jt.next();
                    ProcInst root = (ProcInst)e.getKey();
                    List tasks = (List)e.getValue();
                    for (Iterator kt = tasks.iterator(); kt.hasNext();) {
                        Object task = kt.next();
                        task2root.put(task, root);
                    }
                }
                rootProcMap.clear();
            }
            for (Iterator it = batches.iterator(); it.hasNext();) {
                Batch batch = (Batch)it.next();
                List tasks = batch.tasks;
                Map rootProcMap = batch.rootProcMap;
                for (Iterator jt = tasks.iterator(); jt.hasNext();) {
                    Object task = jt.next();
                    ProcInst root = (ProcInst)task2root.get(task);
                    if (root != null) {
                        List tasksForRoot = (List)rootProcMap.get(root);
                        if (tasksForRoot == null) {
                            tasksForRoot = new ArrayList();
                            rootProcMap.put(root, tasksForRoot);
                        }
                        tasksForRoot.add(task);
                    }
                }
            }
        }

        private Object at(int i) {
            return batchList[i / batchSize].get(i % batchSize);
        }

        private void set(int i, Object o) {
            batchList[i / batchSize].set(i % batchSize, o);
        }

        private boolean lt(Object o1, Object o2) {
            return comp.compare(o1, o2) < 0;
        }

        private boolean le(Object o1, Object o2) {
            return comp.compare(o1, o2) <= 0;
        }

        private boolean gt(Object o1, Object o2) {
            return comp.compare(o1, o2) > 0;
        }

        private boolean ge(Object o1, Object o2) {
            return comp.compare(o1, o2) >= 0;
        }

        /**
         * Quicksort over the virtual list: ranges under 7 use insertion sort; the pivot is the
         * middle element, the median of three for ranges over 7, and the median of three medians
         * for ranges over 40. Partitioning is three-way, but elements are gathered at the ends by
         * reference equality with the pivot object, not by comparator equality.
         */
        private void sort1(int off, int len) {
            if (len < 7) {
                for (int i=off; i<len+off; i++)
                    for (int j=i; j>off && gt(at(j-1), at(j)); j--)
                        swap(j, j-1);
                return;
            }
            int m = off + (len >> 1);
            if (len > 7) {
                int l = off;
                int n = off + len - 1;
                if (len > 40) {
                    // Spacing for the pseudo-median; a range of 48 gives s = 6 and samples at
                    // offsets 0, 6, 12 and so on.
                    int s = len/8;
                    l = med3(l, l + s, l + 2 * s);
                    m = med3(m - s, m, m + s);
                    n = med3(n - 2 * s, n - s, n);
                }
                m = med3(l, m, n);
            }

            Object v = at(m);

            // a and d mark the ends where pivot-identical elements are gathered, while b and c
            // scan inward from the left and right.
            int a = off, b = a, c = off + len - 1, d = c;
            while(true) {
                while (b <= c && le(at(b), v)) {
                    if (at(b) == v) {
                        swap(a++, b);
                    }
                    b++;
                }
                while (c >= b && ge(at(c), v)) {
                    if (at(c) == v) {
                        swap(c, d--);
                    }
                    c--;
                }
                if (b > c) {
                    break;
                }
                swap(b++, c--);
            }

            // Moves the gathered equal elements from both ends into the middle, between the
            // smaller and larger parts.
            int n = off + len;
            int s = Math.min(a-off, b-a);
            vecswap(off, b-s, s);
            s = Math.min(d-c, n-d-1);
            vecswap(b, n-s, s);

            // Recurses on the smaller part and the larger part only, since the middle elements are
            // already in place.
            if ((s = b-a) > 1) {
                sort1(off, s);
            }
            if ((s = d-c) > 1) {
                sort1(n-s, s);
            }
        }

        private void swap(int a, int b) {
            Object o = at(a);
            set(a, at(b));
            set(b, o);
        }

        private void vecswap(int a, int b, int n) {
            for (int i=0; i<n; i++, a++, b++)
                swap(a, b);
        }

        /**
         * Returns the index of the middle of three elements under the comparator.
         */
        private int med3(int a, int b, int c) {
            return (lt(at(a), at(b)) ?
                (lt(at(b), at(c)) ? b : lt(at(a), at(c)) ? c : a) :
                (gt(at(b), at(c)) ? b : gt(at(a), at(c)) ? c : a));
        }
    }

    /**
     * Empties the shared cache, so every later scan builds and customizes its query again.
     */
    static void clearCache() {
        queryCache.clear();
    }

    /**
     * Returns the same array without copying when n is 1; otherwise it concatenates n copies in
     * order.
     */
    private static Object[] nCopies(int n, Object[] arr) {
        if (n == 1) {
            return arr;
        }

        Object[] ret = new Object[arr.length * n];
        for (int i=0; i<n; i++) {
            System.arraycopy(arr, 0, ret, i*arr.length, arr.length);
        }

        return ret;
    }

    private static Object[] append(Object[] arr1, Object[] arr2) {
        Object[] ret = new Object[arr1.length + arr2.length];
        System.arraycopy(arr1, 0, ret, 0, arr1.length);
        System.arraycopy(arr2, 0, ret, arr1.length, arr2.length);
        return ret;
    }

    /**
     * Sentinel for a handler with no where clauses; scan compares against it by reference.
     */
    private static final QueryInfo EMPTY_QUERY = new QueryInfo();
}
