/*
 * Serves a process monitoring client. It reads process definitions, process and step instances,
 * faults, filters and preferences from the database and the process managers. It turns them into
 * grid rows, detail objects and tree nodes, and it forwards operator actions such as suspend,
 * force-run, fault recovery and ad hoc creation to ProcMgrImpl. Tree browsing starts at
 * getTopInstanceNodeById and goes down one level at a time through getProcInstChildrenById, which
 * sorts instance nodes with the comparators declared first and appends definition nodes for steps
 * not yet instantiated. Searches return objid paths: getStepInstRefs and getProcInstRefs collect
 * InstanceRef objects into one shared map through QueryByKeys queries registered at class load,
 * then walk parent links from each match up to a root. The class keeps no state between calls, and
 * the class-load flag isCrmMode selects query variants that carry an extra instance name column.
 */
package mellano.bpm.monitor;

import mellano.bpm.AdHocControl;
import mellano.bpm.BusProcManager;
import mellano.bpm.BusProcManagerFactory;
import mellano.bpm.BusinessProcess;
import mellano.bpm.CatcherType;
import mellano.bpm.CboHelperFactory;
import mellano.bpm.ContextInst;
import mellano.bpm.DbUtil;
import mellano.bpm.Dependency;
import mellano.bpm.ExecutionDomain;
import mellano.bpm.ExecutionDomainFactory;
import mellano.bpm.ExtraFaultInfo;
import mellano.bpm.FaultInfo;
import mellano.bpm.FaultStatus;
import mellano.bpm.Focus;
import mellano.bpm.FocusKind;
import mellano.bpm.IterationType;
import mellano.bpm.PartitionControllerFactory;
import mellano.bpm.PendingKind;
import mellano.bpm.ProcExecutor;
import mellano.bpm.ProcInst;
import mellano.bpm.ProcInstElem;
import mellano.bpm.ProcInstManagerFactory;
import mellano.bpm.ProcInstStatus;
import mellano.bpm.ProcessBindingType;
import mellano.bpm.RootContextAction;
import mellano.bpm.RootProcInstStatus;
import mellano.bpm.Step;
import mellano.bpm.StepInst;
import mellano.bpm.StepInstNotFoundException;
import mellano.bpm.StepInstPending;
import mellano.bpm.StepInstStatus;
import mellano.bpm.StepType;
import mellano.bpm.SubprocessStep;
import mellano.bpm.SubprocessStepInst;
import mellano.bpm.ejb.BpmOpFailedWithFaultException;
import mellano.bpm.ejb.ExecMode;
import mellano.bpm.ejb.ExecOutput;
import mellano.bpm.ejb.FailureSummary;
import mellano.bpm.ejb.ForceFinishStepInstInput;
import mellano.bpm.ejb.ForceRunStepInstInput;
import mellano.bpm.ejb.ProcMgrImpl;
import mellano.bpm.ejb.RootCancelInput;
import mellano.bpm.ejb.RootCloseInput;
import mellano.bpm.ejb.RootSuspendInput;
import mellano.bpm.ejb.ServiceParamVo;
import mellano.bpm.ejb.StepInstStartAndRunInput;
import mellano.bpm.ejb.StepInstStartAndRunOutput;
import mellano.bpm.forecast.Forecaster;
import mellano.bpm.monitor.dialog.Filters;
import mellano.bpm.monitor.valueobject.ActivityLogEntryVo;
import mellano.bpm.monitor.valueobject.AdHocControlVo;
import mellano.bpm.monitor.valueobject.AlarmInstGridVo;
import mellano.bpm.monitor.valueobject.BusinessProcessVo;
import mellano.bpm.monitor.valueobject.ChildProcInstTreeNode;
import mellano.bpm.monitor.valueobject.ComparableInstance;
import mellano.bpm.monitor.valueobject.DependencyGridVo;
import mellano.bpm.monitor.valueobject.ErrorDetailsVo;
import mellano.bpm.monitor.valueobject.ErrorInfoVo;
import mellano.bpm.monitor.valueobject.FaultInfoVo;
import mellano.bpm.monitor.valueobject.FieldType;
import mellano.bpm.monitor.valueobject.FieldVo;
import mellano.bpm.monitor.valueobject.FlexAttrVo;
import mellano.bpm.monitor.valueobject.ForecastItemVo;
import mellano.bpm.monitor.valueobject.InstanceRef;
import mellano.bpm.monitor.valueobject.InstanceTreeNode;
import mellano.bpm.monitor.valueobject.NodePathInfo;
import mellano.bpm.monitor.valueobject.ObjectInfoVo;
import mellano.bpm.monitor.valueobject.ProcInstDetailsVo;
import mellano.bpm.monitor.valueobject.ProcInstGridVo;
import mellano.bpm.monitor.valueobject.ProcInstTreeNode;
import mellano.bpm.monitor.valueobject.ProcessDetailsVo;
import mellano.bpm.monitor.valueobject.ProcessTreeNode;
import mellano.bpm.monitor.valueobject.RecoveryStepInstGridVo;
import mellano.bpm.monitor.valueobject.ReferenceStepVo;
import mellano.bpm.monitor.valueobject.RemoteStepInstTreeNode;
import mellano.bpm.monitor.valueobject.RemoteStepTreeNode;
import mellano.bpm.monitor.valueobject.ServerInfoVo;
import mellano.bpm.monitor.valueobject.StatusVo;
import mellano.bpm.monitor.valueobject.StepDetailsVo;
import mellano.bpm.monitor.valueobject.StepInstDetailsVo;
import mellano.bpm.monitor.valueobject.StepInstNode;
import mellano.bpm.monitor.valueobject.StepInstRef;
import mellano.bpm.monitor.valueobject.StepInstTreeNode;
import mellano.bpm.monitor.valueobject.StepTreeNode;
import mellano.bpm.monitor.valueobject.SubprocessStepInstChildGridVo;
import mellano.bpm.monitor.valueobject.SubprocessStepInstChildTreeNode;
import mellano.bpm.monitor.valueobject.SubprocessStepInstTreeNode;
import mellano.bpm.monitor.valueobject.SubprocessStepTreeNode;
import mellano.bpm.monitor.valueobject.SvgDetailsVo;
import mellano.bpm.monitor.valueobject.TreeNode;
import mellano.bpm.monitor.valueobject.TreeNodesVo;
import mellano.bpm.monitor.valueobject.TriggeredRootProcInst;
import mellano.bpm.monitor.valueobject.TriggeredRootProcInstEntry;
import mellano.bpm.monitor.valueobject.TriggeredRootProcInstGridVo;
import mellano.bpm.monitor.valueobject.TriggeredRootProcInstTreeNode;
import mellano.bpm.monitor.valueobject.UnboundProcessTreeNode;
import mellano.epi.appserver.AppServerInfo;
import mellano.epi.appserver.AppServerInfoFactory;
import mellano.epi.common.util.SqlFilterMgr;
import mellano.epi.common.util.SqlFilterTableColumn;
import mellano.epi.datamanager.DataManagerException;
import mellano.epi.datamanager.DataManagerFactory;
import mellano.epi.datamanager.jdbc.DbType;
import mellano.epi.datamanager.jdbc.JdbcConnector;
import mellano.epi.datamanager.jdbc.QueryByKeys;
import mellano.epi.datamanager.jdbc.SqlDialect;
import mellano.epi.datamanager.jdbc.TableNameReplacement;
import mellano.epi.error.EpiIllegalArgumentException;
import mellano.epi.error.EpiIllegalStateException;
import mellano.epi.log.Log;
import mellano.epi.log.LogManagerFactory;
import mellano.epi.util.BlackHoleMap;
import mellano.epi.util.DynamicLocalMsg;
import mellano.epi.util.JdkCompatibilityHelper;
import mellano.epi.util.JdkCompatibilityHelperFactory;
import mellano.epi.util.MapUtil;
import mellano.epi.util.TwoKeyMap;
import mellano.epi.util.params.StringHolder;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** ProcessMonitor partial implementation.
 *
 */
public class ProcessMonitorImpl
{
    /**
     * Shared message catalog; its numbered entries supply the texts used in exceptions, logged
     * warnings and substitute field values throughout the class.
     */
    static DynamicLocalMsg msg = Msg.def;

    /**
     * Fixed at class load from whether a CBO helper is configured. When true, queries are taken
     * from their _Crm variants, which return an instance name as an extra last column, and that
     * column is read at the end of each row.
     */
    private final static boolean isCrmMode = CboHelperFactory.isSet();

    static String[] EMPTY_STRING_ARRAY = new String[0];

    static ServiceParamVo[] EMPTY_SERVICE_PARAM_ARRAY = new ServiceParamVo[0];

    private static final Log
        s_Log = LogManagerFactory.get().find(ProcessMonitorImpl.class);

    /**
     * Supplies the Integer objects stored in the count maps of getInstanceChildrenByIdIntern and
     * toMap.
     */
    private static final JdkCompatibilityHelper jdkHelper =
        JdkCompatibilityHelperFactory.get();

    /**
     * Returned as the reference step list when an ad hoc control has a fixed binding and offers no
     * reference steps.
     */
    private final static ReferenceStepVo[] EMPTY_REFERENCE_STEP_VO_ARRAY =
        new ReferenceStepVo[0];

    /**
     * Query ids handed out by QueryByKeys when the class loads. Each id stands for one of the info
     * classes near the end of this class and is passed back to QueryByKeys.queryByKeys to run that
     * query over an array of keys.
     */
    private static final int stepInstRefs =
        QueryByKeys.registerQuery(new StepInstRefsInfo());

    private static final int procInstRefs =
        QueryByKeys.registerQuery(new ProcInstRefsInfo());

    private static final int procInstRefsWithStatus =
        QueryByKeys.registerQuery(new ProcInstRefsInfoWithStatus());

    private static final int iterativeStepInstRefs =
        QueryByKeys.registerQuery(new IterativeStepInstRefsInfo());

    private static final int stepInstRefsExist =
        QueryByKeys.registerQuery(new StepInstRefsExistInfo());

    private static final int procInstRefsExist =
        QueryByKeys.registerQuery(new ProcInstRefsExistInfo());

    /**
     * Tree node and grid queries for triggered root process instances exist in a plain and a CRM
     * form, and callers pick the id by isCrmMode.
     */
    private static final int triggeredRootProcInstTreeNodes =
        QueryByKeys.registerQuery(new TriggeredRootProcInstTreeNodesInfo());

    private static final int triggeredRootProcInstTreeNodesCrm =
        QueryByKeys.registerQuery(new TriggeredRootProcInstTreeNodesCrmInfo());

    private static final int triggeredRootProcInstGridVos =
        QueryByKeys.registerQuery(new TriggeredRootProcInstGridVosInfo());

    private static final int triggeredRootProcInstGridVosInfoCrm =
        QueryByKeys.registerQuery(new TriggeredRootProcInstGridVosInfoCrm());

    private static final int triggeringStepInstRefs =
        QueryByKeys.registerQuery(new TriggeringStepInstRefsInfo());

    /** Sorts SubprocessStepInstChildGridVo objects by their iteration
     * sequence number. If unavailable, order does not matter.
     *
     */
    private static final Comparator s_SubprocStepInstChildGridVoComparator =
        new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            SubprocessStepInstChildGridVo
                inst1 = (SubprocessStepInstChildGridVo) o1,
                inst2 = (SubprocessStepInstChildGridVo) o2;

            // Missing sequence numbers become empty strings and so sort ahead of any non-empty
            // one. Numbers that both parse compare numerically, so 9 sorts before 10.
            return comparePotentiallyNumericStrings(inst1.getIterSeqNum(),
                                                    inst2.getIterSeqNum());
        }
    };

    /** Sorts SubprocessStepInstChildTreeNode objects by
     * their iteration sequence number. If unavailable, order does not
     * matter.
     *
     */
    private static final Comparator s_SubprocStepInstChildTreeNodeComparator =
        new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            SubprocessStepInstChildTreeNode
                inst1 = (SubprocessStepInstChildTreeNode) o1,
                inst2 = (SubprocessStepInstChildTreeNode) o2;

            return comparePotentiallyNumericStrings(inst1.getIterSeqNum(),
                                                    inst2.getIterSeqNum());
        }
    };

    /** Sorts InstanceTreeNode objects (which stand
     * for either step instances or process instances) by their starting
     * time.
     *
     */
    private static final Comparator s_InstanceTreeNodeComparator =
        new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            // Nodes that are not subprocess step instances count as otherCN. When the two catcher
            // types differ and one of them is otherCN, that one is placed after the other, so
            // subprocess step instances with a specific catcher type lead the list. Differing
            // types where neither is otherCN fall through to the time ordering.
            if( o1 instanceof SubprocessStepInstTreeNode ||
                o2 instanceof SubprocessStepInstTreeNode )
            {
                // at least one of o1, o2 is a subprocess step so sort by catcherType
                CatcherType ct1 = CatcherType.otherCN;
                CatcherType ct2 = CatcherType.otherCN;
                if( o1 instanceof SubprocessStepInstTreeNode )
                {
                    ct1 = ((SubprocessStepInstTreeNode)o1).getCatcherType();
                }
                if( o2 instanceof SubprocessStepInstTreeNode )
                {
                    ct2 = ((SubprocessStepInstTreeNode)o2).getCatcherType();
                }
                if( ct1 != ct2 )
                {
                    if( ct1 == CatcherType.otherCN )
                    {
                        return 1;
                    }
                    else if( ct2 == CatcherType.otherCN )
                    {
                        return -1;
                    }
                }
            }

            ComparableInstance
                inst1 = (ComparableInstance) o1,
                inst2 = (ComparableInstance) o2;
            // A start time of 0 means not started, and mapping it to Long.MAX_VALUE sends
            // unstarted instances to the end. For example, starts 1000 and 0 compare as 1000
            // against MAX_VALUE and the result is -1.
            long
                i1 = (inst1.getStartTime() == 0)?
                    Long.MAX_VALUE : inst1.getStartTime(),
                i2 = (inst2.getStartTime() == 0)?
                    Long.MAX_VALUE : inst2.getStartTime();
            // Equal start times, including two unstarted instances, are ordered by rank.
            if(i1 == i2)
            {
                int
                    r1 = inst1.getRank(),
                    r2 = inst2.getRank();
                return r1 - r2;
            }
            // Only the sign of the long difference is returned, because narrowing the difference
            // itself to int could change its sign.
            long longRetval = i1 - i2;
            if(longRetval > 0)
            {
                return 1;
            }

            return -1;
        }
    };

    /** Sorts the paths of instance references.
     *
     */
    private static final Comparator s_InstanceRefPathComparator =
        new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            // Paths are root-first arrays. They are compared position by position up to the first
            // pair that differs, and that pair decides the order according to the kind of parent
            // the two paths share.
            InstanceRef[]
                path1 = (InstanceRef[]) o1,
                path2 = (InstanceRef[]) o2;

            boolean parentIsIterative = false;
            boolean parentIsTriggering = false;
            for(int i = 0; i < path1.length && i < path2.length; ++ i)
            {
                InstanceRef
                    ref1 = path1[i],
                    ref2 = path2[i];
                int res;

                // Identity comparison works because makePaths builds every path from the same
                // InstanceRef objects held in refsMap, so a common ancestor is the same object in
                // both paths. Its iterative and triggering flags decide how its children are
                // ordered at the next position.
                if(ref1 == ref2)
                {
                    res = 0;
                    parentIsIterative = ref1.isIterative();
                    parentIsTriggering = ref1.isTriggering();
                }
                else
                {
                    // Children of an iterative subprocess step instance follow their iteration
                    // sequence numbers. Children of a triggering step instance follow their
                    // position in the triggered list. All others use start time and rank.
                    if(parentIsIterative)
                    {
                        res = comparePotentiallyNumericStrings(
                            ref1.getIterSeqNum(),
                            ref2.getIterSeqNum());
                    }
                    else if(parentIsTriggering)
                    {
                        res = ref1.getTriggerIndex() - ref2.getTriggerIndex();
                    }
                    else
                    {
                        res = s_InstanceTreeNodeComparator.compare(ref1, ref2);
                    }
                }

                if(res != 0)
                {
                    return res;
                }
            }

            // When one path is a prefix of the other, the shorter one, which is the ancestor,
            // comes first; for example [r, p] sorts before [r, p, s].
            return path1.length - path2.length;
        }
    };

    /** Sorts TreeNode's by their rank.
     *
     */
    private static final Comparator s_TreeNodeComparator =
        new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            // This is the reverse of the instance comparator's catcher rule: an otherCN node comes
            // before a subprocess step with a specific catcher type, so such steps end up after
            // ordinary steps at the same level.
            if(o1 instanceof SubprocessStepTreeNode ||
               o2 instanceof SubprocessStepTreeNode )
            {
                // at least one of o1, o2 is a subprocess step so sort by catcherType
                CatcherType ct1 = CatcherType.otherCN;
                CatcherType ct2 = CatcherType.otherCN;
                if( o1 instanceof SubprocessStepTreeNode )
                {
                    ct1 = ((SubprocessStepTreeNode)o1).getCatcherType();
                }
                if( o2 instanceof SubprocessStepTreeNode )
                {
                    ct2 = ((SubprocessStepTreeNode)o2).getCatcherType();
                }
                if( ct1 != ct2 )
                {
                    if( ct1 == CatcherType.otherCN )
                    {
                        return -1;
                    }
                    else if( ct2 == CatcherType.otherCN )
                    {
                        return 1;
                    }
                }
            }

            TreeNode
                inst1 = (TreeNode) o1,
                inst2 = (TreeNode) o2;
            int
                r1 = inst1.getRank(),
                r2 = inst2.getRank();
            return r1 - r2;
        }
    };

    /** Compares two strings numerically if both can be parsed as
     * integers, otherwise lexically.
     *
     */
    private static int comparePotentiallyNumericStrings(String s1,
                                                        String s2)
    {
        // Nulls are treated as empty strings so that the fallback string comparison cannot fail.
        if(s1 == null) { s1 = ""; }
        if(s2 == null) { s2 = ""; }

        // see if those can be represented as integers
        Integer
            numericS1 = null,
            numericS2 = null;

        // Both values must parse for the numeric path. If the first fails, the second is never
        // parsed and stays null; if only the second fails, it stays null as well, so either
        // failure leads to a text comparison. Example: "10" against "9" gives 1, while "10a"
        // against "9" compares as text and gives a negative result.
        try
        {
            numericS1 = Integer.valueOf(s1);
            numericS2 = Integer.valueOf(s2);
        }
        catch(Exception e) {}

        if(numericS2 != null)
        {
            // we've got integers
            return numericS1.intValue() - numericS2.intValue();
        }

        // if we get here one of the conversions threw an exception; fall
        // back to string comparison
        return s1.compareTo(s2);
    }

    /** Queries the database for a list of instances.
     *
     * @param filter SQL filter to use in the query; passing
     * <code>null</code> means to load all instances (default filter)
     *
     * @return array of ProcInstGridVo's found in the database
     *
     * @throws SQLException if database query fails
     *
     * @throws Exception on other error in processing query results
     *
     */
    public static ProcInstGridVo[] getProcInstGridVos(MonitorSqlFilter filter)
        throws Exception
    {
        List retVal = new ArrayList(3);
        ResultSet rs = null;

        // With no filter given, the grid falls back to the unfiltered root process instance query
        // from Filters.
        if (filter == null)
            filter = Filters.getNoFilterForProcInstGrid();

        try
        {
            // The filter runs its own query and owns the statement and connection behind the
            // result set. They are reached again through rs.getStatement() in the finally block.
            rs = filter.execute(false);

            if (rs != null)
            {
                while(rs.next())
                {
                    // Columns 11, 12 and 15 are not read here. In CRM mode column 16 holds the
                    // instance name.
                    String
                        packageName = rs.getString(1),
                        procBaseName = rs.getString(2),
                        objid = DbHelper.getObjid(rs, 3),
                        procVersion = rs.getString(4);
                    int
                        status = rs.getInt(5),
                        rootStatus = rs.getInt(6);
                    Date
                        activationTime = DbHelper.getTimeStamp(rs, 7),
                        completionTime = DbHelper.getTimeStamp(rs, 8),
                        creationTime = DbHelper.getTimeStamp(rs, 9);
                    String execDomain = rs.getString(10);
                    String
                        procId = rs.getString(13),
                        procCategory = rs.getString(14);
                    String instName =
                        (isCrmMode)? rs.getString(16) : null;

                    // A row that cannot be turned into a grid object is logged as a warning and
                    // skipped, so one bad row does not fail the whole grid.
                    try
                    {
                        retVal.add(new ProcInstGridVo(objid, instName,
                                                      creationTime,
                                                      activationTime, completionTime,
                                                      status, rootStatus,
                                                      execDomain, procBaseName,
                                                      procVersion, procId,
                                                      procCategory, packageName));
                    }
                    catch(Exception e)
                    {
                        if(s_Log.canLogWarning())
                        {
                            s_Log.warning(Msg.def.get(52, objid), e);
                        }
                    }
                }
            }

            ProcInstGridVo[] ret = new ProcInstGridVo[retVal.size()];
            ret = (ProcInstGridVo[]) retVal.toArray(ret);
            // The customization hook receives the finished array before it is returned.
            MonitorDataCustomizationFactory.get().customizeRootProcInsts(ret);

            return ret;
        }
        catch (SQLException e)
        {
            throw e;
        }
        finally
        {
            if (rs != null)
            {
                // The connection and statement are taken from the result set because this method
                // never held them itself. If the filter returned null, nothing is closed here.
                DbUtil.closeDbResources(rs.getStatement().getConnection(),
                                        rs.getStatement(), rs);
            }
        }
    }

    /**
     * Reads the activity log entries of one process instance, in query order, into value objects.
     * A missing connection yields an empty array.
     */
    public static ActivityLogEntryVo[] getActivityLogByProcInstId(String procInstId)
        throws Exception
    {
        List retVal = new ArrayList(3);

        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try
        {
            conn = DbUtil.getConnection();
            if (conn != null)
            {
                pStmt = conn.prepareStatement(DbHelper.getActivityLog_Q);
                pStmt.setObject(1, procInstId);
                rs = pStmt.executeQuery();

                while(rs.next())
                {
                    String actName = rs.getString(1);
                    Date entryTime = DbHelper.getTimeStamp(rs, 2);
                    String loginName = rs.getString(3);
                    String additionalInfo = rs.getString(4);

                    retVal.add(new ActivityLogEntryVo(procInstId, actName,
                                                      additionalInfo, loginName,
                                                      entryTime));
                }
            }

            ActivityLogEntryVo[] ret = new ActivityLogEntryVo[retVal.size()];
            ret = (ActivityLogEntryVo[])retVal.toArray(ret);

            return ret;
        }
        finally
        {
            DbUtil.closeDbResources(conn, pStmt, rs);
        }
    }

    /**
     * A null id yields an empty details object instead of a lookup.
     */
    public static ProcessDetailsVo getProcessDetailsVoById(String processId)
        throws Exception
    {
        BusProcManager busprocMgr = BusProcManagerFactory.get();

        return (processId == null)?
            new ProcessDetailsVo() :
            new ProcessDetailsVo(busprocMgr.getBusProcByObjid(processId));
    }

    /**
     * Wraps the step definition found by objid in a details object for display.
     */
    public static StepDetailsVo getStepDetailsVoById(String stepId)
        throws Exception
    {
        BusProcManager busprocMgr = BusProcManagerFactory.get();
        return new StepDetailsVo(busprocMgr.getStepByObjid(stepId));
    }

    /**
     * Loads one process instance row by objid and combines it with its business process
     * definition. Returns null when no row matches, and the customization hook is called with that
     * null as well.
     */
    public static ProcInstDetailsVo getProcInstDetailsVoById(String procInstId)
        throws Exception
    {
        ProcInstDetailsVo retVal = null;

        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            conn = DbUtil.getConnection();
            if (conn != null)
            {
                pStmt = conn.prepareStatement(
                    (isCrmMode)?
                    DbHelper.getProcInstDetailsById_Crm_Q :
                    DbHelper.getProcInstDetailsById_Q);
                pStmt.setObject(1, procInstId);
                rs = pStmt.executeQuery();

                if(rs.next())
                {
                    String objid = DbHelper.getObjid(rs, 1);

                    // The status columns may be NULL, and getInt reports 0 for NULL, so -1 marks a
                    // missing value instead.
                    int
                        status =
                            (rs.getObject(2) != null) ? rs.getInt(2) : -1,
                        rootStatus =
                            (rs.getObject(3) != null) ? rs.getInt(3) : -1;
                    String
                        assignee = rs.getString(4),
                        focusPathId = rs.getString(5);
                    Date
                        creationTime = DbHelper.getTimeStamp(rs, 6),
                        activationTime = DbHelper.getTimeStamp(rs, 7),
                        completionTime = DbHelper.getTimeStamp(rs, 8);
                    // Column 9 is the business process objid used to look up the definition passed
                    // to the details object.
                    String
                        process2process = DbHelper.getObjid(rs, 9),
                        contextInstObjid = DbHelper.getObjid(rs, 10),
                        parentObjId = DbHelper.getObjid(rs, 11),
                        execDomain = rs.getString(12),
                        callingExecDomain = rs.getString(13),
                        createdByPackage = rs.getString(14),
                        instName =
                            (isCrmMode)? rs.getString(15) : null;

                    BusProcManager busprocMgr = BusProcManagerFactory.get();

                    retVal = new ProcInstDetailsVo(
                        busprocMgr.getBusProcByObjid(process2process), objid,
                        instName,
                        creationTime, activationTime, completionTime, status,
                        rootStatus, assignee, focusPathId, contextInstObjid,
                        parentObjId, execDomain, callingExecDomain,
                        createdByPackage);
                }
            }

            MonitorDataCustomizationFactory.get().customizeProcInstDetails(retVal);

            return retVal;
        }
        finally
        {
            DbUtil.closeDbResources(conn, pStmt, rs);
        }
    }

    /** Finds the XML-serialized service parameters in the database.
     *
     * @param stepInstId step instance
     *
     * @return the XML-serialized service parameters in the specified
     * step instance, or <code>null</code> if no such row exists
     *
     * @throws Exception on database error
     *
     */
    private static String getStepInstParamsById(String stepInstId)
        throws Exception
    {
        String retVal = null;

        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try
        {
            conn = DbUtil.getConnection();
            if (conn != null)
            {
                pStmt = conn.prepareStatement(DbHelper.getSamServiceParamsById_Q);
                pStmt.setObject(1, stepInstId);
                rs = pStmt.executeQuery();
                if(rs.next())
                {
                    // The parameters are stored as a CLOB, which is read through the SQL dialect
                    // of this connection.
                    SqlDialect sqlDialect =
                        JdbcConnector.getSqlDialect(conn);
                    retVal = sqlDialect.epiClobGetString(rs, 1);
                }
            }

            return retVal;
        }
        finally
        {
            DbUtil.closeDbResources(conn, pStmt, rs);
        }
    }

    /**
     * Builds the service parameter fields of a step, then fills in the values stored with the step
     * instance. A non-null stepId selects the definition-level fields and takes precedence over
     * stepInstId for that choice; otherwise the step is reached through the instance. Stored
     * values are read whenever stepInstId is given, whichever branch built the fields.
     */
    public static FieldVo[] getStepInstServiceParamsById(String stepInstId,
                                                         String stepId)
        throws Exception
    {
        FieldVo[] retVal = new FieldVo[0];
        String paramStrFromDb = null;

        StepInst stepInst = null;
        Step step = null;

        if(stepId != null)
        {
            // handling definition level
            BusProcManager bpMgr = BusProcManagerFactory.get();
            step = bpMgr.getStep(stepId);
            if(step != null) // for safety
            {
                retVal = FieldVo.getSrvParamsFromStep(step);
            }
        }
        else if(stepInstId != null)
        {
            // handling instance level
            stepInst =
                ProcInstManagerFactory.get().getStepInst(stepInstId);

            step = stepInst.getStep();

            if(step != null) // for safety
            {
                retVal = FieldVo.getSrvParamsFromStep(step);
            }
        }

        if(stepInstId != null)
        {
            paramStrFromDb = getStepInstParamsById(stepInstId);
        }

        // The last argument is the result of doubtSyncOutput, so the mapper knows whether the
        // stored output values are in doubt because of how the step instance failed.
        if(paramStrFromDb != null)
        {
            // mapping values from the DB to Field structures
            retVal =
                FieldVo.mapValuesToFieldVos(
                    retVal, paramStrFromDb,
                    FieldVo.SERVICE_FIELD_TYPES,
                    doubtSyncOutput(stepInst));
        }

        // Names are decoded only after the stored values have been mapped onto the fields.
        FieldVo.decodeFieldNames(retVal);

        return retVal;
    }

    /**
     * Decides whether the output values stored with a step instance are in doubt. A status at or
     * above returnPending means no doubt. Below that, no current fault also means no doubt, and a
     * fault without extra info or without a stack trace means doubt. Otherwise there is doubt only
     * when the stack trace mentions applyServiceCallOutputMap past its first character.
     */
    private static boolean doubtSyncOutput(StepInst stepInst)
    {
        // stepInst is null at definition level

        if(stepInst.getStatusIntern().value >= StepInstStatus.returnPendingEnumValCN)
        {
            // definitely not an internal exception
            return false;
        }

        FaultInfo faultInfo = stepInst.getCurrFaultInfo();
        if(faultInfo == null)
        {
            return false;
        }

        ExtraFaultInfo extraFaultInfo =
            faultInfo.getExtraFaultInfo();

        if(extraFaultInfo == null)
        {
            // no extra info: the output cannot be trusted
            return true;
        }

        String stackTrace = extraFaultInfo.getStackTraceStr();
        if(stackTrace == null)
        {
            // no stack trace: the output cannot be trusted
            return true;
        }

        // indexOf returns -1 when the text is absent, so only a match found past position 0
        // counts.
        return (stackTrace.indexOf("applyServiceCallOutputMap") > 0);
    }

    /**
     * Builds the data fields of a step and, for an instance, fills in stored values and tries to
     * resolve activation and dependency fields that are still pending. As in the service parameter
     * variant, stepId selects definition-level fields and stepInstId supplies stored values.
     */
    public static FieldVo[] getStepInstDataFieldsById(String stepInstId,
                                                      String stepId)
        throws Exception
    {
        FieldVo[] retVal = new FieldVo[0];
        String paramStrFromDb = null;

        StepInst stepInst = null;
        Step step = null;

        if(stepId != null)
        {
            // handling definition level
            BusProcManager bpMgr = BusProcManagerFactory.get();
            step = bpMgr.getStep(stepId);
            if(step != null) // for safety
            {
                retVal = FieldVo.getDataFieldsFromStep(step);
            }
        }
        else if(stepInstId != null)
        {
            // handling instance level
            stepInst = ProcInstManagerFactory.get().getStepInst(stepInstId);
            step = stepInst.getStep();
            retVal = FieldVo.getDataFieldsFromStep(step);
        }

        if(stepInstId != null)
        {
            paramStrFromDb = getStepInstParamsById(stepInstId);
            if(paramStrFromDb != null)
            {
                // mapping values from the DB to Field structures
                retVal =
                    FieldVo.mapValuesToFieldVos(
                        retVal, paramStrFromDb,
                        FieldVo.DATA_FIELD_TYPES);
            }

            // trying to determine which values are unavailable
            for(int i = 0; i < retVal.length; ++ i)
            {
                FieldType type = retVal[i].getType();
                // Only unsatisfied activation or dependency fields with a non-empty path are
                // evaluated; all other fields keep the values mapped from the database.
                if( (type == FieldType.actFieldCN ||
                     type == FieldType.depFieldCN) &&
                     ! retVal[i].isSatisfied() &&    // If the field is marked as satisfied we don't need to evaluate it.
                    (retVal[i].getPath() != null) &&
                    (retVal[i].getPath().length() > 0) )
                {
                    // a pending field for which the path is set -- the
                    // value is unavailable, so we'll try to resolve the path
                    boolean evalFailed = false;

                    StringHolder
                        dPathValH = new StringHolder(),
                        exprValH = new StringHolder();

                    try
                    {
                        // Activation fields are evaluated as activation pending and dependency
                        // fields as dependent pending. The path value, and for dependency fields
                        // the expression value, come back through the two holders.
                        StepInstPending.evaluatePendingField(
                            (type == FieldType.actFieldCN)?
                                PendingKind.activationCN :
                                PendingKind.dependentCN,
                            stepInstId, retVal[i].getPath(), dPathValH,
                            retVal[i].getExpr(), exprValH);
                    }
                    catch(Exception e)
                    {
                        if(s_Log.canLogWarning())
                        {
                            s_Log.warning(
                                Msg.def.get(
                                    51,
                                    (type == FieldType.actFieldCN)?
                                        PendingKind.activationCN.toString() :
                                            PendingKind.dependentCN.toString(),
                                    retVal[i].getName()),
                                e);
                        }

                        evalFailed = true;
                    }

                    // After the warning above, both the value and the required value are set to
                    // message 40, so a failed evaluation is visible in the field rather than left
                    // blank.
                    if(evalFailed)
                    {
                        retVal[i].setValue(msg.get(40));
                        retVal[i].setReqValue(msg.get(40));
                    }
                    else
                    {
                        if(type == FieldType.actFieldCN &&
                           dPathValH.value != null)
                        {
                            retVal[i].setValue(dPathValH.value);
                        }

                        // For a dependency field the required value shows the evaluated expression
                        // when there is one. An expression that evaluated to null shows an empty
                        // string, and a field with no expression at all shows message 36. When the
                        // path value itself comes back null, the field keeps its mapped values
                        // unchanged.
                        if(type == FieldType.depFieldCN &&
                           dPathValH.value != null)
                        {
                            retVal[i].setValue(dPathValH.value);

                            if(exprValH.value != null)
                            {
                                retVal[i].setReqValue(exprValH.value);
                            }
                            else if ((retVal[i].getExpr() != null) &&
                                     ( ! ("".equals(retVal[i].getExpr()))) )
                            {
                                retVal[i].setReqValue("");
                            }
                            else
                            {
                                retVal[i].setReqValue(msg.get(36));
                            }
                        }
                    }
                }
            }
        }

        FieldVo.decodeFieldNames(retVal);

        return retVal;
    }

    /**
     * Loads one step instance row with its stored parameters and step definition into a details
     * object. Returns null when no row matches; the customization hook is called either way.
     */
    public static StepInstDetailsVo getStepInstDetailsVoById(String stepInstId)
        throws Exception
    {
        StepInstDetailsVo retVal = null;
        String params = null;
        String instName = null;

        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        BusProcManager bpMgr = BusProcManagerFactory.get();

        try
        {
            conn = DbUtil.getConnection();
            if (conn != null)
            {
                pStmt = conn.prepareStatement(
                    (isCrmMode)?
                    DbHelper.getStepInstDetailsById_Crm_Q :
                    DbHelper.getStepInstDetailsById_Q);
                pStmt.setObject(1, stepInstId);
                rs = pStmt.executeQuery();
                if(rs.next())
                {
                    SqlDialect sqlDialect =
                        JdbcConnector.getSqlDialect(conn);

                    String objid = DbHelper.getObjid(rs, 1);
                    int status = rs.getInt(2);
                    Date
                        startTime = DbHelper.getTimeStamp(rs, 3),
                        statusChangeTime = DbHelper.getTimeStamp(rs, 4);
                    String
                        worker = rs.getString(5),
                        assignee = rs.getString(6),
                        step2step = DbHelper.getObjid(rs, 7),
                        parent2procInst = DbHelper.getObjid(rs, 8);

                    params = sqlDialect.epiClobGetString(rs, 9);

                    instName =
                        (isCrmMode)? rs.getString(10) : null;

                    retVal = new StepInstDetailsVo(objid, instName, startTime,
                                                   statusChangeTime, status, worker,
                                                   assignee,
                                                   bpMgr.getStepByObjid(step2step),
                                                   parent2procInst, params);
                }
            }

            MonitorDataCustomizationFactory.get().customizeStepInstDetails(retVal);

            return retVal;
        }
        finally
        {
            DbUtil.closeDbResources(conn, pStmt, rs);
        }
    }

    /**
     * Lists the child process instances of one subprocess step instance as grid rows ordered by
     * iteration sequence number. With a null step instance id or no connection, an empty array is
     * still passed to the customization hook.
     */
    public static SubprocessStepInstChildGridVo[]
        getSubprocessStepInstChildGridVos(String subprocessStepInstId,
                                          String subprocessStepDesignId,
                                          String execDomain)
            throws Exception
    {
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        List retVal = new ArrayList(3);
        int index = 0;

        if(subprocessStepInstId != null)
        {
            Connection conn = DbUtil.getConnection();
            if (conn != null)
            {
                try
                {
                    pStmt = conn.prepareStatement(
                        (isCrmMode)?
                        DbHelper.getSubprocessStepInstChildGridsById_Crm_Q :
                        DbHelper.getSubprocessStepInstChildGridsById_Q);
                    pStmt.setObject(1, subprocessStepInstId);
                    rs = pStmt.executeQuery();

                    while(rs.next())
                    {
                        String
                            objid = DbHelper.getObjid(rs, 1),
                            designObjid = DbHelper.getObjid(rs, 2),
                            focusObjId = DbHelper.getObjid(rs, 3),
                            focusPathId = rs.getString(4),
                            iterSeqNum = rs.getString(5),
                            instName =
                                (isCrmMode)? rs.getString(6) : null;

                        // The index records the query order before sorting. Collections.sort is
                        // stable, so rows with equal sequence numbers keep that order.
                        retVal.add(new SubprocessStepInstChildGridVo(
                            subprocessStepInstId, subprocessStepDesignId,
                            objid, instName, execDomain, designObjid,
                            focusObjId, focusPathId, iterSeqNum,
                            index ++));
                    }
                }
                finally
                {
                    DbUtil.closeDbResources(conn, pStmt,  rs);
                }

                // Sorting by iteration number replaces the query order, which survives only as
                // each row's index.
                Collections.sort(retVal, s_SubprocStepInstChildGridVoComparator);
            }
        }

        SubprocessStepInstChildGridVo[] ret =
            new SubprocessStepInstChildGridVo[retVal.size()];
        ret = (SubprocessStepInstChildGridVo[]) retVal.toArray(ret);

        MonitorDataCustomizationFactory.get().customizeSubprocessStepInstChildren(subprocessStepInstId, ret);

        return ret;
    }

    /**
     * Lists the faults recorded under a root process instance. The names of the faulty, triggering
     * and resolver instances are read only in CRM mode.
     */
    public static FaultInfoVo[] getRootProcInstFaults(String rootProcInstObjid)
        throws Exception
    {
        List retVal = new ArrayList(3);

        Connection conn = DbUtil.getConnection();


        PreparedStatement pStmt = null;
        ResultSet rs = null;

        if(conn != null)
        {
            try
            {
                SqlDialect sqlDialect =
                    JdbcConnector.getSqlDialect(conn);

                pStmt = conn.prepareStatement((isCrmMode)?
                    DbHelper.getFaultInfos_Crm_Q :
                    DbHelper.getFaultInfos_Q);
                pStmt.setObject(1, rootProcInstObjid);
                rs = pStmt.executeQuery();

                while(rs.next())
                {
                    String faultObjid = DbHelper.getObjid(rs, 1);

                    int faultCause = rs.getInt(2);

                    String faultCode = rs.getString(3);

                    int faultStatus = rs.getInt(4);

                    Date faultTime = DbHelper.getTimeStamp(rs, 5);
                    String
                        extraInfoStr = sqlDialect.epiClobGetString(rs,6),
                        faultMsg = rs.getString(7),
                        faultRootProcInstId = DbHelper.getObjid(rs, 8),
                        resloverProcInstObjid = DbHelper.getObjid(rs, 9),
                        faultyStepInstObjid = DbHelper.getObjid(rs, 10),
                        triggerStepInstObjid = DbHelper.getObjid(rs, 11);
                    // getInt reports 0 for NULL, so wasNull tells an absent trigger step instance
                    // status apart from a real status value of 0. The absent case is passed on as
                    // null.
                    int triggerStepInstStatusValue = rs.getInt(12);
                    StepInstStatus triggerStepInstStatus = rs.wasNull() ? null
                        : StepInstStatus.valueOf(triggerStepInstStatusValue);
                    String
                        faultyStepInstName =
                            isCrmMode ? DbHelper.getObjid(rs, 13) : null,
                        triggerStepInstName =
                            isCrmMode ? DbHelper.getObjid(rs, 14) : null,
                        resloverProcInstName =
                            isCrmMode ? DbHelper.getObjid(rs, 15) : null;

                    retVal.add(new FaultInfoVo(faultRootProcInstId,
                                               faultObjid, faultCause,
                                               faultCode, faultStatus,
                                               faultTime, faultMsg, extraInfoStr,
                                               resloverProcInstObjid, resloverProcInstName,
                                               triggerStepInstObjid,
                                               triggerStepInstName,
                                               faultyStepInstObjid,
                                               faultyStepInstName,
                                               triggerStepInstStatus));
                }
            }
            finally
            {
                if (rs != null)
                {
                    DbUtil.closeDbResources(conn, pStmt, rs);
                }
            }
        }

        FaultInfoVo[] ret = new FaultInfoVo[retVal.size()];
        ret = (FaultInfoVo[]) retVal.toArray(ret);

        return ret;
    }

    /**
     * Runs the path search below and packages the step instance details with the two lists it
     * fills: the sibling arrays at each level and the nodes on the path.
     */
    public static TreeNodesVo findStepInstTreePathInProcInstById(
        ProcInstTreeNode procInstTopNode,
        String stepInstObjid)
            throws Exception
    {
        List
            o_nodesToInstPath = new ArrayList(8),
            o_objPath = new ArrayList(8);

        StepInstDetailsVo vo = findStepInstPathInProcInst(procInstTopNode,
                                                          stepInstObjid,
                                                          o_nodesToInstPath,
                                                          o_objPath);

        return new TreeNodesVo(vo,
                               o_nodesToInstPath, o_objPath);
    }

    /**
     * Lists the errors recorded for the process instance of the top node as ErrorInfoVo objects.
     * Each one gets fresh empty path lists; this method does not search the tree for the faulty
     * node.
     */
    public static ErrorInfoVo[] findErrorsInProcInst(
        ProcInstTreeNode procInstTopNode)
            throws Exception
    {
        List retVal = new ArrayList(3);

        Connection conn = DbUtil.getConnection();

        PreparedStatement pStmt = null;
        ResultSet rs = null;

        if(conn != null)
        {
            try
            {
                pStmt = conn.prepareStatement(DbHelper.getErrorInfosQ);
                pStmt.setObject(1, procInstTopNode.getObjid());

                rs = pStmt.executeQuery();
                while(rs.next())
                {
                    String faultObjid = DbHelper.getObjid(rs, 1);
                    String
                        errStepInstId = DbHelper.getObjid(rs, 2),
                        errProcInstId = DbHelper.getObjid(rs, 3),
                        errRootProcInstId = DbHelper.getObjid(rs, 4);
                    int faultCause = rs.getInt(5);
                    String
                        faultCode = rs.getString(6),
                        faultMsg = rs.getString(7);

                    int faultStatus = rs.getInt(8);
                    Date faultTime = DbHelper.getTimeStamp(rs, 9);

                    List
                        o_nodesToInstPath = new ArrayList(8),
                        o_objPath = new ArrayList(8);

                    retVal.add(new ErrorInfoVo(
                                           new ErrorDetailsVo(faultObjid,
                                   errStepInstId,
                                   errProcInstId,
                                   errRootProcInstId,
                                                           faultCause,
                                                           faultCode,
                                                           faultMsg,
                                                           faultStatus,
                                                           faultTime),
                                           o_nodesToInstPath,
                                           o_objPath));
                }
            }
            finally
            {
                if (rs != null)
                {
                    DbUtil.closeDbResources(conn, pStmt, rs);
                }
            }
        }


        ErrorInfoVo[] ret = new ErrorInfoVo[retVal.size()];
        ret = (ErrorInfoVo[]) retVal.toArray(ret);

        return ret;
    }

    /**
     * Maps a path remembered from an earlier tree, given as NodePathInfo entries, onto the current
     * tree below the top node, one level at a time. At each level the first matching candidate is
     * kept and its server-side children become the next candidates. The loop stops at the end of
     * the path or at the first entry with no match, so the result may be only a prefix of the full
     * path.
     */
    public static ObjectInfoVo findDefinitionInProcInst(
        ProcInstTreeNode procInstTopNode,
        NodePathInfo[] pathInfo)
            throws Exception
    {
        List
            listOfCandidateNodeArrays = new ArrayList(3),
            newNodePath = new ArrayList(3);

        // the set of candidate nodes
        TreeNode[]
            candidateNodes = new TreeNode[]{procInstTopNode};

        // keeps track of whether a node on the path was found among the
        // current candidates; the search stops as soon as one is missing
        boolean found = true;

        int index = 0;
        // Each matched level appends both the node and the candidate array it was found in, so the
        // two result lists always have the same length.
        while(index < pathInfo.length && found)
        {
            found = false;
            NodePathInfo oldNode = pathInfo[index];

            for(int i = 0; i < candidateNodes.length; ++ i)
            {
                TreeNode candidateNode = candidateNodes[i];
                // A candidate matches when it is an instance node with the same objid, or when the
                // remembered entry has no objid and the node accepts it through
                // matchesDuringPathTraversal.
                if( candidateNode instanceof InstanceTreeNode &&
                    ((InstanceTreeNode) candidateNode).getObjid().equals(oldNode.getObjid())
                  ||
                    oldNode.getObjid() == null &&
                    candidateNode.matchesDuringPathTraversal(oldNode))
                {
                    // the node is found -- ascend
                    newNodePath.add(candidateNode);
                    listOfCandidateNodeArrays.add(candidateNodes);

                    // this is now the new set of candidate nodes
                    candidateNodes = candidateNode.getChildrenInServer();
                    ++ index;
                    found = true;
                    break;
                }
                else if( candidateNode instanceof InstanceTreeNode &&
                         oldNode.getObjid() != null &&
                         ! ((InstanceTreeNode) candidateNode).getObjid().equals(oldNode.getObjid()) &&
                         candidateNode.matchesDuringPathTraversal(oldNode) &&
                         ! candidateNode.getDesignId().equals(oldNode.getDesignId() ) )
                {
                    // The old objid did not match a new objid but a name based match
                    // was found, it is probably a detatched subprocess, but it could also be a case of revision of a proc instances
                    // get the list of objids for the children
                    TreeNode[] procInstChildren = getNodesIfParentOfChildProcinstId((InstanceTreeNode) candidateNode, oldNode.getObjid());
                    // This branch covers an instance node whose objid differs but which matches by
                    // traversal rule and has a different design id. It is accepted when one of its
                    // own children carries the remembered objid. The index is not advanced, so the
                    // same entry is looked up again among those children, where the objid match
                    // succeeds and adds one more level.
                    if( procInstChildren != null )
                    {
                        // the child tree is -- ascend
                        newNodePath.add(candidateNode);
                        listOfCandidateNodeArrays.add(candidateNodes);

                        // this is now the new set of candidate nodes
                        candidateNodes = candidateNode.getChildrenInServer();

                        found = true;
                        break;
                    }
                }
            }
        }

        // now create the new path as the array of TreeNode's
        return new ObjectInfoVo(
               (TreeNode[]) newNodePath.toArray(new TreeNode[newNodePath.size()]),
               listOfCandidateNodeArrays);
    }

    /** Finds the path through the process instance that leads to the
     * step instance with the specified objid. If none could be found,
     * paths that lead as close to that step instance as possible are
     * found instead.
     *
     * @param topNode top process node for the current instance
     * @param objectId objid to search for
     * @param o_nodesToInstPath used to return the arrays of sibling
     * nodes at each level of the path
     * @param o_objPath used to return the instance tree nodes
     * encountered on the path
     *
     * @return the details of the step instance with the specified objid
     *
     */
    private static StepInstDetailsVo findStepInstPathInProcInst(
        ProcInstTreeNode topNode,
        String objectId,
        List o_nodesToInstPath,
        List o_objPath) throws Exception
    {
        // Collects the objids from the step instance up through its parent process instances:
        // ids[0] is the step instance and the last entry is the topmost ancestor.
        List ids = new ArrayList(3);
        ids.add(objectId);
        StepInstDetailsVo stepInstVo = getStepInstDetailsVoById(objectId),
            retVal = stepInstVo;
        ProcInstDetailsVo procInstVo;
        String parentObjId = stepInstVo.getParentObjid();

        // Each step up costs one details query, and the loop ends at the instance whose parent
        // objid is null.
        while(parentObjId != null)
        {
            ids.add(parentObjId);
            procInstVo = getProcInstDetailsVoById(parentObjId);
            parentObjId = procInstVo.getParentObjid();
        }

        // the set of next nodes to examine
        TreeNode[]
            nextNodes = new TreeNode[]{topNode};

        // keeps track of whether a node on path was found
        boolean found = true;

        // Walks down from the top node, matching ids from the end of the list, so the root's id is
        // matched first against the top node itself. Example: ids [s, p, r] match r at the top,
        // then p among r's children, then s among p's children.
        int index = ids.size() - 1;
        while(index >= 0 && found)
        {
            found = false;

            for(int i = 0; i < nextNodes.length; ++ i)
            {
                TreeNode node = nextNodes[i];
                if(node instanceof InstanceTreeNode)
                {
                    InstanceTreeNode instNode = (InstanceTreeNode) node;
                    if(instNode.getObjid().equals(ids.get(index)))
                    {
                        // the node is found -- ascend
                        o_objPath.add(instNode);
                        // o_nodesToInstPath receives the sibling array a node was found in and
                        // o_objPath the node itself, so index k of both lists describes the same
                        // level.
                        o_nodesToInstPath.add(nextNodes);

                        // this is now the new set of nodes to examine
                        nextNodes = node.getChildrenInServer();
                        -- index;
                        found = true;
                        break;
                    }
                    else if ( instNode instanceof SubprocessStepInstTreeNode
                        || instNode instanceof RemoteStepInstTreeNode )
                    {
                        // The objid did not match, but maybe it is a potential match in the case of revision of process instances
                        TreeNode[] procInstChildren  = getNodesIfParentOfChildProcinstId(instNode, ((String)ids.get(index) ) );
                        // For a subprocess or remote step instance whose objid is not the one
                        // sought, the sought process instance may sit directly below it. In that
                        // case the step instance is taken as a path node and its children become
                        // the next level, while index stays unchanged so the same id is matched
                        // there.
                        if( procInstChildren != null )
                        {
                            // the child tree is -- ascend
                            o_objPath.add(instNode);
                            o_nodesToInstPath.add(nextNodes);

                            // this is now the new set of candidate nodes
                            nextNodes = procInstChildren;

                            found = true;
                            break;
                        }
                    }

                }
            }
        }

        // if found == false, then index will point to the object that we
        // could not find; otherwise -1 means the last object was found
        // and it is appended to o_objPath and o_nodesToInstPath

        // return the step instance
        return retVal;
    }

    /**
     * Returns the node's server-side children when one of them is an instance node with the given
     * objid, and null otherwise. Callers use a non-null result both as the test and as the next
     * level to search.
     */
    static TreeNode[] getNodesIfParentOfChildProcinstId(InstanceTreeNode instNode , String childObjId )
        throws Exception
    {
        TreeNode[] retVal = ((TreeNode) instNode).getChildrenInServer();
        for ( int i = 0 ; i < retVal.length ; i++ )
        {
            if ( retVal[i] instanceof InstanceTreeNode
                && ((InstanceTreeNode) retVal[i]).getObjid().equals( childObjId ) )
            {
                return retVal;
            }
        }
        return null;
    }

    /** Queries for instances' child process instances.
     *
     * @param queryText query to run
     * @param queryParam parameter to bind to the query, always the
     * objid of the parent
     * @param stubStepObjid objid of the step used as the containing step
     * of a created ChildProcInstTreeNode when the row does not name a
     * containing SubprocessStep
     * @param useSubprocStepInstChildVos whether to create a
     * SubprocessStepInstChildTreeNode (when <code>true</code>) or a
     * ChildProcInstTreeNode (when <code>false</code>)
     * @param subprocStepInstId2IntegerMap when not using
     * subprocess step instance child vos, maps SubprocessStepInst
     * objids to the integer count of child procInsts created by that
     * subprocess step instance
     *
     * @return list of SubprocessStepInstChildTreeNode's when
     * <code>useSubprocStepInstChildVos</code> is <code>true</code>,
     * otherwise ChildProcInstTreeNode's for the children that are not
     * created by an iteration. Note that this list does not contain
     * any StepInstTreeNode's
     *
     * @throws Exception on error
     *
     */
    private static List getInstanceChildrenByIdIntern(
        String queryText,
        String queryParam,
        String stubStepObjid,
        boolean useSubprocStepInstChildVos,
        Map subprocStepInstId2IntegerMap) throws Exception
    {
        List retVal = new ArrayList(32);

        BusProcManager bpMgr = BusProcManagerFactory.get();

        Connection conn = DbUtil.getConnection();

        if(conn != null)
        {
            PreparedStatement pStmt = null;
            ResultSet rs = null;

            try
            {
                pStmt = conn.prepareStatement(queryText);
                pStmt.setObject(1, queryParam);

                rs = pStmt.executeQuery();

                while(rs.next())
                {
                    String procInstObjid = DbHelper.getObjid(rs, 1);
                    // Each row holds the child objid, status, definition objid, optional
                    // containing subprocess step, iteration controller step instance, iteration
                    // number, start time, execution domain and, in CRM mode, the instance name.
                    ProcInstStatus procInstStatus =
                        ProcInstStatus.valueOf(rs.getInt(2));

                    String busProcObjid = DbHelper.getObjid(rs, 3);
                    BusinessProcess busProc = bpMgr.getBusProcByObjid(busProcObjid);

                    String containingSubprocStepObjid = DbHelper.getObjid(rs, 4);
                    SubprocessStep containingSubprocStep = null;
                    if(containingSubprocStepObjid != null)
                    {
                        containingSubprocStep = (SubprocessStep)
                            bpMgr.getStepByObjid(containingSubprocStepObjid);
                    }

                    String
                        iterCtl2StepInst = DbHelper.getObjid(rs, 5),
                        iterSeqNum = rs.getString(6);
                    Date startTime = DbHelper.getTimeStamp(rs, 7);
                    // A missing start time becomes 0, which the instance comparator treats as not
                    // started and sorts last.
                    long startTimeMillis =
                        (startTime == null)? 0 : startTime.getTime();
                    String
                        childExecDomain = rs.getString(8),
                        instName =
                            (isCrmMode)? rs.getString(9) : null;

                    // In count mode an iterated child is not returned as a node; instead the count
                    // of its controlling step instance goes up. Example: three rows naming step
                    // instance X give X→3, which getProcInstChildrenById later copies into X's
                    // node.
                    if( (!useSubprocStepInstChildVos) && (iterCtl2StepInst != null) )
                    {
                        // not a tree node, just count; we've excluded the case
                        // when creating procInstTreeNode is a must
                        Integer count = (Integer) subprocStepInstId2IntegerMap.get(iterCtl2StepInst);
                        if( count == null )
                        {
                            subprocStepInstId2IntegerMap.put(
                                iterCtl2StepInst,
                                jdkHelper.makeInteger(1));
                        }
                        else
                        {
                            subprocStepInstId2IntegerMap.put(
                                iterCtl2StepInst,
                                jdkHelper.makeInteger(count.intValue() + 1));
                        }
                    }
                    else if(useSubprocStepInstChildVos)
                    {
                        // creating SubprocessStepInstChildTreeNode
                        retVal.add(new SubprocessStepInstChildTreeNode(
                            busProc, containingSubprocStep, procInstObjid,
                            instName, queryParam, iterCtl2StepInst,
                            iterSeqNum, procInstStatus, startTimeMillis,
                            childExecDomain));
                    }
                    else
                    {
                        // creating ChildProcInstTreeNode
                        if(containingSubprocStep != null)
                        {
                            retVal.add(new ChildProcInstTreeNode(busProc, containingSubprocStep,
                                                                 procInstObjid,
                                                                 instName, queryParam,
                                                                 procInstStatus,
                                                                 startTimeMillis,
                                                                 childExecDomain));
                        }
                        else
                        {
                            // Without a containing subprocess step, the node is tied to
                            // stubStepObjid, which is null for the process instance listing.
                            retVal.add(new ChildProcInstTreeNode(busProc, stubStepObjid,
                                                                 procInstObjid, instName,
                                                                 queryParam,
                                                                 procInstStatus,
                                                                 startTimeMillis,
                                                                 childExecDomain));
                        }
                    }
                }
            }
            finally
            {
                DbUtil.closeDbResources(conn, pStmt, rs);
            }
        }

        return retVal;
    }

    /** Generates TreeNodes for a definition context: one node for every
     * step of the business process that is not pruned.
     *
     * @param busProcObjid objid of the business process at the top
     * definition level of the generated tree
     * @param stepObjidsToPrune objids of Step's that can be
     * left out of the definition tree
     *
     * @return list of TreeNode's currently generated for a definition
     * context, sorted by rank
     *
     * @throws Exception on error
     *
     */
    private static List getDesignChildrenByIdIntern(String busProcObjid,
                                                    Set stepObjidsToPrune,
                                                    String execDomain)
            throws Exception
    {
        // The node class follows the step: unbound subprocess step, iterative subprocess step,
        // non-iterative bound subprocess step, remote process step, or any other step.
        Step[] steps = getSteps(busProcObjid);
        ArrayList retval = new ArrayList(steps.length/2);
        for(int i = 0; i < steps.length; ++ i)
        {
            Step step = steps[i];
            if(! stepObjidsToPrune.contains(step.getObjid()))
            {
                // step needs further processing
                if(step instanceof SubprocessStep)
                {
                    SubprocessStep subStep = (SubprocessStep) step;
                    BusinessProcess proxiedProcess =
                        subStep.getProxiedProcess(null);
                    // A null proxied process yields an UnboundProcessTreeNode. An iterative
                    // subprocess step keeps its own step node, while a non-iterative one is shown
                    // as the proxied process attached to the step.
                    if (proxiedProcess == null)
                    {
                        retval.add(new UnboundProcessTreeNode(subStep, execDomain));
                    }
                    else if(step.getIterType() != IterationType.noneCN)
                    {
                        retval.add(
                            new SubprocessStepTreeNode(
                                subStep, proxiedProcess, execDomain));
                    }
                    else
                    {
                        retval.add(
                            new ProcessTreeNode(proxiedProcess, subStep, execDomain));
                    }
                }
                else if(step.getType() == StepType.remoteProcessCN)
                {
                    retval.add(new RemoteStepTreeNode(step, execDomain));
                }
                else
                {
                    retval.add(new StepTreeNode(step, execDomain));
                }
            }
        }

        // Definition nodes are sorted by rank, with subprocess steps that carry a specific catcher
        // type placed after the rest.
        Collections.sort(retval, s_TreeNodeComparator);

        return retval;
    }

    /** Returns the list of SubprocessStepInstChildTreeNode
     * objects corresponding to a single SubprocessStepInst.
     *
     * @param subprocessStepInstObjid objid of the
     * SubprocessStepInst
     *
     * @return array of SubprocessStepInstChildTreeNode
     * objects for the child process instances of the specified
     * SubprocessStepInst
     *
     * @throws Exception if queries return an exception
     *
     */
    public static TreeNode[] getSubprocessStepInstChildrenById(
        String subprocessStepInstObjid,
        String execDomain)
            throws Exception
    {
        // Passing true makes every child a SubprocessStepInstChildTreeNode, so the count map
        // argument is never written.
        List retVal =
            getInstanceChildrenByIdIntern(
                (isCrmMode)?
                DbHelper.getSubprocessStepInstNodesById_Crm_Q :
                DbHelper.getSubprocessStepInstNodesById_Q,
                subprocessStepInstObjid, null, true,
                BlackHoleMap.singletonCN);

        // Iterated children are ordered by their iteration number, numerically when both numbers
        // parse.
        Collections.sort(retVal, s_SubprocStepInstChildTreeNodeComparator);

        TreeNode[] ret = new TreeNode[retVal.size()];
        ret = (TreeNode[]) retVal.toArray(ret);

        MonitorDataCustomizationFactory.get().customizeSubprocessStepInstChildren(subprocessStepInstObjid, ret);

        return ret;
    }

    /** Returns the remote process instance belonging to the specified
     * stub step instance.
     *
     * @param stubStepInstObjid objid of the StubStepInst to find the
     * remote process instance for
     *
     * @return the remote process instance node if it exists, or null
     *         otherwise
     */
    public static ChildProcInstTreeNode getRemoteProcInstForStubStepInstId(
        String stubStepInstObjid, String stubStepObjid)
            throws Exception
    {
        // Passes false with the stub step objid, so a row without a containing subprocess step
        // becomes a ChildProcInstTreeNode tied to the stub step. Iteration counts, if any row had
        // an iteration controller, go to a map that is not read afterwards.
        List listOfAtMostOne =
            getInstanceChildrenByIdIntern(
                (isCrmMode)?
                DbHelper.getRemoteProcInstForStubStepInstId_Crm_Q :
                DbHelper.getRemoteProcInstForStubStepInstId_Q,
                stubStepInstObjid, stubStepObjid, false,
                BlackHoleMap.singletonCN);

        ChildProcInstTreeNode retval = null;

        // At most one remote process instance is expected per stub step instance. The assertion
        // runs only with assertions enabled; otherwise only the first row is used.
        assert listOfAtMostOne.size() <= 1 :
            msg.get(3, stubStepObjid);

        if(listOfAtMostOne.size() > 0)
        {
            retval = (ChildProcInstTreeNode) listOfAtMostOne.get(0);
            MonitorDataCustomizationFactory.get().customizeProcInst(retval);
        }

        return retval;
    }

    /**
     * Returns definition-only children: nothing is pruned, so every step of the process becomes a
     * node.
     */
    public static TreeNode[] getBusProcChildrenById(String busProcObjid, String execDomain)
            throws Exception
    {
        List retval = getDesignChildrenByIdIntern(
            busProcObjid, Collections.EMPTY_SET, execDomain);

        TreeNode[] ret = new TreeNode[retval.size()];
        ret = (TreeNode[]) retval.toArray(ret);

        return ret;
    }

    /**
     * Builds one level of the instance tree below a process instance in four passes: child process
     * instances (iterated ones only counted), step instances, iteration counts copied to their
     * subprocess step instance nodes, and finally definition nodes for steps of busProcObjid that
     * have no instance node at this level.
     */
    public static TreeNode[] getProcInstChildrenById(
        String procInstObjid, String busProcObjid, String execDomain) throws Exception
    {
        BusProcManager bpMgr = BusProcManagerFactory.get();

        // The first query fills this map with iteration counts keyed by the controlling subprocess
        // step instance objid.
        Map subprocStepInstId2IntegerMap = new HashMap();

        List retVal =
            getInstanceChildrenByIdIntern(
                (isCrmMode)?
                DbHelper.getProcInstNodesById_Crm_Q :
                DbHelper.getProcInstNodesById_Q,
                procInstObjid, null, false,
                subprocStepInstId2IntegerMap);


        Connection conn = DbUtil.getConnection();

        if(conn != null)
        {
            PreparedStatement pStmt = null;
            ResultSet rs = null;

            try
            {
                pStmt = conn.prepareStatement(
                    (isCrmMode)?
                    DbHelper.getStepInstNodesById_Crm_Q :
                    DbHelper.getStepInstNodesById_Q);
                pStmt.setObject(1, procInstObjid);

                rs = pStmt.executeQuery();

                MonitorDataCustomization dataCustomization = MonitorDataCustomizationFactory.get();

                while(rs.next())
                {
                    String
                        stepInstObjid = DbHelper.getObjid(rs, 1);
                    int stepInstStatus = rs.getInt(2);
                    int stepInstKind  = rs.getInt(3);
                    String stepObjid = DbHelper.getObjid(rs, 4);
                    Step step = bpMgr.getStepByObjid(stepObjid);
                    Date startTime = DbHelper.getTimeStamp(rs, 5);
                    long startTimeMillis =
                        (startTime == null)? 0 : startTime.getTime();
                    int allowCreate = rs.getInt(6);
                    String
                        childExecDomain = rs.getString(7),
                        instName =
                            (isCrmMode)? rs.getString(8) : null;

                    // kind 0: not a subprocess step instance
                    if(stepInstKind == 0)
                    {
                        // Remote process steps get their own node type. Other plain step instances
                        // are leaves unless the customization reports triggered root process
                        // instances for them, which makes them expandable.
                        if (step.getType() == StepType.remoteProcessCN) {
                            retVal.add(new RemoteStepInstTreeNode(step,
                                                              stepInstObjid,
                                                              instName,
                                                              procInstObjid,
                                                              stepInstStatus,
                                                              startTimeMillis,
                                                              childExecDomain));
                        }
                        else {
                            StepInstTreeNode stepInstNode = new StepInstTreeNode(step,
                                                                   stepInstObjid,
                                                                   instName,
                                                                   procInstObjid,
                                                                   stepInstStatus,
                                                                   startTimeMillis,
                                                                   childExecDomain);
                            stepInstNode.setLeaf(! dataCustomization.hasTriggeredRootProcInsts(stepInstNode));
                            retVal.add(stepInstNode);
                        }
                    }
                    else
                    {
                        // Any non-zero kind is treated as a subprocess step instance, so the step
                        // is cast to SubprocessStep; allowCreate is passed through to the node.
                        retVal.add(new SubprocessStepInstTreeNode(
                            (SubprocessStep) step, stepInstObjid, instName,
                            procInstObjid, stepInstStatus,
                            startTimeMillis, allowCreate,
                            childExecDomain));
                    }
                }

                // Child process instances and step instances are sorted together by catcher type,
                // start time and rank.
                Collections.sort(retVal, s_InstanceTreeNodeComparator);
            }
            finally
            {
                DbUtil.closeDbResources(conn, pStmt, rs);
            }

            if(!subprocStepInstId2IntegerMap.isEmpty())
            {
                // putting the iteration counts into the
                // SubprocessStepInstTreeNode objects they belong to
                for(int i = 0; i < retVal.size(); ++ i)
                {
                    InstanceTreeNode node = (InstanceTreeNode) retVal.get(i);
                    if(node instanceof SubprocessStepInstTreeNode)
                    {
                        SubprocessStepInstTreeNode ssiTreeNode =
                            (SubprocessStepInstTreeNode) node;

                        // Only subprocess step instances that controlled at least one iterated
                        // child have an entry; all other nodes are left unchanged.
                        Object o =
                            subprocStepInstId2IntegerMap.get(ssiTreeNode.getObjid());

                        Integer count = (o == null)? null : (Integer) o;
                        if(count != null)
                        {
                            // we have data
                            ssiTreeNode.setIterationCount(count);
                        }
                    }
                }
            }
        }


        TreeNode[] ret = new TreeNode[retVal.size()];
        ret = (TreeNode[]) retVal.toArray(ret);

        // The customization sees only instance nodes. Definition nodes are added afterwards and
        // are not passed through it.
        MonitorDataCustomizationFactory.get().customizeProcInstChildren(procInstObjid, ret);

        // Collects the containing step of every instance node so that those steps are pruned from
        // the definition nodes added next. Steps without any instance at this level still appear
        // as definition nodes.
        Set knownStepObjids = new HashSet(retVal.size());
        for(int i = 0; i < retVal.size(); ++ i)
        {
            TreeNode node = (TreeNode) retVal.get(i);
            knownStepObjids.add(node.getContainingStepObjid());
        }

        List designNodes =
            getDesignChildrenByIdIntern(busProcObjid, knownStepObjids, execDomain);

        if(! designNodes.isEmpty())
        {
            // Definition nodes are appended after the sorted instance nodes and keep their own
            // rank order.
            retVal =
                new ArrayList(Arrays.asList(ret));
            retVal.addAll(designNodes);

            ret = new TreeNode[retVal.size()];
            ret = (TreeNode[]) retVal.toArray(ret);
        }

        return ret;
    }

    private static Step[] getSteps(String parentDesignId)
    {
        return BusProcManagerFactory.get().getBusProcByObjid(parentDesignId).getSteps();
    }

    /**
     * Runs a one-parameter query for a root process instance row and builds its top tree node with
     * rank -1 and the errors found for it. Returns null when no row matches. The error lookup
     * opens a second connection while this one is still open.
     */
    private static ProcInstTreeNode getRootProcInstIntern(
        String sqlQuery, String bindVariableVal)
            throws Exception
    {
        ProcInstTreeNode retVal = null;

        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try
        {
            conn = DbUtil.getConnection();
            if (conn != null)
            {
                pStmt = conn.prepareStatement(sqlQuery);
                pStmt.setObject(1, bindVariableVal);

                rs = pStmt.executeQuery();

                if (rs.next())
                {
                    String objid = DbHelper.getObjid(rs, 1);
                    RootProcInstStatus rootStatus =
                        RootProcInstStatus.valueOf(rs.getInt(2));
                    ProcInstStatus status =
                        ProcInstStatus.valueOf(rs.getInt(3));
                    String busProcObjid = DbHelper.getObjid(rs, 4);

                    BusinessProcess busProc = BusProcManagerFactory.get().
                        getBusProcByObjid(busProcObjid);

                    String execDomain = rs.getString(5);
                    String callingExecDomain = rs.getString(6);
                    String callingRemoteStepInstObjid = rs.getString(7);
                    String instName =
                        (isCrmMode)? rs.getString(8) : null;

                    retVal = new ProcInstTreeNode(busProc, objid, instName, null,
                                                  rootStatus, status, -1,
                                                  execDomain, callingExecDomain,
                                                  callingRemoteStepInstObjid, null);
                    // The error list is stored on the root node, so later callers such as
                    // getSvgDiagramByProcDesignId read it from the node instead of querying again.
                    retVal.setErrInfoVos(findErrorsInProcInst(retVal));

                }
            }

            return retVal;
        }
        finally
        {
            DbUtil.closeDbResources(conn, pStmt, rs);
        }
    }

    /**
     * Unlike getRootProcInstIntern, a missing instance is an error here and is reported with
     * message 8. The node then goes through the customization hook and has its references added.
     */
    public static ProcInstTreeNode getTopInstanceNodeById(String procInstId)
        throws Exception
    {
        ProcInstTreeNode ret =
            getRootProcInstIntern((isCrmMode)?
                                  DbHelper.getTopProcInstNodeById_Crm_Q :
                                  DbHelper.getTopProcInstNodeByIdQ,
                                  procInstId);

        if (ret == null)
        {
            throw new MonitorOperationFailedException(msg.get(8, procInstId));
        }

        MonitorDataCustomization dataCustomization = MonitorDataCustomizationFactory.get();

        dataCustomization.customizeProcInst(ret);
        // References are added after customization, in that order.
        dataCustomization.addReferencesToRootProcInst(ret);

        return ret;
    }

    /** Gets the root process instance directly by the step instance ID.
     * This is done as an alternative to going from step instance to its
     * parent to its parent, etc.
     *
     * @param stepInstObjid objid of the step instance to search the
     * root process instance for
     *
     * @return top node of the root process instance that was found
     *
     * @throws Exception if no root proc inst found
     *
     */
    public static ProcInstTreeNode getRootProcInstByStepInstObjid(
        String stepInstObjid)
        throws Exception
    {
        // Same lookup as getTopInstanceNodeById but keyed by a step instance, with message 9 when
        // nothing is found.
        ProcInstTreeNode ret =
            getRootProcInstIntern((isCrmMode)?
                                  DbHelper.getTopProcInstNodeByStepInstObjid_Crm_Q :
                                  DbHelper.getTopProcInstNodeByStepInstObjid_Q,
                                  stepInstObjid);

        if (ret == null)
        {
            throw new MonitorOperationFailedException(
                msg.get(9, stepInstObjid));
        }

        MonitorDataCustomization dataCustomization = MonitorDataCustomizationFactory.get();

        dataCustomization.customizeProcInst(ret);
        dataCustomization.addReferencesToRootProcInst(ret);

        return ret;
    }

    /**
     * Builds a definition node for the process called by a stub step, looked up by base name and
     * version; the stub step is kept as the node's step.
     */
    public static ProcessTreeNode getRemoteProcess(String busProcBaseName,
                                                   String busProcVersion,
                                                   String stubStepObjid)
        throws Exception
    {
        BusProcManager bpMgr = BusProcManagerFactory.get();

        BusinessProcess busProc =
            bpMgr.getBusProcByVersion(busProcBaseName, busProcVersion, null);

        Step step = bpMgr.getStepByObjid(stubStepObjid);
        return new ProcessTreeNode(busProc, step);
    }

    /**
     * Returns the variables of a context instance as rendered by MapUtil.toString, or null when no
     * context instance has that key.
     */
    public static String getVarByContextInstId(String contextInstId) throws Exception
    {
        ContextInst instance = (ContextInst)DataManagerFactory.get().queryByPrimaryKey(ContextInst.class, contextInstId);

        return (instance != null)? MapUtil.toString(instance.getVar(), true): null;
    }

    /**
     * Returns the CDO of a context instance as text, or null when it does not exist.
     */
    public static String getCdoByContextInstId(String contextInstId) throws Exception
    {
        ContextInst instance = (ContextInst)DataManagerFactory.get().queryByPrimaryKey(ContextInst.class, contextInstId);

        return (instance != null)? instance.getCdo().toString(): null;
    }

    /**
     * The four root operations below differ only in the ProcMgrImpl call. Each one derives
     * background or local background execution from the execution domain name.
     */
    public static void resumeProcInstById(String procInstId, String executionDomain) throws Exception
    {
        ProcMgrImpl.resumeRootProcInst(procInstId, getExecutionMode(executionDomain));
    }

    public static void suspendProcInstById(String procInstId, String executionDomain) throws Exception
    {
        ProcMgrImpl.suspendRootProcInst(procInstId, new RootSuspendInput(), getExecutionMode(executionDomain));
    }

    public static void cancelProcInstById(String procInstId, String executionDomain) throws Exception
    {
        ProcMgrImpl.cancelRootProcInst(procInstId, new RootCancelInput(), getExecutionMode(executionDomain));
    }

    public static void closeProcInstById(String procInstId, String executionDomain) throws Exception
    {
        ProcMgrImpl.closeRootProcInst(procInstId, new RootCloseInput(), getExecutionMode(executionDomain));
    }

    public static AlarmInstGridVo[] getAlarmInstVOsByStepInstId(String stepInstId)
        throws Exception
    {
        // feature not functional yet
        return null;
    }

    /**
     * Lists the dependencies that involve a step instance. The same step instance id fills both
     * query parameters, and both status columns are turned into StepInstStatus values.
     */
    public static DependencyGridVo[] getDependencyGridByStepInstId(String stepInstId)
            throws Exception
    {
        List retVal = new ArrayList(3);

        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try
        {
            conn = DbUtil.getConnection();
            if (conn != null)
            {
                pStmt = conn.prepareStatement(
                    (isCrmMode)?
                    DbHelper.getDependencyGrid_Crm_Q :
                    DbHelper.getDependencyGrid_Q);
                pStmt.setObject(1, stepInstId);
                pStmt.setObject(2, stepInstId);

                rs = pStmt.executeQuery();

                while(rs.next())
                {
                    String objid = DbHelper.getObjid(rs, 1);
                    boolean isReady = rs.getBoolean(2);
                    StepInstStatus
                        prereqStepStatus =
                            StepInstStatus.valueOf(rs.getInt(3)),
                        depStepStatus =
                            StepInstStatus.valueOf(rs.getInt(4));
                    String
                        stepInstObjid = DbHelper.getObjid(rs, 5),
                        rootProcInstObjid = DbHelper.getObjid(rs, 6),
                        stepName = rs.getString(7);
                    int depVoType = rs.getInt(8);
                    String stepInstName =
                        (isCrmMode)? rs.getString(9) : null;

                    retVal.add(new DependencyGridVo(
                        objid, stepInstObjid, stepInstName, stepName,
                        rootProcInstObjid, depStepStatus,
                        prereqStepStatus, isReady, depVoType));
                }
            }

            DependencyGridVo[] ret = new DependencyGridVo[retVal.size()];
            ret = (DependencyGridVo[]) retVal.toArray(ret);

            return ret;
        }
        finally
        {
            DbUtil.closeDbResources(conn, pStmt, rs);
        }
    }

    /**
     * Gathers the stored diagram of a process definition together with the nodes at that level:
     * the instance children when a process instance is given, and the definition children
     * otherwise.
     */
    public static SvgDetailsVo getSvgDiagramDetailsById(String procInstObjid,
                String busProcObjid, String containingStepDesignId,
                ErrorInfoVo[] errInfoVos, String execDomain)
        throws Exception
    {
        TreeNode[] nodes = TreeNode.EMPTY_TREE_NODE_ARRAY;

        if(procInstObjid != null)
        {
            nodes =
                getProcInstChildrenById(procInstObjid, busProcObjid, execDomain);
        }
        else
        {
            nodes = getBusProcChildrenById(busProcObjid, execDomain);
        }

        BusProcManager busProcMgr = BusProcManagerFactory.get();

        String svgStr = busProcMgr.getBusProcByObjid(busProcObjid).getSvgDiagram();

        return new SvgDetailsVo(procInstObjid, busProcObjid, containingStepDesignId, execDomain,
                                svgStr, nodes);
    }

    /**
     * Returns true when the node is an instance node whose objid equals the faulty step instance
     * id of any listed error. An empty error array gives false.
     */
    private static boolean isFaultyStepInst(TreeNode node,
                                            ErrorInfoVo[] errInfoVos)
    {
        for(int i = 0; i < errInfoVos.length; ++ i)
        {
            if(node instanceof InstanceTreeNode &&
               ((InstanceTreeNode) node).getObjid().
               equals(
                   errInfoVos[i].getErrInfo().getErrStepInstId()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Lets the configured authenticator fill the result first, then fills in any user name or
     * password it left null from the input, with surrounding white space trimmed. A null input
     * value stays null.
     */
    public static void authenticateMonitorUser(MonitorAuthData input, MonitorAuthResult result)
    {
        MonitorAuthenticator MonitorAuth = MonitorAuthenticatorFactory.get();
        MonitorAuth.authenticate(input, result);

        if (result.getUserName() == null)
        {
            String user = input.getUserName();
            if (user != null && user.length() > 0)
                user = user.trim();
            result.setUserName(user);
        }

        if (result.getUserPassword() == null)
        {
            String pw = input.getUserPassword();
            if (pw != null && pw.length() > 0)
                pw = pw.trim();
            result.setUserPassword(pw);
        }
    }

    /**
     * Loads the top node first so that its error list is available, then the instance children of
     * procInstId at the definition's level, and lets SvgUtil mark their states on the stored
     * diagram. A missing process instance throws from getTopInstanceNodeById.
     */
    public static String getSvgDiagramByProcDesignId(String busProcObjid, String procInstId)
            throws Exception
    {
        ProcInstTreeNode topInstNode = getTopInstanceNodeById(procInstId);
        TreeNode[] nodes = getProcInstChildrenById(procInstId, busProcObjid, null);

        ErrorInfoVo[] errInfoVos = topInstNode.getErrInfoVos();
        BusProcManager busProcMgr = BusProcManagerFactory.get();
        String defXmlSvg = busProcMgr.getBusProcByObjid(busProcObjid).getSvgDiagram();

        // marks the instance states in the design diagram
        String svgStr = SvgUtil.processSvgDiagram(defXmlSvg, nodes, errInfoVos);

        return svgStr;
    }

    public static List getProcInstGridFilters(String userName) throws Exception
    {
        return getTableFilters(userName, DbHelper.rootProcInstGridViewCN);
    }

    public static List getFaultyProcInstGridFilters(String userName) throws Exception
    {
        return getTableFilters(userName, DbHelper.faultyRootProcInstGridViewCN);
    }

    public static List getStepInstRecoveryGridFilters(String userName) throws Exception
    {
        return getTableFilters(userName, DbHelper.stepInstRecoveryGridViewCN);
    }


    /**
     * Returns a three-element list in fixed order: the user's private filters, the user's shared
     * filters, and the shared filters the user may run. The runnable ones are loaded as shared
     * filters under this user's name.
     */
    private static List getTableFilters(String userName, String table) throws Exception
    {
        List retVal = new ArrayList(3);
        String[]
            privateFilterNames = SqlFilterMgr.getUserDefinedPrivateFilters(userName, table),
            sharedFilterNames = SqlFilterMgr.getUserDefinedSharedFilters(userName, table),
            runnableFilterNames = SqlFilterMgr.getUserRunnableSharedFilters(table);

        MonitorSqlFilter[]
            privateFilters = new MonitorSqlFilter[privateFilterNames.length],
            sharedFilters  = new MonitorSqlFilter[sharedFilterNames.length],
            runnableFilters= new MonitorSqlFilter[runnableFilterNames.length];

        for (int i = 0; i < privateFilterNames.length; i++)
            privateFilters[i] = (MonitorSqlFilter)SqlFilterMgr.loadFilterFromDb(userName,
                                                                                privateFilterNames[i],
                                                                                false,
                                                                                table);
        for (int i = 0; i < sharedFilterNames.length; i++)
            sharedFilters[i] = (MonitorSqlFilter)SqlFilterMgr.loadFilterFromDb(userName,
                                                                               sharedFilterNames[i],
                                                                               true,
                                                                               table);
        for (int i = 0; i < runnableFilterNames.length; i++)
            runnableFilters[i] = (MonitorSqlFilter)SqlFilterMgr.loadFilterFromDb(userName,
                                                                               runnableFilterNames[i],
                                                                               true,
                                                                               table);

        retVal.add(privateFilters);
        retVal.add(sharedFilters);
        retVal.add(runnableFilters);

        return retVal;
    }

    public static SqlFilterTableColumn[] getFilterTableCols(MonitorSqlFilter filter) throws Exception
    {
        return filter.getTableCols();
    }

    public static MonitorSqlFilter loadFilterFromDb(String userName, String filterName, boolean isShared, String tableName) throws Exception
    {
        return (MonitorSqlFilter) SqlFilterMgr.loadFilterFromDb(userName, filterName, isShared, tableName);
    }

    public static boolean removeFilterFromDb(MonitorSqlFilter filter) throws Exception
    {
        return filter.deleteFilter();
    }

    public static boolean saveFilterToDb(MonitorSqlFilter filter) throws Exception
    {
        return filter.saveToDb();
    }

    /**
     * With a filter object, its own creator, name and shared flag are checked and the separate
     * name arguments are ignored.
     */
    public static boolean filterExistsInDb(String userName, MonitorSqlFilter filter, String filterName, boolean isShared, String tableName) throws Exception
    {
        if (filter != null)
            return SqlFilterMgr.filterExists(filter.getCreator(), filter.getName(), filter.isShared());
        else
            return SqlFilterMgr.filterExists(userName, filterName, isShared);
    }

    public static MonitorPrefSection loadUserPrefsFromDb(String userName) throws Exception
    {
        return MonitorPrefSection.loadFromDb(userName);
    }

    public static boolean saveUserPrefsToDB(MonitorPrefSection prefs) throws Exception
    {
        return prefs.saveToDb();
    }

    /**
     * Collects grid and query limits, CRM mode, version, execution domain prefixes, host and
     * database details, and the triggered-browsing setting into one object.
     */
    public static ServerInfoVo getServerInfo() throws Exception
    {
        ServerInfoVo retVal = new ServerInfoVo();
        retVal.setMaxGridSize(DbHelper.maxGridSize);
        retVal.setCrmMode(isCrmMode);
        retVal.setMaxQuerySize(DbHelper.maxQuerySize);
        retVal.setVersion(MonitorVersion.getVersion());
        retVal.setExecDomains(ExecutionDomainFactory.get().getPrefixes());
        setServerInformation(retVal);
        retVal.setBrowseTriggeredRootProcInsts(MonitorDataCustomizationFactory.get().getBrowseTriggeredRootProcInsts());

        return retVal;
    }

    public static ForecastItemVo[] getProcInstForecastVosById(String procInstId, ForecastItemVo[] overrideItems)
    {
        return Forecaster.forecast(procInstId, overrideItems);
    }

    public static String exportProcInstForecastToXml(String procInstId)
    {
        return Forecaster.forecastToMSProj(procInstId);
    }

    /* Executes the given command and returns it, carrying its results.
     */
    public static ServletExecutor runCommand(ServletExecutor command)
    {
        command.execute();
        return command;
    }

    /**
     * Same pattern as getProcInstGridVos, but for step instances eligible for recovery. Every row
     * starts unmarked, and markRecoveryStepInstsGridVos then flags those listed in the redo table.
     */
    public static RecoveryStepInstGridVo[] getRecoveryStepInstGridVos(
        MonitorSqlFilter filter) throws Exception
    {
        List stepInstList = new ArrayList(3);
        RecoveryStepInstGridVo[] retVal = new RecoveryStepInstGridVo[0];
        ResultSet rs = null;

        if (filter == null)
            filter = Filters.getNoFilterForRecoveryStepInstGrid();

        try
        {
            // As in getProcInstGridVos, the filter owns the statement and connection, which are
            // closed through the result set.
            rs = filter.execute(false);

            if (rs != null)
            {
                while(rs.next())
                {
                    String
                        procInstObjid = DbHelper.getObjid(rs, 1),
                        processName = rs.getString(2),
                        stepInstObjid = DbHelper.getObjid(rs, 3),
                        stepName = rs.getString(4);
                    int
                        stepType = rs.getInt(5),
                        stepInstStatus = rs.getInt(6);
                    Date startTime = DbHelper.getTimeStamp(rs, 7);
                    int
                        procInstStatus = rs.getInt(8),
                        rootStatus = rs.getInt(9);
                    Date activationTime = DbHelper.getTimeStamp(rs, 10);
                    // Columns 13 and 14 are not read. CRM mode adds the process and step instance
                    // names in columns 15 and 16.
                    String
                        processVersion = rs.getString(11),
                        execDomain = rs.getString(12),
                        procInstName =
                            (isCrmMode)? rs.getString(15) : null,
                        stepInstName =
                            (isCrmMode)? rs.getString(16) : null;

                    stepInstList.add(
                        new RecoveryStepInstGridVo(procInstObjid, procInstName,
                                                   processName,
                                                   processVersion, activationTime,
                                                   rootStatus, procInstStatus,
                                                   execDomain, stepInstStatus,
                                                   startTime, stepInstObjid,
                                                   stepInstName,
                                                   stepName,
                                                   stepType, false));
                }
            }

            retVal = (RecoveryStepInstGridVo[]) stepInstList.toArray(
                new RecoveryStepInstGridVo[stepInstList.size()]);
            // Marks are applied to the array in place, and the same array is returned.
            markRecoveryStepInstsGridVos(retVal);

            return retVal;
        }
        catch (SQLException e)
        {
            throw e;
        }
        finally
        {
            if (rs != null)
            {
                DbUtil.closeDbResources(rs.getStatement().getConnection(),
                                        rs.getStatement(), rs);
            }
        }
    }

    /**
     * Records a step instance in the redo table under a fresh objid, so later recovery grid loads
     * show it marked for rerun. When table name replacement is on, the alternate insert form also
     * binds the partition value of a new row, converted to java.sql.Date, as parameter 3.
     */
    public static void markStepInstForRerun(String stepInstObjid) throws Exception
    {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try
        {
            conn = DbUtil.getConnection();
            if (conn != null)
            {
                String sql = DbHelper.insertRedoStepInst_Q;

                if (TableNameReplacement.amReplacingCN) {
                    sql = DbHelper.insertRedoStepInst_QP;
                }

                pStmt = conn.prepareStatement(sql);
                // The objid comes from DbHelper's objid source for the redo table, not from the
                // step instance.
                pStmt.setObject(1, DbHelper.getNextObjid(DbHelper.stepInstRedoTableCN));
                pStmt.setObject(2, stepInstObjid);

                if (TableNameReplacement.amReplacingCN) {
                    Date partitionValue = (Date) PartitionControllerFactory.get().getPartitionValueOnCreation();

                    pStmt.setObject(3, new java.sql.Date(partitionValue.getTime()));
                }

                pStmt.execute();
            }
        }
        finally
        {
            DbUtil.closeDbResources(conn, pStmt, rs);
        }
    }

    /**
     * Deletes the redo rows of the step instance. A DELETE that matches no row simply affects
     * nothing, so unmarking an unmarked step instance is harmless.
     */
    public static void unmarkStepInstForRerun(String stepInstObjid) throws Exception
    {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try
        {
            conn = DbUtil.getConnection();
            if (conn != null)
            {
                pStmt = conn.prepareStatement(DbHelper.deleteRedoStepInst_Q);
                pStmt.setObject(1, stepInstObjid);
                pStmt.execute();
            }
        }
        finally
        {
            DbUtil.closeDbResources(conn, pStmt, rs);
        }
    }



    /**
     * Reads every objid in the redo table and sets the rerun mark on the first grid row with the
     * same step instance objid. A redo entry for a step instance not in the grid is ignored, and
     * the work grows with redo rows times grid rows.
     */
    private static RecoveryStepInstGridVo[] markRecoveryStepInstsGridVos(RecoveryStepInstGridVo[] stepInstVos)
            throws Exception
    {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try
        {
            conn = DbUtil.getConnection();
            if (conn != null)
            {
                pStmt = conn.prepareStatement(DbHelper.selectRedoStepInst_Q);
                rs = pStmt.executeQuery();
                while(rs.next())
                {
                    String stepInstRedoObjid = DbHelper.getObjid(rs, 1);
                    for (int i = 0; i < stepInstVos.length; i++)
                    {
                        RecoveryStepInstGridVo stepInstVo = stepInstVos[i];
                        if (stepInstVo.getStepInstObjid().equals(stepInstRedoObjid))
                        {
                            stepInstVos[i].setMarkToRerun(true);
                            break;
                        }
                    }
                }
            }

            return stepInstVos;
        }
        finally
        {
            DbUtil.closeDbResources(conn, pStmt, rs);
        }
    }

    /**
     * Forwards to ProcMgrImpl with the execution mode derived from the domain.
     */
    public static void makeAvailIgnoringAllImpediments(String stepInstId, String executionDomain) throws Exception
    {
        ProcMgrImpl.makeAvailIgnoringAllImpediments(stepInstId, getExecutionMode(executionDomain));
    }

    /**
     * The last argument is true unless the domain resolves to JMS-backed background execution, so
     * it is true for a null, unknown or non-JMS domain.
     */
    public static String resolveFaultById(String faultId, String committer, String committerThread, String executionDomain) throws Exception
    {
        return ProcMgrImpl.recoverFault(faultId, committer, committerThread, getExecutionMode(executionDomain)!=ExecMode.backgroundCN);
    }

    public static void clearFaultById(String faultId) throws Exception
    {
        ProcMgrImpl.clearFault(faultId);
    }

    /**
     * Starts and runs a step instance with the given input parameters, optionally while recovering
     * a fault. A reported failure becomes a MonitorOperationFailedException in checkIfFailed. That
     * exception, and any other from the run, goes through checkIfAlreadyFinished, which may
     * replace it with one saying the step instance had already finished; otherwise the original is
     * rethrown.
     */
    public static void startStepInstById(String stepInstId, String faultId, Map inParams, String executionDomain) throws Exception
    {
        try {
            StepInstStartAndRunInput input = new StepInstStartAndRunInput();
            input.setFaultInfoId(faultId);
            input.setInParams(inParams);
            input.setExecMode(getExecutionMode(executionDomain));

            StepInstStartAndRunOutput output =
                ProcMgrImpl.startAndRunStepInst(stepInstId, input);

            checkIfFailed(faultId, stepInstId, output);
        } catch (Exception e) {
            checkIfAlreadyFinished(stepInstId, e);
            throw e;
        }
    }

    /**
     * Force-finishes a step instance, optionally with output values. A
     * BpmOpFailedWithFaultException goes to checkFailureSummary, which throws a
     * MonitorOperationFailedException when the summary names a new fault; an exception thrown
     * inside a catch clause is not seen by the later catch clause. If the summary names no new
     * fault, the method returns normally.
     */
    public static void forceFinishStepInstById(String stepInstId, String faultId, Map outputs,
                                               boolean ignoreErrors, String executionDomain)
            throws Exception
    {
        // force-finish step instance
        ForceFinishStepInstInput input = new ForceFinishStepInstInput();
        input.setExecMode(getExecutionMode(executionDomain));
        input.setFaultInfoId(faultId);
        input.setIgnoreErrors(ignoreErrors);

        // Outputs are set only when given, so a null map leaves the input's outputs untouched.
        if(outputs != null)
        {
            input.setOutputs(outputs);
        }

        try
        {
            ProcMgrImpl.forceFinishStepInst(stepInstId, input);
        }
        catch(BpmOpFailedWithFaultException e)
        {
            checkFailureSummary(
                faultId, stepInstId, e.getFailureSummary());
        }
        catch(Exception e)
        {
            checkIfAlreadyFinished(stepInstId, e);
            throw e;
        }
    }

    /** Force-runs a step instance
     *
     * @param stepInstId objid of the step instance to exec
     * @param faultId objid of the fault to start execution with, or
     * <code>null</code> if resolver step instance is not known a priori
     * @param ignoreErrors set to <code>true</code> to have the force-run
     * operation be performed even if the step instance is in
     * manually-resolved fault mode
     */
    public static void forceRunStepInstById(String stepInstId, String faultId,
                                            boolean ignoreErrors, String executionDomain) throws Exception
    {
        ForceRunStepInstInput input = new ForceRunStepInstInput();
        input.setExecMode(getExecutionMode(executionDomain));
        input.setFaultInfoId(faultId);
        input.setIgnoreErrors(ignoreErrors);

        // Failure handling matches forceFinishStepInstById: fault summaries are checked, and any
        // other exception is first tested for a step instance that has already finished.
        try {
            ProcMgrImpl.forceRunStepInst(stepInstId, input);
        }
        catch(BpmOpFailedWithFaultException e)
        {
            checkFailureSummary(
                faultId, stepInstId, e.getFailureSummary());
        }
        catch(Exception e)
        {
            checkIfAlreadyFinished(stepInstId, e);
            throw e;
        }
    }


    /**
     * Force-runs several step instances with one shared input and collects every problem instead
     * of stopping at the first one. Each step instance is first removed from the redo table and
     * then run. Failures are appended to one buffer, and if anything was appended, a single
     * MonitorOperationFailedException carrying all the text is thrown at the end. No fault id is
     * set on the shared input.
     */
    public static void forceRunStepInsts(String[] stepInstId, boolean ignoreErrors, String executionDomain) throws Exception
    {
        ForceRunStepInstInput input = new ForceRunStepInstInput();
        input.setExecMode(getExecutionMode(executionDomain));
        input.setIgnoreErrors(ignoreErrors);
        StringBuffer error = new StringBuffer();
        for (int i = 0; i < stepInstId.length; i++)
        {
            try {
                unmarkStepInstForRerun(stepInstId[i]);
                try {
                    ProcMgrImpl.forceRunStepInst(stepInstId[i], input);
                }
                catch(BpmOpFailedWithFaultException e)
                {
                    // The literal "@fake" is passed as the fault id, so checkFailureSummary never
                    // takes its null-fault-id branch for these runs. Any exception thrown during
                    // that check lands in the outer catch below.
                    checkFailureSummary(error, "@fake",
                        stepInstId[i], e.getFailureSummary());
                }
            }
            catch(Exception e)
            {
                // Any exception for this step instance, including one from unmarking, is turned
                // into buffer text, and the loop goes on with the next id.
                checkIfRerunStepAlreadyFinished(error, stepInstId[i], e);
            }
        }

        if (error.length() > 0)
        {
            MonitorOperationFailedException mofe =
                new MonitorOperationFailedException(error.toString());
            mofe.setHumanReadableMessage(error.toString());
            mofe.closePopups(true);
            throw mofe;
        }
    }

    /** Obtains all FlexAttrVo's for a specific instance.
     *
     * @param procInstId objid of the instance
     * @param tableName the name of the table to query
     *
     * @return array of attributes of the specified instance
     *
     * @throws Exception in case of error
     */
    public static FlexAttrVo[] getFlexAttrsByInstId( String procInstId, String tableName )
            throws Exception
    {
        return CboHelperFactory.get().getFlexAttrsForInstance( procInstId, tableName );
    }

    /** Returns the name of the object: name of the instance if set,
     * followed by name of the definition in parentheses.
     *
     * @param instanceName instance name, or <code>null</code> if the
     * same as definition name
     * @param definitionName definition name
     *
     * @return object name, in format instanceName (definitionName) unless
     * instance name is <code>null</code>, empty or equal to the
     * definition name, in which case the return value is definition name
     */
    public static String getObjectName(String instanceName,
                                       String definitionName)
    {
        // Example: instance "Order 17" with definition "OrderProc" gives "Order 17 (OrderProc)"; a
        // null, empty or identical instance name gives just "OrderProc".
        String retVal = definitionName;

        if((instanceName != null) &&
           ! "".equals(instanceName) &&
           ! instanceName.equals(definitionName))
        {
            retVal = instanceName + " (" + definitionName + ")";
        }

        return retVal;
    }

    /**
     * Fills in the node name, the local host name and, from the database dialect, the URL,
     * database host, database name and user name. The array from getDbInfo is read by position in
     * that order.
     */
    private static void setServerInformation(ServerInfoVo serverInfo) throws Exception
    {
        AppServerInfo appServerInfo = AppServerInfoFactory.get();
        serverInfo.setNodeName(appServerInfo.getNodeName());
        InetAddress localHost = InetAddress.getLocalHost();
        serverInfo.setHostName(localHost.getHostName());
        Connection con = null;

        try
        {
            con = DbUtil.getConnection();
            SqlDialect dialect = JdbcConnector.getSqlDialect(con);
            // url, host name, database name, user name
            String[] dbInfo = dialect.getDbInfo(con);
            serverInfo.setDbUrl(dbInfo[0]);
            serverInfo.setDbHostName(dbInfo[1]);
            serverInfo.setDbName(dbInfo[2]);
            serverInfo.setDbUserName(dbInfo[3]);
        }
        finally
        {
            DbUtil.closeDbResources(con, null, null);
        }
    }

    /**
     * A null output means there is nothing to check; otherwise the output's failure summary
     * decides.
     */
    private static void checkIfFailed(String faultId, String stepInstId,
                                      ExecOutput output)
    {
        if(output == null) { return; }

        FailureSummary failureSummmary =
            output.getFailureSummary();

        checkFailureSummary(faultId, stepInstId, failureSummmary);
    }

    /**
     * Throws a MonitorOperationFailedException whenever the summary names a fault, and returns
     * only when there is no summary or no new fault id. The message depends on how the new fault
     * relates to the one being recovered.
     */
    private static void checkFailureSummary(String faultId, String stepInstId,
                                            FailureSummary failureSummmary)
    {
        if(failureSummmary == null) { return; }

        String newFaultId = failureSummmary.getFaultInfoId();

        if(newFaultId == null) { return; } // no new faults

        String failureDescription = failureSummmary.getDescription();

        // Recovering fault A produced a different fault B. If A is already manually resolved,
        // message 25 is shown and popups are closed; otherwise message 24 is shown.
        if(faultId != null &&
           ! newFaultId.equals(faultId))
        {
            // we've got a new fault in a different step instance of the
            // same process

            // checking whether the previous fault was already resolved
            FaultInfo faultInfo = ProcInstManagerFactory.get().getFaultInfo(faultId);
            if(faultInfo.getFaultStatus() == FaultStatus.manuallyResolvedCN)
            {
                MonitorOperationFailedException mofe =
                    new MonitorOperationFailedException(failureDescription);
                mofe.setHumanReadableMessage(
                    msg.get(25, faultId, newFaultId));
                mofe.closePopups(true);
                throw mofe;
            }
            else
            {
                MonitorOperationFailedException mofe =
                    new MonitorOperationFailedException(failureDescription);
                mofe.setHumanReadableMessage(
                    msg.get(24, faultId, newFaultId));
                throw mofe;
            }
        }
        else if(faultId == null)
        {
            // verifying it's the same step instance

            FaultInfo newFault =
                ProcInstManagerFactory.get().getFaultInfo(newFaultId);
            // Without a fault being recovered, a new fault is accepted only when it belongs to
            // this very step instance. A fault of another step instance, or a fault with no step
            // instance, raises message 23 with popups closed.
            StepInst newFaultStepInst =
                newFault.getFaultStepInst();

            if(newFaultStepInst == null ||
               ! newFaultStepInst.getId().equals(stepInstId))
            {
                // this is not good.
                MonitorOperationFailedException mofe =
                    new MonitorOperationFailedException(failureDescription);
                mofe.setHumanReadableMessage(
                    msg.get(23, faultId, newFaultId));
                mofe.closePopups(true);
                throw mofe;
            }
        }

        // Reached when the new fault has the same id as the one being recovered, or belongs to
        // this step instance; only the failure description is reported.
        MonitorOperationFailedException mofe =
            new MonitorOperationFailedException(failureDescription);
        throw mofe;
    }

    /**
     * Called from a catch block before the caller rethrows. If the step instance is finished by
     * now, it throws a MonitorOperationFailedException with message 27 and popups closed, reusing
     * the caught exception when it already has that type. Otherwise it returns and the caller
     * rethrows the original. An exception that already carries a human-readable message, or a null
     * step instance id, is left alone.
     */
    private static void checkIfAlreadyFinished(String stepInstId, Exception e)
    {
        MonitorOperationFailedException mofe = null;

        if(e instanceof MonitorOperationFailedException)
        {
            mofe = (MonitorOperationFailedException) e;
            if(mofe.getHumanReadableMessage() != null)
            {
                // already set
                return;
            }
        }

        if(stepInstId == null)
        {
            return;
        }

        try
        {
            StepInst stepInst =
                ProcInstManagerFactory.get().getStepInst(stepInstId);

            if(stepInst.getStatusIntern() == StepInstStatus.finishedCN)
            {
                // might be a race condition -- whether the exception
                // was thrown because the step instance already finished
                // or due to a different cause. Here we verify that
                // indeed the step instance finished in the meantime and
                // make that known to the user
                if(mofe == null)
                {
                    mofe = new MonitorOperationFailedException(e.getMessage());
                }

                mofe.setHumanReadableMessage(
                    msg.get(27, stepInst.toString()));
                mofe.closePopups(true);
                throw mofe;
            }
        }
        catch(StepInstNotFoundException ex) {} // no such step instance -- possible if the
                                               // instance could not be started because of a different reason
    }

    /**
     * Buffer form of checkIfFailed for batch runs: it appends to buf instead of throwing.
     */
    private static void checkIfRerunStepFailed(StringBuffer buf, String faultId, String stepInstId,
                                                ExecOutput output)
    {
        if(output == null) { return; }

        FailureSummary failureSummmary =
            output.getFailureSummary();

        checkFailureSummary(buf, faultId, stepInstId, failureSummmary);
    }

    /**
     * Buffer form of the single-step check. Every new fault adds a line with message 28 naming the
     * step instance and description, and the same cases as the throwing version may add a second
     * line. Nothing is thrown.
     */
    private static void checkFailureSummary(StringBuffer buf, String faultId, String stepInstId,
                                            FailureSummary failureSummmary)
    {
        if(failureSummmary == null) { return; }

        String newFaultId = failureSummmary.getFaultInfoId();

        if(newFaultId == null) { return; } // no new faults

        String failureDescription = failureSummmary.getDescription();
        buf.append(msg.get(28, stepInstId, failureDescription));
        buf.append("\n");
        if(faultId != null &&
           ! newFaultId.equals(faultId))
        {
            // we've got a new fault in a different step instance of the
            // same process

            // checking whether the previous fault was already resolved
            FaultInfo faultInfo = ProcInstManagerFactory.get().getFaultInfo(faultId);
            if(faultInfo.getFaultStatus() == FaultStatus.manuallyResolvedCN)
            {
                buf.append(msg.get(25, faultId, newFaultId));
                buf.append("\n");
            }
            else
            {
                buf.append(msg.get(24, faultId, newFaultId));
                buf.append("\n");
            }
        }
        else if(faultId == null)
        {
            // verifying it's the same step instance

            FaultInfo newFault =
                ProcInstManagerFactory.get().getFaultInfo(newFaultId);
            StepInst newFaultStepInst =
                newFault.getFaultStepInst();

            if(newFaultStepInst == null ||
               ! newFaultStepInst.getId().equals(stepInstId))
            {
                // this is not good.
                buf.append(msg.get(23, faultId, newFaultId));
                buf.append("\n");
            }
        }
    }

    /**
     * Buffer form of checkIfAlreadyFinished, with three outcomes. An exception that already
     * carries a human-readable message is appended with that message. A step instance that has
     * finished gets message 27 after its message 28 line. Anything else is appended through the
     * exception's toString. A null id skips the lookup and goes straight to the last case.
     */
    private static void checkIfRerunStepAlreadyFinished(StringBuffer buf, String stepInstId, Exception e)
    {
        MonitorOperationFailedException mofe = null;

        if(e instanceof MonitorOperationFailedException)
        {
            mofe = (MonitorOperationFailedException) e;
            if(mofe.getHumanReadableMessage() != null)
            {
                // already set
                buf.append(msg.get(28, stepInstId, mofe.getMessage()));
                buf.append("\n");
                buf.append(mofe.getHumanReadableMessage());
                buf.append("\n");
                return;
            }
        }

        if(stepInstId != null)
        {
            try
            {
                StepInst stepInst = ProcInstManagerFactory.get().getStepInst(stepInstId);

                if(stepInst.getStatusIntern() == StepInstStatus.finishedCN)
                {
                    // might be a race condition -- whether the exception
                    // was thrown because the step instance already finished
                    // or due to a different cause. Here we verify that
                    // indeed the step instance finished in the meantime and
                    // make that known to the user
                    buf.append(msg.get(28, stepInstId, e.getMessage()));
                    buf.append("\n");
                    buf.append(msg.get(27, stepInst.toString()));
                    buf.append("\n");
                    return;
                }
            }
            catch(StepInstNotFoundException ignored) {} // no such step instance -- possible if the
                                                        // instance could not be started because of a different reason
        }

        buf.append(msg.get(28, stepInstId, e.toString()));
        buf.append("\n");
    }

    /**
     * Defaults to local background execution; only a named domain that exists and is JMS-enabled
     * switches to background mode. A failed lookup keeps the default rather than failing the
     * operation.
     */
    private static ExecMode getExecutionMode(String executionDomainName)
    {
        ExecMode mode = ExecMode.localBackgroundCN;

        if (executionDomainName != null)
        {
            try
            {
                ExecutionDomain executionDomain = ExecutionDomainFactory.get().getNamedExecutionDomain(executionDomainName);
                if (executionDomain.isJmsEnabled())
                    mode = ExecMode.backgroundCN;

            }
            catch(Exception e)
            {
                // leave default
            }
        }

        return mode;
    }

    /**
     * Returns the paths leading from the root process instance
     * to all step instances corresponding to the parameters.
     *
     * @param rootProcInstObjId objid of the root process instance to
     * list the step instances for
     * @param status step instance status to filter for
     * @param operator "<", "<=", "=", "<>", ">", ">="; means, show step
     * instances with the status less then/less then or equals/equals
     * to/other than/greater than/greater than or equals the value of the
     * <code>status</code> parameter
     * @param browseTriggered whether to add instances triggered by the
     * root process instance specified by <code>rootProcInstObjId</code>
     * @return the paths, each as an array of objids
     */
    public static String[][] getStepInstRefs(String rootProcInstObjId,
            StepInstStatus status, String operator, boolean browseTriggered)
        throws Exception
    {
        String[] rootProcInstObjIds;
        TriggeredRootProcInstEntry[] triggeredList;
        // When triggered instances are browsed, the search covers the root and every root process
        // instance it triggered, and triggeredList lets those instances be placed under their
        // triggering step instances.
        if (browseTriggered) {
            triggeredList = MonitorDataCustomizationFactory.get().getTriggeredRootProcInstsMap(rootProcInstObjId);
            rootProcInstObjIds = toRootProcInstObjIdArray(rootProcInstObjId, triggeredList);
        }
        else {
            triggeredList = null;
            rootProcInstObjIds = new String[]{rootProcInstObjId};
        }
        Map refsMap = new HashMap();
        // Step instance refs are the leaves. refsMap receives the iterative and triggering step
        // instances and the process instances needed to walk each leaf up to a root.
        List stepInsts = loadStepInstRefs(rootProcInstObjIds, status, operator);
        loadProcInstRefs(rootProcInstObjIds, refsMap, triggeredList);
        String[][] paths = makePaths(stepInsts, refsMap);
        return paths;
    }

    /**
     * Returns the paths leading from the root process instance
     * to all ProcInsts that are related to the parameters.
     *
     * @param rootProcInstObjId objid of the root process instance to
     *   list the ProcInst's for
     * @param status the status of ProcInst'es to be listed
     * @param operator "<", "<=", "=", "<>", ">", ">="; means, show proc
     * instances with the status less then/less then or equals/equals
     * to/other than/greater than/greater than or equals the value of the
     * <code>status</code> parameter
     * @param browseTriggered whether to add instances triggered by the
     * root process instance specified by <code>rootProcInstObjId</code>
     * @return the paths, each as an array of objids
     */
    public static String[][] getProcInstRefs(String rootProcInstObjId,
            ProcInstStatus status, String operator, boolean browseTriggered)
        throws Exception
    {
        String[] rootProcInstObjIds;
        TriggeredRootProcInstEntry[] triggeredList;
        if (browseTriggered) {
            triggeredList = MonitorDataCustomizationFactory.get().getTriggeredRootProcInstsMap(rootProcInstObjId);
            rootProcInstObjIds = toRootProcInstObjIdArray(rootProcInstObjId, triggeredList);
        }
        else {
            triggeredList = null;
            rootProcInstObjIds = new String[]{rootProcInstObjId};
        }
        Map refsMap = new HashMap();
        List procInsts = new ArrayList();
        // Here the status filter applies to process instances, and the matching ones become the
        // leaves. A root process instance has no parent and so never becomes a leaf.
        loadProcInstRefs(rootProcInstObjIds, refsMap, triggeredList, status, operator, procInsts);
        String[][] paths = makePaths(procInsts, refsMap);
        return paths;
    }

    /**
     * Verifies whether a step instance that is related to the parameters
     * exists.
     *
     * @param rootProcInstObjId objid of the root process instance to
     * search the step instances of
     * @param status step instance status to filter for
     * @param operator "<", "<=", "=", "<>", ">", ">="; means, look for
     * step instances with the status less then/less then or equals/equals
     * to/other than/greater than/greater than or equals the value of the
     * <code>status</code> parameter
     * @param browseTriggered whether to search for instances triggered by the
     * root process instance specified by <code>rootProcInstObjId</code>
     * @return whether such a step instance exists
     */
    public static boolean stepInstRefsExist(String rootProcInstObjId,
            StepInstStatus status, String operator, boolean browseTriggered)
        throws Exception
    {
        String[] rootProcInstObjIds;
        if (browseTriggered) {
            TriggeredRootProcInstEntry[] triggeredList = MonitorDataCustomizationFactory.get().getTriggeredRootProcInstsMap(rootProcInstObjId);
            rootProcInstObjIds = toRootProcInstObjIdArray(rootProcInstObjId, triggeredList);
        }
        else {
            rootProcInstObjIds = new String[]{rootProcInstObjId};
        }
        // The info object carries the flag that queryStepInstRefsExist sets, so no result
        // collection is passed.
        StepInstRefsExistQueryInfo queryInfo =
            new StepInstRefsExistQueryInfo(status, operator);
        QueryByKeys.queryByKeys(stepInstRefsExist, rootProcInstObjIds, queryInfo, null);
        return queryInfo.exists;
    }

    /**
     * Verifies whether a ProcInst that is related to the parameters
     * exists.
     *
     * @param rootProcInstObjId objid of the root process instance to
     *   search the ProcInst's of
     * @param status the status of ProcInst'es to look for
     * @param operator "<", "<=", "=", "<>", ">", ">="; means, look for
     * proc instances with the status less then/less then or equals/equals
     * to/other than/greater than/greater than or equals the value of the
     * <code>status</code> parameter
     * @param browseTriggered whether to search for instances triggered by the
     * root process instance specified by <code>rootProcInstObjId</code>
     * @return whether such a process instance exists
     */
    public static boolean procInstRefsExist(String rootProcInstObjId,
            ProcInstStatus status, String operator, boolean browseTriggered)
        throws Exception
    {
        String[] rootProcInstObjIds;
        if (browseTriggered) {
            TriggeredRootProcInstEntry[] triggeredList = MonitorDataCustomizationFactory.get().getTriggeredRootProcInstsMap(rootProcInstObjId);
            rootProcInstObjIds = toRootProcInstObjIdArray(rootProcInstObjId, triggeredList);
        }
        else {
            rootProcInstObjIds = new String[]{rootProcInstObjId};
        }
        ProcInstRefsExistQueryInfo queryInfo =
            new ProcInstRefsExistQueryInfo(status, operator);
        QueryByKeys.queryByKeys(procInstRefsExist, rootProcInstObjIds, queryInfo, null);
        return queryInfo.exists;
    }

    /** Performs the actual querying for the existence or absence of
     * certain instances, while trying to satisfy the clause
     * "s.status <operator> <status>".
     *
     */
    private static void queryStepInstRefsExist(String query,
                                             Object[] bindAtrs,
                                             StepInstRefsExistQueryInfo queryInfo)
            throws Exception
    {
        // When this info object already recorded a match from an earlier call, the query is
        // skipped.
        if (queryInfo.exists)
            return;

        // The operator is placed into the SQL text, so it is validated before the query is built.
        checkOperator(queryInfo.operator);

        // The appended clause keeps plain step instances (kind 0) and compares status; with
        // operator ">=" the text ends in "and s.kind = 0 and s.status >= ?".
        StringBuffer buf = new StringBuffer(query);
        buf.append("and s.kind = 0 and s.status ");
        buf.append(queryInfo.operator);
        buf.append(" ?");
        SqlDialect sqlDialect = DbUtil.getJdbcConnector().getSqlDialect();
        // Optimizer hints are added only for Oracle; other databases get the plain query.
        if (sqlDialect.getDbType() == DbType.oracleCN)
            sqlDialect.addHints(buf, DbHelper.stepInstRefs_H);

        query = buf.toString();

        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            con = DbUtil.getConnection();
            stmt = con.prepareStatement(query);
            for (int i = 0; i < bindAtrs.length; i++)
                stmt.setObject(i + 1, bindAtrs[i]);

            // The status parameter follows the key parameters: with three keys bound at positions
            // 1 to 3, the status goes to position 4.
            stmt.setInt(bindAtrs.length + 1, queryInfo.status.value);
            // Only existence matters, so fetching one row is enough.
            stmt.setFetchSize(1);
            rs = stmt.executeQuery();
            queryInfo.exists = rs.next();
        }
        finally {
            DbUtil.closeDbResources(con, stmt, rs);
        }
    }

    /** Performs the actual querying for existence of instances while
     * trying for the clause "status <operator> <status>".
     *
     */
    private static void queryProcInstRefsExist(String query,
                                             Object[] bindAtrs,
                                             ProcInstRefsExistQueryInfo queryInfo)
            throws Exception
    {
        if (queryInfo.exists)
            return;

        checkOperator(queryInfo.operator);

        StringBuffer buf = new StringBuffer(query);
        buf.append(" and status ");
        buf.append(queryInfo.operator);
        buf.append(" ?");
        SqlDialect sqlDialect = DbUtil.getJdbcConnector().getSqlDialect();
        if (sqlDialect.getDbType() == DbType.oracleCN)
            sqlDialect.addHints(buf, DbHelper.procInstRefs_H);

        query = buf.toString();

        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            con = DbUtil.getConnection();
            stmt = con.prepareStatement(query);
            for (int i = 0; i < bindAtrs.length; i++)
                stmt.setObject(i + 1, bindAtrs[i]);

            stmt.setInt(bindAtrs.length + 1, queryInfo.status.value);
            stmt.setFetchSize(1);
            rs = stmt.executeQuery();
            queryInfo.exists = rs.next();
        }
        finally {
            DbUtil.closeDbResources(con, stmt, rs);
        }
    }

    /** Loads from the database data necessary to create
     * InstanceRef objects for step instances.
     *
     * @param rootProcInstObjIds   the root process objid(s)
     * @param status step instance status to filter for
     * @param operator "<", "<=", "=", "<>", ">", ">="; means, show step
     * instances with the status less then/less then or equals/equals
     * to/other than/greater than/greater than or equals the value of the
     * <code>status</code> parameter
     *
     * @return list of InstanceRef's
     *
     * @throws Exception on error
     */
    private static List loadStepInstRefs(String[] rootProcInstObjIds,
                                         StepInstStatus status,
                                         String operator)
            throws Exception
    {
        List stepInsts = new ArrayList();
        QueryByKeys.queryByKeys(stepInstRefs, rootProcInstObjIds, new StepInstRefQueryInfo(status, operator), stepInsts);

        return stepInsts;
    }

    /** Performs the actual querying for step instances while trying to
     * satisfy the clause "status <operator> <status>".
     *
     */
    private static void queryStepInstRefs(String query,
                                           Object[] bindAtrs,
                                           StepInstRefQueryInfo pair,
                                           Collection stepInsts)
            throws Exception
    {
        // The suffix from DbHelper ends where the operator goes. After validation, the operator
        // and a status parameter are appended, and the status is bound after the key parameters.
        checkOperator(pair.operator);

        StringBuffer buf = new StringBuffer(query);
        buf.append(DbHelper.stepInstRefs_Suffix);
        buf.append(pair.operator);
        buf.append(" ?");
        SqlDialect sqlDialect = DbUtil.getJdbcConnector().getSqlDialect();
        if (sqlDialect.getDbType() == DbType.oracleCN)
            sqlDialect.addHints(buf, DbHelper.stepInstRefs_H);

        query = buf.toString();

        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            con = DbUtil.getConnection();
            stmt = con.prepareStatement(query);
            for (int i = 0; i < bindAtrs.length; i++)
                stmt.setObject(i + 1, bindAtrs[i]);

            stmt.setInt(bindAtrs.length + 1, pair.status.value);
            rs = stmt.executeQuery();
            BusProcManager procMgr = BusProcManagerFactory.get();
            while (rs.next()) {
                InstanceRef ref = loadInstanceRef(rs, procMgr);
                stepInsts.add(ref);
            }
        }
        finally {
            DbUtil.closeDbResources(con, stmt, rs);
        }
    }

    /**
     * Loads from the database relevant data of iterative step instances
     * before searching for procInsts that are conected with them.
     *
     * @param rootProcInstObjIds the root proc objids
     * @param refsMap given map to be added with InstanceRef
     *   corresponding to iterative step instances
     *
     * @return TwoKeyMap(parent objid, step) which gives
     *   iterative step instances
     */
    private static TwoKeyMap loadIterativeStepInstRefs(String[] rootProcInstObjIds,
                                                       Map refsMap)
            throws Exception
    {
        IterativeStepInstRefQueryInfo queryInfo = new IterativeStepInstRefQueryInfo(refsMap);
        QueryByKeys.queryByKeys(iterativeStepInstRefs, rootProcInstObjIds, queryInfo, null);
        return queryInfo.iterativeStepInstsMap;
    }

    /** Performs the actual querying for iterative step instances
     */
    private static void queryIterativeStepInstRefs(String sql,
                                                   Object[] bindAtrs,
                                                   IterativeStepInstRefQueryInfo queryInfo)
        throws Exception
    {
        // Only step instances of non-zero kind, that is subprocess step instances, are loaded
        // here, because iterated process instances are attached to them.
        sql += " and s.kind <> 0";

        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            con = DbUtil.getConnection();
            stmt = con.prepareStatement(sql);
            for (int i = 0; i < bindAtrs.length; i++)
                stmt.setObject(i + 1, bindAtrs[i]);

            rs = stmt.executeQuery();
            BusProcManager procMgr = BusProcManagerFactory.get();
            while (rs.next()) {
                InstanceRef ref = loadInstanceRef(rs, procMgr);
                // Each ref is stored twice: by objid in refsMap, so paths can pass through it, and
                // by parent process instance and step in the two-key map, so loadInstanceRef can
                // make it the parent of the process instances it iterated.
                ref.setIterative(true);
                queryInfo.refsMap.put(ref.getObjid(), ref);
                queryInfo.iterativeStepInstsMap.put(ref.getParentObjId(), ref.getStep(), ref);
            }
        }
        finally {
            DbUtil.closeDbResources(con, stmt, rs);
        }
    }

    /**
     * Loads from the database relevant data for creating InstanceRef
     * objects for proc instances, without filtering by status.
     *
     * @param rootProcInstObjIds the root proc objids
     * @param refsMap to be added with InstanceRef corresponding to iterative and triggering
     *   stepInstances and to proc instances
     * @param triggeredList triggered root process instances with their
     *   triggering step instances, or <code>null</code>
     *
     * @throws Exception on error
     */
    private static void loadProcInstRefs(String[] rootProcInstObjIds,
                                         Map refsMap,
                                         TriggeredRootProcInstEntry[] triggeredList)
            throws Exception
    {
        // procInsts is null here, which the query tolerates because leaves are added only when a
        // status is given.
        loadProcInstRefs(rootProcInstObjIds, refsMap, triggeredList, null, null, null);
    }

    /**
     * Loads from the database relevant data of iterative and triggering
     * step instances, then of the proc instances connected with them.
     *
     * @param rootProcInstObjIds the root proc objids
     * @param refsMap to be added with InstanceRef corresponding to iterative and triggering
     *   stepInstances and to proc instances
     * @param triggeredList triggered root process instances with their
     *   triggering step instances, or <code>null</code>
     * @param status status of ProcInst'es to be listed, or <code>null</code>
     * @param operator "<", "<=", "=", "<>", ">", ">="; means, show proc
     * instances with the status less then/less then or equals/equals
     * to/other than/greater than/greater than or equals the value of the
     * <code>status</code> parameter
     * @param procInsts collection to be filled with procInsts matching
     * the <code>status</code> parameter
     */
    private static void loadProcInstRefs(String[] rootProcInstObjIds,
                                         Map refsMap,
                                         TriggeredRootProcInstEntry[] triggeredList,
                                         ProcInstStatus status, String operator,
                                         List procInsts)
            throws Exception
    {
        // Order matters: iterative step instances must be in the two-key map before process
        // instances are loaded, because loadInstanceRef throws when an iterated process instance
        // has no matching step instance. Triggering step instances are loaded first as well, so
        // that triggered roots can point at them.
        TwoKeyMap iterativeStepInstsMap = loadIterativeStepInstRefs(rootProcInstObjIds, refsMap);
        Map triggeredMap = null;
        if (triggeredList != null) {
            loadTriggeringStepInstRefs(triggeredList, refsMap);
            triggeredMap = toMap(triggeredList);
        }
        ProcInstRefQueryInfo queryInfo = new ProcInstRefQueryInfo(status, operator, refsMap,
                                                                  iterativeStepInstsMap,
                                                                  triggeredMap);
        // With a status, the query variant is used whose rows carry the status in column 6, which
        // queryProcInstRefs then reads.
        QueryByKeys.queryByKeys((status != null) ? procInstRefsWithStatus : procInstRefs, rootProcInstObjIds, queryInfo, procInsts);
    }

    /** Performs the actual querying for process instance references.
     */
    private static void queryProcInstRefs(String query,
                                      Object[] bindAtrs,
                                      ProcInstRefQueryInfo queryInfo,
                                      Collection procInsts)
            throws Exception
    {
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            con = DbUtil.getConnection();
            stmt = con.prepareStatement(query);
            for (int i = 0; i < bindAtrs.length; i++)
                stmt.setObject(i + 1, bindAtrs[i]);

            rs = stmt.executeQuery();
            BusProcManager procMgr = BusProcManagerFactory.get();
            BinOperator binOp = null;
            // The comparison runs in Java here: the operator picks a BinOperator from operatorsMap
            // and is applied to column 6, so it never enters the SQL text.
            if (queryInfo.operator != null)
                binOp = (BinOperator)operatorsMap.get(queryInfo.operator);
            while (rs.next()) {
                InstanceRef ref = loadInstanceRef(rs, procMgr, queryInfo.iterativeStepInstsMap, queryInfo.triggeredMap);
                // Column 5 holds the iteration sequence number, which orders siblings under an
                // iterative step instance in the path comparator.
                String iterSeqNum = rs.getString(5);
                ref.setIterSeqNum(iterSeqNum);
                queryInfo.refsMap.put(ref.getObjid(), ref);
                // Every process instance goes into refsMap so that paths can pass through it, but
                // only those that have a parent and pass the status test become leaves.
                if (queryInfo.status != null) {
                    int instStatus = rs.getInt(6);
                    if (ref.getParentObjId() != null &&
                        binOp.evaluate(instStatus, queryInfo.status.value))
                        procInsts.add(ref);
                }
            }
        }
        finally {
            DbUtil.closeDbResources(con, stmt, rs);
        }
    }

    /**
     * Loads the triggering step instances themselves, keyed by their objids, and marks them as
     * triggering so their triggered roots are ordered by trigger index.
     */
    private static void loadTriggeringStepInstRefs(TriggeredRootProcInstEntry[] triggeredList,
                                                   Map refsMap)
        throws Exception
    {
        String[] stepInstObjIds = toStepInstObjIdArray(triggeredList);
        QueryByKeys.queryByKeys(triggeringStepInstRefs, stepInstObjIds, refsMap, null);
    }

    private static void queryTriggeringStepInstRefs(String query, Object[] bindAtrs,
                                                    Map refsMap,
                                                    Collection result)
        throws Exception
    {
        Connection con = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            con = DbUtil.getConnection();
            stmt = con.prepareStatement(query);
            for (int i = 0; i < bindAtrs.length; i++)
                stmt.setObject(i + 1, bindAtrs[i]);

            rs = stmt.executeQuery();
            BusProcManager procMgr = BusProcManagerFactory.get();
            while (rs.next()) {
                InstanceRef ref = loadInstanceRef(rs, procMgr);
                ref.setTriggering(true);
                refsMap.put(ref.getObjid(), ref);
            }
        }
        finally {
            DbUtil.closeDbResources(con, stmt, rs);
        }
    }

    /**
     * Creates an instance of the class InstanceRef
     *
     * @param rs ResultSet to be loaded with the data
     * @param procMgr to be used when creating the refered
     *  step instance
     *
     * @return the newly created object
     */
    private static InstanceRef loadInstanceRef(ResultSet rs, BusProcManager procMgr)
        throws Exception
    {
        return loadInstanceRef(rs, procMgr, null, null);
    }

    /**
     * Creates an instance of the class InstanceRef
     *
     * @param rs ResultSet to be loaded with the data
     * @param procMgr to be used when creating the refered
     *  step instance
     * @param iterativeStepInstsMap TwoKeyMap(parent objid, step)
     *  with the iterative step instances; <code>null</code> if iterative
     *  step instances are not concerned
     * @param triggeredMap maps triggered root process instance objids
     *  to their triggering step instance info, or <code>null</code>
     *
     * @return the newly created object
     */
    private static InstanceRef loadInstanceRef(ResultSet rs, BusProcManager procMgr,
                                               TwoKeyMap iterativeStepInstsMap,
                                               Map triggeredMap)
            throws Exception
    {
        // Every query routed here returns objid, start time, parent objid and step objid in
        // columns 1 to 4.
        String procInstObjid = rs.getString(1);
        Date startDate = DbHelper.getTimeStamp(rs, 2);
        long startTime = (startDate != null) ? startDate.getTime() : 0;
        String parentObjId = rs.getString(3);
        String stepObjId = rs.getString(4);
        Step step = null;
        if (stepObjId != null) {
            step = procMgr.getStepByObjid(stepObjId);
            // A process instance created by an iterative step gets the matching subprocess step
            // instance as its parent, found by the pair of the row's parent objid and step in the
            // two-key map. A missing entry is reported with message 10.
            if (iterativeStepInstsMap != null && isIterative(step)) {
                InstanceRef parentRef = (InstanceRef) iterativeStepInstsMap.get(parentObjId, step);
                if (parentRef == null)
                    throw new EpiIllegalStateException(msg.get(10, step.getName(), parentObjId));
                parentObjId = parentRef.getObjid();
            }
        }
        TriggeringStepInstInfo triggeringInfo = null;
        // A process instance without a parent that appears in the triggered map is a triggered
        // root. It is placed under its triggering step instance and records its position among
        // that step instance's triggered roots.
        if (triggeredMap != null && parentObjId == null) {
            triggeringInfo = (TriggeringStepInstInfo) triggeredMap.get(procInstObjid);
            if (triggeringInfo != null)
                parentObjId = triggeringInfo.stepInstId;
        }
        InstanceRef ref = new InstanceRef(procInstObjid, parentObjId, startTime, step);
        if (triggeringInfo != null)
            ref.setTriggerIndex(triggeringInfo.index);
        return ref;
    }

    /**
     * Returns whether the step is iterative
     * @param step specified
     * @return whether the step is iterative
     */
    private static boolean isIterative(Step step)
    {
        // Only subprocess steps can iterate, and a null iteration type counts as not iterative.
        if (step instanceof SubprocessStep) {
            SubprocessStep sub = (SubprocessStep) step;
            IterationType iterType = sub.getIterType();
            return (iterType != null) && (iterType != IterationType.noneCN);
        }
        return false;
    }

    /**
     * Produces fully scaled paths, i.e. paths leading from the root down to the
     * end point instance. They are sorted on base on their anchor points.
     * Therefore they form a tree whose leaves are ordered by their position
     * in it.
     * The leaves are the instance references given by the parameter, and
     * the tree is presented by the weak relation of the parent.
     *
     * @param refs instance references whose paths must be resolved.
     *   These are the leaves of the final tree.
     * @param refsMap the map of all known instance references, mapped by
     *   their objids.
     *   It also describes the great interconnected tree of instance references.
     */
    private static String[][] makePaths(Collection refs, Map refsMap)
    {
        // Example: leaf s1 with parent p1, p1 with parent r1 and r1 with no parent gives [r1, p1,
        // s1]. The walk also stops when a parent objid is not in refsMap, so such a path starts at
        // the highest ancestor that was loaded.
        int size = refs.size();
        InstanceRef[][] paths = new InstanceRef[size][];
        int i = 0;
        Iterator it = refs.iterator();
        while (it.hasNext()) {
            InstanceRef ref = (InstanceRef)it.next();
            LinkedList pathList = new LinkedList();
            while (ref != null) {
                pathList.addFirst(ref);
                String parentObjId = ref.getParentObjId();
                if (parentObjId != null)
                    ref = (InstanceRef) refsMap.get(parentObjId);
                else
                    ref = null;
            }
            paths[i++] = (InstanceRef[]) pathList.toArray(new InstanceRef[pathList.size()]);
        }
        // Sorting puts paths that share ancestors next to each other in tree order before they are
        // reduced to objids.
        if (paths.length > 1)
            Arrays.sort(paths, s_InstanceRefPathComparator);
        String[][] ret = new String[size][];
        for (i = 0; i < size; i++)
        {
            InstanceRef[] path = paths[i];
            ret[i] = new String[path.length];
            for (int j = 0; j < path.length; j++)
                ret[i][j] = path[j].getObjid();
        }
        return ret;
    }

    /**
     * Integer comparisons keyed by the same operator strings that can appear in SQL, so one map
     * serves both validation and evaluation in Java.
     */
    private interface BinOperator
    {
        boolean evaluate(int left, int right);
    }

    /**
     * Filled once by the static block below and only read afterwards.
     */
    private static final Map operatorsMap = new HashMap();
    static {
        operatorsMap.put("<",
            new BinOperator() {
                public boolean evaluate(int left, int right)
                    { return left < right; } });
        operatorsMap.put("<=",
            new BinOperator() {
                public boolean evaluate(int left, int right)
                    { return left <= right; } });
        operatorsMap.put("=",
            new BinOperator() {
                public boolean evaluate(int left, int right)
                    { return left == right; } });
        operatorsMap.put("<>",
            new BinOperator() {
                public boolean evaluate(int left, int right)
                    { return left != right; } });
        operatorsMap.put(">",
            new BinOperator() {
                public boolean evaluate(int left, int right)
                    { return left > right; } });
        operatorsMap.put(">=",
            new BinOperator() {
                public boolean evaluate(int left, int right)
                    { return left >= right; } });
    }

    /** Rejects any operator other than the supported comparison
     * operators, since the operator is put into the SQL text.
     */
    private static void checkOperator(String operator)
    {
        // Example: "<>" passes, while "!=" or "like" throws.
        if (!operatorsMap.containsKey(operator))
            throw new EpiIllegalArgumentException("Unsupported operator: " + operator);
    }

    /**
     * Returns AdHocControlVo for a given objid of StepInstId.
     * @param stepInstId the object id of a StepInst
     * @throws Exception if other than AdHocControl is specified as
     *   stepInstId
     */
    public static AdHocControlVo getAdhocControl(String stepInstId)
        throws Exception
    {
        // Builds what a client needs to create an ad hoc subprocess under an AdHocControl step
        // instance: the bound process, whether the binding may be overridden, the processes to
        // choose from, reference steps and the parent focus. Any other step instance type is
        // rejected with message 11.
        StepInst stepInst = ProcInstManagerFactory.get().getStepInst(stepInstId);
        if (!(stepInst instanceof AdHocControl))
            throw new MonitorOperationFailedException(msg.get(11, stepInstId));
        AdHocControl adhocControl = (AdHocControl)stepInst;
        ProcInst parentProcInst = adhocControl.getParentProcInst();
        SubprocessStep subprocessStep = (SubprocessStep)adhocControl.getStep();
        ProcessBindingType bindingType = subprocessStep.getProcessBindingType();
        // A step without a binding type is treated as bound.
        if (bindingType == null)
            bindingType = ProcessBindingType.boundCN;
        String boundProcess = null;
        boolean usingLatest = false;
        switch (bindingType.value)
        {
        case ProcessBindingType.boundEnumValCN: // bound
            boundProcess = subprocessStep.getProxiedProcessName();
            usingLatest = subprocessStep.isUsingLatest();
            // When the step asks for a package search, the process name is resolved within the
            // package that created the root process instance.
            if( subprocessStep.getProxiedProcessSearchPackage() )
            {
                boundProcess =
                    getBoundProcessByPackageSearch(
                        parentProcInst, subprocessStep);
            }
            break;
        case ProcessBindingType.expressionBoundEnumValCN: // evaluated by the process executor
            ProcExecutor pe = parentProcInst.getBusProc().getProcExecutor();
            boundProcess = pe.evalProcBind(parentProcInst, subprocessStep);
            break;
        default:
            // do nothing
            break;
        }
        AdHocBindingFilter filter = AdHocBindingFilterFactory.get();
        boolean allowOverride = false;
        boolean isPrivate = false;
        if (boundProcess != null)
        {
            // Private process names, which start with "::", can never be overridden; for other
            // names the AdHocBindingFilter decides.
            isPrivate = isPrivate(boundProcess);
            allowOverride = (!isPrivate) && filter.allowOverride(adhocControl);
            if (boundProcess.endsWith(BusinessProcess.getImpliedVersion()))
                boundProcess = boundProcess.substring(0, boundProcess.length() - 4);
        }
        BusinessProcessVo[] processes = null;
        ReferenceStepVo[] referenceStepVos = null;
        // A fixed binding offers only that one process and no reference steps, and a missing
        // definition raises message 6. With no binding, or an allowed override, the filter narrows
        // the focus-compatible processes and every deployable reference step is offered.
        if (boundProcess != null && !allowOverride)
        {
            // A private name is resolved through the process manager; any other name goes through
            // the deployed definitions table and honors the using-latest flag.
            BusinessProcessVo vo = isPrivate ? getPrivateProcessVo(boundProcess) : getProcessVo(boundProcess, usingLatest);
            if (vo == null)
                throw new EpiIllegalStateException(msg.get(6, boundProcess, subprocessStep.getName()));
            boundProcess = vo.getName();
            processes = new BusinessProcessVo[]{vo};
            referenceStepVos = EMPTY_REFERENCE_STEP_VO_ARRAY;
        }
        else
        {
            BusinessProcessVo[] allProcesses = getAllProcessVos(subprocessStep);
            processes = filter.getAllowedProcesses(adhocControl, allProcesses);
            Step[] referenceSteps = BusProcManagerFactory.get().getAllDeployableReferenceSteps();
            referenceStepVos = ReferenceStepVo.toVoArray(referenceSteps);
        }

        // we need to get the focus of the current parent process
        BusinessProcess parentProc = subprocessStep.getParentProcess();
        FocusKind parentFocusKind = parentProc.getFocusKind();
        String parentFocusType = parentProc.getFocusType();
        String parentFocusObjid = null;
        Focus focus = parentProcInst.getFocus();
        // Only the last segment of the focus path id is kept: "a:b:c" becomes "c". A path with no
        // colon, or with only one at position 0, is kept whole.
        if (focus != null)
        {
            parentFocusObjid = focus.getPathId();
            int x = parentFocusObjid.lastIndexOf(":");
            if (x > 0)
                parentFocusObjid = parentFocusObjid.substring(x + 1);
        }
        AdHocControlVo vo = new AdHocControlVo(adhocControl.getId(), boundProcess, usingLatest,
            parentFocusKind, parentFocusType, parentFocusObjid, allowOverride, processes, referenceStepVos);
        return vo;
    }

    /**
     * Creates an adhoc process instance
     *
     * @param stepInstId id of an AdHocControl step
     * @param processName full bound name of the process
     * @param stepName for a process that is reference step
     * @param focusString string describing the focus
     *   of the directly contained adhoc procInst
     * @param iterationItem an object serving as item for an
     *    iteration over an array of objects
     * @param makeAvail make the AdHocControl available
     * @param closeAdhoc whether to close the AdHocControl
     * @return The newly created adhoc process instance path
     * @throws EpiIllegalArgumentException if the step instance is not an
     *   AdHocControl
     */
    public static String[] createAdhoc(String stepInstId, String processName,
                                       String stepName, String focusString, String iterationItem,
                                       boolean makeAvail, boolean closeAdhoc)
        throws Exception
    {
        // Creates the ad hoc process instance and returns the objids leading from the AdHocControl
        // down to the new instance's begin step instance; any other step instance type is rejected
        // with message 11.
        StepInst stepInst = StepInst.getStepInstAndMaybeParentAndRootProcInst(stepInstId);
        if (!(stepInst instanceof AdHocControl))
            throw new EpiIllegalArgumentException(
                Msg.def.get(11, stepInstId));
        AdHocControl adhocControl = (AdHocControl) stepInst;
        ProcInst procInst = ProcMgrImpl.createAdhoc(adhocControl,
            processName, stepName, makeAvail, focusString,
                                iterationItem, closeAdhoc);

        StepInst beginStepInst = procInst.getBeginStepInst();
        String[] path = makePath(adhocControl, beginStepInst);
        return path;
    }

    /**
     * Closes a composable adhoc subprocess,
     * @param stepInstId id of an AdHocControl step instance
     * @throws EpiIllegalArgumentException if the step instance is not an
     *   AdHocControl
     */
    public static void closeAdhoc(String stepInstId)
            throws Exception
    {
        // Applies the same type check as createAdhoc, then lets ProcMgrImpl close the control.
        StepInst stepInst = StepInst.getStepInstAndMaybeParentAndRootProcInst(stepInstId);
        if (!(stepInst instanceof AdHocControl))
            throw new EpiIllegalArgumentException(
                Msg.def.get(11, stepInstId));
        AdHocControl adhocControl = (AdHocControl) stepInst;

        ProcMgrImpl.closeAdhoc(adhocControl);
    }

    /**
     * Creates a process or reference step instance
     *
     * @param procInstId process id into which the step is to be created
     * @param stepObjid id of the step to be instantiated
     * @return path to the newly created step
     * @throws Exception on error
     */
    public static String[] createVolatile(String procInstId,
                                          String stepObjid)
        throws Exception
    {
        // The returned path starts below procInst: for an element created directly in it, the path
        // holds just that element's objid.
        ProcInst procInst = ProcInstManagerFactory.get().getProcInst(procInstId);
        Step step =
            BusProcManagerFactory.get().getStepByObjid(stepObjid);
        ProcInstElem elem =
            ProcMgrImpl.createVolatile(procInst, step);
        String[] path = makePath(procInst, elem);
        return path;
    }

    /** Creates dynamic dependency by specified step instaces.
     *
     * @param prereqObjid objid of pre-req step instance
     * @param dependentObjid objid of dependent step instance
     * @param dependentStatus dependent StepInstStatus
     *
     * @return objid of dynamic dependency
     *
     * @throws Exception if creation of dynamic dependency failed
     */
    public static String createDependency(String prereqObjid, String dependentObjid,
            StepInstStatus dependentStatus)
        throws Exception
    {
        // Both step instances are loaded before the dependency is created, and the objid of the
        // new dependency is returned.
        StepInst prereqStepInst = StepInst.getStepInstAndMaybeParentAndRootProcInst(prereqObjid);
        StepInst dependentStepInst = StepInst.getStepInstAndMaybeParentAndRootProcInst(dependentObjid);
        Dependency dependency = ProcMgrImpl.createDependency(prereqStepInst, dependentStepInst, dependentStatus);
        return dependency.getId();
    }

    /**
     * Creates the path leading from the parent elem to the child elem
     */
    private static String[] makePath(ProcInstElem from, ProcInstElem to)
    {
        // Walks up from to until it reaches from, prepending each objid. A process instance that
        // belongs to a subprocess step instance is prepended, and the walk continues at that step
        // instance; otherwise it continues at the process instance itself. Example: from
        // AdHocControl A to begin step B of process P, whose subprocess step instance is A, gives
        // [P, B]. If from is never met, the walk ends when no parent remains.
        LinkedList path = new LinkedList();
        while( to != null && to != from )
        {
            path.addFirst(to.getId());
            ProcInst procInst = to.getParentProcInst();
            SubprocessStepInst subprocessStepInst = null;
            if(procInst != null)
            {
                subprocessStepInst = procInst.getSubprocessStepInst();
            }
            if( subprocessStepInst != null && procInst != from )
            {
                path.addFirst(procInst.getId());
                to = subprocessStepInst;
            }
            else
            {
                to = procInst;
            }
        }
        return (String[]) path.toArray(new String[path.size()]);
    }

    /**
     * Gets the status of the specified step instance.
     * @param objid the objid of the specified step instance.
     * @return the status of the specified step instance.
     * @throws Exception on error
     */
    public static StatusVo getStepInstStatus(String objid) throws Exception
    {
        // Returns the step instance's status together with the root status of its root process
        // instance.
        StepInst stepInst = StepInst.getStepInstAndMaybeRootProcInst(objid);
        ProcInst rootProcInst = stepInst.getRootProcInst();
        return new StatusVo(stepInst.getStatusIntern(), rootProcInst.getRootStatus());
    }

    /**
     * Lists deployed process definitions whose focus fits the subprocess step. Database rows whose
     * objid BusProcManager does not know are skipped, and isMatching checks focus compatibility.
     * The root context class is needed only when the parent process uses a root context.
     */
    private static BusinessProcessVo[] getAllProcessVos(
        SubprocessStep subprocessStep) throws Exception
    {
        BusinessProcess parentProc = subprocessStep.getParentProcess();
        FocusKind parentFocusKind = parentProc.getFocusKind();
        Class rootContextClass = null;
        if (parentFocusKind == FocusKind.rootContextCN)
            rootContextClass = parentProc.getRootContextClass();
        RootContextAction rootContextAction = subprocessStep.getRootContextAction();
        List voList = new ArrayList();
        String[] allObjids = BusProcManagerFactory.get().getAllBusProcObjids();
        Set objidSet = new HashSet(Arrays.asList(allObjids));
        String impliedVersion = BusinessProcess.getImpliedVersion();
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            conn = DbUtil.getConnection();
            pStmt = conn.prepareStatement(DbHelper.busproc_Q);
            rs = pStmt.executeQuery();

            while (rs.next())
            {
                BusinessProcessVo vo = toBusinessProcessVo(rs, objidSet,
                                                           impliedVersion);
                if (vo == null)
                    continue;
                if (isMatching(parentFocusKind, vo.getFocusKind(),
                               vo.getFocusType(), rootContextClass,
                               rootContextAction))
                    voList.add(vo);
            }

            return (BusinessProcessVo[]) voList.toArray(
                new BusinessProcessVo[voList.size()]);
        }
        finally {
            DbUtil.closeDbResources(conn, pStmt, rs);
        }
    }

    /**
     * Finds a deployed process by name. With usingLatest, all rows for the name are read and the
     * highest sortable version by String.compareTo wins. Otherwise the name is split into base
     * name and version, and the first deployed match is returned. Returns null when nothing
     * deployed matches.
     */
    private static BusinessProcessVo getProcessVo(String processName,
        boolean usingLatest) throws Exception
    {
        String[] allObjids = BusProcManagerFactory.get().getAllBusProcObjids();
        Set objidSet = new HashSet(Arrays.asList(allObjids));
        String impliedVersion = BusinessProcess.getImpliedVersion();
        String latestVersion = null;
        BusinessProcessVo latestVo = null;
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            conn = DbUtil.getConnection();
            if (usingLatest)
            {
                pStmt = conn.prepareStatement(DbHelper.busprocByName_Q);
                pStmt.setObject(1, processName);
            }
            else
            {
                StringBuffer b1 = new StringBuffer();
                StringBuffer b2 = new StringBuffer();
                BusinessProcess.explodeFullName(processName, b1, b2);
                String baseName = b1.toString();
                String version = b2.toString();
                String sversion = BusinessProcess.
                    convertToSortableVersion(version);
                pStmt = conn.prepareStatement(
                    DbHelper.busprocByNameAndVersion_Q);
                pStmt.setObject(1, baseName);
                pStmt.setObject(2, sversion);
            }

            rs = pStmt.executeQuery();
            while (rs.next()) {
                BusinessProcessVo vo = toBusinessProcessVo(rs,
                    objidSet, impliedVersion);
                if (vo == null)
                    continue;
                if (usingLatest)
                {
                    StringBuffer b1 = new StringBuffer();
                    StringBuffer b2 = new StringBuffer();
                    BusinessProcess.explodeFullName(vo.getName(), b1, b2);
                    String version = b2.toString();
                    String sversion = BusinessProcess.
                        convertToSortableVersion(version);
                    // The first deployed row is always taken; each later row replaces it only when
                    // its sortable version compares higher.
                    if (latestVersion == null ||
                        latestVersion.compareTo(sversion) < 0)
                    {
                        // a later version of the proc was found
                        latestVersion = sversion;
                        latestVo = vo;
                    }
                }
                else
                    return vo;
            }

            return latestVo;
        }
        finally
        {
            DbUtil.closeDbResources(conn, pStmt, rs);
        }
    }

    /**
     * Private processes are looked up by name in the process manager rather than in the
     * definitions table; returns null when none exists.
     */
    private static BusinessProcessVo getPrivateProcessVo(String boundProcess)
    {
        BusinessProcessVo vo = null;
        BusinessProcess bp = BusProcManagerFactory.get().getBusProcByName(
            boundProcess);
        if (bp != null)
            vo = new BusinessProcessVo(bp.getDisplayName(), bp.getCategory(),
                bp.getFocusKind(), bp.getFocusType(), false);
        return vo;
    }

    /**
     * Returns null for rows whose objid is not deployed. The display name gets the version
     * appended after a hyphen unless it is the implied version; for example "Order" with version
     * "2" becomes "Order-2".
     */
    private static BusinessProcessVo toBusinessProcessVo(ResultSet rs,
                                           Set objidSet, String impliedVersion)
        throws Exception
    {
        String objid = DbHelper.getObjid(rs, 1);
        if (objidSet.contains(objid))
        {
            String name = rs.getString(2);
            String version = rs.getString(3);
            version = BusinessProcess.convertFromSortableVersion(version);
            if (version != null && !version.equals(impliedVersion))
                name = name + '-' + version;
            String category = rs.getString(4);
            FocusKind focusKind = FocusKind.valueOf(rs.getInt(5));
            String focusType = rs.getString(6);
            boolean isReference = rs.getInt(7) != 0;
            BusinessProcessVo vo = new BusinessProcessVo(name, category,
                focusKind, focusType, isReference);
            return vo;
        }
        return null;
    }

    /**
     * Only sharing the parent's root context restricts the match. Under a root-context parent, a
     * root-context child that shares it needs a focus type class that the parent's root context
     * class can be assigned to, and an unloadable class rejects the child. Under any other parent
     * such a child is rejected outright. Every other combination matches.
     */
    private static boolean isMatching(FocusKind parentFocusKind,
        FocusKind childFocusKind, String childFocusType,
        Class parentRootContextClass, RootContextAction action)
    {
        if (parentFocusKind == FocusKind.rootContextCN)
        {
            if (childFocusKind == FocusKind.rootContextCN &&
                action == RootContextAction.shareParentCN)
            {
                Class childRootContextClass;
                try {
                    childRootContextClass = Class.forName(childFocusType);
                }
                catch(Exception e)
                {
                    return false;
                }
                return childRootContextClass.isAssignableFrom(
                    parentRootContextClass);
            }
            else
                return true;
        }
        else
        {
            if (childFocusKind == FocusKind.rootContextCN &&
                action == RootContextAction.shareParentCN)
                return false;
            else
                return true;
        }
    }

    /**
     * Without a creating package, falls back to the step's proxied process name.
     */
    private static String getBoundProcessByPackageSearch(
        ProcInst parentProcInst, SubprocessStep subprocessStep)
    {
        String requestedPackage =
            parentProcInst.getRootProcInst().getCreatedByPackage();
        if(requestedPackage != null)
        {
            BusinessProcess bproc =
                BusProcManagerFactory.get().
                    getBusProcByPackage(
                        requestedPackage,
                        subprocessStep.getUnqualifiedProxiedProcessBaseName(),
                        subprocessStep.getProxiedProcessVersion(),
                        null);

            return bproc.getName();
        }

        return subprocessStep.getProxiedProcessName();
    }

    private static boolean isPrivate(String processName)
    {
        return processName.startsWith("::");
    }

    /**
     * Builds tree nodes for the root process instances that the customization reports as triggered
     * by a step instance. Active flags are copied by position, which relies on queryByKeys
     * returning one node per objid in the order of the objids; the assertion checks the length.
     */
    public static TriggeredRootProcInstTreeNode[] getTriggeredRootProcInsts(StepInstTreeNode stepInstNode)
            throws Exception
    {
        MonitorDataCustomization dataCustomization = MonitorDataCustomizationFactory.get();

        TriggeredRootProcInst[] triggeredRootProcInsts =
            dataCustomization.getTriggeredRootProcInsts(stepInstNode);

        if (triggeredRootProcInsts != null && triggeredRootProcInsts.length > 0) {
            TriggeredRootProcInstTreeNode[] ret = queryTriggeredRootProcInstTreeNodes(triggeredRootProcInsts);

            assert triggeredRootProcInsts.length == ret.length;
            for (int i = 0; i < triggeredRootProcInsts.length; i++)
                ret[i].setActive(triggeredRootProcInsts[i].isActive());

            // Customization runs after the active flags are set, and references are added last.
            dataCustomization.customizeRootProcInsts(ret);
            dataCustomization.addReferencesToTriggeredRootProcInsts(ret);

            return ret;
        }
        return TriggeredRootProcInstTreeNode.EMPTY_ARRAY;
    }

    /**
     * Grid form of the above for a step instance id. The step instance is wrapped in a
     * StepInstNode so that the customization and each grid row can refer to it.
     */
    public static TriggeredRootProcInstGridVo[] getTriggeredRootProcInstGridVos(
        String stepInstId)
            throws Exception
    {
        StepInstNode stepInstNode = getStepInstNode(stepInstId);
        MonitorDataCustomization dataCustomization = MonitorDataCustomizationFactory.get();

        TriggeredRootProcInst[] triggeredRootProcInsts =
            dataCustomization.getTriggeredRootProcInsts(stepInstNode);

        if (triggeredRootProcInsts != null &&
            triggeredRootProcInsts.length > 0)
        {
            TriggeredRootProcInstGridVo[] ret =
                queryTriggeredRootProcInstGridVos(stepInstNode, triggeredRootProcInsts);

            assert triggeredRootProcInsts.length == ret.length;

            dataCustomization.customizeRootProcInsts(ret);

            return ret;
        }

        return TriggeredRootProcInstGridVo.EMPTY_ARRAY;
    }

    private static TriggeredRootProcInstTreeNode[] queryTriggeredRootProcInstTreeNodes(
        TriggeredRootProcInst[] triggeredRootProcInsts)
            throws Exception
    {
        String[] objids = toObjids(triggeredRootProcInsts);
        return (TriggeredRootProcInstTreeNode[]) QueryByKeys.queryByKeys(
            (isCrmMode)?
            triggeredRootProcInstTreeNodesCrm :
            triggeredRootProcInstTreeNodes,
            objids, null);
    }

    /**
     * SQL errors are rethrown as DataManagerException carrying the driver's message.
     */
    private static void queryTriggeredRootProcInstTreeNodes(String query,
                                                            Object[] bindAtrs,
                                                            Collection result)
            throws Exception
    {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try
        {
            conn = DbUtil.getConnection();
            if (conn != null)
            {
                pStmt = conn.prepareStatement(query);
                for (int i = 0; i < bindAtrs.length; i++)
                    pStmt.setObject(i + 1, bindAtrs[i]);

                rs = pStmt.executeQuery();

                while (rs.next())
                {
                    String objid = DbHelper.getObjid(rs, 1);
                    RootProcInstStatus rootStatus =
                        RootProcInstStatus.valueOf(rs.getInt(2));
                    ProcInstStatus status =
                        ProcInstStatus.valueOf(rs.getInt(3));
                    String busProcObjid = DbHelper.getObjid(rs, 4);

                    BusinessProcess busProc = BusProcManagerFactory.get().
                        getBusProcByObjid(busProcObjid);

                    String execDomain = rs.getString(5);
                    String callingExecDomain = rs.getString(6);
                    String callingRemoteStepInstObjid = rs.getString(7);
                    String instName =
                        (isCrmMode)? rs.getString(8) : null;

                    TriggeredRootProcInstTreeNode node =
                        new TriggeredRootProcInstTreeNode(busProc, objid, instName,
                                                          rootStatus, status, -1,
                                                          execDomain, callingExecDomain,
                                                          callingRemoteStepInstObjid);
                    result.add(node);
                }
            }
        }
        catch (SQLException ex)
        {
            throw new DataManagerException(ex.getLocalizedMessage(), ex);
        }
        finally
        {
            DbUtil.closeDbResources(conn, pStmt, rs);
        }
    }

    private static TriggeredRootProcInstGridVo[] queryTriggeredRootProcInstGridVos(
        StepInstNode triggeringStepInstNode,
        TriggeredRootProcInst[] triggeredRootProcInsts)
            throws Exception
    {
        String[] objids = toObjids(triggeredRootProcInsts);
        return (TriggeredRootProcInstGridVo[]) QueryByKeys.queryByKeys(
            (isCrmMode)?
            triggeredRootProcInstGridVosInfoCrm :
            triggeredRootProcInstGridVos,
            objids, triggeringStepInstNode);
    }

    /**
     * Each grid row keeps a reference to the triggering step instance node that was passed as the
     * query context.
     */
    private static void queryTriggeredRootProcInstGridVos(StepInstNode triggeringStepInstNode,
                                                          String query,
                                                          Object[] bindAtrs,
                                                          Collection result)
            throws Exception
    {
        Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try
        {
            conn = DbUtil.getConnection();
            if (conn != null)
            {
                pStmt = conn.prepareStatement(query);
                for (int i = 0; i < bindAtrs.length; i++)
                    pStmt.setObject(i + 1, bindAtrs[i]);

                rs = pStmt.executeQuery();

                while (rs.next())
                {
                    String
                        objid = DbHelper.getObjid(rs, 1),
                        process2process = DbHelper.getObjid(rs, 2),
                        focusPathId = rs.getString(3),
                        execDomain = rs.getString(4),
                        instName =
                            (isCrmMode)? rs.getString(5) : null;

                    TriggeredRootProcInstGridVo vo =
                        new TriggeredRootProcInstGridVo(triggeringStepInstNode, objid,
                                                        instName, execDomain,
                                                        process2process, focusPathId);
                    result.add(vo);
                }
            }
        }
        finally
        {
            DbUtil.closeDbResources(conn, pStmt, rs);
        }
    }

    // Get the latest revision of a process instance: needed to call this method to get the tree corresponding
    // to the latest procInstId
    public static ProcInstTreeNode getLatestRevision(ProcInstTreeNode procInstTreeNode) throws Exception{
        String nextRevision = procInstTreeNode.getNextRevisionObjid();
        String latestRevision = procInstTreeNode.getLatestRevisionObjid();
        // Follows next-revision links one instance at a time, each a database load, until a node
        // names the latest revision directly, then jumps to it. A node with neither link is
        // already the latest and is returned unchanged.
        while ( nextRevision != null && latestRevision == null ){
            procInstTreeNode = getTopInstanceNodeById(nextRevision);
            nextRevision = procInstTreeNode.getNextRevisionObjid();
            latestRevision = procInstTreeNode.getLatestRevisionObjid();
        }

        if ( latestRevision != null ){
            procInstTreeNode = getTopInstanceNodeById(latestRevision);
        }
        return procInstTreeNode;
    }

    // Get the first revision of a process instance: needed to call this method to get the tree corresponding
    // to the first procInstId
    public static ProcInstTreeNode getFirstRevision(ProcInstTreeNode procInstTreeNode) throws Exception{
        String previousRevision = procInstTreeNode.getPreviousRevisionObjid();
        String firstRevision = procInstTreeNode.getFirstRevisionObjid();
        // Mirror of getLatestRevision: steps back through previous-revision links until a node
        // names the first revision, then loads that one.
        while ( previousRevision != null && firstRevision == null ){
            procInstTreeNode = getTopInstanceNodeById(previousRevision);
            previousRevision = procInstTreeNode.getPreviousRevisionObjid();
            firstRevision = procInstTreeNode.getFirstRevisionObjid();
        }

        if ( firstRevision != null ){
            procInstTreeNode = getTopInstanceNodeById(firstRevision);
        }
        return procInstTreeNode;
    }


    /**
     * Pairs the root's top tree node with the objid path from the root process instance down to
     * the step instance; the root itself is not part of the path.
     */
    public static StepInstRef getStepInstRef(String stepInstId)
            throws Exception
    {
        StepInst stepInst = StepInst.getStepInstAndMaybeParentAndRootProcInst(stepInstId);
        ProcInst rootProcInst = stepInst.getRootProcInst();
        ProcInstTreeNode rootTreeNode = getRootProcInstByStepInstObjid(stepInstId);
        String[] path = makePath(rootProcInst, stepInst);
        StepInstRef ref = new StepInstRef(rootTreeNode, path);
        return ref;
    }

    /**
     * Adapts an already loaded step instance to StepInstNode; the parent process instance is asked
     * for again on each call instead of being cached.
     */
    private static StepInstNode getStepInstNode(String stepInstId)
            throws Exception
    {
        final StepInst stepInst = ProcInstManagerFactory.get().getStepInst(stepInstId);
        StepInstNode stepInstNode = new StepInstNode() {
            public String getObjid() {
                return stepInst.getId();
            }

            public String getParentObjId() {
                return stepInst.getParentProcInst().getId();
            }

            public ProcInst getParentProcInst() {
                return stepInst.getParentProcInst();
            }

            public Step getStep() {
                return stepInst.getStep();
            }

            public StepInst getStepInst() {
                return stepInst;
            }
        };

        return stepInstNode;
    }

    /**
     * QueryByKeys description for loading triggered root process instances as tree nodes by
     * pi.objid. getKey lets results be matched to their keys, and the CRM subclass only swaps the
     * prefix for one that includes the instance name column.
     */
    private static class TriggeredRootProcInstTreeNodesInfo
        implements QueryByKeys.MatchingSingleKeyInfo
    {
        public void appendQueryPrefix(StringBuffer buf) {
            buf.append(DbHelper.s_PrefixForTopProcInstQuery);
        }

        public SqlDialect getDialect() {
            return DbUtil.getJdbcConnector().getSqlDialect();
        }

        public Object getKey(Object obj) {
            return ((TriggeredRootProcInstTreeNode)obj).getObjid();
        }

        public String getQueryKey() {
            return "pi.objid";
        }

        /**
         * Lets queryByKeys build an array of this element type, which the callers rely on when
         * they cast its result.
         */
        public Object[] makeArray(int len) {
            return new TriggeredRootProcInstTreeNode[len];
        }

        public void query(String query, Object[] bindAtrs, Object context,
                          Collection result)
            throws Exception
        {
            queryTriggeredRootProcInstTreeNodes(query, bindAtrs, result);
        }
    }

    private static class TriggeredRootProcInstTreeNodesCrmInfo
        extends TriggeredRootProcInstTreeNodesInfo
    {
        public void appendQueryPrefix(StringBuffer buf) {
            buf.append(DbHelper.s_PrefixForTopProcInstQuery_Crm);
        }
    }

    /**
     * Grid counterpart of the tree node info: it uses the same key column, and the query context
     * carries the triggering step instance node.
     */
    private static class TriggeredRootProcInstGridVosInfo
        implements QueryByKeys.MatchingSingleKeyInfo
    {
        public void appendQueryPrefix(StringBuffer buf) {
            buf.append(DbHelper.getProcInstsGridsById_prefix);
        }

        public SqlDialect getDialect() {
            return DbUtil.getJdbcConnector().getSqlDialect();
        }

        public Object getKey(Object obj) {
            return ((TriggeredRootProcInstGridVo)obj).getObjid();
        }

        public String getQueryKey() {
            return "pi.objid";
        }

        public Object[] makeArray(int len) {
            return new TriggeredRootProcInstGridVo[len];
        }

        public void query(String query, Object[] bindAtrs, Object context,
                          Collection result)
            throws Exception
        {
            queryTriggeredRootProcInstGridVos((StepInstNode)context, query, bindAtrs, result);
        }
    }

    private static class TriggeredRootProcInstGridVosInfoCrm
        extends TriggeredRootProcInstGridVosInfo
    {
        public void appendQueryPrefix(StringBuffer buf) {
            buf.append(DbHelper.getProcInstsGridsById_prefix_Crm);
        }
    }

    /**
     * Step instance refs keyed by root process instance; queryStepInstRefs appends the status
     * clause.
     */
    private static class StepInstRefsInfo
        implements QueryByKeys.SingleKeyInfo
    {
        public void appendQueryPrefix(StringBuffer buf) {
            buf.append(DbHelper.stepInstRefs_Prefix);
        }

        public SqlDialect getDialect() {
            return DbUtil.getJdbcConnector().getSqlDialect();
        }

        public String getQueryKey() {
            return "s.root2proc_inst";
        }

        public void query(String query, Object[] bindAtrs, Object context,
                          Collection result)
            throws Exception
        {
            queryStepInstRefs(query, bindAtrs, (StepInstRefQueryInfo)context, result);
        }
    }

    /**
     * Process instance refs keyed by root process instance; the WithStatus subclass only changes
     * the query prefix.
     */
    private static class ProcInstRefsInfo
        implements QueryByKeys.SingleKeyInfo
    {
        public void appendQueryPrefix(StringBuffer buf) {
            buf.append(DbHelper.procInstRefs_Prefix);
        }

        public SqlDialect getDialect() {
            return DbUtil.getJdbcConnector().getSqlDialect();
        }

        public String getQueryKey() {
            return "p.root2proc_inst";
        }

        public void query(String query, Object[] bindAtrs, Object context,
                          Collection result)
            throws Exception
        {
            queryProcInstRefs(query, bindAtrs, (ProcInstRefQueryInfo)context, result);
        }
    }

    private static class ProcInstRefsInfoWithStatus
        extends ProcInstRefsInfo
    {
        public void appendQueryPrefix(StringBuffer buf) {
            buf.append(DbHelper.procInstRefsWithStatus_Prefix);
        }
    }

    /**
     * Loads every non-zero-kind step instance under the given roots so that iterated process
     * instances can be attached to them.
     */
    private static class IterativeStepInstRefsInfo
        implements QueryByKeys.SingleKeyInfo
    {
        public void appendQueryPrefix(StringBuffer buf) {
            buf.append(DbHelper.iterativeStepInstRefs_Prefix);
        }

        public SqlDialect getDialect() {
            return DbUtil.getJdbcConnector().getSqlDialect();
        }

        public String getQueryKey() {
            return "s.root2proc_inst";
        }

        public void query(String query, Object[] bindAtrs, Object context, Collection result)
            throws Exception
        {
            queryIterativeStepInstRefs(query, bindAtrs, (IterativeStepInstRefQueryInfo)context);
        }
    }

    /**
     * Existence check over step instances keyed by root process instance; the result is a flag on
     * the context rather than collected rows.
     */
    private static class StepInstRefsExistInfo
        implements QueryByKeys.SingleKeyInfo
    {
        public void appendQueryPrefix(StringBuffer buf) {
            buf.append(DbHelper.stepInstRefsExist_Prefix);
        }

        public SqlDialect getDialect() {
            return DbUtil.getJdbcConnector().getSqlDialect();
        }

        public String getQueryKey() {
            return "s.root2proc_inst";
        }

        public void query(String query, Object[] bindAtrs, Object context, Collection result)
            throws Exception
        {
            queryStepInstRefsExist(query, bindAtrs, (StepInstRefsExistQueryInfo)context);
        }
    }

    private static class ProcInstRefsExistInfo
        implements QueryByKeys.SingleKeyInfo
    {
        public void appendQueryPrefix(StringBuffer buf) {
            buf.append(DbHelper.procInstRefsExist_Prefix);
        }

        public SqlDialect getDialect() {
            return DbUtil.getJdbcConnector().getSqlDialect();
        }

        public String getQueryKey() {
            return "p.root2proc_inst";
        }

        public void query(String query, Object[] bindAtrs, Object context, Collection result)
            throws Exception
        {
            queryProcInstRefsExist(query, bindAtrs, (ProcInstRefsExistQueryInfo)context);
        }
    }

    /**
     * Uses the same prefix as the step instance refs query but is keyed by the step instance objid
     * itself, since the triggering step instances are known by id.
     */
    private static class TriggeringStepInstRefsInfo
        implements QueryByKeys.SingleKeyInfo
    {
        public void appendQueryPrefix(StringBuffer buf) {
            buf.append(DbHelper.stepInstRefs_Prefix);
        }

        public SqlDialect getDialect() {
            return DbUtil.getJdbcConnector().getSqlDialect();
        }

        public String getQueryKey() {
            return "s.objid";
        }

        public void query(String query, Object[] bindAtrs, Object context,
                          Collection result)
            throws Exception
        {
            queryTriggeringStepInstRefs(query, bindAtrs, (Map)context, result);
        }
    }

    /**
     * Status and operator handed through QueryByKeys as the query context.
     */
    private static class StepInstRefQueryInfo
    {
        StepInstStatus status;
        String operator;

        StepInstRefQueryInfo(StepInstStatus status, String operator)
        {
            this.status = status;
            this.operator = operator;
        }
    }

    /**
     * Context for process instance ref queries; status and operator are both null when only the
     * refs are wanted.
     */
    private static class ProcInstRefQueryInfo
    {
        ProcInstStatus status;
        String operator;
        Map refsMap;
        TwoKeyMap iterativeStepInstsMap;
        Map triggeredMap;

        ProcInstRefQueryInfo(ProcInstStatus status,
                             String operator,
                             Map refsMap, TwoKeyMap iterativeStepInstsMap,
                             Map triggeredMap)
        {
            this.status = status;
            this.operator = operator;
            this.refsMap = refsMap;
            this.iterativeStepInstsMap = iterativeStepInstsMap;
            this.triggeredMap = triggeredMap;
        }
    }

    /**
     * Collects iterative step instance refs across all query calls made for one load.
     */
    private static class IterativeStepInstRefQueryInfo
    {
        Map refsMap;
        TwoKeyMap iterativeStepInstsMap = new TwoKeyMap();

        IterativeStepInstRefQueryInfo(Map refsMap)
        {
            this.refsMap = refsMap;
        }
    }

    /**
     * The exists flag persists across the calls made for one check and lets later calls skip their
     * query.
     */
    private static class StepInstRefsExistQueryInfo
    {
        StepInstStatus status;
        String operator;
        boolean exists;

        StepInstRefsExistQueryInfo(StepInstStatus status, String operator)
        {
            this.status = status;
            this.operator = operator;
        }
    }

    private static class ProcInstRefsExistQueryInfo
    {
        ProcInstStatus status;
        String operator;
        boolean exists;

        ProcInstRefsExistQueryInfo(ProcInstStatus status, String operator)
        {
            this.status = status;
            this.operator = operator;
        }
    }

    /**
     * Example: root r and triggered entries for t1 and t2 give [r, t1, t2]; an entry repeated in
     * the list is not removed.
     */
    private static String[] toRootProcInstObjIdArray(String rootProcInstObjId,
                                               TriggeredRootProcInstEntry[] triggeredList)
    {
        String[] ret = new String[triggeredList.length + 1];
        ret[0] = rootProcInstObjId;
        for (int i = 0; i < triggeredList.length; i++)
            ret[i + 1] = triggeredList[i].getRootProcInstObjId();
        return ret;
    }

    /**
     * Triggering step instance objids in list order; a step instance that triggered several roots
     * appears once per entry.
     */
    private static String[] toStepInstObjIdArray(TriggeredRootProcInstEntry[] triggeredList)
    {
        String[] ret = new String[triggeredList.length];
        for (int i = 0; i < triggeredList.length; i++)
            ret[i] = triggeredList[i].getStepInstObjId();
        return ret;
    }

    private static String[] toObjids(TriggeredRootProcInst[] triggeredRootProcInsts)
    {
        String[] obijds = new String[triggeredRootProcInsts.length];
        for (int i = 0; i < triggeredRootProcInsts.length; i++)
            obijds[i] = triggeredRootProcInsts[i].getObjid();
        return obijds;
    }

    /**
     * Where a triggered root process instance sits in a path: under its triggering step instance,
     * at its position among that step instance's triggered roots.
     */
    private static class TriggeringStepInstInfo
    {
        String stepInstId;
        int index;

        TriggeringStepInstInfo(String stepInstId, int index)
        {
            this.stepInstId = stepInstId;
            this.index = index;
        }
    }

    /**
     * Numbers the triggered roots of each triggering step instance from 0, in list order. Example:
     * (t1, s1), (t2, s1), (t3, s2) give t1→(s1, 0), t2→(s1, 1), t3→(s2, 0). A root listed twice
     * keeps its last entry.
     */
    private static Map toMap(TriggeredRootProcInstEntry[] triggeredList)
    {
        Map ret = new HashMap();
        Map helper = new HashMap();
        for (int i = 0; i < triggeredList.length; i++)
        {
            TriggeredRootProcInstEntry entry = triggeredList[i];
            String procInstObjId = entry.getRootProcInstObjId();
            String stepInstObjId = entry.getStepInstObjId();
            Integer seqNum = (Integer) helper.get(stepInstObjId);
            int seqNumVal = (seqNum != null) ? seqNum.intValue() : 0;
            helper.put(stepInstObjId, jdkHelper.makeInteger(seqNumVal + 1));
            ret.put(procInstObjId, new TriggeringStepInstInfo(stepInstObjId, seqNumVal));
        }
        return ret;
    }
}
