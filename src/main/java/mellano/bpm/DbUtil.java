/*
 * Central database helper for the process engine's instance data. While the class loads, it
 * resolves for each persisted kind a data map, that map's sorted intermediate attributes and the
 * table to query. From the step instance map it takes the global data store and its JDBC
 * connector, and it prebuilds two join queries. Query methods prefix a caller's from-clause with a
 * "select alias.column, ..." list and pass it to the data store's native query, either filling a
 * collection or returning a cursor. Batch lookups by id or id pair go through QueryByKeys handles
 * registered with small nested info classes, which call back into those query methods. The textual
 * order of the static initializers is required, and in test mode setup problems are only logged,
 * so some static fields can end up null.
 */
package mellano.bpm;

import mellano.epi.datamanager.Connector;
import mellano.epi.datamanager.DataManagerException;
import mellano.epi.datamanager.DataMap;
import mellano.epi.datamanager.DataStore;
import mellano.epi.datamanager.DataStoreException;
import mellano.epi.datamanager.Direction;
import mellano.epi.datamanager.JoinQueryCursor;
import mellano.epi.datamanager.QueryCursor;
import mellano.epi.datamanager.QueryFetchInfo;
import mellano.epi.datamanager.Side;
import mellano.epi.datamanager.Transaction;
import mellano.epi.datamanager.jdbc.JdbcConnector;
import mellano.epi.datamanager.jdbc.JdbcIntermediate;
import mellano.epi.datamanager.jdbc.OracleSqlDialectCls;
import mellano.epi.datamanager.jdbc.QueryByKeys;
import mellano.epi.datamanager.jdbc.SqlDialect;
import mellano.epi.datamanager.jdbc.TableNameReplacement;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.log.Tracer;
import mellano.epi.reflect.Attribute;
import mellano.epi.reflect.Persistent;
import mellano.epi.util.ResourceCloseUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DbUtil {

    /**
     * Assigned during class initialization by initQueryInfo, from the data map of the step
     * instance kind. setDataStore can replace it later. getConnector and getDataStore read it on
     * every call, but jdbcConn keeps the connector captured at load time.
     */
    private static DataStore dataStore;
    public static final String procInstTableCN = "TABLE_BPM_PROC_INST";
    /**
     * The parameterized name of the Process Instance table, for instances that
     * are currently neither completed or terminated.
     */
    public static final String procInstTableActiveCN = TableNameReplacement.name2replacementName(procInstTableCN, false);
    /**
     * Table descriptor name for lite process instance
     */
    public static final String liteProcInstTableCN = "TABLE_BPM_LITE_PROC_INST";
    /**
     * Parameterized name of lite process instance table, for instances that are currently neither completed or terminated.
     */
    public static final String liteProcInstTableActiveCN = TableNameReplacement.name2replacementName(liteProcInstTableCN, false);

    /**
     * Holds the same descriptor name as procInstTableCN, so both refer to the same table.
     */
    public static final String caseTableCN = "TABLE_BPM_PROC_INST";
    public static final String forecastTableCN = "TABLE_BPM_FORECAST";
    public static final String forecastTableActiveCN = TableNameReplacement.name2replacementName(forecastTableCN, false);
    public static final String schemaHeaderTableCN = "TABLE_CONFIG_ITM";
    public static final String alarmInstTableCN = "TABLE_BPM_ALARM_INST";
    /**
     * The parameterized name of the Alarm Instance table, for instances that
     * are currently neither completed or terminated.
     */
    public static final String alarmInstTableActiveCN = TableNameReplacement.name2replacementName(alarmInstTableCN, false);
    public static final String stepInstTableCN = "TABLE_BPM_STEP_INST";
    /**
     * The parameterized name of the Step Instance table, for instances that
     * are currently neither completed or terminated.
     */
    public static final String stepInstTableActiveCN = TableNameReplacement.name2replacementName(stepInstTableCN, false);
    public static final String stepInstanceTableCN = "TABLE_BPM_STEP_INST";
    public static final String dependencyTableCN = "TABLE_BPM_DEPENDENCY";
    /**
     * The parameterized name of the Dependency table, for instances that
     * are currently neither completed or terminated.
     */
    public static final String dependencyTableActiveCN = TableNameReplacement.name2replacementName(dependencyTableCN, false);
    public static final String rendezvousTableCN = "TABLE_BPM_RENDEZVOUS";
    public static final String rendSiTableCN = "TABLE_BPM_REND_STEP_INST";
    public static final String faultInfoTableCN = "TABLE_BPM_FAULT_INFO";
    public static final String faultInfoTableActiveCN = TableNameReplacement.name2replacementName(faultInfoTableCN, false);
    public static final String stepInstPendTableCN = "TABLE_BPM_STEP_INST_PEND";
    public static final String stepInstPendTableActiveCN = TableNameReplacement.name2replacementName(stepInstPendTableCN, false);
    public static final String stepInstRedoTableCN = "TABLE_BPM_STEP_INST_REDO";
    public static final String stepInstRedoTableActiveCN = TableNameReplacement.name2replacementName(stepInstRedoTableCN, false);
    public static final String processTableCN = "TABLE_BPM_PROCESS";
    public static final String stepTableCN = "TABLE_BPM_STEP";
    public static final String alarmTableCN = "TABLE_BPM_ALARM";
    public static final String editProcessTableCN = "TABLE_BPM_PROCESS_EDIT";
    public static final String editStepTableCN = "TABLE_BPM_STEP_EDIT";
    public static final String editAlarmTableCN = "TABLE_BPM_ALARM_EDIT";
    public static final String filterTableCN = "TABLE_BPM_FILTER_EDIT";
    public static final String contextInstTableCN = "TABLE_BPM_CONTEXT_INST";
    /**
     * The parameterized name of the Context Instance table, for instances that
     * are currently neither completed or terminated.
     */
    public static final String contextInstTableActiveCN = TableNameReplacement.name2replacementName(contextInstTableCN, false);

    // views
    public final static String rendezVousStepInstViewCN = "TABLE_BPM_REND_SI_NOSUS";
    public final static String rootProcInstViewCN = "TABLE_BPM_ROOT_PROC_INST_V";
    public final static String processStepViewCN = "TABLE_BPM_PROCESS_STEP_EDIT";
    public final static String monRecoveryViewCN = "TABLE_BPM_MON_RECOVERY_V";
    public final static String rootProcInstFaultViewCN = "TABLE_BPM_ROOT_P_I_FAULT_V";

    public final static String aifOperationTableCN = "AIF_OPERATION";

	public final static String cpmProcInstTableCN = "TABLE_PROC_INST";
	public final static String recoveryTableCN = "TABLE_BPM_RECOVERY";

	/**
	 * Used by handleInitProblem to log setup problems in test mode.
	 */
	private static final Log log = LogManagerCls.findLog(DbUtil.class);

    /**
     * Used only for the entry and exit trace calls in oneTableQuery, and only when
     * Tracer.allowTracingCN is set and verbose logging is enabled.
     */
    private static Log _autoLogTracer_log = LogManagerFactory.get().find("mellano.bpm.DbUtil");

    /**
     * For boolean storage in db, value that means true.
     */
    public static final int trueCN = 1;
    /**
     * Stored for false in boolean columns, paired with trueCN.
     */
    public static final int falseCN = 0;

    /**
     * Static fields initialize in textual order, and this order is required. initQueryInfo fills
     * nativeQueryInfos and sets dataStore. initJdbcConn then reads dataStore. The static block
     * below reads nativeQueryInfos through the getters. Moving jdbcConn above this line would make
     * initJdbcConn see a null dataStore.
     */
    private static DbUtil.NativeQueryInfo[] nativeQueryInfos = initQueryInfo();
    private static JdbcConnector jdbcConn = initJdbcConn();
    /**
     * Each registerQuery call returns an int handle. The queryBy* methods pass that handle to
     * QueryByKeys to select the info object that builds the from-clause and runs the query.
     */
    private static final int stepInstsByIds = QueryByKeys.registerQuery(new StepInstsByIdsInfo());
    private static final int stepInstsByProcInstAndStepIds = QueryByKeys.registerQuery(new StepInstsByProcInstAndStepIdsInfo());
    private static final int procInstsByIds = QueryByKeys.registerQuery(new ProcInstsByIdsInfo());
    private static final int subprocessInstsByProcInstAndStepIds = QueryByKeys.registerQuery(new SubprocessInstsByProcInstAndStepIds());

    static {
    	// The two join query fields are declared further down without initializers, so these
    	// assignments stand. If an initializer were added there, it would run after this block and
    	// overwrite the value set here.
    	stepInstAndRootProcInstQuery = constructStepInstAndRootProcInstQuery();
    	stepInstAndParentAndRootProcInstQuery = constructStepInstAndParentAndRootProcInstQuery();
    }

    /**
     * Private constructor of an abstract class, so the class is used only through its static
     * members.
     */
    private DbUtil() {
    } // no instances

    /**
     * Get the java.sql.Connection object from the JdbcConnector obtained from
     * the DataStore returned by the getDataStore() method.
     * 
     * @return the java.sql.Connection obtained from JdbcConnector
     * @throws SQLException
     *             when an error occurs.
     */
    public static Connection getConnection() throws SQLException {
        // Takes a new connection from the connector cached at class load, not from the current
        // dataStore field. The caller owns the connection and should release it, for example
        // through closeDbResources.
        Connection con = (getJdbcConnector()).getConnection();
        return con;
    }

    /**
     * Same as getConnector(), but returning JdbcConnector type
     */
    public static JdbcConnector getJdbcConnector() {
        // Returns the connector resolved by initJdbcConn. In test mode it is null if the data
        // store had no JDBC connector.
        return jdbcConn;
    }

    /**
     * Get the (JDBC) Connector from the DataStore returned by the
     * getDataStore() method.
     * 
     * @see getConnection()
     */
    public static Connector getConnector() {
        // Reads the current dataStore on every call, so after setDataStore it can differ from
        // getJdbcConnector.
        return dataStore.getConnector();
    }

    /**
     * Getter for global DataStore attribute.
     */
    public static DataStore getDataStore() {
        // Returns the store taken from the step instance data map, unless setDataStore has
        // replaced it since.
        return dataStore;
    }

    /**
     * Setter for global DataStore attribute.
     */
    public static void setDataStore(DataStore dataStore) {
        // Changes only the store reference. The cached jdbcConn and the prebuilt query infos are
        // not recomputed.
        DbUtil.dataStore = dataStore;
    }

    /**
     * Returns a Set (no duplicates) of all the data maps from the intermediate
     * class of the given DataMap, which direct to the given bizClass or one of
     * its subclasses.
     * 
     * @param inDataMap
     *            a DataMap known to map from the intermediate class (e.g.,
     *            BPM_STEP_INST)
     */
    private static Collection getDataMapsFromIntClassToAllSubclassesOfBizClass(DataMap inDataMap, Class bizClass) {
        // get all the maps from the intermediate class
        Collection allDataMapsFromBizCls = DataMap.getDataMaps(inDataMap.getIntermediateClass(), /* attribute */
                (Attribute[]) null, Side.intermediateCN);
        // Sized at 1.5 times the number of candidate maps so the set does not rehash while it is
        // filled. With 10 maps, the initial capacity is 15.
        Set retval = new HashSet((int) (allDataMapsFromBizCls.size() * 1.5));
        // sift out the ones to bizClass or its subclasses
        Iterator iter = allDataMapsFromBizCls.iterator();
        while (iter.hasNext()) {
            DataMap dm = (DataMap) iter.next();
            // isAssignableFrom keeps maps whose business class is bizClass itself or any subclass
            // of it, so a base class picks up the maps of all its subtypes.
            if (bizClass.isAssignableFrom(dm.getBizClass())) {
                retval.add(dm);
            }
        }
        return retval;
    }

    /**
     * Returns an array of all the attributes of the intermediate class of the
     * given DataMap, which can be mapped to the biz class or one of its
     * subclasses via one of the maps from the intermediate class to the biz
     * class or one of its subclasses.
     */
    private static Attribute[] getIntermediateAtrs(DataMap dataMap, Class bizClass) {
        // Collects the union of all intermediate attributes that some map reaches into bizClass or
        // a subclass. A single select list can then load any subtype stored in the same table.
        Class intermedCls = dataMap.getIntermediateClass();
        Attribute[] allAtrs = Attribute.getAttributes(intermedCls);
        // Capacity 1.5 times the total attribute count. The set removes attributes that several
        // maps share.
        Set intermedAtrSet = new HashSet((int) (allAtrs.length * 1.5));
        if (allAtrs == null || allAtrs.length == 0) {
            handleInitProblem(Msg.def.get(508, dataMap.getName()));
        }
        // Each map contributes the attributes it maps from the intermediate side toward the
        // business side. The set then merges them across all subclass maps.
        Collection dataMaps = getDataMapsFromIntClassToAllSubclassesOfBizClass(dataMap, bizClass);
        Iterator iter = dataMaps.iterator();
        while (iter.hasNext()) {
            DataMap dm = (DataMap) iter.next();
            List atrsMappedToBizList = Arrays.asList(dm.mapsAttributes(allAtrs, Side.intermediateCN, Direction.intermediateToBizCN));
            intermedAtrSet.addAll(atrsMappedToBizList);
        }
        // No attribute mapped means the kind cannot be queried. handleInitProblem throws, or in
        // test mode only logs and returns an empty array.
        Attribute[] retval = (Attribute[]) intermedAtrSet.toArray(Attribute.emptyAttributeArrayCN);
        if (retval.length == 0) {
            handleInitProblem(Msg.def.get(508, dataMap.getName()));
        }
        // sort in natural order (compareTo).
        Arrays.sort(retval);
        // Sorted by natural order, so the column order of generated select lists is stable and
        // matches the attribute array given to nativeQueryIntAtrs.
        return retval;
    }

    /**
     * Constructs comma-separated list with prefix of tableQueryAlias for all
     * given attributes.
     */
    public static void appendQueryAtrs(DataMap dataMap, Attribute[] atrs, String tableQueryAlias, StringBuffer sb) {
        // Makes a throwaway instance of the intermediate class only to ask it for each attribute's
        // column name. The class therefore needs a public no-argument constructor and must be a
        // JdbcIntermediate.
        JdbcIntermediate intInst = null;
        Class cls = dataMap.getIntermediateClass();
        try {
            intInst = (JdbcIntermediate) cls.newInstance();
            for (int i = 0; i < atrs.length; i++) {
                // With alias "s" and two attributes, the buffer gets "s.<col1>, s.<col2>, ". The
                // step below then cuts the last ", ".
                sb.append(tableQueryAlias + "." + intInst.getColumnName(atrs[i]) + ", ");
            }
            // Removes the two characters of the final separator. This assumes at least one
            // attribute was appended, which getIntermediateAtrs checks when it builds the arrays.
            sb.setLength(sb.length() - ", ".length());
        } catch (Exception e) {
            // Any reflection or cast failure becomes a setup problem. In test mode it is only
            // logged, and the buffer keeps whatever was appended before the failure.
            handleInitProblem(Msg.def.get(395, cls.getName()), e);
        }
    }

    /**
     * Finds the data map that maps the named attribute of baseClass from the business side. When
     * several exist, it prefers the one whose intermediate class is intermedClass.
     */
    private static DataMap computeDataMap(Class baseClass, Class intermedClass, String atrName) {
        // requireAttribute is used, so the named attribute must exist on baseClass. "Id" is the
        // name passed for every kind below.
        Collection maps = DataMap.getDataMaps(baseClass, Attribute.requireAttribute(baseClass, atrName), Side.bizCN);
        // No map at all is always fatal, even in test mode, because this throws directly instead
        // of going through handleInitProblem.
        if (maps.size() < 1) {
            String msg = Msg.def.get(499, baseClass.getName());
            throw new EpiIllegalStateException(msg);
        }
        // With more than one candidate, it returns the first whose intermediate class is the same
        // Class object. If none matches, the loop ends and the code falls through to the first map
        // the iterator yields.
        if (maps.size() != 1) {
            Iterator iter = maps.iterator();
            while (iter.hasNext()) {
                DataMap map = (DataMap) iter.next();
                if (map.getIntermediateClass() == intermedClass)
                    return map;
            }
        }
        // Reached with exactly one map, or when no candidate matched intermedClass. The result
        // then depends on the collection's iteration order.
        return (DataMap) maps.iterator().next();
    }

    private static DbUtil.NativeQueryInfo[] initQueryInfo() {
        // The array gets one slot per MapKind object. Only the nine slots filled below get values,
        // so any further kinds would stay null.
        MapKind[] mapKinds = MapKind.getObjects();
        int num = mapKinds.length;
        DbUtil.NativeQueryInfo[] queryInfos = new DbUtil.NativeQueryInfo[num];
        try {
            // The intermediate classes are loaded by name. A missing class raises
            // ClassNotFoundException, which the catch below wraps as an illegal state.
            DataMap dataMap = computeDataMap(StepInst.class, Class.forName("mellano.bpm.intermed.BPM_STEP_INST"),
                    "Id");
            // The global data store comes from the step instance map. It is set here, before
            // initJdbcConn runs, which depends on it.
            dataStore = dataMap.getDataStore();
            // The getters read slots by MapKind.x.value. Each literal index here must equal the
            // value of the kind passed as the first argument, or a getter returns the wrong kind's
            // info.
            queryInfos[0] = new DbUtil.NativeQueryInfo(MapKind.stepInstCN, StepInst.class, dataMap, DbUtil.stepInstTableCN);
            queryInfos[1] = new DbUtil.NativeQueryInfo(MapKind.procInstCN, ProcInst.class,
                    computeDataMap(ProcInst.class, Class.forName("mellano.bpm.intermed.BPM_PROC_INST"), "Id"),
                    DbUtil.procInstTableCN);
            queryInfos[2] = new DbUtil.NativeQueryInfo(MapKind.alarmInstCN, AlarmInst.class,
                    computeDataMap(AlarmInst.class, Class.forName("mellano.bpm.intermed.BPM_ALARM_INST"), "Id"),
                    DbUtil.alarmInstTableCN);
            queryInfos[3] = new DbUtil.NativeQueryInfo(MapKind.dependencyCN, Dependency.class,
                    computeDataMap(Dependency.class, Class.forName("mellano.bpm.intermed.BPM_DEPENDENCY"), "Id"),
                    DbUtil.dependencyTableCN);
            queryInfos[4] = new DbUtil.NativeQueryInfo(MapKind.rendezvousCN, Rendezvous.class, computeDataMap(
                    Rendezvous.class, Class.forName("mellano.bpm.intermed.BPM_RENDEZVOUS"), "Id"), DbUtil.rendezvousTableCN);
            // Rendezvous step instances map through a different intermediate class and query the
            // view name, not a base table.
            queryInfos[5] = new DbUtil.NativeQueryInfo(MapKind.rendStepInstCN, RendStepInst.class, computeDataMap(
                    RendStepInst.class, Class.forName("mellano.bpm.intermed.BPM_REND_SI_NOSUS"), "Id"), DbUtil.rendezVousStepInstViewCN);
            queryInfos[6] = new DbUtil.NativeQueryInfo(MapKind.faultInfoCN, FaultInfo.class,
                    computeDataMap(FaultInfo.class, Class.forName("mellano.bpm.intermed.BPM_FAULT_INFO"), "Id"),
                    DbUtil.faultInfoTableCN);
            // Subprocess step instances share the step instance intermediate class and table with
            // plain step instances, but have their own attribute set.
            queryInfos[7] = new DbUtil.NativeQueryInfo(MapKind.subprocessStepInstCN, SubprocessStepInst.class,
                    computeDataMap(SubprocessStepInst.class, Class.forName("mellano.bpm.intermed.BPM_STEP_INST"), "Id"),
                    DbUtil.stepInstTableCN);
            queryInfos[8] = new DbUtil.NativeQueryInfo(MapKind.stepInstPendingCN, StepInstPending.class, computeDataMap(
                    StepInstPending.class, Class.forName("mellano.bpm.intermed.BPM_STEP_INST_PEND"), "Id"),
                    DbUtil.stepInstPendTableCN);
        } catch (Exception e) {
            // Any failure while building the infos, including a runtime exception from
            // handleInitProblem, is rethrown as an illegal state with the cause attached. Class
            // initialization therefore fails.
            String msg = Msg.def.get(502, e.getMessage());
            throw new EpiIllegalStateException(msg, e);
        }
        return queryInfos;
    }

    public static DbUtil.NativeQueryInfo getAlarmInstQueryInfo() {
        // Indexed by the kind's value, which must match the slot that initQueryInfo filled for
        // that kind.
        return nativeQueryInfos[MapKind.alarmInstCN.value];
    }

    public static Attribute[] getAlarmInstIntermedAtrs() {
        return getAlarmInstQueryInfo().getIntermedAtrs();
    }

    public static DbUtil.NativeQueryInfo getStepInstQueryInfo() {
        return nativeQueryInfos[MapKind.stepInstCN.value];
    }

    public static DataMap getAlarmInstDataMap() {
        return getAlarmInstQueryInfo().getDataMap();
    }

    public static DbUtil.NativeQueryInfo getProcInstQueryInfo() {
        return nativeQueryInfos[MapKind.procInstCN.value];
    }

    public static DbUtil.NativeQueryInfo getRendezvousQueryInfo() {
        return nativeQueryInfos[MapKind.rendezvousCN.value];
    }

    static DbUtil.NativeQueryInfo getRendSiQueryInfo() {
        return nativeQueryInfos[MapKind.rendStepInstCN.value];
    }

    public static DbUtil.NativeQueryInfo getFaultInfoQueryInfo() {
        return nativeQueryInfos[MapKind.faultInfoCN.value];
    }

    static DbUtil.NativeQueryInfo getSubprocessStepInstQueryInfo() {
        return nativeQueryInfos[MapKind.subprocessStepInstCN.value];
    }

    static DbUtil.NativeQueryInfo getStepInstPendingQueryInfo() {
        return nativeQueryInfos[MapKind.stepInstPendingCN.value];
    }

    public static DbUtil.NativeQueryInfo getDependencyQueryInfo() {
        return nativeQueryInfos[MapKind.dependencyCN.value];
    }

    /**
     * Resolves the JDBC connector once, at class load. dataStore must already be set by
     * initQueryInfo.
     */
    private static JdbcConnector initJdbcConn() {
        if (dataStore == null) {
            // In test mode handleInitProblem returns null, so jdbcConn becomes null and later JDBC
            // helpers fail when they use it.
            return (JdbcConnector) handleInitProblem(Msg.def.get(481));
        } else {
            Connector dmConn = dataStore.getConnector();
            if (dmConn == null) {
                return (JdbcConnector) handleInitProblem(Msg.def.get(513, dataStore.getName()));
            } else if (dmConn instanceof JdbcConnector) {
                return (JdbcConnector) dmConn;
            } else {
                // The store's connector exists but is not JDBC-based. The message carries the
                // store name and the connector's toString.
                return (JdbcConnector) handleInitProblem(Msg.def.get(373,
                        dataStore.getName(), dmConn.toString()), null);
            }
        }
    }

    private static Object handleInitProblem(String msg) {
        return handleInitProblem(msg, null);
    }

    /**
     * The single switch between strict and lenient setup. With ConfigCls.isTest it logs a warning
     * and returns null; otherwise it throws with the optional cause. Callers cast the return
     * value, so in test mode they store null.
     */
    private static Object handleInitProblem(String msg, Throwable t) {
        // in test mode only log the problem instead of failing initialization
        if (ConfigCls.isTest) {
            log.warning("BPM DbUtil: " + msg);
            return null;
        } else {
            throw new EpiIllegalStateException(msg, t);
        }
    }

    /**
     * Closes the given ResultSet, Statement, and Connection.
     */
    public static void closeDbResources(Connection con, Statement stmt, ResultSet rs) {
        // Delegates to ResourceCloseUtil. Any of the three may be passed as null when the caller
        // never opened it.
        ResourceCloseUtil.closeDbResources(con, stmt, rs);
    }

    /**
     * Returns an (SQL) database specific formatted date string.
     * 
     * @param date
     *            date to be formatted.
     * @return Returns a (SQL) database specific formatted date string.
     */
    public static String getSqlFormattedDate(Date date) {
        // The date format comes from the dialect of the cached connector, so the text matches the
        // database behind jdbcConn.
        SqlDialect dialect = DbUtil.getJdbcConnector().getSqlDialect();
        return dialect.getFormattedDate(date);
    }

    /**
     * Builds "select <alias columns> " + queryStartingAtFrom. tableAlias must be the alias the
     * from-clause gives the table, and bindAtrs must match its placeholders in order.
     */
    public static void oneTableQuery(DbUtil.NativeQueryInfo nativeQueryInfo, String tableAlias,
            String queryStartingAtFrom, Object[] bindAtrs, Collection result) throws DataManagerException {
        if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {
            Tracer.logBefore(_autoLogTracer_log, "mellano.bpm.DbUtil", "oneTableQuery", null,
                    new Object[] { nativeQueryInfo, tableAlias, queryStartingAtFrom, bindAtrs, result });
        }

        // Starts at 600 characters as a size hint only; the buffer grows as needed.
        StringBuffer sb = new StringBuffer(600);
        sb.append("select ");
        appendQueryAtrs(nativeQueryInfo.getDataMap(), nativeQueryInfo.getIntermedAtrs(), tableAlias, sb);
        sb.append(" ");
        sb.append(queryStartingAtFrom);
        String queryStr = sb.toString();
        // The same intermediate attribute array orders both the select list and the mapping of
        // result columns back to objects, so the two stay aligned.
        getDataStore().nativeQueryIntAtrs(nativeQueryInfo.getDataMap(), nativeQueryInfo.getIntermedAtrs(),
                queryStr, bindAtrs, result);
        // Sorted after loading, so the caller sees a deterministic order. Any order the
        // from-clause requested may be replaced by this sort.
        TestHelper.sgl().sort(result); // for consistent order, to help automatic
        // tests.

        if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {
            Tracer.logAfterVoid(_autoLogTracer_log, "mellano.bpm.DbUtil", "oneTableQuery",
                    new Object[] { nativeQueryInfo, tableAlias, queryStartingAtFrom, bindAtrs, result });
        }
    }

    /**
     * Cursor form of the query above, with no sorting step. The caller gets rows in database order
     * and must close the cursor.
     */
    public static QueryCursor oneTableQuery(DbUtil.NativeQueryInfo nativeQueryInfo, String tableAlias,
            String queryStartingAtFrom, Object[] bindAtrs) throws DataManagerException {
        if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {
            Tracer.logBefore(_autoLogTracer_log, "mellano.bpm.DbUtil", "oneTableQuery", null,
                    new Object[] { nativeQueryInfo, tableAlias, queryStartingAtFrom, bindAtrs });
        }

        StringBuffer sb = new StringBuffer(600);
        sb.append("select ");
        appendQueryAtrs(nativeQueryInfo.getDataMap(), nativeQueryInfo.getIntermedAtrs(), tableAlias, sb);
        sb.append(" ");
        sb.append(queryStartingAtFrom);
        String queryStr = sb.toString();

        // The cursor is returned open. Closing it is the caller's job, as loadStepInstInJoin does
        // with its join cursor.
        QueryCursor cursor = getDataStore().nativeQueryIntAtrs(nativeQueryInfo.getDataMap(),
                nativeQueryInfo.getIntermedAtrs(), queryStr, bindAtrs);

        if (Tracer.allowTracingCN && _autoLogTracer_log.canLogVerbose()) {
            Tracer.logAfter(_autoLogTracer_log, "mellano.bpm.DbUtil", "oneTableQuery",
                    new Object[] { nativeQueryInfo, tableAlias, queryStartingAtFrom, bindAtrs }, cursor);
        }
        return cursor;
    }

    /**
     * Runs a UNION ALL query built from the given "from" SQL strings to query
     * the given NativeQueryInfo, with the order by clause appended at the end;
     * adds the resulting objects to the result collection. Supports use of
     * BpmQueryManager to customize the query, or optimizer hints.
     * 
     * @param nativeQueryInfo
     *            info about the data map
     * @param tableAlias
     *            the alias for the table in the query
     * @param queriesStartingAtFrom
     *            List of query strings, each starting at "from"
     * @param orderByClause
     *            The order clause to be added to the query.
     * @param queryId
     *            Identifier of the customized query, or null.
     * @param bindAtrs
     *            The bind variable array.
     * @param hints
     *            Optimizer hints.
     * @param result
     *            The collection that the query fill with the results.
     */
    static void oneTableUnionQuery(DbUtil.NativeQueryInfo nativeQueryInfo, String tableAlias, List queriesStartingAtFrom,
            String orderByClause, BpmQueryId queryId, Object[] bindAtrs, String[] hints, Collection result)
            throws DataManagerException {
        // Capacity hint of 600 characters per sub-query. The list must not be empty, since the
        // loop reads element 0 before it checks for the end.
        StringBuffer sb = new StringBuffer(600 * queriesStartingAtFrom.size());
        // No loop condition; the loop exits only through the break once the last sub-query is
        // handled. With two entries it builds "SELECT cols from A...\nUNION ALL\nSELECT cols from
        // B..." followed by the order by clause.
        for (int q = 0, numQ = queriesStartingAtFrom.size(); true; q++) {
            sb.append("SELECT ");
            appendQueryAtrs(nativeQueryInfo.getDataMap(), nativeQueryInfo.getIntermedAtrs(), tableAlias, sb);
            sb.append(" ");
            String subQuery = (String) queriesStartingAtFrom.get(q);
            sb.append(subQuery);
            // The order by clause is appended right after the last sub-query text with no
            // separator, so it applies to the whole UNION ALL and must supply its own leading
            // space.
            if (q == numQ - 1) {
                sb.append(orderByClause);
                String queryStr = sb.toString();

                // support optional customized query
                SqlDialect dialect = getJdbcConnector().getSqlDialect();
                // A query id passes the full SQL and hints to the query manager, which may
                // substitute a customized query. Without one, hints are applied only under the
                // Oracle dialect. Other dialects run the SQL unchanged.
                if (queryId != null) {
                    queryStr = BpmQueryManagerFactory.get().getCustomizedQuery(queryId, queryStr, dialect, hints);
                } else if (dialect instanceof OracleSqlDialectCls) {
                    // Puts the same optimizer hints into every SELECT of the union, not only the
                    // first.
                    queryStr = ((OracleSqlDialectCls) dialect).addSameHintToAllSelects(queryStr, hints);
                }

                getDataStore().nativeQueryIntAtrs(nativeQueryInfo.getDataMap(),
                        nativeQueryInfo.getIntermedAtrs(), queryStr, bindAtrs, result);
                TestHelper.sgl().sort(result); // for consistent order, to help automatic
                // tests.
                break;
            }
            // Placed between sub-queries only; the final iteration breaks before reaching this
            // line.
            sb.append("\n" + "UNION ALL\n");
        }
    }

    public static void faultInfoQuery(String queryStartingAtFrom, Object[] bindAtrs, Collection result)
            throws DataManagerException {
        // Uses alias "f", so the caller's from-clause must alias the fault info table as f.
        DbUtil.NativeQueryInfo stepInstQInfo = getFaultInfoQueryInfo();
        oneTableQuery(stepInstQInfo, "f", queryStartingAtFrom, bindAtrs, result);
    }

    public static void procInstQuery(String queryStartingAtFrom, Object[] bindAtrs, Collection<ProcInst> result)
            throws DataManagerException {
        DbUtil.NativeQueryInfo procInstQInfo = getProcInstQueryInfo();
        oneTableQuery(procInstQInfo, "p", queryStartingAtFrom, bindAtrs, result);
    }

    public static QueryCursor procInstQuery(String queryStartingAtFrom, Object[] bindAtrs)
            throws DataManagerException {
        DbUtil.NativeQueryInfo procInstQInfo = getProcInstQueryInfo();
        return oneTableQuery(procInstQInfo, "p", queryStartingAtFrom, bindAtrs);
    }

    public static void stepInstQuery(String queryStartingAtFrom, Object[] bindAtrs, Collection<StepInst> result)
            throws DataManagerException {
        DbUtil.NativeQueryInfo stepInstQInfo = getStepInstQueryInfo();
        oneTableQuery(stepInstQInfo, "s", queryStartingAtFrom, bindAtrs, result);
    }

    public static void alarmInstQuery(String queryStartingAtFrom, Object[] bindAtrs, Collection result)
            throws DataManagerException {
        DbUtil.NativeQueryInfo alarmInstQInfo = getAlarmInstQueryInfo();
        oneTableQuery(alarmInstQInfo, "a", queryStartingAtFrom, bindAtrs, result);
    }

    public static QueryCursor stepInstQuery(String queryStartingAtFrom, Object[] bindAtrs) throws DataManagerException {
        DbUtil.NativeQueryInfo stepInstQInfo = getStepInstQueryInfo();
        return oneTableQuery(stepInstQInfo, "s", queryStartingAtFrom, bindAtrs);
    }

    /**
     * Returns the SQL clause "is not null".
     */
    public static String getNonNullDateClause() {
        // Returned as clause text, for example to complete "where col " with a caller's column
        // name.
        return "is not null";
    }

    /**
     * Always null; a null date is represented by no string at all.
     */
    public static String getNullDateString() {
        return null;
    }

    public static String getNullStringClause() {
        return "is null";
    }

    /**
     * Holds intermed attributes and DataMap for native (i.e., non-joined)
     * queries.
     */
    public static class NativeQueryInfo {
        /**
         * The map used both to build the select list and to turn result rows into business
         * objects.
         */
        private DataMap dataMap;
        private Attribute[] intermedAtrs;
        private String tableName;
        /**
         * Prebuilt select list, only for the step instance kind. It stays null for every other
         * kind.
         */
        private String queryStmt;

        /**
         * Built only from initQueryInfo during class load. The attribute lookup below can throw
         * or, in test mode, log, as described in getIntermediateAtrs.
         */
        private NativeQueryInfo(MapKind kind, Class bizClass, DataMap dataMap, String tableName) {
            this.dataMap = dataMap;
            // Uses the passed bizClass rather than the map's own, so subclasses stored in the same
            // table are covered.
            intermedAtrs = DbUtil.getIntermediateAtrs(this.dataMap, bizClass);
            this.tableName = tableName;
            // For step instances it keeps "select s.<col>, ..." without a from-clause, using the
            // same alias "s" that stepInstQuery uses.
            if (kind == MapKind.stepInstCN) {
                StringBuffer stmt = new StringBuffer("select ");
                DbUtil.appendQueryAtrs(dataMap, intermedAtrs, "s", stmt);
                queryStmt = stmt.toString();
            }
        }

        public DataMap getDataMap() {
            return dataMap;
        }

        public Attribute[] getIntermedAtrs() {
            return intermedAtrs;
        }

        String getQueryStmt() {
            return queryStmt;
        }

        String getTableName() {
            return tableName;
        }
    }

    /**
     * Queries StepInst objects by their ids.
     * 
     * @param stepInstIds
     * @return query result
     * @throws DataManagerException
     */
    public static StepInst[] queryStepInstsByIds(String[] stepInstIds) throws DataManagerException {
        // The handle selects StepInstsByIdsInfo, which supplies the from-clause and key column.
        try {
            return (StepInst[]) QueryByKeys.queryByKeys(stepInstsByIds, stepInstIds, null);
        } catch (DataManagerException e) {
            throw e;
        } catch (Exception e) {
            throw new DataManagerException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Queries StepInst objects by id pairs of their parent ProcInst and their
     * Step. Parent ProcInst and Step are not retrieved in this query.
     * 
     * @param procInstIds
     * @param stepIds
     * @return query result
     * @throws DataManagerException
     */
    public static StepInst[] queryStepInstsByProcInstAndStepIds(String[] procInstIds, String[] stepIds)
            throws DataManagerException {
        try {
            return (StepInst[]) QueryByKeys.queryByKeyPairs(stepInstsByProcInstAndStepIds, procInstIds, stepIds,
                    null);
        } catch (DataManagerException e) {
            throw e;
        } catch (Exception e) {
            throw new DataManagerException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Queries ProcInst objects by their ids.
     * 
     * @param procInstIds
     * @return query result
     * @throws DataManagerException
     */
    public static ProcInst[] queryProcInstsByIds(String[] procInstIds) throws DataManagerException {
        try {
            return (ProcInst[]) QueryByKeys.queryByKeys(procInstsByIds, procInstIds, null);
        } catch (DataManagerException e) {
            throw e;
        } catch (Exception e) {
            throw new DataManagerException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Queries subprocess ProcInst objects by id pairs of their parent
     * ProcInst, and their subprocess Step. Parent ProcInst and
     * subprocess Step are not retrieved in this query.
     * 
     * @param procInstIds
     * @param stepIds
     * @return query result
     * @throws DataManagerException
     */
    public static ProcInst[] querySubprocessInstsByProcInstAndStepIds(String[] procInstIds, String[] stepIds)
            throws DataManagerException {
        try {
            return (ProcInst[]) QueryByKeys.queryByKeyPairs(subprocessInstsByProcInstAndStepIds, procInstIds,
                    stepIds, null);
        } catch (DataManagerException e) {
            throw e;
        } catch (Exception e) {
            throw new DataManagerException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Queries ProcInstElem objects by ProcInst ids and the Step objects along
     * with which these objects are referred to.
     * 
     * @param procInstIds
     * @param steps
     * @return query result
     * @throws DataManagerException
     */
    public static ProcInstElem[] queryProcInstsElementsByProcInstAndSteps(String[] procInstIds, Step[] steps)
            throws DataManagerException {
        // A null array counts as zero length, so two nulls give an empty result rather than an
        // exception.
        int len1 = (procInstIds != null) ? procInstIds.length : 0;
        int len2 = (steps != null) ? steps.length : 0;
        // The arrays are parallel, with element i of each forming one pair. Different lengths are
        // rejected before any query runs.
        if (len1 != len2) {
            throw new EpiIllegalArgumentException(Msg.def.get(495,
                    "procInstIds", String.valueOf(len1), "stepIds", String.valueOf(len2)));
        }
        // The result keeps input order, so ret[i] answers the pair at index i.
        ProcInstElem[] ret = new ProcInstElem[len1];
        // With no pairs, the empty array is returned without a database call.
        if (len1 == 0) {
            return ret;
        }
        // Pairs are split into two batches: list 1 for non-iterating subprocess steps and list 2
        // for all other steps. This gives one batched query per batch.
        List procInstIds1 = new ArrayList();
        List stepIds1 = new ArrayList();
        List procInstIds2 = new ArrayList();
        List stepIds2 = new ArrayList();
        boolean[] isSubproc = new boolean[len1];
        // A non-iterating subprocess step is answered by the subprocess ProcInst started for it.
        // Any other step, including iterating subprocess steps, is answered by its StepInst.
        for (int i = 0; i < len1; i++) {
            if ((steps[i] instanceof SubprocessStep)
                    && (((SubprocessStep) steps[i]).getIterType() == IterationType.noneCN)) {
                isSubproc[i] = true;
                procInstIds1.add(procInstIds[i]);
                stepIds1.add(steps[i].getObjid());
            } else {
                isSubproc[i] = false;
                procInstIds2.add(procInstIds[i]);
                stepIds2.add(steps[i].getObjid());
            }
        }
        // Lists are copied into typed String arrays, because QueryByKeys takes arrays.
        String[] procInstArr = new String[procInstIds1.size()];
        String[] stepIdsArr = new String[stepIds1.size()];
        procInstIds1.toArray(procInstArr);
        stepIds1.toArray(stepIdsArr);
        // Runs even when batch 1 is empty, in which case empty arrays are passed.
        ProcInst[] subprocInsts = querySubprocessInstsByProcInstAndStepIds(procInstArr, stepIdsArr);
        procInstArr = new String[procInstIds2.size()];
        stepIdsArr = new String[stepIds2.size()];
        procInstIds2.toArray(procInstArr);
        stepIds2.toArray(stepIdsArr);
        // Both batch results are read positionally below, so each is taken to line up with its
        // input pairs.
        StepInst[] stepInsts = queryStepInstsByProcInstAndStepIds(procInstArr, stepIdsArr);
        int subprocIndex = 0;
        int stepInstIndex = 0;
        // Merges back in input order with two cursors. For steps [A plain, B subprocess, C plain],
        // isSubproc is [false, true, false], and ret becomes [stepInsts[0], subprocInsts[0],
        // stepInsts[1]].
        for (int i = 0; i < len1; i++) {
            if (isSubproc[i]) {
                ret[i] = subprocInsts[subprocIndex++];
            } else {
                ret[i] = stepInsts[stepInstIndex++];
            }
        }
        return ret;
    }

    /**
     * Queries ProcInstElem object by a ProcInst id and the Step object along
     * with which this object is referred to.
     * 
     * @param procInstId
     * @param step
     * @return query result
     * @throws DataManagerException
     */
    public static ProcInstElem queryProcInstElementByProcInstAndStep(String procInstId, Step step)
            throws DataManagerException {
        ProcInstElem[] elems = queryProcInstsElementsByProcInstAndSteps(new String[] { procInstId },
                new Step[] { step });
        // Single-pair form. Returns element 0, which can be null when nothing matched, as
        // loadTargetStepInst checks.
        return elems[0];
    }

    public static StepInst getTargetStepInst(AlarmInst alarmInst) throws DataManagerException {
        // Alarms of a process instance that is not dynamically instantiated use the stored target
        // step instance directly.
        if (!alarmInst.getParentProcInst().isDynamicInstantiation())
            return alarmInst.getTargetStepInst();
        // If the alarm cannot be resolved, it also falls back to the stored target.
        Alarm alarm = alarmInst.getAlarm();
        if (alarm == null)
            return alarmInst.getTargetStepInst();
        // Only dynamically instantiated process instances with a known alarm reach the query-based
        // lookup.
        return loadTargetStepInst(alarmInst, alarm);
    }

    // Return the targetStepInst of a dynamically instantiated alarmInst:
    // the step instance referred to by alarm.targetStep within the
    // alarmInst's parent process instance. If the target step is a
    // non-iterating subprocess step, the begin or end step instance of the
    // subprocess instance is returned, depending on alarm.isTargetAtBegin().
    static StepInst loadTargetStepInst(AlarmInst alarmInst, Alarm alarm) throws DataManagerException {
        // These asserts state the preconditions that getTargetStepInst sets up; they run only when
        // assertions are enabled.
        assert alarmInst.getParentProcInst().isDynamicInstantiation();
        assert alarmInst.getAlarm() == alarm;

        // Looks up, within the alarm's parent process instance, the element for the alarm's target
        // step. That element is either a step instance or a subprocess instance.
        ProcInstElem procInstElem = queryProcInstsElementsByProcInstAndSteps(
                new String[] { alarmInst.getParentProcInstKey() }, new Step[] { alarm.getTargetStep() })[0];

        // No matching element exists yet, so there is no target step instance.
        if (procInstElem == null)
            return null;

        // The element is a StepInst when the target step is not a non-iterating subprocess step.
        if (procInstElem instanceof StepInst) {
            return (StepInst) procInstElem;
        } else {
            // Otherwise it is the subprocess instance. isTargetAtBegin chooses its begin or end
            // step instance.
            ProcInst subprocessInst = (ProcInst) procInstElem;
            if (alarm.isTargetAtBegin())
                return subprocessInst.getBeginStepInst();
            else
                return subprocessInst.getEndStepInst();
        }
    }

    /**
     * Deletes rows of the named table by objid through the cached connector and returns the count
     * from QueryByKeys.
     */
    public static int deleteByObjids(String tableName, String[] objids) throws SQLException, DataManagerException {
        return QueryByKeys.deleteByObjids(getJdbcConnector(), tableName, objids);
    }

	/**
	 * Fetch information for a join query.  Includes the SQL string and an array of QueryFetchInfo objects.
	 */
	static class JoinQueryInfo {
	    /**
	     * SQL with one bind placeholder, the step instance id.
	     */
	    final String sql;
	    final QueryFetchInfo[] fetchInfo;

	    JoinQueryInfo(String sql, QueryFetchInfo[] fetchInfo) {
	        this.sql = sql;
	        this.fetchInfo = fetchInfo;
	    }
	}

	/**
	 * Filled by the static block near the top of the class. Both stay null if that block fails.
	 */
	private static DbUtil.JoinQueryInfo stepInstAndRootProcInstQuery;
	private static DbUtil.JoinQueryInfo stepInstAndParentAndRootProcInstQuery;

	static StepInst loadStepInstAndRootProcInst(String stepInstId) throws DataStoreException {
		return loadStepInstInJoin(stepInstId, stepInstAndRootProcInstQuery);
	}

	static StepInst loadStepInstAndParentAndRootProcInst(String stepInstId) throws DataStoreException {
		return loadStepInstInJoin(stepInstId, stepInstAndParentAndRootProcInstQuery);
	}

	/**
	 * Runs one of the prebuilt join queries for a single step instance id. The objects of the
	 * first row come back in the order of query.fetchInfo.
	 */
	private static StepInst loadStepInstInJoin(String stepInstId, DbUtil.JoinQueryInfo query) throws DataStoreException {
		DataStore ds = getDataStore();
		Persistent[] objs;
		JoinQueryCursor cursor = null;
		try {
		    // The final 0 argument is passed straight to the data store.
		    cursor = ds.nativeQueryIntAtrs(query.fetchInfo, query.sql,
		                                    new Object[] { stepInstId }, 0);
		    // Only the first row is read. The cursor is closed in finally whether or not next
		    // throws.
		    objs = cursor.next();
		} finally {
		    if (cursor != null)
		        cursor.close();
		}
		// Index 0 is the step instance, because fetchInfo[0] describes the step instance columns
		// in both join queries.
		StepInst stepInst = (StepInst) objs[0];
		if (stepInst != null) {
		    // forcibly load rootProcInst
		    stepInst.getRootProcInst();
		}
		return stepInst;
	}

	/**
	 * Builds a two-table join: the step instance s and its root process instance p, joined through
	 * s.root2proc_inst.
	 */
	private static DbUtil.JoinQueryInfo constructStepInstAndRootProcInstQuery() {
		DbUtil.NativeQueryInfo stepInstQueryInfo = getStepInstQueryInfo();
		DbUtil.NativeQueryInfo procInstQueryInfo = getProcInstQueryInfo();
		DataMap stepInstDataMap = stepInstQueryInfo.getDataMap();
		Attribute[] stepInstAtrs = stepInstQueryInfo.getIntermedAtrs();
		DataMap procInstDataMap = procInstQueryInfo.getDataMap();
		Attribute[] procInstAtrs = procInstQueryInfo.getIntermedAtrs();

		// Column order is s then p, the same order as fetchInfo below. This is how each column
		// block is mapped to its object.
		StringBuffer sb = new StringBuffer("select ");
		appendQueryAtrs(stepInstDataMap, stepInstAtrs, "s", sb);
		sb.append(", ");
		appendQueryAtrs(procInstDataMap, procInstAtrs, "p", sb);
		sb.append(" from ");
		sb.append(DbUtil.stepInstTableCN);
		sb.append(" s,");
		sb.append(DbUtil.procInstTableCN);
		sb.append(" p");
		// The only bind variable is the step instance id; loadStepInstInJoin passes exactly one
		// value.
		sb.append(" where s.objid = ? and s.root2proc_inst = p.objid");

		String sql = sb.toString();
		// One fetch entry per table alias, in select-list order: step instance, then root process
		// instance.
		QueryFetchInfo[] fetchInfo = new QueryFetchInfo[2];
		fetchInfo[0] = new QueryFetchInfo(stepInstDataMap, stepInstAtrs);
		fetchInfo[1] = new QueryFetchInfo(procInstDataMap, procInstAtrs);

		JoinQueryInfo query = new JoinQueryInfo(sql, fetchInfo);
		return query;
	}

	/**
	 * Three-way join: the parent process instance p through s.parent2proc_inst and the root r
	 * through s.root2proc_inst. p and r are both read from the process instance table.
	 */
	private static DbUtil.JoinQueryInfo constructStepInstAndParentAndRootProcInstQuery() {
		DbUtil.NativeQueryInfo stepInstQueryInfo = getStepInstQueryInfo();
		DbUtil.NativeQueryInfo procInstQueryInfo = getProcInstQueryInfo();
		DataMap stepInstDataMap = stepInstQueryInfo.getDataMap();
		Attribute[] stepInstAtrs = stepInstQueryInfo.getIntermedAtrs();
		DataMap procInstDataMap = procInstQueryInfo.getDataMap();
		Attribute[] procInstAtrs = procInstQueryInfo.getIntermedAtrs();

		StringBuffer sb = new StringBuffer("select ");
		appendQueryAtrs(stepInstDataMap, stepInstAtrs, "s", sb);
		sb.append(", ");
		appendQueryAtrs(procInstDataMap, procInstAtrs, "p", sb);
		sb.append(", ");
		// The root's columns use the same process instance attributes under alias r. The fetch
		// info below therefore repeats the process instance entry for it.
		appendQueryAtrs(procInstDataMap, procInstAtrs, "r", sb);
		sb.append(" from ");
		sb.append(DbUtil.stepInstTableCN);
		sb.append(" s,");
		sb.append(DbUtil.procInstTableCN);
		sb.append(" p,");
		sb.append(DbUtil.procInstTableCN);
		sb.append(" r");
		// Inner join, so a step instance with a null parent or root link returns no row.
		sb.append(" where s.objid = ? and s.parent2proc_inst = p.objid and s.root2proc_inst = r.objid");

		String sql = sb.toString();
		// Three entries in select-list order: step instance, parent process instance, root process
		// instance.
		QueryFetchInfo[] fetchInfo = new QueryFetchInfo[3];
		fetchInfo[0] = new QueryFetchInfo(stepInstDataMap, stepInstAtrs);
		fetchInfo[1] = new QueryFetchInfo(procInstDataMap, procInstAtrs);
		fetchInfo[2] = new QueryFetchInfo(procInstDataMap, procInstAtrs);

		JoinQueryInfo query = new JoinQueryInfo(sql, fetchInfo);
		return query;
	}

    /**
     * Supplies QueryByKeys with the step instance from-clause, key column and query callback for
     * id lookups.
     */
    private static class StepInstsByIdsInfo implements QueryByKeys.MatchingSingleKeyInfo {
        /**
         * The alias "s" here must match the alias that stepInstQuery uses in its select list.
         */
        public void appendQueryPrefix(StringBuffer buf) {
            buf.append("from ");
            buf.append(DbUtil.stepInstTableCN);
            buf.append(" s ");
        }

        public SqlDialect getDialect() {
            return DbUtil.getJdbcConnector().getSqlDialect();
        }

        /**
         * Reads the id back from a loaded step instance; it matches the s.objid column named by
         * getQueryKey.
         */
        public Object getKey(Object obj) {
            return ((StepInst) obj).getId();
        }

        /**
         * The key column that QueryByKeys filters on, qualified with the alias from
         * appendQueryPrefix.
         */
        public String getQueryKey() {
            return "s.objid";
        }

        public Object[] makeArray(int len) {
            return new StepInst[len];
        }

        /**
         * context is ignored. The assembled from-clause goes back through stepInstQuery, which
         * adds the select list and sorts the results.
         */
        public void query(String query, Object[] bindAtrs, Object context, Collection result) throws Exception {
            DbUtil.stepInstQuery(query, bindAtrs, result);
        }
    }

    /**
     * Same pattern as StepInstsByIdsInfo, for process instances under alias "p", matching
     * procInstQuery.
     */
    private static class ProcInstsByIdsInfo implements QueryByKeys.MatchingSingleKeyInfo {
        public void appendQueryPrefix(StringBuffer buf) {
            buf.append("from ");
            buf.append(DbUtil.procInstTableCN);
            buf.append(" p ");
        }

        public SqlDialect getDialect() {
            return DbUtil.getJdbcConnector().getSqlDialect();
        }

        public Object getKey(Object obj) {
            return ((ProcInst) obj).getId();
        }

        public String getQueryKey() {
            return "p.objid";
        }

        public Object[] makeArray(int len) {
            return new ProcInst[len];
        }

        public void query(String query, Object[] bindAtrs, Object context, Collection result) throws Exception {
            DbUtil.procInstQuery(query, bindAtrs, result);
        }
    }

    /**
     * Pair lookup of step instances by parent process instance id and step id.
     */
    private static class StepInstsByProcInstAndStepIdsInfo implements QueryByKeys.MatchingKeyPairInfo {
        public void appendQueryPrefix(StringBuffer buf) {
            buf.append("from ");
            buf.append(DbUtil.stepInstTableCN);
            buf.append(" s ");
        }

        public SqlDialect getDialect() {
            return DbUtil.getJdbcConnector().getSqlDialect();
        }

        /**
         * The first key is matched against the parent process instance column and the second
         * against the step column. getFirstKey and getSecondKey read the same two values from a
         * loaded object.
         */
        public String getFirstQueryKey() {
            return "s.parent2proc_inst";
        }

        public String getSecondQueryKey() {
            return "s.step2step";
        }

        /**
         * Navigates to the parent process instance and the step, so both references must be set on
         * loaded step instances.
         */
        public Object getFirstKey(Object obj) {
            return ((StepInst) obj).getParentProcInst().getId();
        }

        public Object getSecondKey(Object obj) {
            return ((StepInst) obj).getStep().getObjid();
        }

        public Object[] makeArray(int len) {
            return new StepInst[len];
        }

        public void query(String query, Object[] bindAtrs, Object context, Collection result) throws Exception {
            DbUtil.stepInstQuery(query, bindAtrs, result);
        }
    }

    /**
     * Pair lookup of subprocess instances by parent process instance id and the subprocess step id
     * that started them.
     */
    private static class SubprocessInstsByProcInstAndStepIds implements QueryByKeys.MatchingKeyPairInfo {
        public void appendQueryPrefix(StringBuffer buf) {
            buf.append("from ");
            buf.append(DbUtil.procInstTableCN);
            buf.append(" p ");
        }

        public SqlDialect getDialect() {
            return DbUtil.getJdbcConnector().getSqlDialect();
        }

        /**
         * Keys are read from the process instance table itself, through its parent link and its
         * subprocess step link.
         */
        public String getFirstQueryKey() {
            return "p.parent2proc_inst";
        }

        public String getSecondQueryKey() {
            return "p.subprocess2step";
        }

        /**
         * getStep on a subprocess instance gives the step whose id is stored in p.subprocess2step.
         */
        public Object getFirstKey(Object obj) {
            return ((ProcInst) obj).getParentProcInst().getId();
        }

        public Object getSecondKey(Object obj) {
            return ((ProcInst) obj).getStep().getObjid();
        }

        public Object[] makeArray(int len) {
            return new ProcInst[len];
        }

        public void query(String query, Object[] bindAtrs, Object context, Collection result) throws Exception {
            DbUtil.procInstQuery(query, bindAtrs, result);
        }
    }
    
    /**
     * Fills in the prerequisite lists of the given step instances that do not have them yet. It
     * uses a single query for all dependencies under the root process instance.
     */
    public static void loadPrereqs(ProcInst rootProcInst, Collection stepInsts) throws DataManagerException {
        // Create a map of the unresolved step instances.
        Map/*<StepInst,List<Dependency>>*/ stepinst2prereqs = new HashMap(stepInsts.size());
        // Only step instances whose prereqs attribute is not yet determined are tracked. They
        // start with the shared immutable empty list as a placeholder.
        for (Iterator it = stepInsts.iterator(); it.hasNext();) {
            StepInst stepInst = (StepInst) it.next();
            // Already determined step instances are skipped, so their lists are left untouched.
            if (! stepInst.isDetermined(StepInst.prereqsAtrCN)) {
                stepinst2prereqs.put(stepInst, Collections.EMPTY_LIST);
            }
        }
        // If every step instance is already determined, it returns without touching the database.
        if (stepinst2prereqs.isEmpty()) {
            return;
        }
        // Query dependencies, replacing empty prereq lists with the populated ones.
        List/*<Dependency>*/ dependencies = new ArrayList(4);
        // Loads all dependencies of the whole root process instance. Those whose dependent step
        // instance was not requested are ignored below.
        oneTableQuery(getDependencyQueryInfo(), "d",
                                "from " + dependencyTableCN + " d where dep_root2proc_inst = ?",
                                new Object[] { rootProcInst.getId() },
                                dependencies);
        // Each dependency is filed under its dependent step instance, which is looked up as a map
        // key and must be equal to the instance passed in.
        for (int i = 0; i < dependencies.size(); i++) {
            Dependency dep = (Dependency) dependencies.get(i);
            StepInst dependentStepInst = dep.getDependentStepInst();
            List/*<Dependency>*/ prereqList = (List/*<Dependency>*/) stepinst2prereqs.get(dependentStepInst);
            // A null list means the dependent step instance was not among the undetermined ones.
            if (prereqList != null) {
                // The list grows only by replacement until it is mutable. Adding directly to the
                // immutable empty or singleton list would throw.
                switch (prereqList.size()) {
                // The first dependency replaces the empty placeholder with an immutable singleton.
                case 0:
                    prereqList = Collections.singletonList(dep);
                    stepinst2prereqs.put(dependentStepInst, prereqList);
                    break;
                // The second dependency copies the singleton into a mutable ArrayList holding
                // both.
                case 1:
                    Dependency prev = (Dependency) prereqList.get(0);
                    prereqList = new ArrayList(2);
                    prereqList.add(prev);
                    prereqList.add(dep);
                    stepinst2prereqs.put(dependentStepInst, prereqList);
                    break;
                // From the third dependency on, the list is the mutable ArrayList, so appending in
                // place is allowed. Three dependencies go [] to [d1] to [d1, d2] to [d1, d2, d3].
                default:
                    prereqList.add(dep);
                    break;
                }
            }
        }
        // Transfer the prereq lists into the step instances themselves.
        try {
            // The current transaction is suspended while the lists are set. Step instances without
            // dependencies receive the empty list, which marks them as having no prerequisites.
            Transaction.suspend();
            for (Iterator it = stepinst2prereqs.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                StepInst stepInst = (StepInst) entry.getKey();
                List/*<Dependency>*/ prereqList = (List/*<Dependency>*/) entry.getValue();
                stepInst.setPrereqs(prereqList);
            }
        } finally {
            // Resumed in finally, so the suspended transaction is restored even if a setter
            // throws.
            Transaction.resume();
        }
    }
}
