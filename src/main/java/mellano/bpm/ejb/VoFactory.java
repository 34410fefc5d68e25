/*
 * Builds step instance value objects and finishes execution outputs before they are returned. Each
 * returnOutput overload takes one concrete output type and returns that same object, so callers
 * keep the concrete type. All of them delegate to one private method, which copies the root
 * process instance id, status and completion onto the output.
 */
package mellano.bpm.ejb;

import mellano.bpm.ProcInst;
import mellano.bpm.ProcInstStatus;
import mellano.bpm.Step;
import mellano.bpm.StepInst;

class VoFactory {
    /**
     * Reads the name and type from the Step the instance points to, not from the instance itself.
     */
    static StepInstVo makeStepInstVo(StepInst stepInst) {
        StepInstVo vo = new StepInstVo();
        Step s = stepInst.getStep();
        vo.setStepName(s.getName());
        vo.setStepType(s.getType());
        return vo;
    }

    static RootCreateOutput returnOutput(RootCreateOutput output, ProcInst rootProcInst) {
        processOutputForReturn(output, rootProcInst);
        return output;
    }

    static StepInstBackOutput returnOutput(StepInstBackOutput output, ProcInst rootProcInst) {
        processOutputForReturn(output, rootProcInst);
        return output;
    }

    static StepInstFinishAsyncOutput returnOutput(StepInstFinishAsyncOutput output, ProcInst rootProcInst) {
        processOutputForReturn(output, rootProcInst);
        return output;
    }

    static StepInstFinishOutput returnOutput(StepInstFinishOutput output, ProcInst rootProcInst) {
        processOutputForReturn(output, rootProcInst);
        return output;
    }

    static StepInstRerunOutput returnOutput(StepInstRerunOutput output, ProcInst rootProcInst) {
        processOutputForReturn(output, rootProcInst);
        return output;
    }

    static StepInstStartAndRunOutput returnOutput(StepInstStartAndRunOutput output, ProcInst rootProcInst) {
        processOutputForReturn(output, rootProcInst);
        return output;
    }

    /**
     * A null root instance leaves the output unchanged. Completion is true only when getStatus()
     * is the completeCN constant compared with ==. The reported status comes separately, from
     * getRootStatus().
     */
    private static void processOutputForReturn(ExecOutput output, ProcInst rootProcInst) {
        if (rootProcInst != null) {
            output.setRootProcInstId(rootProcInst.getId());
            output.setRootProcInstStatus(rootProcInst.getRootStatus());
            output.setRootProcInstComplete(rootProcInst.getStatus() == ProcInstStatus.completeCN);
        }
    }
}
