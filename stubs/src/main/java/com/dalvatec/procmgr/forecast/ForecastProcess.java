/* Stand-in for the older process engine (com.dalvatec.procmgr.forecast): forecasts the completion of an instance. */
package com.dalvatec.procmgr.forecast;

/**
 * Forecasts the completion of a process instance. A forecast walks the rest of the process
 * definition, which needs the interpreter the stand-in lacks; the outcome says so (status 1,
 * PM_INTERPRETER_NOT_AVAILABLE).
 */
public class ForecastProcess {

    public ForecastProcess() {
    }

    public ForecastStatus forecast(String procInstObjid) {
        return new ForecastStatus(1, "PM_INTERPRETER_NOT_AVAILABLE");
    }
}
