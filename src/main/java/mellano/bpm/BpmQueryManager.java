package mellano.bpm;

import mellano.epi.datamanager.jdbc.DbType;
import mellano.epi.datamanager.jdbc.JdbcConnector;
import mellano.epi.datamanager.jdbc.OracleSqlDialectCls;
import mellano.epi.datamanager.jdbc.SqlDialect;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.management.ComplexObj;
import mellano.epi.management.ConfigurableCls;
import mellano.epi.management.ManagementException;
import mellano.epi.util.FuzzyBoolean;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Central point for BPM DB query services
 */

@SuppressWarnings("serial")
public class BpmQueryManager extends ConfigurableCls implements BpmQueryManagerMBean {

  private static final Log log = LogManagerFactory.get().find(BpmQueryManager.class);

  /**
   * Property keys for properties use in initialSettings
   */
  private static final String qLogEnabledCN = "QueryLogEnabled";
  private static final String qCustomizationEnabledCN = "QueryCustomizationEnabled";
  private static final String customizedQueriesCN = "CustomizedQueries";

  /**
   * Enable/disable query customization
   */
  private boolean useCustomizedQuery = true;
  /**
   * Array of customized queries. Index is the query id.
   */
  private QueryInfo[] customizedQueries = new QueryInfo[BpmQueryId.getObjects().length];
  /**
   * Hash map to hold all queries executed by the BPM(E) in runtime
   */
  private Map tracedQueries = null; // lazy initialization!

  /**
   * Compiled pattern for replacing suspicious white spaces in the
   * runtime and customized queries.
   */
  private static Pattern s_WhitespacePat = Pattern.compile("\\s+");

  /**
   * Query entry. Id, ...
   */
  @SuppressWarnings("all")
  static class QueryInfo {
    BpmQueryId id;
    String origStr;
    String customizedStr;
    FuzzyBoolean isValid = FuzzyBoolean.unknownCN;
    DbType dbType = DbType.anyCN;
  }

  private String normalizeStr(String origStr) {
    Matcher matcher = s_WhitespacePat.matcher(origStr);
    String str = matcher.replaceAll(" ");
    return str.toUpperCase().trim();
  }


  /**
   * Constructor
   *
   * @param initialSettings table of initial settings
   * @throws ManagementException on error
   */
  BpmQueryManager(HashMap initialSettings) throws ManagementException {

    super(initialSettings);

    Boolean boolObj;

    // A missing key leaves the current setting as it is, so customization stays enabled by default
    // and logging stays off.
    boolObj = (Boolean) initialSettings.get(qCustomizationEnabledCN);
    if(boolObj != null ) {
      setQueryCustomizationEnabled(boolObj.booleanValue());
    }

    boolObj = (Boolean) initialSettings.get(qLogEnabledCN);
    if(boolObj != null) {
      setQueryLogEnabled(boolObj.booleanValue());
    }

    // load queries from customizableProperties
    Object rawData = initialSettings.get(customizedQueriesCN);
    if(rawData != null) {
      // The configured value must be an array of ComplexObj records, each laid out as id, original
      // text, customized text and an optional db type.
      if (!rawData.getClass().isArray())
          throw new ManagementException(Msg.def.get(473, customizedQueriesCN));
      // what db type we are running
      Connection con = null;
      DbType currDB = DbType.anyCN;
      try {
        // The connection is opened only to learn the current db type, and the finally block closes
        // it.
        con = DbUtil.getConnection();
        currDB = JdbcConnector.getDbType(con);
      } catch(SQLException sqle) {
        throw new ManagementException(sqle.getMessage(),sqle);
      } finally {
        if(con != null)
          DbUtil.closeDbResources(con, null, null);
      }

      try {
        Object[] objs = (Object[])rawData;

        for(int i = 0; i < objs.length; i++) {
          Object[] valArray = ((ComplexObj)objs[i]).getObjAr();

          DbType queryDb = DbType.anyCN;
          String strValue = null;
          // records without a db type apply to any db
          if (valArray.length > 3){
            strValue = (String)valArray[3];
            queryDb = DbType.valueOf(strValue);
          }
          if (queryDb != DbType.anyCN && queryDb != currDB) { //  don't use this record
            continue;
          }
          strValue = ((String)valArray[2]).trim();
          // An empty customized text is logged and skipped rather than stored.
          if(strValue.equals("")) {
            log.error(Msg.def.get(140, (String) valArray[0]));
          } else {
            QueryInfo queryInfo = new QueryInfo();
            // An unknown id throws NoSuchElementException, which the catch below turns into a
            // ManagementException.
            queryInfo.id = BpmQueryId.valueOf((String)valArray[0]);
            queryInfo.origStr = (String)valArray[1];
            queryInfo.customizedStr = strValue;
            queryInfo.dbType = queryDb;

            QueryInfo priorQueryInfo = customizedQueries[queryInfo.id.value];

            if (priorQueryInfo == null) {
              customizedQueries[queryInfo.id.value] = queryInfo;
            } else {
              // Two records for the same id and db type are reported; the earlier one is kept
              // unless it is generic.
              if (priorQueryInfo.dbType == queryInfo.dbType) {
                log.error(Msg.def.get( 228
                                     , queryInfo.id.toString(), queryInfo.origStr, queryInfo.customizedStr
                                     , priorQueryInfo.id.toString(), priorQueryInfo.origStr, priorQueryInfo.customizedStr
                                     ));
              }

              // A db-specific record therefore wins over a generic one in either order, for
              // example an "any" record followed by a current-db record.
              if (priorQueryInfo.dbType == DbType.anyCN) {
                // a generic prior record is replaced by the later one
                customizedQueries[queryInfo.id.value] = queryInfo;
              }
            }

          }
        }
      } catch(Throwable ex) {
        // Any failure, including a ClassCastException from a malformed record, aborts
        // construction.
        throw new ManagementException(ex.getMessage(),ex);
      }
    }
  }

  /**
   * Display all customized strings, their "official" counterparts,
   * and their validity after the most recent usage
   * @return configured customized queries
   */
  public String displayCustomizedQueries() {
    StringBuffer buf = new StringBuffer();
    int m = customizedQueries.length;

    for (int i = 0; i < m; i++) {
      QueryInfo queryInfo = customizedQueries[i];
      if(queryInfo != null)
          buf.append(Msg.def.get(110, queryInfo.id.toString(), queryInfo.isValid.toString(), queryInfo.origStr, queryInfo.customizedStr));
    }

    return buf.toString();
  }



  // for JMX - dump generated queries
  /**
   * generate query log report
   * @return query log report
   */
  public String dumpBpmQueries(){
    Map queries = this.tracedQueries;
    StringBuffer buf = new StringBuffer();
    if( queries != null && queries.size() > 0){
      List keys = new ArrayList( queries.keySet());
      Collections.sort(keys, new Comparator(){
        public int compare(Object o1, Object o2) {
          BpmQueryId q1 = (BpmQueryId)o1;
          BpmQueryId q2 = (BpmQueryId)o2;
          // Subtraction is safe here because values lie in 0..21, so it cannot overflow.
          return q1.value - q2.value;
        }
      });

      for(Iterator it = keys.iterator(); it.hasNext();){
        BpmQueryId key = (BpmQueryId)it.next();
        String query = (String)queries.get(key);

        buf.append(key.toString()).append('\n');
        buf.append(query);
        buf.append("\n================================================\n");
      }
    }
    return buf.toString();
  }

  /**
   * @return true if query logging is enabled
   */
  public boolean isQueryLogEnabled(){
    // The log is on exactly when the map exists, so turning logging off drops every traced query.
    return this.tracedQueries != null;
  }

  /**
   * enable/disable query log
   * @param val if true - enable, otherwise - disable
   */
  public void setQueryLogEnabled(boolean val){
    if(val == isQueryLogEnabled())
      return;

    // Turning the log back on starts with an empty map; queries traced earlier are lost.
    if(val)
      this.tracedQueries = new HashMap();
    else
      this.tracedQueries = null;
  }

  /**
   * @return true if query customization is enabled
   */
  public boolean isQueryCustomizationEnabled(){
    return useCustomizedQuery;
  }

  /**
   * enable/disable query customization
   * @param val if true - enable, otherwise - disable
   */
  public void setQueryCustomizationEnabled(boolean val) {
    useCustomizedQuery = val;
    // Clearing the validity makes each customized query be checked again on its next use once
    // customization is re-enabled.
    if (!val) {
      // reset validity of all customized queries
      int numI = customizedQueries.length;
      for (int i = 0; i < numI; i++) {
        if (customizedQueries[i] != null) {
          customizedQueries[i].isValid = FuzzyBoolean.unknownCN;
        }
      }
    }
  }


  // Facade method

  /**
   * Returns requested query (based on query id)
   * Validates each query before returning
   * Stores query in tracer if necessary
   * @param queryId - Bpm query id
   * @param query - <b>origStr</b> query.
   * @return customized query or <b>origStr</b> query
   */
  public String getCustomizedQuery(BpmQueryId queryId, String query) {
    return getCustomizedQuery(queryId, query, null, null);
  }


  /**
   * Returns requested query (based on query id)
   * Validates each query before returning
   * Stores query in tracer if necessary
   * @param queryId - Bpm query id
   * @param query - <b>origStr</b> query.
   * @param dialect - SqlDialect. It used to work with oracle hints
   * @param hints - hints that should be added to the query
   * @return customized query or <b>origStr</b> query
   * <br><b>Note</b> Only one customized query is kept for each query id.
   */
  public String getCustomizedQuery(BpmQueryId queryId, String query, SqlDialect dialect, String[] hints) {

    if (queryId == null) {
      throw new EpiIllegalArgumentException(Msg.def.get(541, "queryId"));
    }

    if (query == null) {
      throw new EpiIllegalArgumentException(Msg.def.get(541, "query"));
    }

    boolean useHints = true;
    String newQuery = query;

    if(isQueryCustomizationEnabled()) {
      QueryInfo queryInfo = customizedQueries[queryId.getValue()];

      // validity of a customized query is checked lazily, on first use,
      // against the runtime query

      if(queryInfo != null) {
        // The unsynchronized read is only a fast path; the result is decided under the per-entry
        // lock below.
        if (queryInfo.isValid == FuzzyBoolean.unknownCN) {
          // re-check under lock so that only one thread decides the validity

          synchronized(queryInfo) {
            if(queryInfo.isValid == FuzzyBoolean.unknownCN) {
              String origStrNormalized = normalizeStr(queryInfo.origStr);
              String queryNormalized = normalizeStr(query);

              // The comparison ignores case and collapses whitespace runs. For example, "select
              // a\nfrom b" and "SELECT A FROM B" count as equal.
              if( !origStrNormalized.equals(queryNormalized)) {
                log.error(Msg.def.get(133, queryInfo.id.toString(), queryInfo.origStr, queryInfo.customizedStr, query));
                // Once marked invalid, the entry keeps falling back to the runtime query until
                // customization is disabled, which resets the validity.
                queryInfo.isValid = FuzzyBoolean.falseCN;
              } else {
                queryInfo.isValid = FuzzyBoolean.trueCN;
              }
            }
          }
        }

        if(queryInfo.isValid == FuzzyBoolean.trueCN) {
          newQuery = queryInfo.customizedStr;
          // The customized text is used exactly as written, and Oracle hints are never added to
          // it.
          useHints = false;
        }
      }
    }

    Map queries = this.tracedQueries;
    if(queries != null){
      synchronized(queries) {
        String priorQuery = (String)queries.get(queryId);
        if(priorQuery == null){
          // The traced map records the runtime query, not the customized one. If the same id is
          // later requested with different text, an exception is thrown.
          queries.put(queryId, query);
        } else if( !priorQuery.equals(query)){
          throw new EpiIllegalStateException(Msg.def.get(409, queryId.toString(), priorQuery, query));
        }
      }
    }

    if(log.canLogDebug()){
      log.debug("BpmQueryManager.getCustomizedQuery(): [" + queryId.toString() + "] - " + newQuery);
    }

    // Hints apply only to an Oracle dialect with a non-null hints array; otherwise the query is
    // returned unchanged.
    if (useHints && (dialect instanceof OracleSqlDialectCls) && (hints != null)) {
      newQuery = ((OracleSqlDialectCls) dialect).addSameHintToAllSelects(newQuery, hints);
    }

    return newQuery;
  }


  /**
   * display customized query according to id
   * @param queryId query to display
   * @return display string
   */
  public String displayCustomizedQuery(BpmQueryId queryId){
    if(isQueryCustomizationEnabled()){
      QueryInfo queryInfo = customizedQueries[queryId.getValue()];
      if(queryInfo != null && queryInfo.isValid == FuzzyBoolean.trueCN){
        return queryInfo.customizedStr;
      }
    }
    return null;
  }

  /**
   * display runtime query according to id
   * @param queryId query to display
   * @return display string
   */
  public String displayRuntimeQuery(BpmQueryId queryId){
    if(isQueryCustomizationEnabled()){
      QueryInfo queryInfo = customizedQueries[queryId.getValue()];
      // Only a query that was validated is shown; unchecked and invalid entries return null.
      if(queryInfo != null && queryInfo.isValid == FuzzyBoolean.trueCN){
        if(isQueryLogEnabled()){
          Map queries = this.tracedQueries;
          // The traced runtime text takes priority over the configured original text.
          String pQuery = (String)queries.get(queryId);
          if(pQuery != null)
            return pQuery;
        }
        return queryInfo.origStr;
      }
    }
    return null;
  }

}
