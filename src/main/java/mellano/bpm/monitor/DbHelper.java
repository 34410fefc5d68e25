/*
 * Holds the SQL text the process monitor runs against the BPM tables as static strings, built at
 * class load by joining column lists with FROM/WHERE clauses. Most queries come in a plain form
 * and a "_Crm" form that adds a name column just before the FROM clause, so name is always the
 * last selected column. Callers bind the "?" placeholders in order and read columns by position.
 * Three static methods convert result set values to an objid string and a nullable date, and fetch
 * the next objid for a table.
 */
package mellano.bpm.monitor;

import mellano.bpm.DbUtil;
import mellano.epi.datamanager.jdbc.JdbcConnector;
import mellano.epi.session.EpiSessionContext;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;

public class DbHelper
{
	/**
	 * These three settings are read once, when the class is initialised; later changes to the
	 * settings are not picked up unless these public fields are reassigned.
	 */
	public static int maxGridSize = ProcessMonitorSettingsCls.getMonitorMaxGridSize();
	public static int maxQuerySize = ProcessMonitorSettingsCls.getMonitorMaxQuerySize();
	public static boolean enableForecasting = ProcessMonitorSettingsCls.getEnableForecasting();

	/**
	 * Changing a table or view name field after class load does not change queries already built
	 * from it, because the query strings copied the value during static initialisation.
	 */
	public static String rootProcInstGridViewCN = "table_bpm_root_proc_inst_v";
	public static String faultyRootProcInstGridViewCN = "table_bpm_root_p_i_fault_v";

	public static String activityLogViewCN = "table_gen_alst";

	public static String stepInstRecoveryGridViewCN = "table_bpm_mon_recovery_v";
	public static String stepInstRedoTableCN = "table_bpm_step_inst_redo";

	//fields
	public static final String STEP_NAME = "step_name";
	public static final String STEP_STEP_TYPE = "step_step_type";
	public static final String STEPINST_OBJID = "stepinst_objid";
	public static final String STEPINST_START_TIME = "stepinst_start_time";
	public static final String STEPINST_STATUS = "stepinst_status";
	public static final String STEPINST_NAME = "stepinst_name";

	public static final String filterTableCN = "table_bpm_mon_filter";
	public static final String monitorPrefsTableCN = "table_bpm_mon_prefs";
	/**
	 * The order of names in these column lists fixes the column positions of any SELECT or INSERT
	 * built from them.
	 */
	public static final String prefsColumnsCN = "objid, user_name, data";
	public static final String filterColumnsCN  = "objid, name, owner, target_table, creator, data, view_type, is_shared";

	public static final String PROCINST_OBJID = "procinst_objid";
	public static final String PROCINST_ROOT_STATUS = "procinst_root_status";
	public static final String PROCINST_STATUS = "procinst_status";
	public static final String PROCINST_ACTIVATION_TIME = "procinst_activation_time";
	public static final String PROCINST_COMPLETION_TIME = "procinst_completion_time";
	public static final String PROCINST_CREATION_TIME = "procinst_creation_time";
	public static final String PROCINST_EXEC_DOMAIN = "procinst_exec_domain";
	public static final String PROCINST_NAME = "procinst_name";
	public static final String PROCINST_CREATED_BY_PACKAGE = "procinst_created_by_package";

	public static final String PROCESS_OBJID = "process_objid";
	public static final String PROCESS_NAME = "process_name";
	public static final String PROCESS_VERSION = "process_version";
	public static final String PROCESS_CATEGORY = "process_category";
	public static final String PROCESS_ID = "process_id";
	public static final String PROCESS_PACKAGE_NAME = "process_package_name";

	/**
	 * The column list ends without a trailing space, so the conditions string must begin with one,
	 * as " from" does.
	 */
	public static String getProcInstGrid_Cols = "Select " + "pi.OBJID, pi.STATUS, pi.ROOT_STATUS, pi.ACTIVATION_TIME," +
														"pi.COMPLETION_TIME, pi.PROCESS2PROCESS, pi.EXEC_DOMAIN, p.name, p.version, p.id, p.category";
	/**
	 * Only root instances are listed: a NULL parent2proc_inst marks a process instance with no
	 * parent.
	 */
	public static String getProcInstGrid_Conds = " from TABLE_BPM_PROC_INST pi,TABLE_BPM_PROCESS p " +
												"where pi.parent2proc_inst IS NULL and pi.process2process = p.objid";
	public static String getProcInstGrid_Q  = getProcInstGrid_Cols + getProcInstGrid_Conds;
	/**
	 * Name is inserted after p.category, so it is column 12 of the Crm grid: eleven shared
	 * columns, then pi.name.
	 */
	public static String getProcInstGrid_Crm_Q  = getProcInstGrid_Cols + ", pi.name"+ getProcInstGrid_Conds;

	/**
	 * One placeholder, the root process instance objid. The left outer join keeps faults that have
	 * no trigger step instance, with a NULL trigger status in column 12.
	 */
	public static String getFaultInfos_Q = "Select fi.OBJID, fi.FAULT_CAUSE, fi.FAULT_CODE," +
												"fi.FAULT_STATUS, fi.FAULT_TIME, fi.FAULT_EXTRA_INFO, fi.FAULT_MESSAGE," +
												" fi.ROOT2PROC_INST, fi.RSLVR2PROC_INST, fi.FAULT2STEP_INST, fi.TRIGGER2STEP_INST," +
												" tsi.STATUS " +
												" from TABLE_BPM_FAULT_INFO fi LEFT OUTER JOIN TABLE_BPM_STEP_INST tsi ON " +
												"fi.TRIGGER2STEP_INST = tsi.objid" +
												" where fi.ROOT2PROC_INST=?";
	/**
	 * Three outer joins add the fault step name, the trigger step name and the resolver process
	 * instance name as columns 13, 14 and 15; each is NULL when its link is empty, and no fault
	 * row is dropped.
	 */
	public static String getFaultInfos_Crm_Q = "Select fi.OBJID, fi.FAULT_CAUSE, fi.FAULT_CODE," +
												"fi.FAULT_STATUS, fi.FAULT_TIME, fi.FAULT_EXTRA_INFO, fi.FAULT_MESSAGE," +
												"fi.ROOT2PROC_INST, fi.RSLVR2PROC_INST, fi.FAULT2STEP_INST, fi.TRIGGER2STEP_INST, " +
												"tsi.STATUS, fsi.NAME, tsi.NAME, pi.NAME " +
												"from TABLE_BPM_FAULT_INFO fi " +
												"LEFT OUTER JOIN TABLE_BPM_STEP_INST fsi ON fi.FAULT2STEP_INST = fsi.objid " +
												"LEFT OUTER JOIN TABLE_BPM_STEP_INST tsi ON fi.TRIGGER2STEP_INST = tsi.objid " +
												" LEFT OUTER JOIN TABLE_BPM_PROC_INST pi ON fi.RSLVR2PROC_INST = pi.objid " +
												"where fi.ROOT2PROC_INST=?";
	//there are two queries here
	//first part lists the dependent steps of the given step, marked 0
	//second part lists the prerequisite steps of the given step, marked 1
	public static String getDependencyGrid_Q = "Select d.OBJID, d.IS_READY, d.TRIGGER_STATUS, d.DEP_STATUS, " +
													"d.DEP2STEP_INST, d.DEP_ROOT2PROC_INST, s.name,0 " +
							"from TABLE_BPM_DEPENDENCY d,TABLE_BPM_STEP s,TABLE_BPM_STEP_INST si " +
							"where d.PREREQ2STEP_INST = ? " +
							"and si.OBJID = d.DEP2STEP_INST " +
							"and si.STEP2STEP = s.OBJID " +
							"union " +
							"Select d.OBJID, d.IS_READY, d.TRIGGER_STATUS, d.DEP_STATUS, " +
													"d.PREREQ2STEP_INST, d.PREREQ_ROOT2PROC_INST, s.name,1 " +
							"from TABLE_BPM_DEPENDENCY d,TABLE_BPM_STEP s,TABLE_BPM_STEP_INST si " +
							"where d.DEP2STEP_INST = ? " +
							"and si.OBJID = d.PREREQ2STEP_INST " +
							"and si.STEP2STEP = s.OBJID";

	/**
	 * Both placeholders take the same step instance objid. The first branch finds rows where that
	 * step is the prerequisite and returns the dependent step, tagged 0; the second returns the
	 * prerequisite, tagged 1. UNION also removes duplicate rows. Crm adds si.name as column 9.
	 */
	public static String getDependencyGrid_Crm_Q = "Select d.OBJID, d.IS_READY, d.TRIGGER_STATUS, d.DEP_STATUS, " +
						"d.DEP2STEP_INST, d.DEP_ROOT2PROC_INST, s.name,0, si.name " +
						"from TABLE_BPM_DEPENDENCY d,TABLE_BPM_STEP s,TABLE_BPM_STEP_INST si " +
						"where d.PREREQ2STEP_INST = ? " +
						"and si.OBJID = d.DEP2STEP_INST " +
						"and si.STEP2STEP = s.OBJID " +
						"union " +
						"Select d.OBJID, d.IS_READY, d.TRIGGER_STATUS, d.DEP_STATUS, " +
													"d.PREREQ2STEP_INST, d.PREREQ_ROOT2PROC_INST, s.name,1, si.name " +
						"from TABLE_BPM_DEPENDENCY d,TABLE_BPM_STEP s,TABLE_BPM_STEP_INST si " +
						"where d.DEP2STEP_INST = ? " +
						"and si.OBJID = d.PREREQ2STEP_INST " +
						"and si.STEP2STEP = s.OBJID";

	/**
	 * Status, objid, times and links come from the instance itself (pi), while ROOT_STATUS,
	 * EXEC_DOMAIN and CREATED_BY_PACKAGE come from its root instance (rpi).
	 */
	public static String getProcInstDetailsById_Cols = "Select " +
							"pi.OBJID," +
							"pi.STATUS," +
							"rpi.ROOT_STATUS," +
							"pi.ASSIGNEE," +
							"pi.FOCUS_PATH_ID," +
							"pi.CREATION_TIME," +
							"pi.ACTIVATION_TIME," +
							"pi.COMPLETION_TIME," +
							"pi.PROCESS2PROCESS," +
							"pi.CONTEXT_INST2CONTEXT_INST," +
							"pi.PARENT2PROC_INST," +
							"rpi.EXEC_DOMAIN," +
							"pi.REM_EXEC_DOMAIN," +
							"rpi.CREATED_BY_PACKAGE";
	/**
	 * A self-join: rpi is the row that pi.root2proc_inst points to, so for a root instance pi and
	 * rpi are the same row.
	 */
	public static String getProcInstDetailsById_Conds = " from TABLE_BPM_PROC_INST pi,TABLE_BPM_PROC_INST rpi" +
								" where pi.OBJID=? and pi.root2proc_inst = rpi.objid";
	public static  String getProcInstDetailsById_Q  = getProcInstDetailsById_Cols + getProcInstDetailsById_Conds;
	/**
	 * The shared list has 14 columns, so pi.name is column 15 here.
	 */
	public static  String getProcInstDetailsById_Crm_Q  = getProcInstDetailsById_Cols + ", pi.name" + getProcInstDetailsById_Conds;

	/**
	 * Crm appends NAME after PARAMS, as column 10.
	 */
	public static String getStepInstDetailsById_Cols = "Select OBJID,STATUS,START_TIME,STATUS_CHANGE_TIME,WORKER,ASSIGNEE" +
						",STEP2STEP,PARENT2PROC_INST,PARAMS";
	public static String getStepInstDetailsById_Conds = " from TABLE_BPM_STEP_INST where OBJID=?";
	public static String getStepInstDetailsById_Q = getStepInstDetailsById_Cols + getStepInstDetailsById_Conds;
	public static String getStepInstDetailsById_Crm_Q = getStepInstDetailsById_Cols + ", NAME" + getStepInstDetailsById_Conds;

	public static String getSubprocessProcInstDetailsById_Cols = "Select" +
					" OBJID,STATUS,FOCUS_PATH_ID,CREATION_TIME,ACTIVATION_TIME,COMPLETION_TIME,PROCESS2PROCESS";
	/**
	 * Unlike the node queries, this one does not join the root instance, so no execution domain is
	 * returned.
	 */
	public static String getSubprocessProcInstDetailsById_Conds = " from TABLE_BPM_PROC_INST where OBJID=? ";
	public static String getSubprocessProcInstDetailsById_Q = getSubprocessProcInstDetailsById_Cols +
										getSubprocessProcInstDetailsById_Conds;
	public static String getSubprocessProcInstDetailsById_Crm_Q = getSubprocessProcInstDetailsById_Cols +
										", NAME"+ getSubprocessProcInstDetailsById_Conds;


	//process instances nodes query
	public static String getProcInstNodesById_Cols = "Select PI.OBJID,PI.STATUS,PI.PROCESS2PROCESS,PI.SUBPROCESS2STEP," +
							"PI.ITER_CTL2STEP_INST,PI.ITER_SEQNUM,PI.ACTIVATION_TIME,RPI.EXEC_DOMAIN";
	/**
	 * Lists the direct child process instances of the bound parent, each with the execution domain
	 * of its root.
	 */
	public static String getProcInstNodesById_Conds = " from TABLE_BPM_PROC_INST PI,TABLE_BPM_PROC_INST RPI" +
									" where PI.PARENT2PROC_INST=? and PI.ROOT2PROC_INST = RPI.OBJID";
	public static String getProcInstNodesById_Q = getProcInstNodesById_Cols + getProcInstNodesById_Conds;
	public static String getProcInstNodesById_Crm_Q = getProcInstNodesById_Cols + ", PI.NAME" + getProcInstNodesById_Conds;

	public static String getStepInstNodesById_Cols =
		"Select SI.OBJID,SI.STATUS,SI.KIND,SI.STEP2STEP,SI.START_TIME,SI.ALLOW_CREATE,RPI.EXEC_DOMAIN";
	/**
	 * Step instances directly under the bound process instance; the root join supplies EXEC_DOMAIN
	 * as column 7, and Crm adds SI.NAME as column 8.
	 */
	public static String getStepInstNodesById_Conds = " from TABLE_BPM_STEP_INST SI," +
							"TABLE_BPM_PROC_INST RPI" +
		                    " where SI.PARENT2PROC_INST=? and SI.ROOT2PROC_INST = RPI.OBJID";
	public static String getStepInstNodesById_Q = getStepInstNodesById_Cols + getStepInstNodesById_Conds;
	public static String getStepInstNodesById_Crm_Q = getStepInstNodesById_Cols + " , SI.NAME" + getStepInstNodesById_Conds;

	public static String getSubprocessStepInstNodesById_Cols = "select PI.OBJID, PI.STATUS," +
						"PI.PROCESS2PROCESS,PI.SUBPROCESS2STEP," +
							"PI.ITER_CTL2STEP_INST,PI.ITER_SEQNUM,PI.ACTIVATION_TIME,RPI.EXEC_DOMAIN";
	/**
	 * Same columns as the process node query, but rows are matched on ITER_CTL2STEP_INST, so the
	 * placeholder takes a step instance objid, not a process instance objid.
	 */
	public static String getSubprocessStepInstNodesById_Conds = " from TABLE_BPM_PROC_INST PI,TABLE_BPM_PROC_INST RPI" +
	                " where PI.ITER_CTL2STEP_INST=? and PI.ROOT2PROC_INST = RPI.OBJID";
	public static String getSubprocessStepInstNodesById_Q  = getSubprocessStepInstNodesById_Cols +
															getSubprocessStepInstNodesById_Conds;
	public static String getSubprocessStepInstNodesById_Crm_Q  = getSubprocessStepInstNodesById_Cols +
												", PI.NAME" + getSubprocessStepInstNodesById_Conds;


	//Returns remote process instance information for a given step instance id
	//when that step is the stub of a remote process instance.
	public static String getRemoteProcInstForStubStepInstId_Cols = "select PI.OBJID, PI.STATUS" +
	                                              ",PI.PROCESS2PROCESS," +
						"PI.SUBPROCESS2STEP," +
							"PI.ITER_CTL2STEP_INST,PI.ITER_SEQNUM,PI.ACTIVATION_TIME" +
							",PI.EXEC_DOMAIN";
	/**
	 * Matches on REM_STEP_INST_ID, the stub step instance id, and reads EXEC_DOMAIN from the
	 * matched instance itself rather than from a root join.
	 */
	public static String getRemoteProcInstForStubStepInstId_Conds = " from TABLE_BPM_PROC_INST PI where PI.REM_STEP_INST_ID=?";
	public static String getRemoteProcInstForStubStepInstId_Q  = getRemoteProcInstForStubStepInstId_Cols +
															getRemoteProcInstForStubStepInstId_Conds;
	public static String getRemoteProcInstForStubStepInstId_Crm_Q  = getRemoteProcInstForStubStepInstId_Cols +
																", PI.name"+ getRemoteProcInstForStubStepInstId_Conds;
	//child grids id by step_instance_objid
	public static String getSubprocessStepInstChildGridsById_Cols = "select PI.OBJID, PI.PROCESS2PROCESS," +
												" PI.FOCUS_PATH_ID,PI.FOCUS_PATH_ID, PI.ITER_SEQNUM";
	/**
	 * Five columns are selected, so the Crm form returns PI.name as column 6.
	 */
	public static String getSubprocessStepInstChildGridsById_Conds = " from TABLE_BPM_PROC_INST PI" +
												" where PI.ITER_CTL2STEP_INST=?";
	public static String getSubprocessStepInstChildGridsById_Q  = getSubprocessStepInstChildGridsById_Cols +
															getSubprocessStepInstChildGridsById_Conds;
	public static String getSubprocessStepInstChildGridsById_Crm_Q  = getSubprocessStepInstChildGridsById_Cols +
	                ", PI.name" + getSubprocessStepInstChildGridsById_Conds;

	//get a tuple of attributes of a process instance
	public static String getProcInstsGridsById_prefix = "select pi.objid, pi.process2process, pi.focus_path_id, pi.exec_domain from TABLE_BPM_PROC_INST pi";
	/**
	 * Neither prefix has a WHERE clause; the caller must append one, or every process instance is
	 * returned.
	 */
	public static String getProcInstsGridsById_prefix_Crm = "select pi.objid, pi.process2process, pi.focus_path_id, pi.exec_domain, pi.name from TABLE_BPM_PROC_INST pi";

	//prefix for selecting  a tuple of attributes of a process instance
	static String s_PrefixForTopProcInstQuery =
				   "select pi.objid,pi.root_status, pi.status,pi.process2process,pi.exec_domain,pi.rem_exec_domain,pi.rem_step_inst_id"
				 + " from TABLE_BPM_PROC_INST pi";

	/**
	 * Same seven columns as the plain prefix with pi.name appended as column 8, and it also ends
	 * at the FROM clause.
	 */
	static String s_PrefixForTopProcInstQuery_Crm =	 "select pi.objid,pi.root_status, pi.status,pi.process2process,pi.exec_domain,"
												  + "pi.rem_exec_domain,pi.rem_step_inst_id,pi.name"+
												  " from TABLE_BPM_PROC_INST pi";

	//get root nodes: top process instance tuple for a given process instance id
	public static String getTopProcInstNodeByIdQ = s_PrefixForTopProcInstQuery + " where pi.objid=?";

	/**
	 * The step table is added to the FROM list after the prefix, which works only because the
	 * prefix ends with the process instance table; the join picks the root instance of the bound
	 * step instance.
	 */
	public static String getTopProcInstNodeByStepInstObjid_Q = s_PrefixForTopProcInstQuery + ", " + "TABLE_BPM_STEP_INST" +
				" si where si.objid=? and si.root2proc_inst = pi.objid";

	//get root nodes: top process instance tuple for a given process instance id
	public static String getTopProcInstNodeById_Crm_Q = s_PrefixForTopProcInstQuery_Crm + " where pi.objid=?";

	/**
	 * The Crm counterpart of the step-based root lookup, returning pi.name as column 8.
	 */
	public static String getTopProcInstNodeByStepInstObjid_Crm_Q = s_PrefixForTopProcInstQuery_Crm + ", " + "TABLE_BPM_STEP_INST" +
														" si where si.objid=? and si.root2proc_inst = pi.objid";


	/**
	 * The view name is copied in here at class load, and one placeholder takes the parent_strid to
	 * list entries for.
	 */
	public static String getActivityLog_Q = "Select act_name, entry_time, login_name, add_info from " + activityLogViewCN + " where parent_strid = ?";

	/**
	 * Returns only the PARAMS column of one step instance, selected by objid.
	 */
	public static String  getSamServiceParamsById_Q = "Select PARAMS from TABLE_BPM_STEP_INST where OBJID=?";

	//get error infos for the given root process instance id
	public static String  getErrorInfosQ = "Select fi.OBJID, fi.FAULT2STEP_INST, fi.FAULT2PROC_INST, fi.ROOT2PROC_INST," +
										 "fi.FAULT_CAUSE, fi.FAULT_CODE, fi.FAULT_MESSAGE, fi.FAULT_STATUS, fi.FAULT_TIME" +
											" from TABLE_BPM_STEP_INST si," +
										 "TABLE_BPM_FAULT_INFO fi" +
											" where si.curr_fault2fault_info = fi.objid" +
											" and fi.ROOT2PROC_INST=? and " +
											" ( fi.fault_status = 0 OR fi.fault_status = 1 )";			//only active errors


	//redo/restore functionality queries...
	public static String  insertRedoStepInst_Q = "insert into " + stepInstRedoTableCN + "(objid,redo2step_inst) values(?,?)";
	/**
	 * The QP form also fills the partitioner column, so it takes three values in the order objid,
	 * redo2step_inst, partitioner.
	 */
	public static String  insertRedoStepInst_QP = "insert into " + stepInstRedoTableCN + "(objid,redo2step_inst,partitioner) values(?,?,?)";
	/**
	 * Removes every redo row that points at the bound step instance, whatever their objids.
	 */
	public static String  deleteRedoStepInst_Q = " delete from " + stepInstRedoTableCN + " where redo2step_inst = ?";
	/**
	 * No WHERE clause, so every redo row in the table is returned.
	 */
	public static String  selectRedoStepInst_Q = " select redo2step_inst from " + stepInstRedoTableCN;


	//step and process instance reference queries
	public static String stepInstRefs_Prefix = "select s.objid, s.start_time, s.parent2proc_inst, " +
					"s.step2step from table_bpm_step_inst s";
	/**
	 * This suffix starts with " and" and ends after "s.status ", so a prefix plus WHERE clause
	 * must come before it and a comparison must follow it; kind = 0 limits rows to one kind of
	 * step instance.
	 */
	public static String stepInstRefs_Suffix = " and s.kind = 0 and s.status ";
	public static String stepInstRefsExist_Prefix = "select s.objid from table_bpm_step_inst s";

	public static String iterativeStepInstRefs_Prefix = "select s.objid, s.start_time, s.parent2proc_inst, " +
	                "s.step2step from table_bpm_step_inst s";
	/**
	 * Each hint names alias s, which matches the alias used in the step instance prefixes above.
	 */
	public static String[] stepInstRefs_H = {"index (s TABLE_BPM_STEP_INST_1IX)"};

	public static String procInstRefs_Prefix = "select p.objid, p.activation_time, p.parent2proc_inst, " +
					"p.subprocess2step, p.iter_seqnum from table_bpm_proc_inst p";
	/**
	 * Adds p.status as column 6 to the five reference columns.
	 */
	public static String procInstRefsWithStatus_Prefix = "select p.objid, p.activation_time, p.parent2proc_inst, " +
				"p.subprocess2step, p.iter_seqnum, p.status from table_bpm_proc_inst p";

	public static String procInstRefsExist_Prefix = "select p.objid from table_bpm_proc_inst p";
	/**
	 * Each hint names alias p, which matches the alias used in the process instance prefixes.
	 */
	public static String[] procInstRefs_H = {"index (p TABLE_BPM_PROC_INST_1IX)"};


	//non-private processes of type 2 whose status is not 2
	public static String busproc_Q = "select b.objid, b.name, b.version, b.category, " +
					"b.focus_kind, b.focus_type, b.is_reference " +
					"from table_bpm_process b where b.process_type = 2 and b.is_private = 0" +
					" and b.status <> 2";

	/**
	 * Each refinement appends one more placeholder, so the name-and-version query binds the name
	 * first and the version second.
	 */
	public static String busprocByName_Q = busproc_Q + " and b.name = ?";
	public static String busprocByNameAndVersion_Q = busprocByName_Q + " and b.version = ?";

	/**
	 * Returns the value at the given column as a string through String.valueOf, so a Long 42
	 * becomes "42". A null column is checked first because String.valueOf on a null object would
	 * return the text "null".
	 */
	public static String getObjid(ResultSet rs, int index) throws Exception {
		Object obj = rs.getObject(index);
		String retVal;
		if(obj == null){
			retVal = null;
		}
		else{
			retVal = String.valueOf(obj);
		}

		return retVal;
	}

	/**
	 * Needs a current session, whose distinguished null timestamp is a sentinel for a missing
	 * time. A value equal to it by compareTo, or a SQL NULL, gives null. If the session has no
	 * sentinel, only SQL NULL gives null.
	 */
	public static Date getTimeStamp(ResultSet rs, int index) throws Exception {
		Timestamp distinguishedNullTimestamp = EpiSessionContext.getCurrentSession().getDistinguishedNullTimestamp();

		Timestamp retVal = rs.getTimestamp(index);

		if ( retVal == null || ( distinguishedNullTimestamp != null && retVal.compareTo(distinguishedNullTimestamp) == 0 )) {
			retVal = null;
		}

		return retVal;
	}

	/**
	 * Delegates to the connector from DbUtil, which hands out the next objid for the named table.
	 */
	public static String getNextObjid(String tableName){
		JdbcConnector jdbcConn = DbUtil.getJdbcConnector();
		return jdbcConn.getNextObjid(tableName);
	}

}
