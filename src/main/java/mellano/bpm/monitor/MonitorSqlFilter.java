/*
 * Builds and runs the SQL behind the monitor's process-instance and step-recovery grids, and saves
 * or deletes filter definitions in table_bpm_mon_filter. execute() gathers the user's display
 * columns and conditions, adds the hidden columns and conditions for the current table, and
 * returns a ResultSet whose connection stays open for the caller. getHiddenFilterConditions()
 * always limits rows to known execution-domain prefixes. It can also narrow rows to packageName
 * and, for the step-recovery view, to steps awaiting recovery. The paging indices and sortColList
 * feed buildSortingClause() and decide whether the dialect's paging query is used.
 */
package mellano.bpm.monitor;

import mellano.bpm.DbUtil;
import mellano.bpm.ExecutionDomainFactory;
import mellano.bpm.RootProcInstStatus;
import mellano.bpm.StepInstStatus;
import mellano.bpm.StepType;
import mellano.epi.common.util.SqlFilter;
import mellano.epi.common.util.SqlFilterMgr;
import mellano.epi.common.util.ViewType;
import mellano.epi.common.util.sqlfilterdata.DisplayColumn;
import mellano.epi.common.util.sqlfilterdata.FilterCondition;
import mellano.epi.common.util.sqlfilterdata.types.DisplayColumnOrder;
import mellano.epi.datamanager.EpiClob;
import mellano.epi.datamanager.jdbc.JdbcConnector;
import mellano.epi.datamanager.jdbc.SqlDialect;
import mellano.epi.xml.Generator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Title: EPI - Filter implementation
 * </p>
 * <p>
 * Description: The filter class implement a simple SqlFilter class
 * </p>
 */
public class MonitorSqlFilter extends SqlFilter implements Serializable {
  static final long serialVersionUID = 1L;

  // for the paging mechanism
  private int beginPagingIndex = -1;
  /**
   * Both indices start at -1, which turns paging off; only when both are zero or more does execute
   * use the dialect's paging query and buildSortingClause order by every display column.
   */
  private int endPagingIndex = -1;

  /**
   * Null means no package restriction; any other value adds six bracketed conditions to the hidden
   * filter conditions.
   */
  private String packageName = null;

  public MonitorSqlFilter() {
  }

  public MonitorSqlFilter(String userName, String filterName, String filterTargetTable, boolean isFilterShared, FilterCondition[] conditions, ViewType dispViewType, DisplayColumn[] columns) throws Exception {
    // Passes the filter table and its column list so SqlFilter can load and save rows of
    // table_bpm_mon_filter.
    super(userName, filterName, filterTargetTable, isFilterShared, conditions, dispViewType, columns, "table_bpm_mon_filter", "objid, name, owner, target_table, creator, data, view_type, is_shared");
  }

  public MonitorSqlFilter(ResultSet rs) throws Exception {
    super(rs, "table_bpm_mon_filter", "objid, name, owner, target_table, creator, data, view_type, is_shared");
  }

  /**
   * The copy keeps the creator, table, sharing flag, conditions, view type and display columns and
   * differs only in name.
   */
  public SqlFilter copy(String newFilterName) throws Exception {
    SqlFilter retValue = new MonitorSqlFilter(getCreator(), newFilterName, getTable(), isShared(), getConditions(), getViewType(), getDisplayColumns());
    return retValue;
  }

  /**
   * Writes the inherited creator field, which update() and deleteFilter() use to find the stored
   * row.
   */
  public void setCreator(String creatorName) {
    this.creator = creatorName;
  }

  /**
   * The process-instance grids get nine columns sorted by activation time descending, and the
   * step-recovery grid gets eleven sorted by process instance objid ascending; any other table
   * gets an empty array.
   */
  public DisplayColumn[] getDefaultDisplayColumns() {
    List retValue = new ArrayList(6);
    if (DbHelper.rootProcInstGridViewCN.equalsIgnoreCase(getTable()) || DbHelper.faultyRootProcInstGridViewCN.equalsIgnoreCase(getTable())) {
      retValue.add(SqlFilterMgr.createDisplayColumn("process_package_name", DisplayColumnOrder.noneCN));
      retValue.add(SqlFilterMgr.createDisplayColumn("process_name", DisplayColumnOrder.noneCN));
      retValue.add(SqlFilterMgr.createDisplayColumn("procinst_objid", DisplayColumnOrder.noneCN));
      retValue.add(SqlFilterMgr.createDisplayColumn("process_version", DisplayColumnOrder.noneCN));
      retValue.add(SqlFilterMgr.createDisplayColumn("procinst_status", DisplayColumnOrder.noneCN));
      retValue.add(SqlFilterMgr.createDisplayColumn("procinst_root_status", DisplayColumnOrder.noneCN));
      retValue.add(SqlFilterMgr.createDisplayColumn("procinst_activation_time", DisplayColumnOrder.descendingCN));
      retValue.add(SqlFilterMgr.createDisplayColumn("procinst_completion_time", DisplayColumnOrder.noneCN));
      retValue.add(SqlFilterMgr.createDisplayColumn("procinst_creation_time", DisplayColumnOrder.noneCN));
    } else if (DbHelper.stepInstRecoveryGridViewCN.equalsIgnoreCase(getTable())) {
      retValue.add(SqlFilterMgr.createDisplayColumn("procinst_objid", DisplayColumnOrder.ascendingCN));
      retValue.add(SqlFilterMgr.createDisplayColumn("process_name", DisplayColumnOrder.noneCN));
      retValue.add(SqlFilterMgr.createDisplayColumn("stepinst_objid", DisplayColumnOrder.noneCN));
      retValue.add(SqlFilterMgr.createDisplayColumn("step_name", DisplayColumnOrder.noneCN));
      retValue.add(SqlFilterMgr.createDisplayColumn("step_step_type", DisplayColumnOrder.noneCN));
      retValue.add(SqlFilterMgr.createDisplayColumn("stepinst_status", DisplayColumnOrder.noneCN));
      retValue.add(SqlFilterMgr.createDisplayColumn("stepinst_start_time", DisplayColumnOrder.noneCN));
      retValue.add(SqlFilterMgr.createDisplayColumn("procinst_status", DisplayColumnOrder.noneCN));
      retValue.add(SqlFilterMgr.createDisplayColumn("procinst_root_status", DisplayColumnOrder.noneCN));
      retValue.add(SqlFilterMgr.createDisplayColumn("procinst_activation_time", DisplayColumnOrder.noneCN));
      retValue.add(SqlFilterMgr.createDisplayColumn("process_version", DisplayColumnOrder.noneCN));
    }
    return (DisplayColumn[])retValue.toArray(new DisplayColumn[retValue.size()]);
  }

  /**
   * These columns are always selected by execute() next to the visible ones, and CRM mode adds
   * name columns.
   */
  public DisplayColumn[] getHiddenDisplayColumns() {
    List retValue = new ArrayList(1);
    if (DbHelper.rootProcInstGridViewCN.equalsIgnoreCase(getTable()) || DbHelper.faultyRootProcInstGridViewCN.equalsIgnoreCase(getTable())) {
      retValue.add(SqlFilterMgr.createDisplayColumn("procinst_exec_domain", DisplayColumnOrder.noneCN));
      retValue.add(SqlFilterMgr.createDisplayColumn("process_name", DisplayColumnOrder.noneCN));
      retValue.add(SqlFilterMgr.createDisplayColumn("process_version", DisplayColumnOrder.noneCN));
      retValue.add(SqlFilterMgr.createDisplayColumn("process_id", DisplayColumnOrder.noneCN));
      retValue.add(SqlFilterMgr.createDisplayColumn("process_category", DisplayColumnOrder.noneCN));
      retValue.add(SqlFilterMgr.createDisplayColumn("procinst_created_by_package", DisplayColumnOrder.noneCN));
      if (MonitorUtil.isCrmMode()) {
        retValue.add(SqlFilterMgr.createDisplayColumn("procinst_name", DisplayColumnOrder.noneCN));
      }
    } else if (DbHelper.stepInstRecoveryGridViewCN.equalsIgnoreCase(getTable())) {
      retValue.add(SqlFilterMgr.createDisplayColumn("procinst_exec_domain", DisplayColumnOrder.noneCN));
      retValue.add(SqlFilterMgr.createDisplayColumn("procinst_created_by_package", DisplayColumnOrder.noneCN));
      retValue.add(SqlFilterMgr.createDisplayColumn("process_package_name", DisplayColumnOrder.noneCN));
      if (MonitorUtil.isCrmMode()) {
        retValue.add(SqlFilterMgr.createDisplayColumn("procinst_name", DisplayColumnOrder.noneCN));
        retValue.add(SqlFilterMgr.createDisplayColumn("stepinst_name", DisplayColumnOrder.noneCN));
      }
    }
    return (DisplayColumn[])retValue.toArray(new DisplayColumn[retValue.size()]);
  }

  /**
   * The returned conditions are joined to the user's conditions with AND, so they can only narrow
   * the result.
   */
  public FilterCondition[] getHiddenFilterConditions() {
    List retval = new ArrayList();
    if (packageName != null) {
      // With package p the bracket strings nest as (created_by is null and (package like 'p.%' or
      // package = p)) or (created_by is not null and (created_by like 'p.%' or created_by = p)),
      // and the whole group is closed by cond6's ")))".
      FilterCondition cond1 = SqlFilterMgr.createFilterCondition();
      cond1.setOpenBracket("(");
      cond1.setColName("procinst_created_by_package");
      cond1.setOperator("is null");
      cond1.setValue("");
      cond1.setLogicalOperator("and");
      cond1.setCloseBracket("");
      retval.add(cond1);

      FilterCondition cond2 = SqlFilterMgr.createFilterCondition();
      cond2.setOpenBracket("(");
      cond2.setColName("process_package_name");
      cond2.setOperator("like");
      // The ".%" suffix matches subpackages such as p.sub, while cond3 matches p itself.
      cond2.setValue(toSqlLiteral(packageName + ".%")); //process_package_name like 'packagename.%'
      cond2.setLogicalOperator("or");
      cond2.setCloseBracket("");
      retval.add(cond2);

      FilterCondition cond3 = SqlFilterMgr.createFilterCondition();
      cond3.setOpenBracket("");
      cond3.setColName("process_package_name");
      cond3.setOperator("equals");
      cond3.setValue(toSqlLiteral(packageName));
      // This closes the first alternative before the OR, because no close bracket is set on cond3.
      cond3.setLogicalOperator(") or");
      cond3.setCloseBracket("");
      retval.add(cond3);

      FilterCondition cond4 = SqlFilterMgr.createFilterCondition();
      cond4.setOpenBracket("(");
      cond4.setColName("procinst_created_by_package");
      cond4.setOperator("is not null");
      cond4.setValue("");
      cond4.setLogicalOperator("and");
      cond4.setCloseBracket("");
      retval.add(cond4);

      FilterCondition cond5 = SqlFilterMgr.createFilterCondition();
      cond5.setOpenBracket("(");
      cond5.setColName("procinst_created_by_package");
      cond5.setOperator("like");
      cond5.setValue(toSqlLiteral(packageName + ".%"));
      cond5.setLogicalOperator("or");
      cond5.setCloseBracket("");
      retval.add(cond5);

      FilterCondition cond6 = SqlFilterMgr.createFilterCondition();
      cond6.setOpenBracket("");
      cond6.setColName("procinst_created_by_package");
      cond6.setOperator("equals");
      cond6.setValue(toSqlLiteral(packageName));
      cond6.setLogicalOperator("");
      cond6.setCloseBracket(")))");
      retval.add(cond6);
    }
    // Each prefix becomes one LIKE test joined with OR, and the group is wrapped in brackets. For
    // prefixes a and b this gives (exec_domain like 'a.%' or exec_domain like 'b.%'). With no
    // prefixes nothing is added.
    String[] edPrefixes = ExecutionDomainFactory.get().getPrefixes();
    for (int i = 0; i < edPrefixes.length; i++) {
      FilterCondition cond = SqlFilterMgr.createFilterCondition();
      if (i == 0) {
        if (!retval.isEmpty()) {
          // The leading "and" ties this group to the package group above it, when there is one.
          cond.setOpenBracket("and (");
        } else {
          cond.setOpenBracket("(");
        }
      }
      cond.setColName("procinst_exec_domain");
      cond.setOperator("like");
      cond.setValue(toSqlLiteral(edPrefixes[i] + ".%"));
      // The last prefix closes the bracket and gets no logical operator. With a single prefix both
      // the opening and closing brackets land on one condition.
      if (i == edPrefixes.length - 1) {
        cond.setCloseBracket(")");
      } else {
        cond.setLogicalOperator("or");
      }
      retval.add(cond);
    }
    // Keeps steps that are doubtful or returning-pending, are not subprocess steps, and whose root
    // process is not cancelled, closing or closed. The "((" is matched by the closing brackets on
    // the second and last conditions.
    if (DbHelper.stepInstRecoveryGridViewCN.equalsIgnoreCase(getTable())) {
      FilterCondition cond = SqlFilterMgr.createFilterCondition();
      if (!retval.isEmpty()) {
        cond.setOpenBracket("and ((");
      } else {
        cond.setOpenBracket("((");
      }
      cond.setColName("stepinst_status");
      cond.setOperator("equals");
      cond.setValue(String.valueOf(StepInstStatus.doubtfulEnumValCN));
      cond.setLogicalOperator("or");
      retval.add(cond);

      cond = SqlFilterMgr.createFilterCondition();
      cond.setColName("stepinst_status");
      cond.setOperator("equals");
      cond.setValue(String.valueOf(StepInstStatus.returnPendingEnumValCN));
      cond.setCloseBracket(")");
      cond.setLogicalOperator("and");
      retval.add(cond);

      cond = SqlFilterMgr.createFilterCondition();
      cond.setColName("step_step_type");
      cond.setOperator("not equals");
      cond.setValue(String.valueOf(StepType.subprocessEnumValCN));
      cond.setLogicalOperator("and");
      retval.add(cond);

      cond = SqlFilterMgr.createFilterCondition();
      cond.setColName("procinst_root_status");
      cond.setOperator("not equals");
      cond.setValue(String.valueOf(RootProcInstStatus.cancelledEnumValCN));
      cond.setLogicalOperator("and");
      retval.add(cond);

      cond = SqlFilterMgr.createFilterCondition();
      cond.setColName("procinst_root_status");
      cond.setOperator("not equals");
      cond.setValue(String.valueOf(RootProcInstStatus.closingEnumValCN));
      cond.setLogicalOperator("and");
      retval.add(cond);

      cond = SqlFilterMgr.createFilterCondition();
      cond.setColName("procinst_root_status");
      cond.setOperator("not equals");
      cond.setValue(String.valueOf(RootProcInstStatus.closedEnumValCN));
      cond.setCloseBracket(")");
      retval.add(cond);
    }
    return (FilterCondition[])retval.toArray(new FilterCondition[retval.size()]);
  }

  // quotes a value as an SQL string literal, doubling any embedded single quotes
  private static String toSqlLiteral(String value) {
    StringBuffer buf = new StringBuffer(value.length() + 2);
    buf.append('\'');
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Doubles each quote, so O'Neil becomes 'O''Neil'.
      if (c == '\'') {
        buf.append('\'');
      }
      buf.append(c);
    }
    buf.append('\'');
    return buf.toString();
  }

  /**
   * Returns null instead of throwing when DbUtil raises SQLException.
   */
  public Connection getConnection() {
    try {
      return DbUtil.getConnection();
    } catch (java.sql.SQLException e) {
      return null;
    }
  }

  public JdbcConnector getJdbcConnector() {
    return DbUtil.getJdbcConnector();
  }


  public boolean isConnectionValid(Connection conn) {
    return false;
  }

  public void destroyConnection(Connection conn) {
    DbUtil.closeDbResources(conn, null, null);
  }

  /**
   * Looks up the name under the current creator and sharing flag.
   */
  public boolean filterExists() throws Exception {

    return SqlFilterMgr.filterExists(creator, getName(), isShared());
  }

  /**
   * Returns null without querying when validateConditions is set and the conditions fail
   * validation.
   */
  public ResultSet execute(boolean validateConditions) throws Exception {

    /******************** for detailed view + hidden values *************************/
    if (validateConditions && !isValidConditions()) {
      return null;
    }

    StringBuffer columnList = new StringBuffer(200);
    DisplayColumn[] dispCols = getDisplayColumns();
    for (int i = 0; i < dispCols.length; i++) {
      columnList.append(dispCols[i].getName() + ",");
    }

    // Hidden columns are always selected, so callers can read values that are not shown in the
    // grid.
    DisplayColumn[] hiddenDispCols = getHiddenDisplayColumns();
    for (int i = 0; i < hiddenDispCols.length; i++) {
      boolean duplicate = false;
      for (int j = 0; j < dispCols.length && !duplicate; j++) {
        if (dispCols[j].getName().equalsIgnoreCase(hiddenDispCols[i].getName())) {
          duplicate = true;
        }
      }
      if (duplicate) {
        // A hidden column that is also visible is aliased to keep the names apart: process_name
        // becomes "process_name as process_nameExpr".
        columnList.append(hiddenDispCols[i].getName() + " as " + hiddenDispCols[i].getName() + "Expr,");
      } else {
        columnList.append(hiddenDispCols[i].getName() + ",");
      }
    }
    // Turns the trailing comma into a space, so "a,b," becomes "a,b ".
    if (columnList.toString().endsWith(",")) {
      columnList.setCharAt(columnList.length() - 1, ' ');
    }
    List bindParams = new ArrayList();
    StringBuffer whereClause = new StringBuffer(200);
    FilterCondition[] conditions = getConditions();
    if (conditions != null && conditions.length > 0) {
      whereClause.append(" WHERE (");
      for (int i = 0; i < conditions.length; i++) {
        whereClause.append(getSqlText(conditions[i], bindParams));
      }
    }
    FilterCondition[] hiddenConditions = getHiddenFilterConditions();
    if (hiddenConditions != null && hiddenConditions.length > 0) {
      if (conditions == null || conditions.length == 0) {
        whereClause.append(" WHERE (");
      } else {
        // The user's conditions and the hidden ones each sit in their own brackets, giving WHERE
        // (user) AND (hidden), so an OR among user conditions cannot get round the hidden
        // restrictions.
        whereClause.append(") AND (");
      }
      for (int i = 0; i < hiddenConditions.length; i++) {
        whereClause.append(getSqlText(hiddenConditions[i], bindParams));
      }
    }
    if ((hiddenConditions != null && hiddenConditions.length > 0) || (conditions != null && conditions.length > 0)) {
      whereClause.append(")");
    }
    String orderByClause = buildSortingClause();


    Connection conn = getConnection();
    String sqlStmt = null;
    // Paging needs both indices; with either index negative a plain select distinct is built.
    if ((beginPagingIndex >= 0) && (endPagingIndex >= 0)) {
      SqlDialect sqlDialect = JdbcConnector.getSqlDialect(conn);
      sqlStmt = sqlDialect.monitorBuildPagingQuery(columnList.toString(), getTable(), whereClause.toString(), orderByClause,
          beginPagingIndex, endPagingIndex, bindParams);
    } else {
      sqlStmt = "select distinct " + columnList + " from " + getTable() + " " + whereClause + " " + orderByClause;
    }

    ResultSet retValue = null;
    PreparedStatement pStmt;
    try {
      // Values collected in bindParams by getSqlText are bound in the order they were added,
      // starting at index 1.
      pStmt = conn.prepareStatement(sqlStmt);

      int n = bindParams.size();
      for (int i = 0; i < n; i++) {
        Object param = bindParams.get(i);
        pStmt.setObject(i + 1, param);
      }
      retValue = pStmt.executeQuery();
    } catch (SQLException e) {
      // On failure the connection is closed and the SQL text goes into the error message.
      destroyConnection(conn);
      String msg = Msg.def.get(22, sqlStmt);
      MonitorOperationFailedException mofe = new MonitorOperationFailedException(e, msg);
      mofe.setHumanReadableMessage(msg);
      throw mofe;
    }
    // On success the statement and connection stay open; whoever reads the ResultSet owns them.
    return retValue;
  }

  /**
   * getSortColumns hands out this list itself, so callers fill it directly to set the ORDER BY.
   */
  private List sortColList = new ArrayList();

  public List getSortColumns() {
    return sortColList;
  }

  // builds the "order by" clause for the SQL statement used by the grid views
  private String buildSortingClause() throws Exception {
    StringBuffer retVal = new StringBuffer(100);

    if (sortColList.size() > 0) {
      retVal.append("order by ");
      List sorted = new ArrayList();
      int n = sortColList.size();
      for (int i = 0; i < n; i++) {
        DisplayColumn sortCol = (DisplayColumn)sortColList.get(i);
        // Only the first entry for a column name counts, and entries with no order add nothing.
        // For example, [a asc, b desc, a desc] gives "order by a,b DESC ".
        if (!sorted.contains(sortCol.getName())) {
          if (sortCol.getOrder() == DisplayColumnOrder.ascendingCN) {
            retVal.append(sortCol.getName() + ",");
            sorted.add(sortCol.getName());
          } else {
            if (sortCol.getOrder() == DisplayColumnOrder.descendingCN) {
              retVal.append(sortCol.getName() + " DESC,");
              sorted.add(sortCol.getName());
            }
          }
        }
      }
      if (retVal.toString().endsWith(",")) {
        retVal.setCharAt(retVal.length() - 1, ' ');
      }
    } else { //use paging
      if ((beginPagingIndex >= 0) && (endPagingIndex >= 0)) {
        retVal.append("order by ");
        DisplayColumn[] dispCols = getDisplayColumns();
        for (int i = 0; i < dispCols.length; i++) { // every column, so that no page repeats or skips tied rows
          retVal.append(i > 0 ? "," : "").append(dispCols[i].getName());
        }
      }
    }
    return retVal.toString();
  }

  /**
   * Updates this filter's row in the filter table.
   *
   * @return the result of executing the update statement
   * @throws Exception
   */
  protected boolean update() throws Exception {
    boolean retValue = false;
    String filterDataStr = null;
    PreparedStatement pstmt = null;
    Connection conn = null;

    int isShared = 0;
    String owner = creator;
    // Shared filters are stored with owner " " and IS_SHARED 1; private ones are stored under
    // their creator.
    if (this.isShared) {
      isShared = 1;
      owner = " ";
    }
    // The last three placeholders, bound as 9 to 11, find the row by its current sharing flag,
    // owner and name; the first eight come from updateFilterSQLCN.
    String query = updateFilterSQLCN + " IS_SHARED = ? AND OWNER = ? AND NAME = ?";
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(bos);
      Generator generator = new Generator();
      // The filter data is written out as XML text and stored in the clob at parameter 6.
      generator.generate(filterData, ps);
      filterDataStr = bos.toString();

      conn = getConnection();
      pstmt = conn.prepareStatement(query);
      pstmt.setString(1, getObjid());
      pstmt.setString(2, newName);
      // A rename or a change in sharing moves the row to its new name, owner and flag, while the
      // WHERE values still point at the old ones.
      pstmt.setString(3, newIsShared ? " " : creator);
      pstmt.setString(4, table);
      pstmt.setString(5, creator);
      EpiClob.setClob(filterDataStr, pstmt, 6);
      pstmt.setInt(7, viewType.value);
      pstmt.setInt(8, newIsShared ? 1 : 0);
      pstmt.setInt(9, isShared);
      pstmt.setString(10, owner);
      pstmt.setString(11, name);
      retValue = pstmt.execute();
      conn.commit();
    }

    finally {
      // The statement and connection are closed even if generating, binding or executing throws.
      closeStatement(pstmt);
      destroyConnection(conn);
    }

    return retValue;
  }

  /**
   * Deletes this filter from the database
   *
   * @return true
   * @throws Exception if failed to delete
   */
  public boolean deleteFilter() throws Exception {
    // Opens its own connection for the static delete and always closes it afterwards.
    Connection conn = null;
    try {
      conn = getConnection();
      boolean retVal = deleteFilter(name, table, isShared, filterTableName, creator, conn);
      return retVal;
    }

    finally {
      destroyConnection(conn);
    }
  }

  /**
   * Deletes the filter specified by the the filterName from the filter
   * database table
   *
   * @param filterName            the name of the filter to be deleted
   * @param targetTable           the DB Table name with which this filter was used.
   * @param isShared              true if this is a shared filter, false otherwise
   * @param filterTableName       the DB table name of the filter table
   * @param userName              the current user
   * @param conn                  a database connection
   * @return true
   * @throws Exception if fails to delete filter
   */
  public static boolean deleteFilter(String filterName, String targetTable, boolean isShared,
                                     String filterTableName, String userName, Connection conn) throws Exception {
    PreparedStatement stmt = null;
    int shared = isShared ? 1 : 0;
    // Rows are matched only on creator, name and sharing flag.
    String query = "DELETE FROM " + filterTableName + " WHERE CREATOR = ? AND NAME = ? AND IS_SHARED = ?";
    try {
      stmt = conn.prepareStatement(query);
      stmt.setString(1, userName);
      stmt.setString(2, filterName);
      stmt.setInt(3, shared);
      stmt.executeUpdate();
      // Commits on the caller's connection but leaves it open for the caller to close.
      conn.commit();
    }

    finally {
      closeStatement(stmt);
    }
    // Always returns true; any failure comes out as an exception instead.
    return true;
  }

  /**
   * Overrides the <code>toString()</code> method such that the filter name is the returned string.
   *
   * @return the name of the filter
   */
  public String toString() {
    return getName();
  }

  public int getBeginPagingIndex() {
    return beginPagingIndex;
  }

  public void setBeginPagingIndex(int beginPagingIndex) {
    this.beginPagingIndex = beginPagingIndex;
  }

  public int getEndPagingIndex() {
    return endPagingIndex;
  }

  public void setEndPagingIndex(int endPagingIndex) {
    this.endPagingIndex = endPagingIndex;
  }

  /**
   * The table set here is the FROM target in execute and picks the default and hidden columns and
   * conditions.
   */
  public void setTableName(String name) {
    table = name;
  }

  public String getTableName() {
    return table;
  }

  public String getPackageName() {
    return packageName;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }
}
