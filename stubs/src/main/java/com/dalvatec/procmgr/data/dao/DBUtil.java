/* Stand-in for the older process engine (com.dalvatec.procmgr.data.dao): activity log and workflow lookups. */
package com.dalvatec.procmgr.data.dao;

import com.dalvatec.cbo.ActEntry;
import com.dalvatec.cbo.ChoiceList;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.Session;
import com.dalvatec.procmgr.data.ProcMgrConstants;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/**
 * Activity log entries and time bombs for engine events, the list of activity names, and the
 * lookups of a workflow return (the latest activity entry of a focus object, and the action
 * instance waiting on it).
 */
public class DBUtil {

    static final String ACTIVITY_NAME_LIST = "Activity Name";

    private DBUtil() {
    }

    /** The activity names (title, and rank = act_code) of table_choice_item, in rank order. */
    public static ChoiceList getActivityNameChoiceList(Session session) {
        List rows = CpmDb.query("select title, rank from table_choice_item where list_name = ? order by rank",
                                new Object[] { ACTIVITY_NAME_LIST });
        String[] titles = new String[rows.size()];
        int[] ranks = new int[rows.size()];
        for (int i = 0; i < titles.length; i++) {
            Map row = (Map) rows.get(i);
            titles[i] = (String) row.get("title");
            ranks[i] = CpmDb.intValue(row.get("rank"));
        }
        return new ChoiceList(titles, ranks);
    }

    /**
     * The newest activity entry matching <code>filter</code> that has a participant with focus
     * type 6468 and role code 6, or null.
     */
    public static String getLatestWorkFlowActivityEntry(Session session, String filter) {
        FormContext ctx = session.createFormContext();
        try {
            Generic participant = (Generic) ctx.createBO(Generic.class.getName());
            ActEntry actEntry = (ActEntry) ctx.createBO(ActEntry.class.getName());
            participant.setDBObjectName("participant");
            participant.setFilter("focus_type = 6468 and role_code = 6");
            actEntry.setDataFields("objid");
            actEntry.setFilter(filter);
            actEntry.setSortOrder("entry_time D");
            participant.setParentRelation("fact2participant");
            participant.setParentBO(actEntry);
            actEntry.query();
            while (!actEntry.getEOF()) {
                if (participant.getCount() > 0) {
                    return (String) actEntry.getValue("objid");
                }
                actEntry.moveNext();
            }
            return null;
        }
        finally {
            ctx.release();
        }
    }

    /** The action instance (parent_strid of gen_alst) waiting on an activity entry, or null. */
    public static String getActionInstForWorkflowReturn(Session session, String actEntryObjid) {
        Map row = CpmDb.queryOne("select parent_strid from table_gen_alst"
                                 + " where entry_objid = ? and parent_type = ? and parent_role = ?",
                                 new Object[] { actEntryObjid, Integer.valueOf(6468), Integer.valueOf(6) });
        return row == null ? null : (String) row.get("parent_strid");
    }

    /**
     * Adds to <code>context</code> an activity log entry of the current row of <code>instBo</code>
     * (act_code the activity type, addnl_info its event name, related by
     * <code>act_entry2&lt;table&gt;</code>) and a time bomb on that entry; both are written with the
     * context.
     */
    public static void genActLogTB(FormContext context, Generic instBo, int actType) {
        Calendar now = new GregorianCalendar();
        String event = ProcMgrConstants.EVENT_NAMES[actType];

        Generic actEntry = context.createGenericBO("act_entry");
        actEntry.addNew();
        actEntry.setValue("act_code", Integer.valueOf(actType));
        actEntry.setValue("entry_time", now);
        actEntry.setValue("addnl_info", event);
        actEntry.setValue("act_entry2" + instBo.getDBObjectName(), instBo.getValue("objid"));

        Generic timeBomb = context.createGenericBO("time_bomb");
        timeBomb.addNew();
        timeBomb.setValue("title", event);
        timeBomb.setValue("escalate_time", now);
        timeBomb.setValue("time_bomb2act_entry", actEntry.getValue("objid"));
    }
}
