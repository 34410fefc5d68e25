/*
 * Serializable cancel options for a step instance, holding only whether the same worker must
 * cancel it; this defaults to true.
 */
package mellano.bpm.ejb;

import java.io.Serializable;

//NOT EXTENDING ExecInput
public class StepInstCancelInput implements Serializable {
    static final long serialVersionUID = -7357302342009317157L;

    private boolean sameWorkerRequired = true;

    public void setSameWorkerRequired(boolean isRequired) {
        this.sameWorkerRequired = isRequired;
    }

    public boolean isSameWorkerRequired() {
        return this.sameWorkerRequired;
    }
}
