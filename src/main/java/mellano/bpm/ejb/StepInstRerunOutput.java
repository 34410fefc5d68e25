/*
 * Output of the rerun operation; it adds nothing to the common execution output.
 */
package mellano.bpm.ejb;

public class StepInstRerunOutput extends ExecOutput {
    static final long serialVersionUID = 6670531369885693500L;
}
