/* Stand-in for the older process engine (com.dalvatec.procmgr.data): finds process definitions. */
package com.dalvatec.procmgr.data;

import com.dalvatec.cbo.Session;
import com.dalvatec.procmgr.ProcessManagerException;
import com.dalvatec.procmgr.data.dao.CpmDb;

import java.util.Map;

/**
 * Finds process definitions in table_process, by objid or by id and revision; a missing one is a
 * ProcessManagerException (PM_PROCDEF_DOES_NOT_EXIST_ERR).
 */
public class ProcessTreeFactory {

    private static final ProcessTreeFactory s_Instance = new ProcessTreeFactory();

    private ProcessTreeFactory() {
    }

    public static ProcessTreeFactory getInstance() {
        return s_Instance;
    }

    public ProcessTree buildByObjid(Session session, Object processObjid) {
        Map row = CpmDb.queryOne("select * from table_process where objid = ?", new Object[] { processObjid });
        return build(session, row, String.valueOf(processObjid));
    }

    /**
     * The revision of the given id; a null or empty revision (or "0") takes the highest version.
     * The exec tag does not select a definition here.
     */
    public ProcessTree buildByIdRevision(Session session, String processId, String revision, String execTag) {
        Map row;
        if (revision == null || revision.length() == 0 || revision.equals("0")) {
            row = CpmDb.queryOne("select * from table_process where id = ? order by version desc",
                                 new Object[] { processId });
        }
        else {
            row = CpmDb.queryOne("select * from table_process where id = ? and revision = ?",
                                 new Object[] { processId, revision });
        }
        return build(session, row, processId + " " + revision);
    }

    private static ProcessTree build(Session session, Map row, String what) {
        if (row == null) {
            throw new ProcessManagerException(session, "ProcessTreeFactory", "PM_PROCDEF_DOES_NOT_EXIST_ERR",
                                              new String[] { what });
        }
        return new ProcessTree(row);
    }
}
