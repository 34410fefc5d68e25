/*
 * Foreground input for moving a step instance back, adding a checkIfPossible flag that defaults to
 * false.
 */
package mellano.bpm.ejb;

public class StepInstBackInput extends ForegroundInput {
    static final long serialVersionUID = 1L;
    private boolean checkIfPossible = false;

    public void setCheckIfPossible(boolean checkIfPossible) {
        this.checkIfPossible = checkIfPossible;
    }
    public boolean getCheckIfPossible() {
        return checkIfPossible;
    }
}
