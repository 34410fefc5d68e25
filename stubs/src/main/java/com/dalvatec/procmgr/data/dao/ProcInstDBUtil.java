/* Stand-in for the older process engine (com.dalvatec.procmgr.data.dao): finds process instances of a focus object. */
package com.dalvatec.procmgr.data.dao;

import com.dalvatec.cbo.Session;
import com.dalvatec.procmgr.ExecutionSummary;
import com.dalvatec.procmgr.InstanceItem;
import com.dalvatec.procmgr.InstanceSummary;
import com.dalvatec.procmgr.data.ProcMgrConstants;
import com.dalvatec.sam.FocusObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Finds process instances and their action instances in table_proc_inst and table_action_inst.
 */
public class ProcInstDBUtil {

    private ProcInstDBUtil() {
    }

    /**
     * Summaries of the instance <code>procInstObjid</code> and the instances below it, restricted to
     * the focus object when one is given; each with its action instances in start order.
     */
    public static List findProcessInstanceSummaries(Session session, String procInstObjid, FocusObject focus) {
        StringBuffer sql = new StringBuffer(
            "select pi.objid, pi.status, pi.creation_time, pi.completion_time, p.id, p.revision"
            + " from table_proc_inst pi, table_process p"
            + " where pi.proc_inst2process = p.objid and (pi.objid = ? or pi.parent2proc_inst = ?)");
        List binds = new ArrayList();
        binds.add(procInstObjid);
        binds.add(procInstObjid);
        addFocus(sql, binds, focus, "pi.");
        sql.append(" order by pi.creation_time");
        List summaries = new ArrayList();
        for (Iterator i = CpmDb.query(sql.toString(), binds.toArray()).iterator(); i.hasNext();) {
            Map row = (Map) i.next();
            int status = CpmDb.intValue(row.get("status"));
            summaries.add(new InstanceSummary((String) row.get("id"), (String) row.get("revision"), status,
                                              session.findString(ProcMgrConstants.statusKey(status)),
                                              (Calendar) row.get("creation_time"), (Calendar) row.get("completion_time"),
                                              executions(session, (String) row.get("objid"))));
        }
        return summaries;
    }

    /**
     * The instances of a focus object, as the option asks: 0 the root instances, 1 the instances
     * with a running action (status between 20 and 65), 2 the running actions, 3 the actions
     * waiting for a user (status 55).
     */
    public static List findProcessInstances(Session session, FocusObject focus, int option) {
        StringBuffer sql;
        switch (option) {
            case 0:
                sql = new StringBuffer("select pi.objid root_objid, pi.objid proc_objid, null step_objid, pi.status"
                                       + " from table_proc_inst pi where pi.parent2proc_inst is null");
                break;
            case 1:
                sql = new StringBuffer("select distinct coalesce(pi.parent2proc_inst, pi.objid) root_objid,"
                                       + " pi.objid proc_objid, null step_objid, pi.status"
                                       + " from table_proc_inst pi, table_action_inst ai"
                                       + " where ai.action_inst2proc_inst = pi.objid and ai.status > 20 and ai.status < 65");
                break;
            case 2:
            case 3:
                sql = new StringBuffer("select coalesce(pi.parent2proc_inst, pi.objid) root_objid,"
                                       + " pi.objid proc_objid, ai.objid step_objid, ai.status"
                                       + " from table_proc_inst pi, table_action_inst ai"
                                       + " where ai.action_inst2proc_inst = pi.objid"
                                       + (option == 2 ? " and ai.status > 20 and ai.status < 65" : " and ai.status = 55"));
                break;
            default:
                throw new IllegalArgumentException("option " + option);
        }
        List binds = new ArrayList();
        addFocus(sql, binds, focus, "pi.");
        List items = new ArrayList();
        for (Iterator i = CpmDb.query(sql.toString(), binds.toArray()).iterator(); i.hasNext();) {
            Map row = (Map) i.next();
            int status = CpmDb.intValue(row.get("status"));
            String statusName = row.get("step_objid") == null
                ? session.findString(ProcMgrConstants.statusKey(status)) : String.valueOf(status);
            items.add(new InstanceItem((String) row.get("root_objid"), (String) row.get("proc_objid"),
                                       (String) row.get("step_objid"), status, statusName));
        }
        return items;
    }

    private static ExecutionSummary[] executions(Session session, String procInstObjid) {
        List rows = CpmDb.query("select name, type, status, start_time, end_time from table_action_inst"
                                + " where action_inst2proc_inst = ? order by start_time", new Object[] { procInstObjid });
        ExecutionSummary[] execs = new ExecutionSummary[rows.size()];
        for (int i = 0; i < execs.length; i++) {
            Map row = (Map) rows.get(i);
            int status = CpmDb.intValue(row.get("status"));
            execs[i] = new ExecutionSummary((String) row.get("name"), CpmDb.intValue(row.get("type")),
                                            (Calendar) row.get("start_time"), (Calendar) row.get("end_time"),
                                            status, String.valueOf(status), null, null);
        }
        return execs;
    }

    private static void addFocus(StringBuffer sql, List binds, FocusObject focus, String alias) {
        if (focus != null) {
            sql.append(sql.indexOf(" where ") > 0 ? " and " : " where ");
            sql.append(alias).append("focus_type = ? and ").append(alias).append("focus_lowid = ?");
            binds.add(focus.getObjType());
            binds.add(focus.getObjid());
        }
    }
}
