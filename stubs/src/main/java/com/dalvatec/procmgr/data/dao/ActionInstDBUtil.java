/* Stand-in for the older process engine (com.dalvatec.procmgr.data.dao): reads action instances. */
package com.dalvatec.procmgr.data.dao;

import com.dalvatec.cbo.Session;
import com.dalvatec.procmgr.ProcessManagerException;
import com.dalvatec.procmgr.data.ActionInstVO;

import java.util.Map;

/**
 * Reads action instances from table_action_inst.
 */
public class ActionInstDBUtil {

    private ActionInstDBUtil() {
    }

    public static ActionInstVO findActionInstByObjid(Session session, String objid) {
        Map row = CpmDb.queryOne("select * from table_action_inst where objid = ?", new Object[] { objid });
        if (row == null) {
            throw new ProcessManagerException(session, "ActionInstDBUtil", "PM_ACTIONINST_DOES_NOT_EXIST_ERR",
                                              new String[] { objid });
        }
        return new ActionInstVO(row);
    }
}
