/*
 * Answers doNothingCN for every unresolved fault, after an optional debug trace, and lets any root
 * proc inst resume without looking at it.
 */
package mellano.bpm;

import mellano.epi.log.Log;
import mellano.epi.log.LogManagerCls;

/**
 * Unresolved fault policy that takes no action and always allows resuming.
 */
public class UnresolvedFaultPolicyDoNothing implements UnresolvedFaultPolicy {

    private static final Log log = LogManagerCls.findLog(UnresolvedFaultPolicyDoNothing.class);


    public UnresolvedFaultAction resolveFault(FaultInfo err) {
        // The canLogDebug guard skips the debug call entirely when debug logging is off.
        if (log.canLogDebug()) {
            log.debug("UnresolvedFaultPolicyDoNothing.resolveFault");
        }

        return UnresolvedFaultAction.doNothingCN;
    }

    public boolean allowResume(ProcInst rootProcInst) {
        return true;
    }

}
