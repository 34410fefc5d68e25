/*
 * Computes, on demand, the id of the fault currently being resolved, asking the step instance if
 * one was given and otherwise the process instance. If no fault is found, or the fault is still
 * new, it throws EpiIllegalStateException naming the expression that contains $Fault, or the whole
 * expression list when none does.
 */
package mellano.bpm;

import mellano.epi.error.EpiIllegalStateException;

import java.util.Arrays;

public class LazyFaultInfoObjidComputer implements LazyObjidComputer {
	private static final String faultPathPatternCN = "$Fault";

	private final StepInst stepInst;
	private final ProcInst procInst;
	private final String[] exprs;

	public LazyFaultInfoObjidComputer(StepInst stepInst, ProcInst procInst, String[] exprs) {
		this.stepInst = stepInst;
		this.procInst = procInst;
		this.exprs = exprs;
	}

	public Object computeObjid() {
		FaultInfo fault = null;
		// A non-null stepInst wins even when procInst is also set; if both are null, fault stays
		// null and the error below is thrown.
		if (stepInst != null) {
			fault = stepInst.findFaultBeingResolved();
		} else if (procInst != null) {
			fault = procInst.findFaultBeingResolved();
		}
		if (fault == null) {
			String faultExpr = ProcExecutor.getExprWithPattern(exprs, faultPathPatternCN);
			if (faultExpr == null) {
				faultExpr = Arrays.asList(exprs).toString();
			}
			throw new EpiIllegalStateException(Msg.def.get(389, faultExpr, String.valueOf(fault)));
		}
		if (fault.isNew()) {
			String faultExpr = ProcExecutor.getExprWithPattern(exprs, faultPathPatternCN);
			if (faultExpr == null) {
				faultExpr = Arrays.asList(exprs).toString();
			}
			throw new EpiIllegalStateException(Msg.def.get(388, faultExpr, faultPathPatternCN));
		}
		return fault.getId();
	}
}
