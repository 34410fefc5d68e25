/* Stand-in for the older process engine (com.dalvatec.procmgr.forecast): forecasts the completion of an instance. */
package com.dalvatec.procmgr.forecast;

import com.dalvatec.procmgr.data.dao.CpmDb;

import java.util.Map;

/**
 * Forecasts the completion of a process instance. A forecast walks the rest of the process
 * definition, which needs the interpreter the stand-in lacks; the outcome says so (status 1,
 * PM_INTERPRETER_NOT_AVAILABLE), or that the instance does not exist (status 2).
 */
public class ForecastProcess {

    public ForecastProcess() {
    }

    public ForecastStatus forecast(String procInstObjid) {
        Map row = CpmDb.queryOne("select objid from table_proc_inst where objid = ?", new Object[] { procInstObjid });
        if (row == null) {
            return new ForecastStatus(2, "PM_PROCINST_DOES_NOT_EXIST_ERR: " + procInstObjid);
        }
        return new ForecastStatus(1, "PM_INTERPRETER_NOT_AVAILABLE");
    }
}
