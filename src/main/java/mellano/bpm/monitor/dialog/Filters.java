/*
 * Static factory for the MonitorSqlFilter objects used by the monitor grids: fixed sets of
 * predefined filters for the recovery step grid, the faulty root process grid and the root process
 * grid, plus a temporary single-instance filter and no-filter entries. Every filter is owned by
 * "NO_USER", has its boolean constructor flag set to false, and gets its conditions from
 * createFilterCondition. Display names come from localized messages or FilterTreeNode constants.
 * Each call builds new objects, so changing a returned filter does not affect later calls.
 */
package mellano.bpm.monitor.dialog;

import mellano.bpm.monitor.DbHelper;
import mellano.bpm.monitor.MonitorSqlFilter;
import mellano.bpm.monitor.valueobject.FilterTreeNode;
import mellano.epi.common.util.ViewType;
import mellano.epi.common.util.sqlfilterdata.DisplayColumn;
import mellano.epi.common.util.sqlfilterdata.FilterCondition;
import mellano.epi.util.DynamicLocalMsg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Filters {
  static DynamicLocalMsg msg = Msg.def;

  /**
   * The array order is error, overdue, all, then marked for rerun.
   */
  public static MonitorSqlFilter[] getPredefinedFiltersForRecoveryForm() throws Exception {
    MonitorSqlFilter[] retVal = new MonitorSqlFilter[4];
    // for stepInst grid
    // error
    String colName = "stepinst_status";
    String operator = "equals";
    // The recovery status conditions use empty strings for the brackets and the logical operator,
    // while the process instance grid conditions use single spaces.
    FilterCondition errFilter = createFilterCondition("", colName, operator, "5", "", "");
    MonitorSqlFilter mirsp_ErrorFilter = new MonitorSqlFilter("NO_USER", msg.get(85), DbHelper.stepInstRecoveryGridViewCN, false, new FilterCondition[]{errFilter}, ViewType.defaultCN, new DisplayColumn[]{});
    retVal[0] = mirsp_ErrorFilter;
    // overdue
    FilterCondition overdueFilter = createFilterCondition("", colName, operator, "60", "", ""); 
    MonitorSqlFilter mirsp_OverdueFilter = new MonitorSqlFilter("NO_USER", msg.get(12), DbHelper.stepInstRecoveryGridViewCN, false, new FilterCondition[]{overdueFilter}, ViewType.defaultCN, new DisplayColumn[]{});
    retVal[1] = mirsp_OverdueFilter;
    // all 
    MonitorSqlFilter mirsp_All = new MonitorSqlFilter("NO_USER", msg.get(84), DbHelper.stepInstRecoveryGridViewCN, false, new FilterCondition[]{}, ViewType.defaultCN, new DisplayColumn[]{});
    retVal[2] = mirsp_All;
    // marked for rerun
    retVal[3] = getRecoveryAllMarkedToRerunFilter();
    return retVal;
  } 
  
  /**
   * 
   * @return all steps in recovery that are marked to be rerun
   * @throws Exception
   */
  public static MonitorSqlFilter getRecoveryAllMarkedToRerunFilter() throws Exception {
    FilterCondition markedToRerunFilter;
    MonitorSqlFilter markedToRerunFilterObj;    
    // tmp is built only to read the default and hidden display columns of the recovery grid view;
    // its empty name and condition list go no further.
    MonitorSqlFilter tmp = new MonitorSqlFilter("NO_USER", "", DbHelper.stepInstRecoveryGridViewCN, false, new FilterCondition[]{}, ViewType.defaultCN, new DisplayColumn[]{});
    // The condition pairs stepinst_objid with the join operator and redo2step_inst as its value,
    // and the filter's source below lists the grid view and the redo table separated by a comma.
    markedToRerunFilter = createFilterCondition("", "stepinst_objid", "join", "redo2step_inst", "", "");
    String table = DbHelper.stepInstRecoveryGridViewCN + ", " + DbHelper.stepInstRedoTableCN;
    List columns = new ArrayList();
    columns.addAll(Arrays.asList(tmp.getDefaultDisplayColumns()));
    columns.addAll(Arrays.asList(tmp.getHiddenDisplayColumns()));
    // A custom view type goes with the explicit column list: default columns first, then hidden
    // ones, each in the order tmp returns them.
    markedToRerunFilterObj = new MonitorSqlFilter("NO_USER", msg.get(234), table, false, new FilterCondition[]{markedToRerunFilter}, ViewType.customCN, (DisplayColumn[])columns.toArray(new DisplayColumn[columns.size()]));
    return markedToRerunFilterObj;
  }

  public static MonitorSqlFilter[] getPredinedFiltersForFaultyProcInstGrid() throws Exception {
    MonitorSqlFilter[] retVal = new MonitorSqlFilter[1];
    retVal[0] = new MonitorSqlFilter("NO_USER", msg.get(473), DbHelper.faultyRootProcInstGridViewCN, false, new FilterCondition[]{}, ViewType.defaultCN, new DisplayColumn[]{});
    return retVal;
  }
  
  public static MonitorSqlFilter[] getPredefinedFiltersForProcInstGrid() throws Exception {
    // Seven filters in fixed order: root status values 15 and 10, two procinst_status filters on
    // value 10, the no-filter entry at index 4, then root status values 5 and 0.
    MonitorSqlFilter[]  retVal = new MonitorSqlFilter[7];
    // fields
    String openBracket = " ";
    String closeBracket = " ";
    String colName1 = "procinst_root_status";
    String operator1 = "equals";
    
    String logicalOperator = " ";
    FilterCondition statusMirsp = createFilterCondition(openBracket, colName1, operator1, "15", logicalOperator, closeBracket);
    FilterCondition statusRecovery = createFilterCondition(openBracket, colName1, operator1, "10", logicalOperator, closeBracket);    
    String colName2 = "procinst_status";
    String operator2 = "not equals";
    // statusActive1 takes operator1, "equals", while statusActive2 takes operator2, "not equals";
    // both test procinst_status against the value 10.
    FilterCondition statusActive1 = createFilterCondition(openBracket, colName2, operator1, "10", logicalOperator, closeBracket);
    FilterCondition statusActive2 = createFilterCondition(openBracket, colName2, operator2, "10", logicalOperator, closeBracket);
    FilterCondition statusReady = createFilterCondition(openBracket, colName1, operator1, "5", logicalOperator, closeBracket);    
    FilterCondition statusFinished = createFilterCondition(openBracket, colName1, operator1, "0", logicalOperator, closeBracket);
    // Filters 
    MonitorSqlFilter mirsp_StatusMirsp = new MonitorSqlFilter("NO_USER", msg.get(31), DbHelper.rootProcInstGridViewCN, false, new FilterCondition[]{statusMirsp}, ViewType.defaultCN, new DisplayColumn[]{});
    retVal[0] = mirsp_StatusMirsp;    
    
    MonitorSqlFilter mirsp_StatusRecovery = new MonitorSqlFilter("NO_USER", msg.get(36), DbHelper.rootProcInstGridViewCN, false, new FilterCondition[]{statusRecovery}, ViewType.defaultCN, new DisplayColumn[]{});
    retVal[1] = mirsp_StatusRecovery;    
    
    MonitorSqlFilter mirsp_StatusActive1 = new MonitorSqlFilter("NO_USER", msg.get(37), DbHelper.rootProcInstGridViewCN, false, new FilterCondition[]{statusActive1}, ViewType.defaultCN, new DisplayColumn[]{});
    retVal[2] = mirsp_StatusActive1;    
    
    MonitorSqlFilter mirsp_StatusActive2 = new MonitorSqlFilter("NO_USER", msg.get(208), DbHelper.rootProcInstGridViewCN, false, new FilterCondition[]{statusActive2}, ViewType.defaultCN, new DisplayColumn[]{});
    retVal[3] = mirsp_StatusActive2;
    
    // Index 4 has no conditions and is named FilterTreeNode.NOFILTER, matching the filter
    // getNoFilterForProcInstGrid returns.
    MonitorSqlFilter mirsp_None = new MonitorSqlFilter("NO_USER", FilterTreeNode.NOFILTER, DbHelper.rootProcInstGridViewCN, false, new FilterCondition[]{}, ViewType.defaultCN, new DisplayColumn[]{});
    retVal[4] = mirsp_None;
    
    MonitorSqlFilter mirsp_StatusRedy = new MonitorSqlFilter("NO_USER", msg.get(461), DbHelper.rootProcInstGridViewCN, false, new FilterCondition[]{statusReady}, ViewType.defaultCN, new DisplayColumn[]{});
    retVal[5] = mirsp_StatusRedy;
    
    MonitorSqlFilter mirsp_StatusFinished = new MonitorSqlFilter("NO_USER", msg.get(475), DbHelper.rootProcInstGridViewCN, false, new FilterCondition[]{statusFinished}, ViewType.defaultCN, new DisplayColumn[]{});
    retVal[6] = mirsp_StatusFinished;

    return retVal;
  } 
  /**
    * Method is used to create the Temp Filter.
    * Filter displays only procInst with current procInstId.
    * It is implemented as filter that consists of just one filter condition
    * @param procInstId id of the procInst to display
    * @return the temporary filter
    * @throws Exception 
    */
  public static MonitorSqlFilter createFilterForProcInstGrid(String procInstId) throws Exception {
    // the value is quoted as a SQL literal, so embedded quotes are doubled
    MonitorSqlFilter filter = new MonitorSqlFilter("NO_USER", FilterTreeNode.TEMPFILTER, DbHelper.rootProcInstGridViewCN, false, new FilterCondition[]{
      createFilterCondition(" ", "procinst_objid", "equals", "'" + String.valueOf(procInstId).replace("'", "''") + "'", " ", " ")}, ViewType.defaultCN, new DisplayColumn[]{});
    // Worked example of the value: an id of a'b becomes 'a''b', and a null id becomes the quoted
    // text 'null' because String.valueOf turns null into "null".
    return filter;  
  }
  
  public static MonitorSqlFilter getNoFilterForProcInstGrid() throws Exception {
    return new MonitorSqlFilter("NO_USER", FilterTreeNode.NOFILTER, DbHelper.rootProcInstGridViewCN, false, new FilterCondition[]{}, ViewType.defaultCN, new DisplayColumn[]{});
    
  }
  
  public static MonitorSqlFilter getNoFilterForRecoveryStepInstGrid() throws Exception {
    // The recovery step grid counterpart of getNoFilterForProcInstGrid, differing only in the view
    // name.
    return new MonitorSqlFilter("NO_USER", FilterTreeNode.NOFILTER, DbHelper.stepInstRecoveryGridViewCN, false, new FilterCondition[]{}, ViewType.defaultCN, new DisplayColumn[]{});
    
  }
  
  /**
   * The six strings are stored unchanged, with no trimming or checks, so callers must pass the
   * exact bracket, operator, value and logical operator text they need.
   */
  private static FilterCondition createFilterCondition(String openBracket, String colName, String operator, String value, String logicalOp, String closeBracket) {
    FilterCondition retVal = new FilterCondition();
    retVal.setOpenBracket(openBracket);
    retVal.setColName(colName);
    retVal.setOperator(operator);
    retVal.setLogicalOperator(logicalOp);
    retVal.setCloseBracket(closeBracket);
    retVal.setValue(value);
    return retVal;
  }

}
