/* Stand-in for the older process engine (com.dalvatec.procmgr.data.dao): writes administration commands. */
package com.dalvatec.procmgr.data.dao;

import com.dalvatec.cbo.Session;
import com.dalvatec.procmgr.data.PMAdminVO;

/**
 * Writes administration commands for the engine into table_pm_admin.
 */
public class PMAdminDBUtil {

    private PMAdminDBUtil() {
    }

    public static void insertPMAdmin(Session session, PMAdminVO[] commands) {
        for (int i = 0; i < commands.length; i++) {
            PMAdminVO c = commands[i];
            CpmDb.update("insert into table_pm_admin (objid, command, process_objid, time_stamp) values (?, ?, ?, ?)",
                         new Object[] { CpmDb.nextObjid("table_pm_admin"), Integer.valueOf(c.getCommand()),
                                        c.getProcessObjid(), c.getTimestamp() });
        }
    }
}
