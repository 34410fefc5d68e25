/*
 * Options for finishing a step instance asynchronously: a same-worker flag that starts true and a
 * fault info id. getObjectForJmsObjectMessage wraps them, with the step instance id and async
 * parameters, into a serializable message.
 */
package mellano.bpm.ejb;

import java.io.Serializable;
import java.util.Map;

public class StepInstFinishAsyncInput extends ExecInput implements HasFaultInfoId {
    static final long serialVersionUID = 6649278658885152374L;

    private boolean requireSameWorker = true;

    private String faultId;

    public void setSameWorkerRequired(boolean isRequired) {
        this.requireSameWorker = isRequired;
    }
    public boolean isSameWorkerRequired() {
        return this.requireSameWorker;
    }

    /**
     * Setting any fault id, even null, clears the same-worker flag. Calling
     * setSameWorkerRequired(true) afterwards turns it back on, so call order matters.
     */
    public void setFaultInfoId(String faultId) {
        this.faultId = faultId;
        // error recovery always done as different worker
        setSameWorkerRequired(false);
    }
    public String getFaultInfoId() {
        return this.faultId;
    }


    public Serializable getObjectForJmsObjectMessage(String stepInstId, Map asyncParams) {
        return new FinishStepInstAsyncMsg(stepInstId, asyncParams, this);
    }
}
